/*
 * Lists the stored e-commerce login entries as a grid of tiles labelled with their card name, and
 * opens the e-commerce editor from it. onCreate sets theme and language, inflates the shared list
 * layout, hooks the add button to open the editor empty and each tile to open it with that entry
 * serialized to JSON under DATA. A banner ad is loaded unless the pro purchase flag is set.
 * onResume re-queries the database into items and refreshes the grid, so edits and deletions made
 * in the editor show on return.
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
import com.vault.data.model.ECommerceSafePassword;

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

public class ECommerceListSafePasswordActivity extends BaseActivity {

    /**
     * Assigned only for users without the pro purchase; otherwise it remains null and loadAd is
     * never called.
     */
    private AdView adView;
    private GridView gridView;
    /**
     * Tile circle colour from preferences, defaulting to colorPrimary, set in onCreate before the
     * grid first draws.
     */
    private int appColor;

    private VaultDatabaseHelper database;
    /**
     * Holds the entries in display order; tile position N is items.get(N). Each reload swaps in a
     * new list, which the adapter sees because it reads the field each time.
     */
    private ArrayList<ECommerceSafePassword> items = new ArrayList<ECommerceSafePassword>();

    /**
     * Builds one tile per entry from items. getItem returns null and getItemId returns 0, so
     * position is the only link from a tile back to its entry.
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
            // Each call inflates a new tile without reusing convertView; the ViewHolder lint
            // warning for this is suppressed above.
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View v = li.inflate(R.layout.activity_safe_password_list_items, parent, false);

            CircleImageView imageViewCircle = v.findViewById(R.id.imageViewCircle);
            ImageView imageViewIcon = v.findViewById(R.id.imageViewIcon);
            TextView textViewText = v.findViewById(R.id.textViewText);

            // The tile shows only the entry's card name; the login details stay in the editor.
            textViewText.setText(items.get(position).getCardName());

            imageViewCircle.setCircleBackgroundColor(appColor);
            imageViewIcon.setBackgroundResource(R.drawable.ic_sp_ecommerce);

            return v;
        }

    };

    /**
     * Replaces items with one ECommerceSafePassword per database row, reading each column by name,
     * and closes the cursor. With a null or empty cursor the list ends up empty. The adapter is
     * attached on the first call and only notified afterwards.
     */
    private void loadItems() {
        items = new ArrayList<>();
        Cursor cursor = database.getEcommerceEntries();

        if (cursor != null && cursor.moveToFirst()) {
            do {

                // These names must match the e-commerce table columns exactly; the row id read
                // here is the value the editor uses to update or delete the entry.
                int columnID = cursor.getInt(cursor.getColumnIndex("SPECommerceColumnID"));

                String cardName = cursor.getString(cursor.getColumnIndex("SPECommerceCardName"));
                String firstName = cursor.getString(cursor.getColumnIndex("SPECommerceFirstName"));
                String userName = cursor.getString(cursor.getColumnIndex("SPECommerceUserName"));
                String password = cursor.getString(cursor.getColumnIndex("SPECommercePassword"));
                String emailID = cursor.getString(cursor.getColumnIndex("SPECommerceEmailID"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("SPECommercePhoneNumber"));
                String address = cursor.getString(cursor.getColumnIndex("SPECommerceAddress"));
                String city = cursor.getString(cursor.getColumnIndex("SPECommerceCity"));
                String custom = cursor.getString(cursor.getColumnIndex("SPECommerceCustom"));


                // Constructor order is the id then nine strings; since all nine are Strings, a
                // swapped pair would compile and store fields under the wrong labels.
                ECommerceSafePassword entry = new ECommerceSafePassword(columnID, cardName, firstName, userName, password,
                        emailID, phoneNumber, address, city, custom);
                items.add(entry);

            } while (cursor.moveToNext());
        }
        // The cursor is closed once its rows are copied into items.
        if (cursor != null) cursor.close();

        if (gridView.getAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Applies the AppThemeForAll style for the saved number 0 to 24, e.g. 12 gives
     * AppThemeForAll12, leaving the theme as is for any other value. Called before setContentView
     * so the layout uses it.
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
     * Starts a banner request and shows the view when it loads; needs adView set, which onCreate
     * does just before calling it.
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

        // Applied before setContentView so its effect is in place when the layout and title are
        // loaded.
        AppUtils.applyLanguage(this);

        setContentView(R.layout.activity_safe_password_general_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strECommerce));
        }

        database = new VaultDatabaseHelper(this);
        appColor = AppUtils.getIntPref(this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));

        gridView = findViewById(R.id.gridView1);

        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNew);

        // Opens the editor without extras, so it starts with currentEntry null and saves by
        // inserting.
        fabAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ECommerceListSafePasswordActivity.this, ECommerceAddNewSafePasswordActivity.class);
                startActivity(intent);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The editor rebuilds the entry from this JSON, id included, so saving there
                // updates this row and deleting removes it.
                String jsonString = new Gson().toJson(items.get(position));

                Intent intent = new Intent(ECommerceListSafePasswordActivity.this, ECommerceAddNewSafePasswordActivity.class);
                intent.putExtra("DATA", jsonString);
                startActivity(intent);
            }
        });

        // Ads appear only without a recorded pro purchase.
        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();

        // Up finishes the activity, returning to the screen that opened it.
        if (itemID == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Loading on every resume both fills the grid the first time and picks up changes after
        // returning from the editor.
        loadItems();

        super.onResume();
    }

}
