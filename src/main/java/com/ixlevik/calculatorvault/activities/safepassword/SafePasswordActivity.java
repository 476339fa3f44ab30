/*
 * Shows the Safe Password home screen, a fixed grid of ten credential categories that each open
 * their own list screen. onCreate fills the items list once in a set order, attaches the anonymous
 * adapter, and wires a click handler that maps each grid position to a list activity. The order in
 * which items are added and the position checks in the click handler have to stay in step, since
 * the handler relies only on the index. Theme, language, tint colour and an optional ad banner are
 * applied the same way as on the other safe-password screens.
 */
package com.ixlevik.calculatorvault.activities.safepassword;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import app.vault.data.model.SafePasswordItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SafePasswordActivity extends BaseActivity {
    /**
     * Filled once in onCreate with the ten category tiles; the list is never changed afterward.
     */
    private ArrayList<SafePasswordItem> items = new ArrayList<>();
    /**
     * Builds each tile from items; getCount and getView are the only members that return real
     * data.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // A new row is inflated every time and convertView is ignored, which is what the
            // ViewHolder lint suppression allows.
            convertView = inflater.inflate(R.layout.activity_safe_password_list_items, parent, false);

            CircleImageView imageViewCircle = convertView.findViewById(R.id.imageViewCircle);
            ImageView imageViewIcon = convertView.findViewById(R.id.imageViewIcon);

            TextView textViewText = convertView.findViewById(R.id.textViewText);
            // Tile label and icon both come from the item at this position, so each category
            // supplies its own icon, unlike the single-icon list screens.
            textViewText.setText(items.get(position).getTitle());

            // appColor is set in onCreate before the adapter is attached, so every tile gets the
            // chosen tint.
            imageViewCircle.setCircleBackgroundColor(appColor);
            imageViewIcon.setBackgroundResource(items.get(position).getIconResId());
            return convertView;
        }
    };

    /**
     * Round tile background colour, read from preferences with the primary colour as fallback.
     */
    private int appColor;
    /**
     * Stays null when the pro flag is set, and in that case loadAd is never called.
     */
    private AdView adView;

    /**
     * Each branch compares the stored number independently; for example 0 picks AppThemeForAll, 24
     * picks AppThemeForAll24, and 25 matches nothing so the existing theme stays.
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
     * Sends a default ad request and reveals the banner only when an ad loads.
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
        // Theme and language are applied right after super.onCreate and before setContentView, so
        // the layout inflates with them.
        super.onCreate(savedInstanceState);

        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_safe_password);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strSafePassword));
        }

        // Read before setAdapter, so the first rows already use it.
        appColor = AppUtils.getIntPref(this, "pref_selected_app_color", androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));

        GridView gridView = findViewById(R.id.gridView1);

        // The list is rebuilt on every onCreate, including after a configuration change, so
        // entries never pile up.
        items = new ArrayList<>();

        // Index 0 here pairs with position 0 in the click handler (the ATM list); moving or
        // inserting an entry shifts every position after it.
        items.add(new SafePasswordItem(getString(R.string.strATM), 0, R.drawable.ic_sp_atm));
        items.add(new SafePasswordItem(getString(R.string.strBankAC), 0, R.drawable.ic_sp_bank));
        items.add(new SafePasswordItem(getString(R.string.strCreditCard), 0, R.drawable.ic_sp_credit_card));
        items.add(new SafePasswordItem(getString(R.string.strEmail), 0, R.drawable.ic_sp_email));
        // Position 4 is the ID card category, which the handler sends to
        // IdCardListSafePasswordActivity.
        items.add(new SafePasswordItem(getString(R.string.strIDCard), 0, R.drawable.ic_sp_id_card));
        items.add(new SafePasswordItem(getString(R.string.strWebsite), 0, R.drawable.ic_sp_website));
        items.add(new SafePasswordItem(getString(R.string.strECommerce), 0, R.drawable.ic_sp_ecommerce));
        items.add(new SafePasswordItem(getString(R.string.strSocial), 0, R.drawable.ic_sp_social));
        items.add(new SafePasswordItem(getString(R.string.strBusinessDetail), 0, R.drawable.ic_sp_business));
        // Last entry, index 9; the handler has branches for positions 0 to 9 only, so a new
        // category would also need a new branch.
        items.add(new SafePasswordItem(getString(R.string.strGeneral), 0, R.drawable.ic_sp_general));

        // The list is complete before the adapter is attached, so no change notification is
        // needed.
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one branch can match, because position is a single index; for example a tap
                // on the fifth tile gives position 4 and opens the ID card list.
                if (position == 0){
                    startActivity(new Intent(SafePasswordActivity.this, ATMListSafePasswordActivity.class));
                }
                if (position == 1){
                    startActivity(new Intent(SafePasswordActivity.this, BankListSafePasswordActivity.class));
                }
                if (position == 2){
                    startActivity(new Intent(SafePasswordActivity.this, CreditCardListSafePasswordActivity.class));
                }
                if (position == 3){
                    startActivity(new Intent(SafePasswordActivity.this, EmailListSafePasswordActivity.class));
                }
                if (position == 4){
                    startActivity(new Intent(SafePasswordActivity.this, IdCardListSafePasswordActivity.class));
                }
                if (position == 5){
                    startActivity(new Intent(SafePasswordActivity.this, WebListSafePasswordActivity.class));
                }
                if (position == 6){
                    startActivity(new Intent(SafePasswordActivity.this, ECommerceListSafePasswordActivity.class));
                }
                if (position == 7){
                    startActivity(new Intent(SafePasswordActivity.this, SocialListSafePasswordActivity.class));
                }
                if (position == 8){
                    startActivity(new Intent(SafePasswordActivity.this, BusinessListSafePasswordActivity.class));
                }
                if (position == 9){
                    startActivity(new Intent(SafePasswordActivity.this, GeneralListSafePasswordActivity.class));
                }
            }
        });

        // Ads are requested only while the pro purchase flag is false.
        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow closes the screen and returns to the previous activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Nothing is reloaded here, because the category list is fixed.
        super.onResume();
    }
}
