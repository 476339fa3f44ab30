/*
 * Creates, edits and deletes one social-account password entry. In onCreate, a JSON "DATA" extra
 * decoded into savedItem switches the screen into edit mode and fills the six fields. Otherwise
 * savedItem stays null and the screen works as an empty form for a new entry. savedItem then
 * decides whether the delete menu item shows, whether save inserts or updates, and which row id
 * delete removes. After any database write, AppUtils.notifyDataChanged is called and the screen
 * finishes.
 */
package com.ixlevik.calculatorvault.activities.safepassword;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.vault.app.model.SocialPassword;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

public class SocialAddNewSafePasswordActivity extends BaseActivity {
    /**
     * Helper created in onCreate; used for the insert, update and delete of social entries.
     */
    private VaultDatabaseHelper database;

    /**
     * Null means a new entry; non-null holds the entry being edited, including the id used for
     * update and delete.
     */
    private SocialPassword savedItem;

    /**
     * Title, user name, password and website are required on save; note and custom may be left
     * empty.
     */
    private EditText titleInput;
    private EditText userNameInput;
    private EditText passwordInput;
    private EditText websiteInput;
    private EditText noteInput;
    private EditText customInput;

    /**
     * The stored theme number is checked against 0 to 24, one branch each; for example 7 sets
     * AppThemeForAll7, and any other value leaves the current theme.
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
        if(appSelectedNumber == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if(appSelectedNumber == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if(appSelectedNumber == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if(appSelectedNumber == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if(appSelectedNumber == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if(appSelectedNumber == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if(appSelectedNumber == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if(appSelectedNumber == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if(appSelectedNumber == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if(appSelectedNumber == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if(appSelectedNumber == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if(appSelectedNumber == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if(appSelectedNumber == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if(appSelectedNumber == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if(appSelectedNumber == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if(appSelectedNumber == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if(appSelectedNumber == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if(appSelectedNumber == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if(appSelectedNumber == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if(appSelectedNumber == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if(appSelectedNumber == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if(appSelectedNumber == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
    }

    /**
     * Remains null for pro users, and loadAd is only reached when it has been found.
     */
    private AdView adView;

    /**
     * Builds a default ad request; the banner is made visible only from onAdLoaded.
     */
    private void loadAd() {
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

        // Theme and language must be in place before setContentView inflates the form.
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_safe_password_social_add_new);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strSocial));
        }

        database = new VaultDatabaseHelper(this);

        titleInput = findViewById(R.id.editTextTitle);
        userNameInput = findViewById(R.id.editTextUserName);
        passwordInput = findViewById(R.id.editTextPassword);
        websiteInput = findViewById(R.id.editTextWebsite);
        noteInput = findViewById(R.id.editTextNote);
        customInput = findViewById(R.id.editTextCustom);

        // Edit mode requires both extras and a "DATA" string; Gson returns null for a null string,
        // so a missing key still leaves savedItem null and the form empty.
        if (getIntent().getExtras() != null) {
            String json = getIntent().getStringExtra("DATA");
            Gson jsonConverter = new Gson();
            savedItem = jsonConverter.fromJson(json, SocialPassword.class);

            // Only an entry that parsed successfully fills the fields; otherwise they keep their
            // layout defaults.
            if (savedItem != null) {
                titleInput.setText(savedItem.getTitle());
                userNameInput.setText(savedItem.getUserName());
                passwordInput.setText(savedItem.getPassword());
                websiteInput.setText(savedItem.getWebsite());
                noteInput.setText(savedItem.getNote());
                customInput.setText(savedItem.getCustom());
            }
        }

        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    /**
     * Runs after onCreate, so savedItem already shows whether this is an edit.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);

        // The delete action is found by index, so it must remain the second item in menu_save.
        MenuItem deleteMenuItem = menu.getItem(1);
        if (savedItem == null)
            deleteMenuItem.setVisible(false);
        else
            deleteMenuItem.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up goes through normal back handling, so nothing unsaved is written.
            onBackPressed();
            return true;
        }

        else if (id == R.id.action_save) {

            String title = titleInput.getText().toString();
            String userName = userNameInput.getText().toString();
            String password = passwordInput.getText().toString();
            String website = websiteInput.getText().toString();
            String note = noteInput.getText().toString();
            String custom = customInput.getText().toString();

            // Only the first empty required field gets an error, and its label text is the
            // message; for example, a title "Chat" with an empty user name flags only the user
            // name, and nothing is saved.
            if (title.isEmpty()) {
                titleInput.setError(getString(R.string.strTitle));
            }
            else if (userName.isEmpty()) {
                userNameInput.setError(getString(R.string.strUserName));
            }
            else if (password.isEmpty()) {
                passwordInput.setError(getString(R.string.strPassword));
            }
            else if (website.isEmpty()) {
                websiteInput.setError(getString(R.string.strWebsite));
            }
            else {
                // A new entry is inserted; an edited one is updated in place, matched by its
                // stored id.
                if (savedItem == null)
                    database.insertSocial(title, userName, password, website, note, custom);
                else
                    database.updateSocial(savedItem.getId(), title, userName, password, website, note, custom);
                // The change is announced before finish(), so other screens can learn that stored
                // data changed.
                AppUtils.notifyDataChanged(this);
                finish();
            }
            // True is returned even when validation fails, because the menu event was handled
            // either way.
            return  true;
        }

        else if (id == R.id.action_delete) {
            // Deletion needs confirmation, and this action is visible only when savedItem is set,
            // so the id below is available.
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisPassword));

            alertDialogBuilder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The entry is removed by id, the change is announced, and the screen closes.
                    database.deleteSocial(savedItem.getId());
                    AppUtils.notifyDataChanged(SocialAddNewSafePasswordActivity.this);
                    finish();
                }
            });

            // The negative button does nothing extra; the dialog just dismisses and the form stays
            // open.
            alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialogBuilder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
