/*
 * Screen for adding a business record to the vault or editing an existing one. If the intent
 * carries a "DATA" JSON extra, Gson turns it into a BusinessEntry and the fields are filled from
 * it; saving then updates that record's id and the delete action becomes available. Without it,
 * saving inserts a new row. Company and established date are required. Any save or delete calls
 * AppUtils.notifyDataChanged and closes the screen. Ads load only while no pro purchase is
 * recorded.
 */
package com.ixlevik.calculatorvault.activities.safepassword;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import app.vault.data.model.BusinessEntry;
import com.google.gson.Gson;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

public class BusinessAddNewSafePasswordActivity extends BaseActivity {

    /**
     * Set only when the pro-purchase preference is false, and null otherwise.
     */
    private AdView adView;

    /* Vault Database */
    private VaultDatabaseHelper vaultDb;

    /**
     * Company and established date are required; the rest are optional text saved as typed.
     */
    private EditText companyField;
    private EditText establishedDateField;
    private EditText mediaResponseField;
    private EditText productRatingField;
    private EditText ratingField;
    private EditText rewardsField;
    private EditText customField;

    /**
     * Null means add mode, non-null means edit mode; its id is the row that save updates and
     * delete removes.
     */
    private BusinessEntry businessEntry;

    /**
     * Turns the stored number 0..24 into the matching AppThemeForAll style, e.g. 12 selects
     * AppThemeForAll12; any other number changes nothing.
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
     * Requests an ad and makes the view visible only after one has loaded.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        this.adView.loadAd(adRequest);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                BusinessAddNewSafePasswordActivity.this.adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        };

        this.adView.setAdListener(adListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before the layout is inflated so the views pick up its style.
        applyTheme();

        AppUtils.applyLanguage(this);

        setContentView(R.layout.activity_safe_password_business_add_new);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.setTitle(getString(R.string.strBusinessDetail));
        }

        this.vaultDb = new VaultDatabaseHelper(this);

        this.companyField = findViewById(R.id.editTextCompany);
        this.establishedDateField = findViewById(R.id.editTextEstablishedDate);
        this.mediaResponseField = findViewById(R.id.editTextMediaResponse);
        this.productRatingField = findViewById(R.id.editTextProductRating);
        this.ratingField = findViewById(R.id.editTextRating);
        this.rewardsField = findViewById(R.id.editTextRewards);
        this.customField = findViewById(R.id.editTextCustom);

        // If any extras exist it tries to read "DATA"; a missing value gives Gson a null string,
        // which returns null and keeps add mode.
        if (this.getIntent().getExtras() != null) {
            final Gson converter = new Gson();

            this.businessEntry = converter.fromJson(this.getIntent().getStringExtra("DATA"), BusinessEntry.class);

            if (this.businessEntry != null) {
                this.companyField.setText(this.businessEntry.getCompany());
                this.establishedDateField.setText(this.businessEntry.getEstablishedDate());
                this.mediaResponseField.setText(this.businessEntry.getMediaResponse());
                this.productRatingField.setText(this.businessEntry.getProductRating());
                this.ratingField.setText(this.businessEntry.getRating());
                this.rewardsField.setText(this.businessEntry.getRewards());
                this.customField.setText(this.businessEntry.getCustom());
            }
        }

        // Ads are shown unless the purchase preference has been set to true.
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

        // Assumes delete is the second item of menu_save; it is hidden in add mode, so delete
        // never runs without a record.
        final MenuItem deleteMenuItem = menu.getItem(1);

        if (this.businessEntry == null) {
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
                String company = this.companyField.getText().toString();
                String establishedDate = this.establishedDateField.getText().toString();
                String mediaResponse = this.mediaResponseField.getText().toString();
                String productRating = this.productRatingField.getText().toString();
                String rating = this.ratingField.getText().toString();
                String rewards = this.rewardsField.getText().toString();
                String custom = this.customField.getText().toString();

                // The checks stop at the first empty required field: with both empty, only company
                // is flagged and the date error appears on the next save.
                if (company.isEmpty()) {
                    this.companyField.setError(getString(R.string.strCompany));
                    break;
                }

                // The date is checked only for being non-empty; its format is not checked and it
                // is stored as typed.
                if (establishedDate.isEmpty()) {
                    this.establishedDateField.setError(getString(R.string.strEstablishedDate));
                    break;
                }

                // Insert in add mode; otherwise overwrite the existing row with all seven values.
                if (this.businessEntry == null) {
                    this.vaultDb.insertBusiness(company, establishedDate, mediaResponse, productRating, rating, rewards, custom);
                } else {
                    this.vaultDb.updateBusiness(this.businessEntry.getId(), company, establishedDate, mediaResponse, productRating, rating, rewards, custom);
                }

                // Signals that the data changed, then closes so the user returns to the previous
                // screen.
                AppUtils.notifyDataChanged(BusinessAddNewSafePasswordActivity.this);
                BusinessAddNewSafePasswordActivity.this.finish();
                break;
            case R.id.action_delete:
                // Deleting needs confirmation; the record stays unless the positive button is
                // chosen.
                final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisPassword))
                        .setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Deletes by the id from the JSON passed in; this is only
                                // reachable in edit mode.
                                vaultDb.deleteBusiness(businessEntry.getId());

                                AppUtils.notifyDataChanged(BusinessAddNewSafePasswordActivity.this);
                                BusinessAddNewSafePasswordActivity.this.finish();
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
                // The up arrow acts like back and discards unsaved edits.
                onBackPressed();
                break;
            default:
                // Items not handled here go to the base class; the handled ones return true after
                // the switch.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
