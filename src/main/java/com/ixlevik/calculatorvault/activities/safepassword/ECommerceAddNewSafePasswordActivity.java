/*
 * Edits one e-commerce login entry, either creating a new one or changing one passed in as JSON.
 * onCreate applies theme and language, binds the nine text fields and, when the DATA extra parses
 * to an entry, keeps it in currentEntry and fills the fields from it. currentEntry then decides
 * the rest: whether delete is offered, whether save inserts or updates, and which row delete
 * removes. Save rejects the input if any of the five required fields is empty; otherwise it writes
 * to the database, calls AppUtils.notifyDataChanged and closes.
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
import com.vault.data.model.ECommerceSafePassword;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

public class ECommerceAddNewSafePasswordActivity extends BaseActivity {

    /**
     * Set only when the pro flag is false; stays null for pro users and is read only by loadAd.
     */
    private AdView adView;

    private EditText editCardName;
    private EditText editFirstName;
    private EditText editUserName;
    private EditText editPassword;
    private EditText editEmail;
    private EditText editPhone;
    private EditText editAddress;
    private EditText editCity;
    private EditText editCustom;

    private VaultDatabaseHelper database;
    /**
     * Null while creating a new entry. When set, its id is the database row that save updates and
     * delete removes.
     */
    private ECommerceSafePassword currentEntry;

    /**
     * Picks the AppThemeForAll style matching the saved number 0 to 24, for example 7 gives
     * AppThemeForAll7; other numbers leave the theme unchanged. It must run before setContentView
     * to affect the inflated fields.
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
     * Loads a banner and reveals it once loaded; requires adView to be non-null, which onCreate
     * guarantees by looking it up first.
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

        AppUtils.applyLanguage(this);

        setContentView(R.layout.activity_safe_password_ecommerce_add_new);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strECommerce));
        }

        database = new VaultDatabaseHelper(this);
        editCardName = findViewById(R.id.editTextCardName);
        editFirstName = findViewById(R.id.editTextFirstName);
        editUserName = findViewById(R.id.editTextUserName);
        editPassword = findViewById(R.id.editTextPassword);
        editEmail = findViewById(R.id.editTextEmailID);
        editPhone = findViewById(R.id.editTextPhoneNumber);
        editAddress = findViewById(R.id.editTextAddress);
        editCity = findViewById(R.id.editTextCity);
        editCustom = findViewById(R.id.editTextCustom);

        // Any extras trigger parsing, but a missing DATA string makes Gson return null, so
        // currentEntry stays null and the screen behaves as a new entry.
        if (getIntent().getExtras() != null) {
            String jsonString = getIntent().getStringExtra("DATA");
            currentEntry = new Gson().fromJson(jsonString, ECommerceSafePassword.class);

            if (currentEntry != null) {
                // Fields are filled only from a parsed entry, so a new entry starts with whatever
                // the layout defines.
                editCardName.setText(currentEntry.getCardName());
                editFirstName.setText(currentEntry.getFirstName());
                editUserName.setText(currentEntry.getUserName());
                editPassword.setText(currentEntry.getPassword());
                editEmail.setText(currentEntry.getEmailID());
                editPhone.setText(currentEntry.getPhoneNumber());
                editAddress.setText(currentEntry.getAddress());
                editCity.setText(currentEntry.getCity());
                editCustom.setText(currentEntry.getCustom());
            }
        }

        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);

        // The delete item is only offered when editing an existing entry.
        // Assumes the delete action is the second item in menu_save.
        MenuItem itemDelete = menu.getItem(1);
        if (currentEntry == null) {
            itemDelete.setVisible(false);
        } else {
            itemDelete.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();

        if (itemID == android.R.id.home) {
            // Up goes through onBackPressed instead of finish; either way the typed values are not
            // saved.
            onBackPressed();
            return true;
        }

        if (itemID == R.id.action_save) {
            // Values are taken exactly as typed with no trimming, so a field holding only spaces
            // counts as filled.
            String cardName = editCardName.getText().toString();
            String firstName = editFirstName.getText().toString();
            String userName = editUserName.getText().toString();
            String password = editPassword.getText().toString();
            String emailID = editEmail.getText().toString();
            String phoneNumber = editPhone.getText().toString();
            String address = editAddress.getText().toString();
            String city = editCity.getText().toString();
            String custom = editCustom.getText().toString();

            // editCheck and resId record the first empty required field in the order card name,
            // first name, user name, password, email; phone, address, city and custom may stay
            // blank. For example, with card name filled and first name empty, the error lands on
            // the first-name box and nothing is written.
            EditText editCheck = null;
            int resId = 0;

            if (cardName.isEmpty()) {
                editCheck = editCardName;
                resId = R.string.strCardName;
            } else if (firstName.isEmpty()) {
                editCheck = editFirstName;
                resId = R.string.strFirstName;
            } else if (userName.isEmpty()) {
                editCheck = editUserName;
                resId = R.string.strUserName;
            } else if (password.isEmpty()) {
                editCheck = editPassword;
                resId = R.string.strPassword;
            } else if (emailID.isEmpty()) {
                editCheck = editEmail;
                resId = R.string.strEmailID;
            }

            if (editCheck != null) {
                // The error text is that field's own label. Returning true consumes the click and
                // keeps the screen open for correction.
                editCheck.setError(getString(resId));
                return true;
            }

            // A new entry is inserted; an existing one is updated by its stored row id.
            if (currentEntry == null) {
                database.insertEcommerce(cardName, firstName, userName, password, emailID, phoneNumber, address, city, custom);
            } else {
                database.updateEcommerce(currentEntry.getId(), cardName, firstName, userName, password, emailID, phoneNumber, address, city, custom);
            }

            // Runs after the insert or update and before the screen closes.
            AppUtils.notifyDataChanged(this);

            finish();

            return true;
        }

        // Reachable only while currentEntry is set, because onCreateOptionsMenu hides this item
        // otherwise; the handler below reads currentEntry without a null check.
        if (itemID == R.id.action_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisPassword));
            builder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row is deleted, AppUtils.notifyDataChanged is called and the screen
                    // closes only when the positive button is pressed.
                    database.deleteEcommerce(currentEntry.getId());

                    AppUtils.notifyDataChanged(ECommerceAddNewSafePasswordActivity.this);

                    finish();
                }
            });

            // The empty handler just lets the dialog dismiss, leaving the entry untouched.
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();
            return true;
        }

        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
