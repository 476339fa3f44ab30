/*
 * Shows the stored credit card entries as a grid of named tiles and opens the credit card editor
 * from it. onCreate applies the saved theme and language before inflating the layout. It wires the
 * add button to open the editor with no extras and each tile to open it with that entry as JSON in
 * the DATA extra. It starts a banner ad unless the pro flag is set. onResume reloads every row
 * from the database into creditCards and refreshes the grid, so changes made in the editor appear
 * on return.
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
import com.vault.data.model.CreditCardSafePassword;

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

public class CreditCardListSafePasswordActivity extends BaseActivity {

    /**
     * Looked up and loaded only when the pro flag is false; for pro users it stays null and
     * nothing else reads it.
     */
    private AdView adView;
    private GridView gridView;
    /**
     * Circle colour used for every tile, read once in onCreate with colorPrimary as the fallback.
     */
    private int appColor;

    private VaultDatabaseHelper database;
    /**
     * Backing list for the adapter. Each reload assigns a new list rather than clearing this one,
     * which still works because the adapter reads the field on every call instead of keeping its
     * own reference.
     */
    private ArrayList<CreditCardSafePassword> creditCards = new ArrayList<CreditCardSafePassword>();

    /**
     * Renders one tile per entry in creditCards. getItem and getItemId carry no data, so the click
     * handler indexes creditCards by position itself.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return creditCards.size();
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
            // A new tile is inflated on each call and convertView is not reused, which is what the
            // ViewHolder lint suppression covers.
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View v = li.inflate(R.layout.activity_safe_password_list_items, parent, false);

            CircleImageView imageViewCircle = v.findViewById(R.id.imageViewCircle);
            ImageView imageViewIcon = v.findViewById(R.id.imageViewIcon);
            TextView textViewText = v.findViewById(R.id.textViewText);

            // Only the card name appears on the tile; number, CVV, PIN and the other fields are
            // shown only in the editor.
            textViewText.setText(creditCards.get(position).getCardName());

            imageViewCircle.setCircleBackgroundColor(appColor);
            imageViewIcon.setBackgroundResource(R.drawable.ic_sp_credit_card);

            return v;
        }

    };

    /**
     * Rebuilds creditCards from the database cursor, one CreditCardSafePassword per row with each
     * column read by name, then closes the cursor. A null or empty cursor leaves an empty list and
     * an empty grid. The first call attaches the adapter; later calls only notify it, because the
     * new list is reached through the same field.
     */
    private void loadCreditCards() {
        creditCards = new ArrayList<>();
        Cursor cursor = database.getCreditCards();

        if (cursor != null && cursor.moveToFirst()) {
            do {

                // Column names here must match the credit card table exactly, since each index is
                // looked up by name on every row.
                int columnID = cursor.getInt(cursor.getColumnIndex("SPCreditCardColumnID"));

                String cardName = cursor.getString(cursor.getColumnIndex("SPCreditCardCardName"));
                String creditCardNumber = cursor.getString(cursor.getColumnIndex("SPCreditCardNumber"));
                String expirationDate = cursor.getString(cursor.getColumnIndex("SPCreditCardExpirationDate"));
                String threeDigitCVV = cursor.getString(cursor.getColumnIndex("SPCreditCard3DigitCVV"));
                String cardIssuingDate = cursor.getString(cursor.getColumnIndex("SPCreditCardCardIssuingDate"));
                String pin = cursor.getString(cursor.getColumnIndex("SPCreditCardPIN"));
                String startDate = cursor.getString(cursor.getColumnIndex("SPCreditCardStartDate"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("SPCreditCardPhoneNumber"));
                String url = cursor.getString(cursor.getColumnIndex("SPCreditCardURL"));
                String userName = cursor.getString(cursor.getColumnIndex("SPCreditCardUserName"));
                String password = cursor.getString(cursor.getColumnIndex("SPCreditCardPassword"));
                String custom = cursor.getString(cursor.getColumnIndex("SPCreditCardCustom"));

                // The arguments are the id followed by twelve strings in this fixed order. Every
                // field after the id is a String, so swapping two would compile and silently
                // mislabel data.
                CreditCardSafePassword entry = new CreditCardSafePassword(columnID, cardName, creditCardNumber, expirationDate,
                        threeDigitCVV, cardIssuingDate, pin, startDate, phoneNumber, url, userName, password, custom);
                creditCards.add(entry);

            } while (cursor.moveToNext());
        }
        // The cursor is released before the grid is refreshed; the entries already hold copies of
        // the row values as Strings.
        if (cursor != null) cursor.close();

        if (gridView.getAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Maps the saved theme number 0 to 24 onto the matching AppThemeForAll style; for example 3
     * selects AppThemeForAll3, and any other number leaves the current theme in place. It runs in
     * onCreate before setContentView so the style applies to the inflated views.
     */
    private void applyTheme() {
        int n = AppUtils.getIntPref(this, "pref_selected_app_number", 0);
        if (n == 0) setTheme(R.style.AppThemeForAll);
        if (n == 1) setTheme(R.style.AppThemeForAll1);
        if (n == 2) setTheme(R.style.AppThemeForAll2);
        if (n == 3) setTheme(R.style.AppThemeForAll3);
        if (n == 4) setTheme(R.style.AppThemeForAll4);
        if (n == 5) setTheme(R.style.AppThemeForAll5);
        if (n == 6) setTheme(R.style.AppThemeForAll6);
        if (n == 7) setTheme(R.style.AppThemeForAll7);
        if (n == 8) setTheme(R.style.AppThemeForAll8);
        if (n == 9) setTheme(R.style.AppThemeForAll9);
        if (n == 10) setTheme(R.style.AppThemeForAll10);
        if (n == 11) setTheme(R.style.AppThemeForAll11);
        if (n == 12) setTheme(R.style.AppThemeForAll12);
        if (n == 13) setTheme(R.style.AppThemeForAll13);
        if (n == 14) setTheme(R.style.AppThemeForAll14);
        if (n == 15) setTheme(R.style.AppThemeForAll15);
        if (n == 16) setTheme(R.style.AppThemeForAll16);
        if (n == 17) setTheme(R.style.AppThemeForAll17);
        if (n == 18) setTheme(R.style.AppThemeForAll18);
        if (n == 19) setTheme(R.style.AppThemeForAll19);
        if (n == 20) setTheme(R.style.AppThemeForAll20);
        if (n == 21) setTheme(R.style.AppThemeForAll21);
        if (n == 22) setTheme(R.style.AppThemeForAll22);
        if (n == 23) setTheme(R.style.AppThemeForAll23);
        if (n == 24) setTheme(R.style.AppThemeForAll24);
    }

    /**
     * Requests a banner and makes it visible from the listener once it has loaded. This needs
     * adView to be set, which onCreate does right before calling it.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            // The banner stays hidden until this listener callback fires.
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

        applyTheme();

        // Runs before setContentView, so whatever it changes is already in effect when the layout
        // and title strings are loaded.
        AppUtils.applyLanguage(this);

        setContentView(R.layout.activity_safe_password_general_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strCreditCard));
        }

        database = new VaultDatabaseHelper(this);
        appColor = AppUtils.getIntPref(this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));

        gridView = findViewById(R.id.gridView1);

        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNew);

        // Opens the editor with no extras.
        fabAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreditCardListSafePasswordActivity.this, CreditCardAddNewSafePasswordActivity.class);
                startActivity(intent);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The whole entry, including number, CVV, PIN and password, travels as JSON in the
                // DATA extra; position maps straight into creditCards because the grid shows the
                // list in order.
                String jsonString = new Gson().toJson(creditCards.get(position));

                Intent intent = new Intent(CreditCardListSafePasswordActivity.this, CreditCardAddNewSafePasswordActivity.class);
                intent.putExtra("DATA", jsonString);
                startActivity(intent);
            }
        });

        // Ads are shown only when no pro purchase is recorded.
        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();

        // The Up arrow simply finishes, returning to whichever screen started this one.
        if (itemID == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume, including the first one after onCreate, is what fills the
        // grid initially and picks up saves and deletes made in the editor.
        loadCreditCards();

        super.onResume();
    }

}
