/*
 * Shows a form for a general credential, a title plus five free-form fields, and saves it to the
 * vault database as a new row or as an update. onCreate applies the stored theme and language and
 * binds the six fields. When the intent carries a JSON entry under "DATA", it parses that into
 * entry and fills the form. Whether entry is null then drives the rest: the visibility of the
 * menu's second item, insert versus update on save, and the id used by delete. Save and delete
 * both signal a data change and finish the screen.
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
import app.vault.data.model.GeneralPasswordEntry;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

public class GeneralAddNewSafePasswordActivity extends BaseActivity {
    private VaultDatabaseHelper database;

    private EditText titleField;
    private EditText custom1Field;
    private EditText custom2Field;
    private EditText custom3Field;
    private EditText custom4Field;
    private EditText custom5Field;

    /**
     * The entry being edited, or null when creating. It is set only in onCreate, and the menu,
     * save and delete paths read it.
     */
    private GeneralPasswordEntry entry;

    /**
     * Ad banner, assigned only when the pro purchase flag is false, so it stays null for purchased
     * installs.
     */
    private AdView adView;
    /**
     * Stored number n in 0 to 24 selects AppThemeForAlln, and 0 gives AppThemeForAll; any other
     * number leaves the theme unchanged. It is called before setContentView because a theme set
     * after inflation does not restyle the views.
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
     * Requests a banner for adView, which must already be found; the listener shows the view only
     * after an ad has loaded.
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
        setContentView(R.layout.activity_safe_password_general_add_new);

        // User Action Bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strGeneral));
        }

        // Database
        database = new VaultDatabaseHelper(this);

        // Find views by id
        titleField = findViewById(R.id.editTextTitle);
        custom1Field = findViewById(R.id.editTextCustom1);
        custom2Field = findViewById(R.id.editTextCustom2);
        custom3Field = findViewById(R.id.editTextCustom3);
        custom4Field = findViewById(R.id.editTextCustom4);
        custom5Field = findViewById(R.id.editTextCustom5);

        // Edit data if exist.
        if (getIntent().getExtras() != null) {
            Gson jsonTools = new Gson();
            String data = getIntent().getStringExtra("DATA");
            entry = jsonTools.fromJson(data, GeneralPasswordEntry.class);

            if (entry != null) {
                titleField.setText(entry.getTitle());
                custom1Field.setText(entry.getCustom1());
                custom2Field.setText(entry.getCustom2());
                custom3Field.setText(entry.getCustom3());
                custom4Field.setText(entry.getCustom4());
                custom5Field.setText(entry.getCustom5());
            }
        }

        // Ads load only while the pro purchase flag is unset; it defaults to false.
        boolean appPurchased = AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false);
        if (!appPurchased) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    /**
     * Item 1 of the inflated menu is shown only in edit mode, when entry is non-null, and is
     * hidden for a new entry.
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
            // Only the title is required; custom1 to custom5 may be empty and are stored as typed.
            // An empty title gets an error hint, and the handler returns true without saving,
            // which keeps the screen open.
            case R.id.action_save: {
                String title = titleField.getText().toString();
                String custom1 = custom1Field.getText().toString();
                String custom2 = custom2Field.getText().toString();
                String custom3 = custom3Field.getText().toString();
                String custom4 = custom4Field.getText().toString();
                String custom5 = custom5Field.getText().toString();

                if (title.isEmpty()) {
                    titleField.setError(getString(R.string.strTitle));
                    return true;
                }

                // A null entry inserts a new row; otherwise the row with entry's id is overwritten
                // with all six current values.
                if (entry == null) {
                    database.insertGeneral(title, custom1, custom2, custom3, custom4, custom5);
                } else {
                    database.updateGeneral(entry.getId(), title, custom1, custom2, custom3, custom4, custom5);
                }

                AppUtils.notifyDataChanged(this);
                this.finish();
                return true;
            }
            // Nothing is removed until the positive button is pressed. That button deletes the row
            // with entry's id, signals the change so the list reloads, and closes the screen. The
            // negative listener is empty, so pressing it only dismisses the dialog.
            case R.id.action_delete: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisPassword));
                builder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        database.deleteGeneral(entry.getId());
                        AppUtils.notifyDataChanged(GeneralAddNewSafePasswordActivity.this);
                        GeneralAddNewSafePasswordActivity.this.finish();
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                return true;
            }
            // The up arrow takes the back path rather than calling finish.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
