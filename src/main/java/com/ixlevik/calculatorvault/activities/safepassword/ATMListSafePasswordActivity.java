/*
 * Lists stored ATM cards in a grid and opens the editor screen to add or change them. onResume
 * rebuilds the card list from the VaultDatabaseHelper cursor each time the screen shows, so
 * changes made in the editor appear on return. The grid adapter reads the shared safePasswords
 * list and draws each card with its name, the ATM icon and the saved app color. A tap passes that
 * card to the editor as Gson text under "DATA". The floating button opens the editor with no
 * extras, which makes it a new entry there.
 */
package com.ixlevik.calculatorvault.activities.safepassword;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import common.core.app.models.AtmCard;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ATMListSafePasswordActivity extends BaseActivity {
    private VaultDatabaseHelper dbHelper;
    /**
     * Color for the circle behind each icon, read once in onCreate from the saved preference, with
     * colorPrimary as the default.
     */
    private int appColor;

    private GridView gridView;
    /**
     * Replaced, not cleared, on each reload. The adapter and the click listener read this field on
     * every use, so they see the newest list.
     */
    private ArrayList<AtmCard> safePasswords = new ArrayList<>();

    private AdView adView;

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return safePasswords.size();
        }

        // No item object or id is provided; clicks use the position to index safePasswords
        // directly.
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh view is inflated for every position and the recycled view passed in is
            // ignored; the annotation above silences the matching lint warning.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_safe_password_list_items, viewGroup, false);


            CircleImageView circleImageViewImage = view.findViewById(R.id.imageViewCircle);
            ImageView imageViewIcon = view.findViewById(R.id.imageViewIcon);
            TextView textViewText = view.findViewById(R.id.textViewText);

            textViewText.setText(safePasswords.get(i).getCardName());
            // Every tile gets the same color and icon; only the card name differs.
            circleImageViewImage.setCircleBackgroundColor(appColor);
            imageViewIcon.setBackgroundResource(R.drawable.ic_sp_atm);

            return view;
        }
    };

    /**
     * Reads every row into a new list of AtmCard objects in cursor order, then closes the cursor.
     * A null cursor or one with no rows yields an empty grid.
     */
    private void loadAtmCards() {
        safePasswords = new ArrayList<>();
        Cursor cursor = dbHelper.getAtmCards();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Values are fetched by column name, so these strings must match the columns
                    // returned by getAtmCards.
                    int sid = cursor.getInt(cursor.getColumnIndex("SPATMColumnID"));
                    String sCardTitle = cursor.getString(cursor.getColumnIndex("SPATMCardName"));
                    String sBankName = cursor.getString(cursor.getColumnIndex("SPATMBankName"));
                    String sPin = cursor.getString(cursor.getColumnIndex("SPATMPIN"));
                    String sHolderName = cursor.getString(cursor.getColumnIndex("SPATMHolderName"));
                    String sCardNumber = cursor.getString(cursor.getColumnIndex("SPATMCardNumber"));
                    String sAccountNumber = cursor.getString(cursor.getColumnIndex("SPATMAccountNumber"));
                    String sPhoneNumber = cursor.getString(cursor.getColumnIndex("SPATMPhoneNumber"));
                    String sURL = cursor.getString(cursor.getColumnIndex("SPATMURL"));
                    String sCustom = cursor.getString(cursor.getColumnIndex("SPATMCustom"));

                    // The row id is kept in the model so the editor can update or delete this
                    // exact row.
                    safePasswords.add(new AtmCard(sid, sCardTitle, sBankName, sPin, sHolderName, sCardNumber, sAccountNumber,
                            sPhoneNumber, sURL, sCustom));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The first load attaches the adapter. Later loads only notify it, because it already
        // reads the replaced list field.
        if (gridView.getAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Same mapping as in the editor: values 0 to 24 select one of 25 themes, and other values
     * leave the theme as it is. It is called before setContentView so the layout inflates with it.
     */
    private void applySelectedTheme() {
        int selectedApp = AppUtils.getIntPref(ATMListSafePasswordActivity.this, "pref_selected_app_number", 0);

        if (selectedApp == 0) {
            this.setTheme(R.style.AppThemeForAll);
        }

        if (selectedApp == 1) {
            this.setTheme(R.style.AppThemeForAll1);
        }

        if (selectedApp == 2) {
            this.setTheme(R.style.AppThemeForAll2);
        }

        if (selectedApp == 3) {
            this.setTheme(R.style.AppThemeForAll3);
        }

        if (selectedApp == 4) {
            this.setTheme(R.style.AppThemeForAll4);
        }

        if (selectedApp == 5) {
            this.setTheme(R.style.AppThemeForAll5);
        }

        if (selectedApp == 6) {
            this.setTheme(R.style.AppThemeForAll6);
        }

        if (selectedApp == 7) {
            this.setTheme(R.style.AppThemeForAll7);
        }

        if (selectedApp == 8) {
            this.setTheme(R.style.AppThemeForAll8);
        }

        if (selectedApp == 9) {
            this.setTheme(R.style.AppThemeForAll9);
        }

        if (selectedApp == 10) {
            this.setTheme(R.style.AppThemeForAll10);
        }

        if (selectedApp == 11) {
            this.setTheme(R.style.AppThemeForAll11);
        }

        if (selectedApp == 12) {
            this.setTheme(R.style.AppThemeForAll12);
        }

        if (selectedApp == 13) {
            this.setTheme(R.style.AppThemeForAll13);
        }

        if (selectedApp == 14) {
            this.setTheme(R.style.AppThemeForAll14);
        }

        if (selectedApp == 15) {
            this.setTheme(R.style.AppThemeForAll15);
        }

        if (selectedApp == 16) {
            this.setTheme(R.style.AppThemeForAll16);
        }

        if (selectedApp == 17) {
            this.setTheme(R.style.AppThemeForAll17);
        }

        if (selectedApp == 18) {
            this.setTheme(R.style.AppThemeForAll18);
        }

        if (selectedApp == 19) {
            this.setTheme(R.style.AppThemeForAll19);
        }

        if (selectedApp == 20) {
            this.setTheme(R.style.AppThemeForAll20);
        }

        if (selectedApp == 21) {
            this.setTheme(R.style.AppThemeForAll21);
        }

        if (selectedApp == 22) {
            this.setTheme(R.style.AppThemeForAll22);
        }

        if (selectedApp == 23) {
            this.setTheme(R.style.AppThemeForAll23);
        }

        if (selectedApp == 24) {
            this.setTheme(R.style.AppThemeForAll24);
        }
    }

    private void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner becomes visible only once an ad loads.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applySelectedTheme();

        AppUtils.applyLanguage(ATMListSafePasswordActivity.this);

        setContentView(R.layout.activity_safe_password_general_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strATM));
        }

        dbHelper = new VaultDatabaseHelper(ATMListSafePasswordActivity.this);
        appColor = AppUtils.getIntPref(ATMListSafePasswordActivity.this, "pref_selected_app_color", ContextCompat.getColor(ATMListSafePasswordActivity.this, R.color.colorPrimary));

        // Found here in onCreate, before onResume first calls loadAtmCards, which uses it.
        gridView = findViewById(R.id.gridView1);

        FloatingActionButton fabAdd = findViewById(R.id.fabAddNew);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are added, so the editor starts with safePassword null and saves a new
                // card.
                Intent intent = new Intent(ATMListSafePasswordActivity.this, ATMAddNewSafePasswordActivity.class);
                startActivity(intent);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped card is turned into a string with Gson and passed under "DATA". The
                // editor reads it back to fill the form and to update the card by the same id.
                String stringAtmCard = new Gson().toJson(safePasswords.get(position));
                Intent intentEdit = new Intent(ATMListSafePasswordActivity.this, ATMAddNewSafePasswordActivity.class);
                intentEdit.putExtra("DATA", stringAtmCard);
                startActivity(intentEdit);
            }
        });

        // Ads load only when the pro flag is not set; otherwise adView stays null.
        if (!AppUtils.getBooleanPref(ATMListSafePasswordActivity.this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up closes this screen directly instead of going through back handling.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reloading here, not only at creation, picks up cards that were added, changed or deleted
        // in the editor, which finishes and returns here.
        loadAtmCards();
        super.onResume();
    }
}
