/*
 * Form for creating, editing and deleting one website password entry. When the screen is started
 * with a "DATA" extra holding Gson JSON of a WebPassword, onCreate decodes it into savedItem and
 * fills the five fields; without that extra, savedItem stays null and the form starts blank.
 * savedItem then decides the rest: whether the menu offers delete, and whether save inserts a new
 * row or updates the row with its id. After a save or a delete, the screen calls
 * AppUtils.notifyDataChanged and finishes, and the list screen reloads when it resumes.
 */
package com.ixlevik.calculatorvault.activities.safepassword;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.vault.app.model.WebPassword;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

public class WebAddNewSafePasswordActivity extends BaseActivity {
    private EditText websiteField;
    private EditText userNameField;
    private EditText passwordField;
    private EditText noteField;
    private EditText customField;
    private VaultDatabaseHelper database;
    /**
     * The entry being edited, or null for a new one. It is set only in onCreate and is read by the
     * menu setup and by the save and delete handlers.
     */
    private WebPassword savedItem;
    /**
     * Looked up only for users without the pro flag and null otherwise, so loadAd is called only
     * in that case.
     */
    private AdView adView;

    // Applies the theme matching the app style chosen in the settings.
    private void applyTheme() {
        // Each value from 0 to 24 selects one style. A value outside that range changes nothing,
        // and the current theme stays.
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
     * Shows the banner only after an ad has actually loaded. A request that never loads leaves the
     * view as the layout defines it.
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
        // The theme must be set before setContentView, or the form fields would be inflated with
        // the previous style.
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_safe_password_web_add_new);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strWebsite));
        }

        database = new VaultDatabaseHelper(this);

        websiteField = findViewById(R.id.editTextWebsiteName);
        userNameField = findViewById(R.id.editTextUserName);
        passwordField = findViewById(R.id.editTextPassword);
        noteField = findViewById(R.id.editTextNote);
        customField = findViewById(R.id.editTextCustom);

        // An existing entry is passed as JSON when editing
        if (getIntent().getExtras() != null) {
            // If extras exist but carry no "DATA", getStringExtra gives null and Gson returns null
            // for null input. savedItem then stays null, and the form opens in new-entry mode.
            savedItem = new Gson().fromJson(getIntent().getStringExtra("DATA"), WebPassword.class);

            if (savedItem != null) {
                // Pre-fills every field from the decoded entry, so saving without changes writes
                // the same values back.
                websiteField.setText(savedItem.getName());
                userNameField.setText(savedItem.getUserName());
                passwordField.setText(savedItem.getPassword());
                noteField.setText(savedItem.getNote());
                customField.setText(savedItem.getCustom());
            }
        }

        // The pro flag defaults to false, so ads are requested unless a purchase has been
        // recorded.
        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after onCreate, so savedItem is already decided. The item at index 1 of menu_save
        // acts as delete and is shown only when an existing entry is being edited.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        MenuItem deleteMenu = menu.getItem(1);
        if (savedItem == null) {
            deleteMenu.setVisible(false);
        } else {
            deleteMenu.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back key, so whatever was typed is discarded
                // without being saved.
                onBackPressed();
                return true;
            case R.id.action_delete:
                // Delete asks for confirmation first. Only the positive button removes the row by
                // savedItem's id, signals the change and closes the screen; the negative button
                // just dismisses the dialog.
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
                alert.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisPassword));
                alert.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        database.deleteWeb(savedItem.getId());
                        AppUtils.notifyDataChanged(WebAddNewSafePasswordActivity.this);
                        finish();
                    }
                });
                alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
                return true;
            case R.id.action_save:
                // Checks website, then user name, then password, and marks only the first empty
                // field, while note and custom may stay empty. For example, website "mail" with an
                // empty user name and an empty password puts the error on the user name only and
                // saves nothing.
                String websiteName = websiteField.getText().toString();
                String userName = userNameField.getText().toString();
                String password = passwordField.getText().toString();
                String note = noteField.getText().toString();
                String custom = customField.getText().toString();
                if (websiteName.isEmpty()) {
                    websiteField.setError(getString(R.string.strWebsiteName));
                } else if (userName.isEmpty()) {
                    userNameField.setError(getString(R.string.strUserName));
                } else if (password.isEmpty()) {
                    passwordField.setError(getString(R.string.strPassword));
                } else {
                    // With no savedItem, a new row is inserted. Otherwise the row with savedItem's
                    // id is overwritten with all five current values.
                    if (savedItem == null) {
                        database.insertWeb(websiteName, userName, password, note, custom);
                    } else {
                        database.updateWeb(savedItem.getId(), websiteName, userName, password, note, custom);
                    }
                    // Every successful write here calls notifyDataChanged before the screen closes.
                    AppUtils.notifyDataChanged(WebAddNewSafePasswordActivity.this);
                    finish();
                }
                // Returns true even when validation fails. The click is consumed, and the screen
                // stays open with the error shown.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
