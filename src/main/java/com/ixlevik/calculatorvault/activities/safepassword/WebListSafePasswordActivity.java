/*
 * Lists the stored website passwords as a grid of name tiles and opens the add/edit form for a new
 * or existing entry. onCreate prepares the theme, the layout, the tile colour, the two click
 * handlers and, for users without the pro flag, a banner ad. Each onResume reloads the webItems
 * list from database.getWebEntries() and attaches the adapter on the first pass or notifies it
 * afterwards. Tapping a tile serializes that WebPassword to JSON in the "DATA" extra. The form
 * then edits that entry, and the grid shows the result when this screen returns to the foreground.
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
import com.vault.app.model.WebPassword;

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

public class WebListSafePasswordActivity extends BaseActivity {
    private GridView gridView;
    private VaultDatabaseHelper database;
    /**
     * Tile circle colour, taken in onCreate from the app colour preference, with colorPrimary as
     * the default when no preference is stored.
     */
    private int appColor;
    /**
     * Stays null for pro users, because it is assigned only in the branch that also calls loadAd.
     */
    private AdView adView;

    /**
     * Data behind the grid. loadWebItems assigns a new list rather than clearing this one, and
     * tile positions map one to one onto its indexes.
     */
    private ArrayList<WebPassword> webItems = new ArrayList<>();

    /**
     * Adapter that inflates a fresh tile on each getView call and labels it with the entry's
     * website name, tinted with appColor and carrying the website icon.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reads webItems on each call, so a list replaced by loadWebItems is counted once the
            // adapter is notified.
            return webItems.size();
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
            textview.setText(webItems.get(position).getName());
            circleImageView.setCircleBackgroundColor(appColor);
            icon.setBackgroundResource(R.drawable.ic_sp_website);
            return view;
        }
    };

    /**
     * Copies every cursor row into a WebPassword, looking each column up by name. A null or empty
     * cursor yields an empty list and an empty grid. It relies on gridView and database being set
     * in onCreate, which is true because only onResume calls it.
     */
    private void loadWebItems() {
        webItems = new ArrayList<>();
        Cursor cursor = database.getWebEntries();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("SPWebColumnID"));
                String name = cursor.getString(cursor.getColumnIndex("SPWebName"));
                String userName = cursor.getString(cursor.getColumnIndex("SPWebUserName"));
                String password = cursor.getString(cursor.getColumnIndex("SPWebPassword"));
                String note = cursor.getString(cursor.getColumnIndex("SPWebNote"));
                String custom = cursor.getString(cursor.getColumnIndex("SPWebCustom"));

                webItems.add(new WebPassword(id, name, userName, password, note, custom));
            }
            while (cursor.moveToNext());
        }
        // The cursor is closed once all rows are in memory; the grid never reads it directly.
        if (cursor != null) cursor.close();
        // Attaches the adapter the first time only. Later reloads just notify it, since it reads
        // the swapped list through the field.
        if (gridView.getAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            gridView.setAdapter(adapter);
        }
    }

    // Applies the theme matching the app style chosen in the settings.
    private void applyTheme() {
        // A stored value from 0 to 24 maps to one theme. Any other number falls through every
        // check and leaves the current theme.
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
     * Requests a banner and switches the view to visible only in onAdLoaded, so the space is shown
     * only after an ad arrives.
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
        // The theme goes on before setContentView so the grid and button are inflated with the
        // chosen style.
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_safe_password_general_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strWebsite));
        }

        database = new VaultDatabaseHelper(this);
        appColor = AppUtils.getIntPref(this, "pref_selected_app_color", androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));

        gridView = findViewById(R.id.gridView1);
        FloatingActionButton floatingActionButton = findViewById(R.id.fabAddNew);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WebListSafePasswordActivity.this, WebAddNewSafePasswordActivity.class);
                startActivity(intent);
            }
        });

        // The position indexes webItems directly, matching the index getView used for the same
        // tile. The add button above opens the same form without "DATA", so the form starts empty.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String json = new Gson().toJson(webItems.get(position));
                Intent intent = new Intent(WebListSafePasswordActivity.this, WebAddNewSafePasswordActivity.class);
                intent.putExtra("DATA", json);
                startActivity(intent);
            }
        });

        // Only users without the pro flag get the banner. For pro users adView is never looked up.
        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the up arrow, which closes the screen. Every other item goes to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reloading here, rather than once in onCreate, makes the grid show inserts, updates and
        // deletes made in the form as soon as the user comes back.
        loadWebItems();
        super.onResume();
    }
}
