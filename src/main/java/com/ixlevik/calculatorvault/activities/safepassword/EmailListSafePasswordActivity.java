/*
 * Lists the saved email credentials as a grid of titled icons and opens the editor screen to add
 * or change them. loadEntries reads the rows from the vault database, and onResume calls it each
 * time the screen comes forward, so changes made in the editor appear on return. The adapter draws
 * from the entries list. A tap serializes the tapped entry to JSON under the "DATA" extra, which
 * the editor parses back into an entry. The floating button opens the editor with no extras, which
 * puts it in create mode.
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
import app.vault.data.model.EmailPasswordEntry;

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

public class EmailListSafePasswordActivity extends BaseActivity {
    private VaultDatabaseHelper database;

    /**
     * Circle background color for every grid item, read once in onCreate from the stored app
     * color, with colorPrimary as the default.
     */
    private int appColor;

    /**
     * Each loadEntries call replaces this with a new list. The adapter and the click handler read
     * the field at call time, so they always see the latest list.
     */
    private ArrayList<EmailPasswordEntry> entries = new ArrayList<>();

    private GridView gridView;
    private AdView adView;
    /**
     * Stored number n in 0 to 24 selects AppThemeForAlln, and 0 gives AppThemeForAll. Any other
     * number matches no branch and leaves the theme unchanged. It runs before setContentView so
     * the grid inflates with the chosen style.
     */
    private void applyTheme() {
        int appTheme = AppUtils.getIntPref(this, "pref_selected_app_number", 0);

        if (appTheme == 0) setTheme(R.style.AppThemeForAll);
        if (appTheme == 1) setTheme(R.style.AppThemeForAll1);
        if (appTheme == 2) setTheme(R.style.AppThemeForAll2);
        if (appTheme == 3) setTheme(R.style.AppThemeForAll3);
        if (appTheme == 4) setTheme(R.style.AppThemeForAll4);
        if (appTheme == 5) setTheme(R.style.AppThemeForAll5);
        if (appTheme == 6) setTheme(R.style.AppThemeForAll6);
        if (appTheme == 7) setTheme(R.style.AppThemeForAll7);
        if (appTheme == 8) setTheme(R.style.AppThemeForAll8);
        if (appTheme == 9) setTheme(R.style.AppThemeForAll9);
        if (appTheme == 10) setTheme(R.style.AppThemeForAll10);
        if (appTheme == 11) setTheme(R.style.AppThemeForAll11);
        if (appTheme == 12) setTheme(R.style.AppThemeForAll12);
        if (appTheme == 13) setTheme(R.style.AppThemeForAll13);
        if (appTheme == 14) setTheme(R.style.AppThemeForAll14);
        if (appTheme == 15) setTheme(R.style.AppThemeForAll15);
        if (appTheme == 16) setTheme(R.style.AppThemeForAll16);
        if (appTheme == 17) setTheme(R.style.AppThemeForAll17);
        if (appTheme == 18) setTheme(R.style.AppThemeForAll18);
        if (appTheme == 19) setTheme(R.style.AppThemeForAll19);
        if (appTheme == 20) setTheme(R.style.AppThemeForAll20);
        if (appTheme == 21) setTheme(R.style.AppThemeForAll21);
        if (appTheme == 22) setTheme(R.style.AppThemeForAll22);
        if (appTheme == 23) setTheme(R.style.AppThemeForAll23);
        if (appTheme == 24) setTheme(R.style.AppThemeForAll24);
    }

    /**
     * Requests a banner for adView, found beforehand in onCreate; the listener reveals the view
     * only after an ad has loaded.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * Replaces entries with one EmailPasswordEntry per database row, reading each column by name.
     * A null or empty cursor leaves the list empty, so the grid shows nothing. The first call sets
     * the adapter on the grid; later calls only notify it, because it is the same adapter object
     * and it reads the new list.
     */
    private void loadEntries() {
        entries = new ArrayList<>();
        Cursor cursor = database.getEmails();
        if (cursor != null && cursor.moveToFirst()){
            do {
                int id = cursor.getInt(cursor.getColumnIndex("SPEmailColumnID"));
                String title = cursor.getString(cursor.getColumnIndex("SPEmailTitle"));
                String type = cursor.getString(cursor.getColumnIndex("SPEmailType"));
                String userId = cursor.getString(cursor.getColumnIndex("SPEmailUserId"));
                String password = cursor.getString(cursor.getColumnIndex("SPEmailPassword"));
                String website = cursor.getString(cursor.getColumnIndex("SPEmailWebsite"));
                String server = cursor.getString(cursor.getColumnIndex("SPEmailServer"));
                String port = cursor.getString(cursor.getColumnIndex("SPEmailPort"));
                String usesSsl = cursor.getString(cursor.getColumnIndex("SPEmailUsesSSL"));
                String authMethod = cursor.getString(cursor.getColumnIndex("SPEmailAuthenticationMethod"));
                String provider = cursor.getString(cursor.getColumnIndex("SPEmailProvider"));
                String note = cursor.getString(cursor.getColumnIndex("SPEmailNote"));
                String custom = cursor.getString(cursor.getColumnIndex("SPEmailCustom"));
                EmailPasswordEntry passwordEntry = new EmailPasswordEntry(id, title, type, userId, password, website, server, port, usesSsl, authMethod, provider, note, custom);
                entries.add(passwordEntry);
            }
            while (cursor.moveToNext());
        }
        // The cursor is closed on both the empty and the filled paths; this is skipped only when
        // the query returned no cursor.
        if (cursor != null) cursor.close();

        if (gridView.getAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            gridView.setAdapter(adapter);
        }
    }

    /**
     * A position-based adapter. getItem and getItemId return placeholders, so code that needs an
     * entry indexes entries by position directly, as the click listener does.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return entries.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // Inflates a fresh item view on every call instead of reusing convertView, which the lint
        // suppression allows. Each item shows the entry's title and the email icon over a circle
        // tinted with appColor.
        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.activity_safe_password_list_items, parent, false);
            // find views by id
            CircleImageView imageViewCircle = convertView.findViewById(R.id.imageViewCircle);
            ImageView imageViewIcon = convertView.findViewById(R.id.imageViewIcon);
            TextView textViewText = convertView.findViewById(R.id.textViewText);

            EmailPasswordEntry entry = entries.get(position);
            textViewText.setText(entry.getTitle());
            imageViewCircle.setCircleBackgroundColor(appColor);
            imageViewIcon.setBackgroundResource(R.drawable.ic_sp_email);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_safe_password_general_list);

        // User Action Bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strEmail));
        }

        // Database
        database = new VaultDatabaseHelper(this);

        // get app color
        appColor = AppUtils.getIntPref(this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));

        // Find views by id
        gridView = findViewById(R.id.gridView1);
        // Opening the editor without extras leaves its entry null, so it starts in create mode.
        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNew);
        fabAddNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(EmailListSafePasswordActivity.this, EmailAddNewSafePasswordActivity.class);
                startActivity(intent);
            }
        });
        // The tapped entry travels as JSON, and the editor reads its id back through getId to
        // update or delete that same row.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gson jsonTools = new Gson();
                String data = jsonTools.toJson(entries.get(position));
                Intent intent = new Intent(EmailListSafePasswordActivity.this, EmailAddNewSafePasswordActivity.class);
                intent.putExtra("DATA", data);
                startActivity(intent);
            }
        });

        // Ads load only while the pro purchase flag is unset.
        boolean appPurchased = AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false);
        if (!appPurchased) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes this screen directly.
            case android.R.id.home: {
                this.finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads on every resume, including the first one after onCreate, so rows saved or deleted in
     * the editor show once it finishes.
     */
    @Override
    protected void onResume() {
        loadEntries();
        super.onResume();
    }
}
