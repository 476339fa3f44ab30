/*
 * Shows the stored social-account passwords as a grid of titled tiles and opens the add/edit
 * screen for a new or an existing entry. onCreate sets up the theme, the layout, the tile colour,
 * the click handlers and, unless the pro flag is set, the banner ad. onResume then rebuilds the
 * in-memory list from the database cursor and either attaches or refreshes the adapter. The
 * adapter reads the socialItems field on every call, so swapping that list and notifying is enough
 * to redraw the grid. A tapped tile is passed to the edit screen as Gson JSON, and any change made
 * there appears when this screen resumes.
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
import com.vault.app.model.SocialPassword;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SocialListSafePasswordActivity extends BaseActivity {
    private GridView gridView;
    private VaultDatabaseHelper database;
    /**
     * Circle colour for every tile. It is read once in onCreate from the saved app colour
     * preference and falls back to colorPrimary when none is saved.
     */
    private int appColor;
    /**
     * Assigned only when ads are shown, so it stays null for pro users and is used only inside the
     * non-pro branch of onCreate.
     */
    private AdView adView;

    /**
     * Backing list for the grid. It is replaced with a fresh list on each reload and never edited
     * in place. Grid position i is list index i, which the item click handler relies on.
     */
    private ArrayList<SocialPassword> socialItems = new ArrayList<>();

    /**
     * Adapter over socialItems that inflates a new tile for each position, showing the entry title
     * over a circle in appColor with the social icon.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reads the field at call time, so after notifyDataSetChanged it counts the list that
            // loadSocialItems swapped in.
            return socialItems.size();
        }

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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_safe_password_list_items, parent, false);
            CircleImageView circleImageView = view.findViewById(R.id.imageViewCircle);
            ImageView icon = view.findViewById(R.id.imageViewIcon);
            TextView textview = view.findViewById(R.id.textViewText);
            textview.setText(socialItems.get(position).getTitle());
            circleImageView.setCircleBackgroundColor(appColor);
            icon.setBackgroundResource(R.drawable.ic_sp_social);
            return view;
        }
    };

    /**
     * Rebuilds socialItems from database.getSocials() with one SocialPassword per row, reading
     * each column by its name. A null or empty cursor leaves the list empty, so the grid shows no
     * tiles. It needs gridView and database from onCreate, which holds because onResume is its
     * only caller.
     */
    private void loadSocialItems() {
        socialItems = new ArrayList<>();
        Cursor cursor = database.getSocials();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("SPSocialsColumnID"));
                String title = cursor.getString(cursor.getColumnIndex("SPSocialTitle"));
                String userName = cursor.getString(cursor.getColumnIndex("SPSocialUsername"));
                String password = cursor.getString(cursor.getColumnIndex("SPSocialPassword"));
                String website = cursor.getString(cursor.getColumnIndex("SPSocialWebsite"));
                String note = cursor.getString(cursor.getColumnIndex("SPSocialNote"));
                String custom = cursor.getString(cursor.getColumnIndex("SPSocialCustom"));

                socialItems.add(new SocialPassword(id, title, userName, password, website, note, custom));
            }
            while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into objects, so nothing reads
        // it later.
        if (cursor != null) cursor.close();
        // setAdapter runs on the first load only. Later loads just notify, because the adapter
        // already reads the new list through the field.
        if (gridView.getAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            gridView.setAdapter(adapter);
        }
    }

    // Applies the theme matching the app style chosen in the settings.
    private void applyTheme() {
        // Values 0 to 24 each pick one style. Any other value matches no branch and leaves the
        // current theme unchanged.
        int selected = AppUtils.getIntPref(this, "pref_selected_app_number", 0);
        if (selected == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (selected == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (selected == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (selected == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (selected == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (selected == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (selected == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (selected == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (selected == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (selected == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (selected == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (selected == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (selected == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (selected == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (selected == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (selected == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (selected == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (selected == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (selected == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (selected == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (selected == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (selected == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (selected == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (selected == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (selected == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
    }

    /**
     * Requests a banner and makes the view visible only once an ad has loaded. Until then the view
     * keeps whatever visibility the layout gives it.
     */
    private void loadAd() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views pick up the chosen
        // style.
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_safe_password_general_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strSocial));
        }

        database = new VaultDatabaseHelper(this);
        appColor = AppUtils.getIntPref(this, "pref_selected_app_color", androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));

        gridView = findViewById(R.id.gridView1);
        FloatingActionButton floatingActionButton = findViewById(R.id.fabAddNew);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SocialListSafePasswordActivity.this, SocialAddNewSafePasswordActivity.class);
                startActivity(intent);
            }
        });

        // Serializes the tapped entry, password included, to JSON and sends it under "DATA". The
        // add button above starts the same screen without this extra.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String json = new Gson().toJson(socialItems.get(position));
                Intent intent = new Intent(SocialListSafePasswordActivity.this, SocialAddNewSafePasswordActivity.class);
                intent.putExtra("DATA", json);
                startActivity(intent);
            }
        });

        // Ads load only while the pro flag is false; otherwise adView is never looked up.
        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow simply closes this screen and returns to whichever screen
        // started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up entries that were added, edited or deleted on the
        // add/edit screen after it finishes.
        loadSocialItems();
        super.onResume();
    }
}
