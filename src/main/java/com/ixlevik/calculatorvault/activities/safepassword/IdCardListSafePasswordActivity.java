/*
 * Shows the saved ID cards as a grid of named tiles and opens the add/edit screen either empty or
 * with a chosen card. Each time the screen resumes, loadIdCards reads every ID card row from
 * VaultDatabaseHelper into the items list and refreshes the grid. The anonymous adapter and the
 * click handler both index that same list by grid position. onCreate must run first, because it
 * sets the theme, the colour, the database helper and gridView, which the reload depends on.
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

import com.google.gson.Gson;
import app.vault.data.model.IdCardItem;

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

public class IdCardListSafePasswordActivity extends BaseActivity {
    /**
     * Created in onCreate and read only by loadIdCards.
     */
    private VaultDatabaseHelper database;
    /**
     * Replaced by a new list on every reload rather than cleared; the adapter and click handler
     * read this field at call time, so they always see the latest list.
     */
    private ArrayList<IdCardItem> items = new ArrayList<>();
    /**
     * Grid rows come straight from items; getCount and getView are the only members that return
     * real data.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, which is what
            // the ViewHolder lint suppression covers.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.activity_safe_password_list_items, parent, false);

            CircleImageView imageViewCircle = convertView.findViewById(R.id.imageViewCircle);
            ImageView imageViewIcon = convertView.findViewById(R.id.imageViewIcon);

            TextView textViewText = convertView.findViewById(R.id.textViewText);
            // Position indexes items directly, so it is valid only while getCount reports the size
            // of that same list.
            textViewText.setText(items.get(position).getCardName());

            // appColor is read in onCreate, which always runs before the grid asks for rows in
            // onResume.
            imageViewCircle.setCircleBackgroundColor(appColor);
            // Every row gets the same ID card icon; only the label differs.
            imageViewIcon.setBackgroundResource(R.drawable.ic_sp_id_card);

            return convertView;
        }
    };

    /**
     * Rebuilds the list from the database, then either attaches the adapter (first call) or tells
     * the grid the data changed (later calls).
     */
    private void loadIdCards() {
        items = new ArrayList<>();
        Cursor cursor = database.getIdCards();
        // An empty result makes moveToFirst return false, so the list stays empty and the grid
        // shows no tiles.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Column indexes are looked up by name for each row, so the order of columns in
                // the query does not matter.
                int columnID = cursor.getInt(cursor.getColumnIndex("SPIdCardColumnID"));
                String name = cursor.getString(cursor.getColumnIndex("SPIdCardName"));
                String country = cursor.getString(cursor.getColumnIndex("SPIdCardCountry"));
                String emailId = cursor.getString(cursor.getColumnIndex("SPIdCardEmailId"));
                String idNumber = cursor.getString(cursor.getColumnIndex("SPIdCardIdNumber"));
                String firstName = cursor.getString(cursor.getColumnIndex("SPIdCardFirstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("SPIdCardLastName"));
                String dateOfBirth = cursor.getString(cursor.getColumnIndex("SPIdCardDateOfBirth"));
                String dateOfIssue = cursor.getString(cursor.getColumnIndex("SPIdCardDateOfIssue"));
                String expiryDate = cursor.getString(cursor.getColumnIndex("SPIdCardExpiryDate"));
                String address = cursor.getString(cursor.getColumnIndex("SPIdCardAddress"));
                String sex = cursor.getString(cursor.getColumnIndex("SPIdCardSex"));
                String eyeColor = cursor.getString(cursor.getColumnIndex("SPIdCardEyeColor"));
                String hairColor = cursor.getString(cursor.getColumnIndex("SPIdCardHairColor"));
                String height = cursor.getString(cursor.getColumnIndex("SPIdCardHeight"));
                String weight = cursor.getString(cursor.getColumnIndex("SPIdCardWeight"));
                String custom = cursor.getString(cursor.getColumnIndex("SPIdCardCustom"));

                // Arguments are positional and must follow the IdCardItem constructor order
                // exactly.
                items.add(new IdCardItem(columnID, name, country, emailId, idNumber, firstName, lastName,
                        dateOfBirth, dateOfIssue, expiryDate, address, sex, eyeColor, hairColor, height,
                        weight, custom));

            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        // The first resume finds no adapter and attaches it; later resumes only notify, and the
        // reassigned items list is picked up because the adapter reads the field.
        if (gridView.getAdapter() != null)
            adapter.notifyDataSetChanged();
        else
            gridView.setAdapter(adapter);
    }

    /**
     * Tint for the round row background, taken from preferences with the primary colour as
     * fallback.
     */
    private int appColor;
    /**
     * Set only when ads are shown; otherwise it stays null and loadAd is never called.
     */
    private AdView adView;
    /**
     * Assigned in onCreate before onResume, so loadIdCards can always reach it.
     */
    private GridView gridView;

    /**
     * Maps the stored theme number to a style; for example 3 selects AppThemeForAll3, and a value
     * outside 0 to 24 matches no branch and leaves the current theme.
     */
    private void applyTheme() {
        int appSelectedNumber = AppUtils.getIntPref(this, "pref_selected_app_number", 0);
        if (appSelectedNumber == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (appSelectedNumber == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (appSelectedNumber == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (appSelectedNumber == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (appSelectedNumber == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (appSelectedNumber == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (appSelectedNumber == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (appSelectedNumber == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (appSelectedNumber == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (appSelectedNumber == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (appSelectedNumber == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (appSelectedNumber == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (appSelectedNumber == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (appSelectedNumber == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (appSelectedNumber == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (appSelectedNumber == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (appSelectedNumber == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (appSelectedNumber == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (appSelectedNumber == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (appSelectedNumber == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (appSelectedNumber == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (appSelectedNumber == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (appSelectedNumber == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (appSelectedNumber == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (appSelectedNumber == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
    }

    private void loadAd() {
        // The view is made visible only once an ad actually loads, so a failed request leaves it
        // as the layout defines it.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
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

        // The theme must be set before setContentView, or the inflated views would not use it.
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_safe_password_general_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strIDCard));
        }

        database = new VaultDatabaseHelper(this);

        appColor = AppUtils.getIntPref(this, "pref_selected_app_color", androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));

        gridView = findViewById(R.id.gridView1);

        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNew);

        // Starting the editor with no extra opens it for a new card.
        fabAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IdCardListSafePasswordActivity.this, IdCardAddNewSafePasswordActivity.class);
                startActivity(intent);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole item, including its row id, travels to the editor as JSON under the
                // "DATA" key.
                Gson jsonConverter = new Gson();
                String json = jsonConverter.toJson(items.get(position));

                Intent intent = new Intent(IdCardListSafePasswordActivity.this, IdCardAddNewSafePasswordActivity.class);
                intent.putExtra("DATA", json);
                startActivity(intent);
            }
        });

        // Ads load only while the pro purchase flag is false.
        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume makes cards added, edited or deleted in the editor show up on
        // return.
        loadIdCards();
        super.onResume();
    }
}
