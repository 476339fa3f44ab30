/*
 * Shows a form for one email account credential and saves it to the vault database, either as a
 * new row or as an update to an existing one. onCreate applies the stored theme and language and
 * binds twelve text fields. When the launching intent carries a JSON entry under "DATA", it parses
 * that into entry and fills the form from it. Whether entry is null then decides the rest: whether
 * the options menu shows its second item, whether save inserts or updates, and which row id the
 * delete dialog removes. After a save or a delete the activity signals a data change and finishes.
 */
package com.ixlevik.calculatorvault.activities.safepassword;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import app.vault.data.model.EmailPasswordEntry;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

public class EmailAddNewSafePasswordActivity extends BaseActivity {
    /**
     * Created in onCreate; save and delete use it to write email rows.
     */
    private VaultDatabaseHelper database;

    private EditText titleField;
    private EditText typeField;
    private EditText userIdField;
    private EditText passwordField;
    private EditText websiteField;
    private EditText serverField;
    private EditText portField;
    private EditText usesSslField;
    private EditText authMethodField;
    private EditText providerField;
    private EditText noteField;
    private EditText customField;

    /**
     * The entry being edited, or null while creating a new one. It is set only in onCreate from
     * the intent's JSON. The menu, save and delete paths read it to choose between insert, update
     * and delete.
     */
    private EmailPasswordEntry entry;

    /**
     * Ad banner, assigned only when the pro purchase flag is false, so it stays null for purchased
     * installs.
     */
    private AdView adView;
    /**
     * Maps the stored theme number to one of 25 styles: 0 gives AppThemeForAll and n gives
     * AppThemeForAlln. A number outside 0 to 24 matches no branch and leaves the current theme in
     * place. It runs before setContentView because a theme set after the views are inflated does
     * not restyle them.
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
     * Requests a banner for adView, which must already have been found. The listener makes the
     * view visible only once an ad has loaded.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_safe_password_email_add_new);

        // User Action Bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strEmail));
        }

        // Database
        database = new VaultDatabaseHelper(this);

        // Find views by id
        titleField = findViewById(R.id.editTextTitle);
        typeField = findViewById(R.id.editTextType);
        userIdField = findViewById(R.id.editTextUserId);
        passwordField = findViewById(R.id.editTextPassword);
        websiteField = findViewById(R.id.editTextWebsite);
        serverField = findViewById(R.id.editTextServer);
        portField = findViewById(R.id.editTextPort);
        usesSslField = findViewById(R.id.editTextUsesSSL);
        authMethodField = findViewById(R.id.editTextAuthMethod);
        providerField = findViewById(R.id.editTextProvider);
        noteField = findViewById(R.id.editTextNote);
        customField = findViewById(R.id.editTextCustom);

        // Edit data if exist.
        if (getIntent().getExtras() != null) {
            Gson jsonTools = new Gson();
            String data = getIntent().getStringExtra("DATA");
            entry = jsonTools.fromJson(data, EmailPasswordEntry.class);

            if (entry != null) {
                titleField.setText(entry.getTitle());
                typeField.setText(entry.getType());
                userIdField.setText(entry.getUserId());
                passwordField.setText(entry.getPassword());
                websiteField.setText(entry.getWebsite());
                serverField.setText(entry.getServer());
                portField.setText(entry.getPort());
                usesSslField.setText(entry.getUsesSsl());
                authMethodField.setText(entry.getAuthMethod());
                providerField.setText(entry.getProvider());
                noteField.setText(entry.getNote());
                customField.setText(entry.getCustom());
            }
        }

        // Ads load only while the pro purchase flag is unset; its default of false means ads show
        // on a fresh install.
        boolean appPurchased = AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false);
        if (!appPurchased) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    /**
     * Item 1 of the inflated menu is visible only in edit mode, when entry was parsed; for a new
     * entry it is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        if (entry == null) {
            menu.getItem(1).setVisible(false);
        } else {
            menu.getItem(1).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // All twelve fields are read first, and only then are the required ones checked.
            case R.id.action_save: {
                String title = titleField.getText().toString();
                String type = typeField.getText().toString();
                String userId = userIdField.getText().toString();
                String password = passwordField.getText().toString();
                String website = websiteField.getText().toString();
                String server = serverField.getText().toString();
                String port = portField.getText().toString();
                String usesSsl = usesSslField.getText().toString();
                String authMethod = authMethodField.getText().toString();
                String provider = providerField.getText().toString();
                String note = noteField.getText().toString();
                String custom = customField.getText().toString();

                // The required fields are title, type, user id, password and website, checked in
                // that order. The first empty one gets an error hint, and the handler returns true
                // without saving, so the screen stays open. For example, title "Work" with an
                // empty type marks the type field and writes nothing. Server, port, SSL, auth
                // method, provider, note and custom may be left empty.
                if (title.isEmpty()) {
                    titleField.setError(getString(R.string.strTitle));
                    return true;
                }

                if (type.isEmpty()) {
                    typeField.setError(getString(R.string.strType));
                    return true;
                }

                if (userId.isEmpty()) {
                    userIdField.setError(getString(R.string.strUserId));
                    return true;
                }

                if (password.isEmpty()) {
                    passwordField.setError(getString(R.string.strPassword));
                    return true;
                }

                if (website.isEmpty()) {
                    websiteField.setError(getString(R.string.strWebsite));
                    return true;
                }

                // A null entry means create, so a new row is inserted. Otherwise the row with the
                // entry's id is overwritten with every field's current text, including fields left
                // empty.
                if (entry == null) {
                    database.insertEmail(title, type, userId, password, website, server, port, usesSsl, authMethod, provider, note, custom);
                } else {
                    database.updateEmail(entry.getId(), title, type, userId, password, website, server, port, usesSsl, authMethod, provider, note, custom);
                }

                // The change is signalled before finishing; the list screen also reloads its rows
                // in onResume when it comes back.
                AppUtils.notifyDataChanged(this);
                this.finish();
                return true;
            }
            // Deletion waits for confirmation. Only the positive button removes the row with
            // entry's id, then signals the change and closes the screen. The negative button's
            // empty listener just lets the dialog dismiss.
            case R.id.action_delete: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisPassword));
                builder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        database.deleteEmail(entry.getId());
                        AppUtils.notifyDataChanged(EmailAddNewSafePasswordActivity.this);
                        EmailAddNewSafePasswordActivity.this.finish();
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                return true;
            }
            // The up arrow takes the back path instead of calling finish directly.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
