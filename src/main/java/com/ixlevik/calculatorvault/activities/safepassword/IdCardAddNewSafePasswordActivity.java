/*
 * Edits one ID card record through a form of sixteen text fields, either creating a new card or
 * updating or deleting an existing one. onCreate applies theme and language, binds the fields, and
 * when the launching intent carries a JSON card under "DATA" it decodes it into cardItem and fills
 * the form; cardItem left null means add mode. The options menu hides delete in add mode, and save
 * checks the first ten fields in form order before inserting or updating through
 * VaultDatabaseHelper. Save and confirmed delete both call AppUtils.notifyDataChanged and then
 * finish, returning to whichever screen launched this one. Banner ads are requested only when the
 * pro flag is false.
 */
package com.ixlevik.calculatorvault.activities.safepassword;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.vault.data.model.IdCardItem;
import com.google.gson.Gson;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

public class IdCardAddNewSafePasswordActivity extends BaseActivity {

    /**
     * The fields from cardName through address must be non-empty to save; sex through customField
     * may be left blank and are stored as entered.
     */
    private EditText cardName;
    private EditText countryOrg;
    private EditText emailId;
    private EditText idNumber;
    private EditText firstName;
    private EditText lastName;
    private EditText dateOfBirth;

    private EditText dateOfIssue;
    private EditText expiryDate;
    private EditText address;
    private EditText sex;
    private EditText eyeColor;
    private EditText hairColor;
    private EditText height;
    private EditText weight;
    private EditText customField;

    private VaultDatabaseHelper dbHelper;
    private AdView adView;

    /**
     * Null in add mode and the decoded card in edit mode. Its id is the row that updateIdCard and
     * deleteIdCard target, and its nullness picks the save branch and whether delete is visible.
     */
    private IdCardItem cardItem;

    /**
     * Same mapping as the other screens: stored number 0 to 24 picks AppThemeForAll to
     * AppThemeForAll24, 0 when unset, and any other number leaves the current theme in place.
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
     * The banner becomes visible only once an ad has loaded; adView must be assigned first, which
     * happens only for non-pro users.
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
        // Theme and language must be set before setContentView so the inflated form uses them.
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_safe_password_id_card_add_new);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strIDCard));
        }

        dbHelper = new VaultDatabaseHelper(this);

        cardName = findViewById(R.id.editTextCardName);
        countryOrg = findViewById(R.id.editTextCountryOrg);
        emailId = findViewById(R.id.editTextEmailID);
        idNumber = findViewById(R.id.editTextIdNumber);
        firstName = findViewById(R.id.editTextFirstName);
        lastName = findViewById(R.id.editTextLastName);
        dateOfBirth = findViewById(R.id.editTextDateOfBirth);

        dateOfIssue = findViewById(R.id.editTextDateOfIssue);
        expiryDate = findViewById(R.id.editTextExpiryDate);
        address = findViewById(R.id.editTextAddress);
        sex = findViewById(R.id.editTextSex);
        eyeColor = findViewById(R.id.editTextEyeColor);
        hairColor = findViewById(R.id.editTextHairColor);
        height = findViewById(R.id.editTextHeight);
        weight = findViewById(R.id.editTextWeight);
        customField = findViewById(R.id.editTextCustom);

        // Extras present but with no "DATA" string give a null data; Gson returns null for null
        // input, so cardItem stays null and the screen acts as an add form.
        if (getIntent().getExtras() != null) {

            String data = getIntent().getStringExtra("DATA");

            // The card is decoded with Gson().fromJson, the counterpart of the encoding the list screens
            // use for "DATA".
            cardItem = new Gson().fromJson(data, IdCardItem.class);

            // Each box is filled from the matching getter, so saving without edits writes the same
            // values back under the same id.
            if (cardItem != null) {
                cardName.setText(cardItem.getCardName());
                countryOrg.setText(cardItem.getCountryOrg());
                emailId.setText(cardItem.getEmailId());
                idNumber.setText(cardItem.getIdNumber());
                firstName.setText(cardItem.getFirstName());
                lastName.setText(cardItem.getLastName());
                dateOfBirth.setText(cardItem.getDateOfBirth());
                dateOfIssue.setText(cardItem.getDateOfIssue());
                expiryDate.setText(cardItem.getExpiryDate());
                address.setText(cardItem.getAddress());
                sex.setText(cardItem.getSex());
                eyeColor.setText(cardItem.getEyeColor());
                hairColor.setText(cardItem.getHairColor());
                height.setText(cardItem.getHeight());
                weight.setText(cardItem.getWeight());
                customField.setText(cardItem.getCustomField());
            }
        }

        // For pro users adView stays null and loadAd is never called.
        boolean isProAppPurchased = AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false);

        if (!isProAppPurchased) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save, menu);
        // The delete entry is only shown when editing an existing card
        if (cardItem == null) menu.getItem(1).setVisible(false);
        else menu.getItem(1).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            // Up is routed through onBackPressed, so it behaves like the system back key and saves
            // nothing.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            case R.id.action_save: {

                // All sixteen values are read before any check, so validation and saving work on
                // one snapshot of the form.
                String txtCardName = cardName.getText().toString();
                String txtCountryOrg = countryOrg.getText().toString();
                String txtEmailId = emailId.getText().toString();
                String txtIdNumber = idNumber.getText().toString();
                String txtFirstName = firstName.getText().toString();
                String txtLastName = lastName.getText().toString();
                String txtDateOfBirth = dateOfBirth.getText().toString();
                String txtDateOfIssue = dateOfIssue.getText().toString();
                String txtExpiryDate = expiryDate.getText().toString();
                String txtAddress = address.getText().toString();
                String txtSex = sex.getText().toString();
                String txtEyeColor = eyeColor.getText().toString();
                String txtHairColor = hairColor.getText().toString();
                String txtHeight = height.getText().toString();
                String txtWeight = weight.getText().toString();
                String txtCustomField = customField.getText().toString();

                // Checks run in form order and stop at the first empty field, which gets its own
                // label as the error and ends the save with true; with both card name and address
                // blank, only card name is flagged. A value of only spaces is not empty and
                // passes.
                if (txtCardName.isEmpty()) {
                    cardName.setError(getString(R.string.strCardName));
                    return true;
                }

                if (txtCountryOrg.isEmpty()) {
                    countryOrg.setError(getString(R.string.strCountryOrg));
                    return true;
                }

                if (txtEmailId.isEmpty()) {
                    emailId.setError(getString(R.string.strEmailID));
                    return true;
                }

                if (txtIdNumber.isEmpty()) {
                    idNumber.setError(getString(R.string.strIdNumber));
                    return true;
                }

                if (txtFirstName.isEmpty()) {
                    firstName.setError(getString(R.string.strFirstName));
                    return true;
                }

                if (txtLastName.isEmpty()) {
                    lastName.setError(getString(R.string.strLastName));
                    return true;
                }

                if (txtDateOfBirth.isEmpty()) {
                    dateOfBirth.setError(getString(R.string.strDateOfBirth));
                    return true;
                }

                if (txtDateOfIssue.isEmpty()) {
                    dateOfIssue.setError(getString(R.string.strDateOfIssue));
                    return true;
                }

                if (txtExpiryDate.isEmpty()) {
                    expiryDate.setError(getString(R.string.strExpiryDate));
                    return true;
                }

                if (txtAddress.isEmpty()) {
                    address.setError(getString(R.string.strAddress));
                    return true;
                }

                // Add mode inserts a new row; edit mode overwrites the row with cardItem's id
                // using the same sixteen values.
                if (cardItem == null) {
                    dbHelper.insertIdCard(txtCardName, txtCountryOrg, txtEmailId, txtIdNumber,
                            txtFirstName, txtLastName, txtDateOfBirth, txtDateOfIssue, txtExpiryDate,
                            txtAddress, txtSex, txtEyeColor, txtHairColor, txtHeight,
                            txtWeight, txtCustomField);
                } else {
                    dbHelper.updateIdCard(cardItem.getId(), txtCardName, txtCountryOrg, txtEmailId, txtIdNumber,
                            txtFirstName, txtLastName, txtDateOfBirth, txtDateOfIssue, txtExpiryDate,
                            txtAddress, txtSex, txtEyeColor, txtHairColor, txtHeight,
                            txtWeight, txtCustomField);
                }

                // The change is reported to the automatic backup before finish.
                AppUtils.notifyDataChanged(this);
                // Finishing here happens only after a successful insert or update, since every
                // failed check returned earlier.
                finish();
                return true;
            }

            // Delete can only be chosen when the item is visible, which needs cardItem to be
            // non-null, so cardItem.getId() in the confirm handler refers to a loaded card.
            // Nothing is removed until the positive button is pressed.
            case R.id.action_delete: {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisPassword));
                builder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same ending as save: remove the row, report the change, close the
                        // screen.
                        dbHelper.deleteIdCard(cardItem.getId());
                        AppUtils.notifyDataChanged(IdCardAddNewSafePasswordActivity.this);
                        finish();
                    }
                });
                // The negative button only dismisses the dialog and leaves the card and screen
                // unchanged.
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                builder.show();
                // Returns at once; the deletion, if any, happens later in the dialog's callback.
                return true;
            }
        }

        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
