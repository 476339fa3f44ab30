/*
 * Adds a new credit card record or edits an existing one. When the launching intent carries
 * extras, the "DATA" JSON is parsed into creditCard and its twelve values fill the form; a
 * non-null creditCard means edit mode. The save action marks every empty required field, then
 * inserts or updates only when all five are filled, notifies and finishes. The delete action,
 * hidden in add mode, asks for confirmation before removing the record by id. Theme and language
 * are applied before the layout is inflated, and ads load only for users without the pro purchase.
 */
package com.ixlevik.calculatorvault.activities.safepassword;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.vault.data.model.CreditCardSafePassword;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

public class CreditCardAddNewSafePasswordActivity extends BaseActivity {

    private VaultDatabaseHelper dbHelper;
    /**
     * Null in add mode. It is set only in onCreate from the "DATA" extra, and it decides between
     * insert and update and whether the delete item is shown.
     */
    private CreditCardSafePassword creditCard;
    private EditText cardNameInput;
    private EditText cardNumberInput;
    private EditText expirationDateInput;
    private EditText cvvInput;
    private EditText issuingDateInput;
    private EditText pinInput;
    private EditText startDateInput;
    private EditText phoneNumberInput;
    private EditText urlInput;
    private EditText userNameInput;
    private EditText passwordInput;
    private EditText customInput;
    private AdView adView;

    /**
     * Maps the stored preference 0 to 24 onto a style; any other value keeps the default theme. It
     * must run before setContentView to affect the inflated views.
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
     * Called only when adView was found in onCreate. The listener reveals the ad view after an ad
     * has loaded.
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
     * The order matters: theme and language, then the layout, then the field lookups, then filling
     * the fields from any passed record.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_safe_password_credit_card_add_new);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strCreditCard));
        }

        dbHelper = new VaultDatabaseHelper(this);

        cardNameInput = findViewById(R.id.editTextCardName);
        cardNumberInput = findViewById(R.id.editTextCardNumber);
        expirationDateInput = findViewById(R.id.editTextExpirationDate);
        cvvInput = findViewById(R.id.editText3DigitCVV);
        issuingDateInput = findViewById(R.id.editTextIssuingDate);
        pinInput = findViewById(R.id.editTextPIN);
        startDateInput = findViewById(R.id.editTextStartDate);
        phoneNumberInput = findViewById(R.id.editTextPhoneNumber);
        urlInput = findViewById(R.id.editTextURL);
        userNameInput = findViewById(R.id.editTextUserName);
        passwordInput = findViewById(R.id.editTextPassword);
        customInput = findViewById(R.id.editTextCustom);

        Intent intent = getIntent();
        // This checks for any extras, not for "DATA" specifically. If "DATA" is absent,
        // getStringExtra gives null, Gson returns null for null input, and the screen stays in add
        // mode.
        if (intent.getExtras() != null) {
            //we will get the data passed from the list screen
            //containing the information of the clicked item
            String spCreditCardJson = getIntent().getStringExtra("DATA");

            //converting the json to a credit card object
            creditCard = new Gson().fromJson(spCreditCardJson, CreditCardSafePassword.class);

            //displaying the item information in the edit text
            if (creditCard != null) {
                // Each getter feeds the matching field, so on save the edited values replace the
                // stored ones through updateCreditCard.
                cardNameInput.setText(creditCard.getCardName());
                cardNumberInput.setText(creditCard.getCardNumber());
                expirationDateInput.setText(creditCard.getExpirationDate());
                cvvInput.setText(creditCard.getCvv());
                issuingDateInput.setText(creditCard.getIssuingDate());
                pinInput.setText(creditCard.getPin());
                startDateInput.setText(creditCard.getStartDate());
                phoneNumberInput.setText(creditCard.getPhoneNumber());
                urlInput.setText(creditCard.getUrl());
                userNameInput.setText(creditCard.getUserName());
                passwordInput.setText(creditCard.getPassword());
                customInput.setText(creditCard.getCustom());
            }
        }

        // Without the pro purchase an ad is requested; otherwise adView stays null and loadAd is
        // not called.
        boolean isAppPurchasedPro = AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false);
        if (!isAppPurchasedPro) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);

        // This runs after onCreate, so creditCard already shows whether this is add or edit mode.
        // Index 1 of menu_save is the item hidden in add mode. The delete handler dereferences
        // creditCard, so reordering the menu resource changes which action is guarded.
        MenuItem item = menu.getItem(1);

        if (creditCard == null) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Leaves through back navigation without saving, so unsaved edits are dropped.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // All twelve fields are read, but only card name, number, expiration date, CVV and issuing
        // date are required. The optional ones are stored as typed, including empty strings. Every
        // empty required field gets its own error in one pass instead of stopping at the first.
        if (id == R.id.action_save) {
            String cardName = cardNameInput.getText().toString();
            String cardNumber = cardNumberInput.getText().toString();
            String expirationDate = expirationDateInput.getText().toString();
            String cvv = cvvInput.getText().toString();
            String issuingDate = issuingDateInput.getText().toString();
            String pin = pinInput.getText().toString();
            String startDate = startDateInput.getText().toString();
            String phoneNumber = phoneNumberInput.getText().toString();
            String url = urlInput.getText().toString();
            String userName = userNameInput.getText().toString();
            String password = passwordInput.getText().toString();
            String custom = customInput.getText().toString();

            if (cardName.isEmpty()) {
                cardNameInput.setError(getString(R.string.strCardName));
            }
            if (cardNumber.isEmpty()) {
                cardNumberInput.setError(getString(R.string.strCardNumber));
            }
            if (expirationDate.isEmpty()) {
                expirationDateInput.setError(getString(R.string.strExpirationDate));
            }
            if (cvv.isEmpty()) {
                cvvInput.setError(getString(R.string.str3DigitCVV));
            }
            // The else-if hangs only on the issuing-date check, so it stores nothing when the
            // issuing date is empty. Example: all fields filled except the card name gives an
            // error on the name and no write. All five filled writes once.
            if (issuingDate.isEmpty()) {
                issuingDateInput.setError(getString(R.string.strIssuingDate));
            } else if (!cardName.isEmpty() && !cardNumber.isEmpty()
                    && !expirationDate.isEmpty() && !cvv.isEmpty()) {
                //insert a new card or update the existing one
                if (creditCard == null) {
                    //no card was passed in, so we add a record to database
                    dbHelper.insertCreditCard(cardName, cardNumber, expirationDate,
                            cvv, issuingDate, pin, startDate,
                            phoneNumber, url, userName, password, custom);
                } else {
                    //the card already exists, so we update it
                    dbHelper.updateCreditCard(creditCard.getId(), cardName, cardNumber, expirationDate,
                            cvv, issuingDate, pin, startDate,
                            phoneNumber, url, userName, password, custom);
                }

                // Runs only after a successful insert or update, and before finish, so that step
                // happens only after a write.
                AppUtils.notifyDataChanged(CreditCardAddNewSafePasswordActivity.this);
                //close this activity
                finish();
            }


            // True is returned whether or not anything was saved; on a validation failure the
            // screen stays open with its errors shown.
            return true;
        }
        // The record is deleted only from the dialog's positive button, using creditCard's id.
        // Cancelling leaves the record and the screen as they were.
        if (id == R.id.action_delete) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisPassword));

            builder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dbHelper.deleteCreditCard(creditCard.getId());
                    AppUtils.notifyDataChanged(CreditCardAddNewSafePasswordActivity.this);
                    finish();
                }
            });

            // The empty handler means cancel does nothing beyond the dialog closing itself.
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
