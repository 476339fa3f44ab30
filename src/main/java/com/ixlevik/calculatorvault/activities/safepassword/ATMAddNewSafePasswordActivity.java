/*
 * Form for creating, editing or deleting one stored ATM card record. If the launching intent
 * carries a card as Gson text under "DATA", onCreate decodes it into safePassword and fills the
 * nine fields; a null safePassword means the form creates a new record. That same field decides
 * whether the menu shows Delete and whether Save inserts or updates by the card's id. After a
 * write or delete it signals a data change through AppUtils and closes, so the list screen
 * reloads. Ads are requested only when the pro purchase preference is false.
 */
package com.ixlevik.calculatorvault.activities.safepassword;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import common.core.app.models.AtmCard;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import androidx.appcompat.app.AlertDialog;

public class ATMAddNewSafePasswordActivity extends BaseActivity {
    private VaultDatabaseHelper dbHelper;
    /**
     * Null while adding a new card and set to the decoded card while editing. Every
     * add-versus-edit branch below tests this field.
     */
    private AtmCard safePassword;

    private EditText cardNameEditText, bankNameEditText, pinEditText, holderNameEditText, cardNumberEditText,
            accountNumberEditText, phoneNumberEditText, urlEditText, customEditText;

    /**
     * Only looked up and used when ads are shown; it stays null for pro users.
     */
    private AdView adView;

    /**
     * Maps the stored number 0 to 24 onto one of 25 themes; for example, 3 selects
     * AppThemeForAll3. Any other value leaves the theme unchanged. The checks are independent, but
     * at most one can match. It must run before setContentView so the inflated views take the
     * theme.
     */
    private void applySelectedTheme() {
        int selectedApp = AppUtils.getIntPref(ATMAddNewSafePasswordActivity.this, "pref_selected_app_number", 0);

        if (selectedApp == 0) {
            this.setTheme(R.style.AppThemeForAll);
        }

        if (selectedApp == 1) {
            this.setTheme(R.style.AppThemeForAll1);
        }

        if (selectedApp == 2) {
            this.setTheme(R.style.AppThemeForAll2);
        }

        if (selectedApp == 3) {
            this.setTheme(R.style.AppThemeForAll3);
        }

        if (selectedApp == 4) {
            this.setTheme(R.style.AppThemeForAll4);
        }

        if (selectedApp == 5) {
            this.setTheme(R.style.AppThemeForAll5);
        }

        if (selectedApp == 6) {
            this.setTheme(R.style.AppThemeForAll6);
        }

        if (selectedApp == 7) {
            this.setTheme(R.style.AppThemeForAll7);
        }

        if (selectedApp == 8) {
            this.setTheme(R.style.AppThemeForAll8);
        }

        if (selectedApp == 9) {
            this.setTheme(R.style.AppThemeForAll9);
        }

        if (selectedApp == 10) {
            this.setTheme(R.style.AppThemeForAll10);
        }

        if (selectedApp == 11) {
            this.setTheme(R.style.AppThemeForAll11);
        }

        if (selectedApp == 12) {
            this.setTheme(R.style.AppThemeForAll12);
        }

        if (selectedApp == 13) {
            this.setTheme(R.style.AppThemeForAll13);
        }

        if (selectedApp == 14) {
            this.setTheme(R.style.AppThemeForAll14);
        }

        if (selectedApp == 15) {
            this.setTheme(R.style.AppThemeForAll15);
        }

        if (selectedApp == 16) {
            this.setTheme(R.style.AppThemeForAll16);
        }

        if (selectedApp == 17) {
            this.setTheme(R.style.AppThemeForAll17);
        }

        if (selectedApp == 18) {
            this.setTheme(R.style.AppThemeForAll18);
        }

        if (selectedApp == 19) {
            this.setTheme(R.style.AppThemeForAll19);
        }

        if (selectedApp == 20) {
            this.setTheme(R.style.AppThemeForAll20);
        }

        if (selectedApp == 21) {
            this.setTheme(R.style.AppThemeForAll21);
        }

        if (selectedApp == 22) {
            this.setTheme(R.style.AppThemeForAll22);
        }

        if (selectedApp == 23) {
            this.setTheme(R.style.AppThemeForAll23);
        }

        if (selectedApp == 24) {
            this.setTheme(R.style.AppThemeForAll24);
        }
    }

    private void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is made visible only once an ad has actually loaded, so a failed request
        // leaves its visibility as the layout set it.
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

        applySelectedTheme();

        AppUtils.applyLanguage(ATMAddNewSafePasswordActivity.this);

        setContentView(R.layout.activity_safe_password_atm_add_new);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strATM));
        }

        dbHelper = new VaultDatabaseHelper(ATMAddNewSafePasswordActivity.this);

        cardNameEditText = findViewById(R.id.editTextCardName);
        bankNameEditText = findViewById(R.id.editTextBankName);
        pinEditText = findViewById(R.id.editTextPIN);
        holderNameEditText = findViewById(R.id.editTextHolderName);
        cardNumberEditText = findViewById(R.id.editTextCardNumber);
        accountNumberEditText = findViewById(R.id.editTextAccountNumber);
        phoneNumberEditText = findViewById(R.id.editTextPhoneNumber);
        urlEditText = findViewById(R.id.editTextURL);
        customEditText = findViewById(R.id.editTextCustom);

        // Any extras make this an edit attempt. If "DATA" is absent, Gson returns null for the
        // null string, safePassword stays null, and the form acts as a new entry.
        if (getIntent().getExtras() != null) {
            // This string is built by ATMListSafePasswordActivity from the tapped card with Gson,
            // and is turned back into an AtmCard here.
            String atmCardJson = getIntent().getStringExtra("DATA");
            Gson jsonObjectConverter = new Gson();
            this.safePassword = jsonObjectConverter.fromJson(atmCardJson, AtmCard.class);

            if (safePassword != null) {
                cardNameEditText.setText(safePassword.getCardName());
                bankNameEditText.setText(safePassword.getBankName());
                pinEditText.setText(safePassword.getPin());
                holderNameEditText.setText(safePassword.getHolderName());
                cardNumberEditText.setText(safePassword.getCardNumber());
                accountNumberEditText.setText(safePassword.getAccountNumber());
                phoneNumberEditText.setText(safePassword.getPhoneNumber());
                urlEditText.setText(safePassword.getUrl());
                customEditText.setText(safePassword.getCustom());
            }
        }

        // A missing preference counts as not purchased, so ads show by default.
        if (!AppUtils.getBooleanPref(ATMAddNewSafePasswordActivity.this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        MenuItem menuItemDelete;
        // Item index 1 of menu_save is treated as Delete and hidden for a new card, since there is
        // no stored id to delete yet. Both branches fetch the same item and differ only in
        // visibility.
        if (safePassword == null) {
            menuItemDelete = menu.getItem(1);
            menuItemDelete.setVisible(false);
        } else {
            menuItemDelete = menu.getItem(1);
            menuItemDelete.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_save:
                // All nine fields are read as text. Phone, URL and custom have no empty check and
                // may be saved empty.
                String cardNameString = cardNameEditText.getText().toString();
                String bankNameString = bankNameEditText.getText().toString();
                String pinString = pinEditText.getText().toString();
                String holderNameString = holderNameEditText.getText().toString();
                String cardNumberString = cardNumberEditText.getText().toString();
                String accountNumberString = accountNumberEditText.getText().toString();
                String phoneNumberString = phoneNumberEditText.getText().toString();
                String urlString = urlEditText.getText().toString();
                String customString = customEditText.getText().toString();

                // These checks mark each empty required field with its label as the error, but
                // they do not stop the flow; only the account number check below decides whether
                // anything is written.
                if (cardNameString.isEmpty()) {
                    cardNameEditText.setError(getString(R.string.strCardName));
                }

                if (bankNameString.isEmpty()) {
                    bankNameEditText.setError(getString(R.string.strBankName));
                }

                if (pinString.isEmpty()) {
                    pinEditText.setError(getString(R.string.strPIN));
                }

                if (holderNameString.isEmpty()) {
                    holderNameEditText.setError(getString(R.string.strHolderName));
                }

                if (cardNumberString.isEmpty()) {
                    cardNumberEditText.setError(getString(R.string.strCardNumber));
                }

                // Example: with the card name empty and the account number filled, the card name
                // shows an error and the record is still saved. With the account number empty,
                // nothing is saved and the screen stays open.
                if (accountNumberString.isEmpty()) {
                    accountNumberEditText.setError(getString(R.string.strAccountNumber));
                } else {
                    // New cards are inserted; existing ones are updated under the id carried in
                    // the decoded card.
                    if (safePassword == null) {
                        dbHelper.insertAtmCard(cardNameString, bankNameString, pinString,
                                holderNameString, cardNumberString, accountNumberString,
                                phoneNumberString, urlString, customString);
                    } else {
                        dbHelper.updateAtmCard(safePassword.getId(), cardNameString, bankNameString,
                                pinString, holderNameString, cardNumberString, accountNumberString,
                                phoneNumberString, urlString, customString);
                    }
                    // Tells other screens that the stored data changed before this one closes.
                    AppUtils.notifyDataChanged(this);
                    finish();
                }

                return true;
            case R.id.action_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisPassword));
                // Only reachable while editing, because the Delete item is hidden when
                // safePassword is null, so getId here refers to a loaded card.
                builder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dbHelper.deleteAtmCard(safePassword.getId());

                        AppUtils.notifyDataChanged(ATMAddNewSafePasswordActivity.this);
                        finish();
                    }
                });
                // Cancelling only dismisses the dialog, leaving the record and the form untouched.
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                return true;
            default:
                // Any other item falls through to the base class handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
