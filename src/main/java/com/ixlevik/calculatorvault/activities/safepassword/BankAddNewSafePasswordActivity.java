/*
 * Screen for adding a new bank account record to the vault or editing an existing one. When
 * started with a "DATA" extra it turns that JSON back into a BankAccount, fills the fields from
 * it, and later updates or deletes the row with that record's id; without it, saving inserts a new
 * row. Saving is blocked until bank name, account number, holder and type are all filled in. After
 * any save or delete it calls AppUtils.notifyDataChanged and closes, and the list screen reloads
 * from the database when it resumes. Ads load only when the pro-purchase preference is false.
 */
package com.ixlevik.calculatorvault.activities.safepassword;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import app.vault.data.model.BankAccount;
import com.google.gson.Gson;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

public class BankAddNewSafePasswordActivity extends BaseActivity {

    /**
     * Assigned only when the pro-purchase preference is false, so it stays null for pro users and
     * loadAd must never run before it is set.
     */
    private AdView adView;

    /* Vault Database */
    private VaultDatabaseHelper vaultDb;

    /**
     * The four required fields: saving is refused while any of them is empty.
     */
    private EditText bankNameField;
    private EditText accountNumberField;
    private EditText accountHolderField;
    private EditText accountTypeField;

    /**
     * Optional fields; they are saved as typed, even when empty.
     */
    private EditText pinField;
    private EditText emailField;
    private EditText mothersNameField;
    private EditText surnameField;

    private EditText sortCodeField;
    private EditText swiftCodeField;
    private EditText abaRoutingField;
    private EditText pin2Field;
    private EditText urlField;
    private EditText customField;

    /**
     * Null means add mode, non-null means edit mode. It is set once in onCreate, and its id picks
     * the row that save updates and delete removes.
     */
    private BankAccount bankAccount;

    /**
     * Maps the stored theme number 0..24 to one of the AppThemeForAll styles, e.g. 3 selects
     * AppThemeForAll3; any other number leaves the current theme unchanged. It must run before
     * setContentView so the inflated views take the chosen style.
     */
    private void applyTheme() {
        int appTheme = AppUtils.getIntPref(this, "pref_selected_app_number",0);

        if (appTheme == 0){
            setTheme(R.style.AppThemeForAll);
        }
        if (appTheme == 1){
            setTheme(R.style.AppThemeForAll1);
        }
        if (appTheme == 2){
            setTheme(R.style.AppThemeForAll2);
        }
        if (appTheme == 3){
            setTheme(R.style.AppThemeForAll3);
        }
        if (appTheme == 4){
            setTheme(R.style.AppThemeForAll4);
        }
        if (appTheme == 5){
            setTheme(R.style.AppThemeForAll5);
        }
        if (appTheme == 6){
            setTheme(R.style.AppThemeForAll6);
        }
        if (appTheme == 7){
            setTheme(R.style.AppThemeForAll7);
        }
        if (appTheme == 8){
            setTheme(R.style.AppThemeForAll8);
        }
        if (appTheme == 9){
            setTheme(R.style.AppThemeForAll9);
        }
        if (appTheme == 10){
            setTheme(R.style.AppThemeForAll10);
        }
        if (appTheme == 11){
            setTheme(R.style.AppThemeForAll11);
        }
        if (appTheme == 12){
            setTheme(R.style.AppThemeForAll12);
        }
        if (appTheme == 13){
            setTheme(R.style.AppThemeForAll13);
        }
        if (appTheme == 14){
            setTheme(R.style.AppThemeForAll14);
        }
        if (appTheme == 15){
            setTheme(R.style.AppThemeForAll15);
        }
        if (appTheme == 16){
            setTheme(R.style.AppThemeForAll16);
        }
        if (appTheme == 17){
            setTheme(R.style.AppThemeForAll17);
        }
        if (appTheme == 18){
            setTheme(R.style.AppThemeForAll18);
        }
        if (appTheme == 19){
            setTheme(R.style.AppThemeForAll19);
        }
        if (appTheme == 20){
            setTheme(R.style.AppThemeForAll20);
        }
        if (appTheme == 21){
            setTheme(R.style.AppThemeForAll21);
        }
        if (appTheme == 22){
            setTheme(R.style.AppThemeForAll22);
        }
        if (appTheme == 23){
            setTheme(R.style.AppThemeForAll23);
        }
        if (appTheme == 24){
            setTheme(R.style.AppThemeForAll24);
        }
    }

    /**
     * Requests an ad for the view found in onCreate; the view is only shown once an ad has
     * actually loaded.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        this.adView.loadAd(adRequest);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                // Makes the ad slot visible only on success, so a failed load never shows an empty
                // banner.
                BankAddNewSafePasswordActivity.this.adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        };

        this.adView.setAdListener(adListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before the layout is inflated below, or the views would keep the
        // default style.
        applyTheme();

        AppUtils.applyLanguage(this);

        setContentView(R.layout.activity_safe_password_bank_add_new);

        // The action bar can be missing under some themes, so the up arrow and title are set only
        // when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.setTitle(getString(R.string.strBankAC));
        }

        this.vaultDb = new VaultDatabaseHelper(this);

        this.bankNameField = findViewById(R.id.editTextBankName);
        this.accountNumberField = findViewById(R.id.editTextAccountNumber);
        this.accountHolderField = findViewById(R.id.editTextAccountHolder);
        this.accountTypeField = findViewById(R.id.editTextAccountType);

        this.pinField = findViewById(R.id.editTextPIN);
        this.emailField = findViewById(R.id.editTextEmailID);
        this.mothersNameField = findViewById(R.id.editTextMothersName);
        this.surnameField = findViewById(R.id.editTextSurname);

        this.sortCodeField = findViewById(R.id.editTextSortCode);
        this.swiftCodeField = findViewById(R.id.editTextSwiftCode);
        this.abaRoutingField = findViewById(R.id.editTextABARoutingNumber);
        this.pin2Field = findViewById(R.id.editTextPIN2);
        this.urlField = findViewById(R.id.editTextURL);
        this.customField = findViewById(R.id.editTextCustom);

        // Any extras switch the screen toward edit mode. If "DATA" is absent, Gson gets a null
        // string and returns null, so the screen stays in add mode.
        if (this.getIntent().getExtras() != null) {
            final Gson converter = new Gson();

            // The JSON is the one BankListSafePasswordActivity builds with Gson from the tapped
            // BankAccount, id included.
            this.bankAccount = converter.fromJson(this.getIntent().getStringExtra("DATA"), BankAccount.class);

            if (this.bankAccount != null) {
                this.bankNameField.setText(this.bankAccount.getBankName());
                this.accountNumberField.setText(this.bankAccount.getAccountNumber());
                this.accountHolderField.setText(this.bankAccount.getAccountHolder());
                this.accountTypeField.setText(this.bankAccount.getAccountType());
                this.pinField.setText(this.bankAccount.getPin());
                this.emailField.setText(this.bankAccount.getEmailId());
                this.mothersNameField.setText(this.bankAccount.getMothersName());
                this.surnameField.setText(this.bankAccount.getSurname());
                this.sortCodeField.setText(this.bankAccount.getSortCode());
                this.swiftCodeField.setText(this.bankAccount.getSwiftCode());
                this.abaRoutingField.setText(this.bankAccount.getAbaRoutingNumber());
                this.pin2Field.setText(this.bankAccount.getPin2());
                this.urlField.setText(this.bankAccount.getUrl());
                this.customField.setText(this.bankAccount.getCustom());
            }
        }

        // The preference defaults to false, so ads show unless a purchase has been recorded.
        final boolean isProVersionPurchased = AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false);

        if (!isProVersionPurchased) {
            this.adView = this.findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.menu_save, menu);

        // Assumes the delete action is the second item of menu_save. It is shown only in edit
        // mode, which also keeps the delete handler from reaching a null bankAccount.
        final MenuItem deleteMenuItem = menu.getItem(1);

        if (this.bankAccount == null) {
            deleteMenuItem.setVisible(false);
        } else {
            deleteMenuItem.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Reads every field at the moment of saving, so the database gets exactly what is
                // on screen.
                String bankName = this.bankNameField.getText().toString();
                String accountNumber = this.accountNumberField.getText().toString();
                String accountHolder = this.accountHolderField.getText().toString();
                String accountType = this.accountTypeField.getText().toString();

                String pin = this.pinField.getText().toString();
                String emailId = this.emailField.getText().toString();
                String mothersName = this.mothersNameField.getText().toString();
                String surname = this.surnameField.getText().toString();

                String sortCode = this.sortCodeField.getText().toString();
                String swiftCode = this.swiftCodeField.getText().toString();
                String abaRoutingNumber = this.abaRoutingField.getText().toString();
                String pin2 = this.pin2Field.getText().toString();
                String url = this.urlField.getText().toString();
                String custom = this.customField.getText().toString();

                // Each empty required field gets its own error, so all missing fields are flagged
                // at once, not just the first.
                if (bankName.isEmpty()) {
                    this.bankNameField.setError(getString(R.string.strBankName));
                }

                if (accountNumber.isEmpty()) {
                    this.accountNumberField.setError(getString(R.string.strAccountNumber));
                }

                if (accountHolder.isEmpty()) {
                    this.accountHolderField.setError(getString(R.string.strAccountHolder));
                }

                if (accountType.isEmpty()) {
                    this.accountTypeField.setError(getString(R.string.strAccountType));
                }

                // Do not save while any required field is still empty
                if (bankName.isEmpty() || accountNumber.isEmpty() || accountHolder.isEmpty() || accountType.isEmpty()) {
                    break;
                }

                // The mode decides the call: a null bankAccount inserts a new row, otherwise the
                // existing row is updated by its id.
                if (this.bankAccount == null) {
                    this.vaultDb.insertBankAccount(bankName, accountNumber, accountHolder, accountType,
                            pin, emailId, mothersName, surname,
                            sortCode, swiftCode, abaRoutingNumber, pin2, url,  custom);
                } else {
                    this.vaultDb.updateBankAccount(this.bankAccount.getId(), bankName, accountNumber, accountHolder, accountType,
                            pin, emailId, mothersName, surname,
                            sortCode, swiftCode, abaRoutingNumber, pin2, url,  custom);
                }

                // Signals that the data changed, then closes; the list screen reloads in onResume
                // when it comes back to the front.
                AppUtils.notifyDataChanged(BankAddNewSafePasswordActivity.this);
                BankAddNewSafePasswordActivity.this.finish();
                break;
            case R.id.action_delete:
                // Deletion asks for confirmation first; nothing is removed until the positive
                // button is pressed.
                final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisPassword))
                    .setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Reachable only in edit mode, because the delete item is hidden when
                            // bankAccount is null.
                            vaultDb.deleteBankAccount(bankAccount.getId());

                            AppUtils.notifyDataChanged(BankAddNewSafePasswordActivity.this);
                            BankAddNewSafePasswordActivity.this.finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
                break;
            case android.R.id.home:
                // The up arrow behaves like the back key, leaving without saving.
                onBackPressed();
                break;
            default:
                // Unhandled items go to the base class; the handled cases above fall through to
                // return true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
