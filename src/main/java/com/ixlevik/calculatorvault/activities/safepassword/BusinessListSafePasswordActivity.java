/*
 * Shows every saved business entry from the vault database as a grid cell with the company name
 * over a circle tinted in the user's chosen color. onCreate applies the stored theme and language
 * before inflating the layout, then wires the add button and item clicks to
 * BusinessAddNewSafePasswordActivity. A click also passes the tapped entry as JSON under "DATA".
 * onResume rebuilds the list from the database each time the screen comes to the front, so changes
 * made on the other screen show on return. The one adapter reads the businessList field at draw
 * time, so replacing that list and notifying the adapter is enough to refresh the grid.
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
import app.vault.data.model.BusinessEntry;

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

public class BusinessListSafePasswordActivity extends BaseActivity {

    private GridView gridView;
    private VaultDatabaseHelper dbHelper;
    private int primaryColor;

    /**
     * Replaced with a new list on every reload rather than cleared in place. The adapter reads
     * this field on each call, so it always sees the current list.
     */
    private ArrayList<BusinessEntry> businessList = new ArrayList<>();
    private AdView adView;
    /**
     * getCount and getView are driven by businessList. getItem and getItemId are not, so the click
     * handler indexes businessList by position itself instead of going through the adapter.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return businessList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        // A fresh view is inflated on every call and convertView is ignored, which is why the
        // ViewHolder lint warning is suppressed. Only the text differs per cell; the icon and the
        // circle color are the same for all rows.
        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //we will inflate our list layout
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_safe_password_list_items, parent, false);

            CircleImageView imageViewCircle = view.findViewById(R.id.imageViewCircle);
            ImageView imageViewIcon = view.findViewById(R.id.imageViewIcon);
            TextView textViewText = view.findViewById(R.id.textViewText);

            textViewText.setText(businessList.get(position).getCompany());

            // primaryColor is read in onCreate, and onResume (which first fills the grid) always
            // follows onCreate, so the color is set before any cell is drawn.
            imageViewCircle.setCircleBackgroundColor(primaryColor);
            imageViewIcon.setBackgroundResource(R.drawable.ic_sp_business);

            return view;
        }
    };

    /**
     * Reads every row from getBusinesses into a BusinessEntry in cursor order, closes the cursor,
     * then either attaches the adapter the first time or asks it to redraw. A null or empty cursor
     * leaves an empty list and an empty grid.
     */
    private void loadBusinessList() {

        //first we will clear the entries in the current list
        businessList = new ArrayList<>();

        Cursor cursor = dbHelper.getBusinesses();
        // moveToFirst returns false for an empty cursor, so the loop is skipped. It uses do-while
        // because moveToFirst has already put the cursor on the first row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The column names must match those in the cursor from getBusinesses. A missing
                // name gives index -1 and the read fails.
                int id = cursor.getInt(cursor.getColumnIndex("SPBusinessColumnID"));
                String company = cursor.getString(cursor.getColumnIndex("SPBusinessCompany"));
                String establishedDate = cursor.getString(cursor.getColumnIndex("SPBusinessEstablishedDate"));
                String mediaResponse = cursor.getString(cursor.getColumnIndex("SPBusinessMediaResponse"));
                String productRating = cursor.getString(cursor.getColumnIndex("SPBusinessProductRating"));
                String rating = cursor.getString(cursor.getColumnIndex("SPBusinessRating"));
                String rewards = cursor.getString(cursor.getColumnIndex("SPBusinessRewards"));
                String custom = cursor.getString(cursor.getColumnIndex("SPBusinessCustom"));

                businessList.add(new BusinessEntry(id, company, establishedDate, mediaResponse, productRating, rating, rewards, custom));
            } while (cursor.moveToNext());
        }
        // Closed whether or not any row was read, including when the cursor was empty.
        if (cursor != null) cursor.close();

        //the array list has the data now
        //now we will create the adapter
        if (gridView.getAdapter() != null) {
            //if adapter is already defined we will just update the data in it
            adapter.notifyDataSetChanged();
        } else {
            //if the adapter was not defined we will set the adapter to our list
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Maps the stored preference 0 to 24 onto a style. Any other value leaves the activity's
     * default theme. It must run before setContentView because setTheme affects only views
     * inflated after it.
     */
    private void applyTheme() {
        int selectedTheme = AppUtils.getIntPref(this, "pref_selected_app_number", 0);

        if (selectedTheme == 0)
            setTheme(R.style.AppThemeForAll);
        if (selectedTheme == 1)
            setTheme(R.style.AppThemeForAll1);
        if (selectedTheme == 2)
            setTheme(R.style.AppThemeForAll2);
        if (selectedTheme == 3)
            setTheme(R.style.AppThemeForAll3);
        if (selectedTheme == 4)
            setTheme(R.style.AppThemeForAll4);
        if (selectedTheme == 5)
            setTheme(R.style.AppThemeForAll5);
        if (selectedTheme == 6)
            setTheme(R.style.AppThemeForAll6);
        if (selectedTheme == 7)
            setTheme(R.style.AppThemeForAll7);
        if (selectedTheme == 8)
            setTheme(R.style.AppThemeForAll8);
        if (selectedTheme == 9)
            setTheme(R.style.AppThemeForAll9);
        if (selectedTheme == 10)
            setTheme(R.style.AppThemeForAll10);
        if (selectedTheme == 11)
            setTheme(R.style.AppThemeForAll11);
        if (selectedTheme == 12)
            setTheme(R.style.AppThemeForAll12);
        if (selectedTheme == 13)
            setTheme(R.style.AppThemeForAll13);
        if (selectedTheme == 14)
            setTheme(R.style.AppThemeForAll14);
        if (selectedTheme == 15)
            setTheme(R.style.AppThemeForAll15);
        if (selectedTheme == 16)
            setTheme(R.style.AppThemeForAll16);
        if (selectedTheme == 17)
            setTheme(R.style.AppThemeForAll17);
        if (selectedTheme == 18)
            setTheme(R.style.AppThemeForAll18);
        if (selectedTheme == 19)
            setTheme(R.style.AppThemeForAll19);
        if (selectedTheme == 20)
            setTheme(R.style.AppThemeForAll20);
        if (selectedTheme == 21)
            setTheme(R.style.AppThemeForAll21);
        if (selectedTheme == 22)
            setTheme(R.style.AppThemeForAll22);
        if (selectedTheme == 23)
            setTheme(R.style.AppThemeForAll23);
        if (selectedTheme == 24)
            setTheme(R.style.AppThemeForAll24);
    }

    /**
     * Called only when adView has been looked up in onCreate, that is, for users without the pro
     * purchase. The listener makes the ad view visible once an ad has loaded.
     */
    private void loadAd() {
        //creating an ad request
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * The order matters: theme and language first, then the layout, then the view lookups that
     * depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_safe_password_general_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strBusinessDetail));
        }

        dbHelper = new VaultDatabaseHelper(this);

        // Used when the color preference was never saved.
        int defaultColor = androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary);
        primaryColor = AppUtils.getIntPref(this, "pref_selected_app_color", defaultColor);

        gridView = findViewById(R.id.gridView1);
        FloatingActionButton fab = findViewById(R.id.fabAddNew);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BusinessListSafePasswordActivity.this, BusinessAddNewSafePasswordActivity.class);
                startActivity(intent);
            }
        });

        //on item click listener to gridview
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Position i indexes businessList directly; this matches the grid because the adapter
            // draws cells from the same list in the same order. The add button sends no extra,
            // while a click sends the entry as Gson JSON under the key "DATA".
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String spBusinessJson = new Gson().toJson(businessList.get(i));

                Intent intent = new Intent(BusinessListSafePasswordActivity.this, BusinessAddNewSafePasswordActivity.class);
                intent.putExtra("DATA", spBusinessJson);
                startActivity(intent);
            }
        });

        // Without the pro purchase the ad is requested. With it, adView stays null and loadAd is
        // never called.
        boolean isAppPurchasedPro = AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false);
        if (!isAppPurchasedPro) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list is reloaded on every resume, including the first after onCreate, so returning from
     * the add or edit screen shows the updated data.
     */
    @Override
    protected void onResume() {
        loadBusinessList();
        super.onResume();
    }
}
