/*
 * Lists the saved bank accounts in a grid and opens the add/edit screen for them. On every resume
 * it reads all rows from VaultDatabaseHelper.getBankAccounts into BankAccount objects and
 * refreshes the grid through a single anonymous adapter. The floating button opens the editor
 * empty (add mode). Tapping a tile sends that account to the editor as Gson JSON under "DATA"
 * (edit mode). Changes made there appear here when this screen resumes.
 */
package com.ixlevik.calculatorvault.activities.safepassword;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.vault.data.model.BankAccount;
import com.google.gson.Gson;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class BankListSafePasswordActivity extends BaseActivity {

    /**
     * Replaced by a new list on each reload; the adapter and click handler read this field each
     * time, so they always see the current list.
     */
    private ArrayList<BankAccount> bankList = new ArrayList<>();
    /**
     * Circle colour for every tile, read once in onCreate; it falls back to colorPrimary when no
     * colour has been chosen.
     */
    private int appColor;
    private AdView adView;

    /* Vault Database */
    private VaultDatabaseHelper vaultDb;

    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTheme();

        AppUtils.applyLanguage(this);

        setContentView(R.layout.activity_safe_password_general_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.setTitle(getString(R.string.strBankAC));
        }

        this.vaultDb = new VaultDatabaseHelper(this);
        this.appColor = AppUtils.getIntPref(this, "pref_selected_app_color", androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));

        this.gridView = this.findViewById(R.id.gridView1);

        final FloatingActionButton fab = this.findViewById(R.id.fabAddNew);
        // Starts the editor with no extras, which leaves it in add mode.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent(BankListSafePasswordActivity.this, BankAddNewSafePasswordActivity.class);
                BankListSafePasswordActivity.this.startActivity(intent);
            }
        });

        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                final Gson converter = new Gson();
                // The grid position is used as an index into bankList, which holds because the
                // adapter's count and rows come from the same list.
                final String json = converter.toJson(bankList.get(i));

                final Intent intent = new Intent(BankListSafePasswordActivity.this, BankAddNewSafePasswordActivity.class);
                // The editor reads this key back with Gson into a BankAccount, including the id it
                // needs for update and delete.
                intent.putExtra("DATA", json);
                BankListSafePasswordActivity.this.startActivity(intent);
            }
        });

        final boolean isProVersionPurchased = AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false);

        // Ads are requested only when no pro purchase is recorded; otherwise adView stays null.
        if (!isProVersionPurchased) {
            this.adView = this.findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen straight away, since there is nothing to save here.
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up inserts, edits and deletions made in the editor.
        loadBankAccounts();
        super.onResume();
    }

    /**
     * Rebuilds the whole list from the table each time, so row order follows what
     * getBankAccounts returns.
     */
    private void loadBankAccounts() {
        // A fresh list, so rows from an earlier load never remain or appear twice.
        this.bankList = new ArrayList<>();

        final Cursor cursor = vaultDb.getBankAccounts();

        // moveToFirst is false for an empty table, so the loop is skipped and the grid shows
        // nothing.
        if (cursor != null && cursor.moveToFirst()){
            do {
                // Columns are looked up by name on every row; these names must match the columns
                // getBankAccounts returns.
                final int id = cursor.getInt(cursor.getColumnIndex("SPBankColumnID"));
                final String bankName = cursor.getString(cursor.getColumnIndex("SPBankName"));
                final String accountNumber = cursor.getString(cursor.getColumnIndex("SPBankAccountNumber"));
                final String accountHolder = cursor.getString(cursor.getColumnIndex("SPBankAccountHolder"));
                final String accountType = cursor.getString(cursor.getColumnIndex("SPBankAccountType"));
                final String pin = cursor.getString(cursor.getColumnIndex("SPBankPIN"));
                final String emailId = cursor.getString(cursor.getColumnIndex("SPBankEmailId"));
                final String mothersName = cursor.getString(cursor.getColumnIndex("SPBankMothersName"));
                final String surname = cursor.getString(cursor.getColumnIndex("SPBankSurname"));
                final String sortCode = cursor.getString(cursor.getColumnIndex("SPBankSortCode"));
                final String swiftCode = cursor.getString(cursor.getColumnIndex("SPBankSwiftCode"));
                final String abaRoutingNumber = cursor.getString(cursor.getColumnIndex("SPBankAbaRoutingNumber"));
                final String pin2 = cursor.getString(cursor.getColumnIndex("SPBankPIN2"));
                final String url = cursor.getString(cursor.getColumnIndex("SPBankURL"));
                final String custom = cursor.getString(cursor.getColumnIndex("SPBankCustom"));

                // Argument order must match the BankAccount constructor, with the id first.
                final BankAccount bankAccount = new BankAccount(id, bankName, accountNumber, accountHolder, accountType, pin, emailId, mothersName, surname, sortCode, swiftCode, abaRoutingNumber, pin2, url, custom);
                this.bankList.add(bankAccount);
            }while (cursor.moveToNext());
        }
        // The cursor is closed once all rows have been copied into bankList.
        if (cursor != null) cursor.close();

        // The adapter is set on the first load only; later loads just tell it the data changed.
        if (this.gridView.getAdapter() != null) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.gridView.setAdapter(this.adapter);
        }


    }

    /**
     * Maps the stored theme number 0..24 to one of the AppThemeForAll styles; other numbers keep
     * the default theme. It runs before setContentView so the layout uses it.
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
     * Loads an ad into the view found in onCreate; the view is shown only once an ad arrives.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        this.adView.loadAd(adRequest);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                BankListSafePasswordActivity.this.adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        };

        this.adView.setAdListener(adListener);
    }

    /**
     * Built when the activity is created, so it already exists when loadBankAccounts first runs in
     * onResume.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // The count comes from the current bankList, so it follows every reload.
            return BankListSafePasswordActivity.this.bankList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new tile is inflated each time instead of reusing the given view; the lint warning
            // about this is suppressed.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_safe_password_list_items, viewGroup, false);

            final CircleImageView imageViewCircle = view.findViewById(R.id.imageViewCircle);
            final ImageView imageViewIcon = view.findViewById(R.id.imageViewIcon);
            final TextView textViewText = view.findViewById(R.id.textViewText);

            // Each tile shows only the bank name; the other fields are edited on the next screen.
            textViewText.setText(BankListSafePasswordActivity.this.bankList.get(i).getBankName());

            // Every tile gets the same app colour and bank icon, so tiles differ only by their
            // text.
            imageViewCircle.setCircleBackgroundColor(BankListSafePasswordActivity.this.appColor);
            imageViewIcon.setBackgroundResource(R.drawable.ic_sp_bank);

            return view;
        }
    };
}
