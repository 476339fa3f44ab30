/*
 * Shows the saved general password entries as a grid of titled icons and opens the add/edit screen
 * either empty (add button) or with a tapped entry. onCreate applies the stored theme and language
 * before inflating the layout, then wires the add button and grid taps, and requests a banner ad
 * only when the pro flag is false. onResume reloads the entries from the database every time the
 * screen comes back to the front. The anonymous adapter reads the items field and appColor each
 * time a row is drawn, so loadItems can swap in a fresh list and then only needs to tell the grid
 * to redraw.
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

import androidx.core.content.ContextCompat;

import app.vault.data.model.GeneralPasswordEntry;
import com.google.gson.Gson;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GeneralListSafePasswordActivity extends BaseActivity {

    private VaultDatabaseHelper dbHelper;
    private AdView adView;

    /**
     * Tint for every row's circle, read from preferences in onCreate with colorPrimary as the
     * fallback when no colour has been stored.
     */
    private int appColor;
    /**
     * Backing list for the grid. loadItems replaces it with a new list rather than clearing it,
     * which works because the adapter reaches this field through the activity on every call
     * instead of keeping its own reference.
     */
    private ArrayList<GeneralPasswordEntry> items = new ArrayList<>();

    private GridView gridView;

    /**
     * Row count and row contents come straight from items; getItem and getItemId return fixed
     * placeholders, so code that needs the tapped entry indexes items by position, as the grid
     * click listener does.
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

            // Inflated with attachToRoot false because the grid adds the returned row to itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_safe_password_list_items, parent, false);

            CircleImageView circleView = v.findViewById(R.id.imageViewCircle);
            ImageView imageView = v.findViewById(R.id.imageViewIcon);
            TextView textView = v.findViewById(R.id.textViewText);

            // Only the title is shown; every row gets the same general icon and the shared app
            // colour.
            textView.setText(items.get(position).getTitle());
            circleView.setCircleBackgroundColor(appColor);
            imageView.setBackgroundResource(R.drawable.ic_sp_general);
            return v;
        }
    };

    /**
     * Rebuilds items from every row of the general-entries cursor, copying the id, title and five
     * custom columns into one GeneralPasswordEntry per row. It needs dbHelper and gridView, which
     * onCreate sets before onResume first calls this.
     */
    private void loadItems() {

        items = new ArrayList<>();

        Cursor cursor = dbHelper.getGeneralEntries();

        // A null cursor or one with no rows leaves items as the new empty list, so the grid shows
        // nothing instead of the previous entries.
        if (cursor != null && cursor.moveToFirst()) {

            do {

                int id = cursor.getInt(cursor.getColumnIndex("SPGeneralColumnID"));
                String title = cursor.getString(cursor.getColumnIndex("SPGeneralTitle"));
                String custom1 = cursor.getString(cursor.getColumnIndex("SPGeneralCustom1"));
                String custom2 = cursor.getString(cursor.getColumnIndex("SPGeneralCustom2"));
                String custom3 = cursor.getString(cursor.getColumnIndex("SPGeneralCustom3"));
                String custom4 = cursor.getString(cursor.getColumnIndex("SPGeneralCustom4"));
                String custom5 = cursor.getString(cursor.getColumnIndex("SPGeneralCustom5"));

                items.add(new GeneralPasswordEntry(id, title, custom1, custom2, custom3, custom4, custom5));

            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows; by now its values have been copied into
        // the entries.
        if (cursor != null) cursor.close();

        // The first call attaches the adapter; each later call only notifies it, so the grid
        // rereads the new list.
        if (gridView.getAdapter() != null) adapter.notifyDataSetChanged(); else gridView.setAdapter(adapter);
    }

    /**
     * Maps the stored theme number 0 to 24 onto the matching AppThemeForAll style, with 0 used
     * when nothing is stored. Any other number makes no setTheme call, so the activity keeps the
     * theme it already had.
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
     * Requests a banner ad; the view is made visible only inside onAdLoaded, so a request that
     * never loads leaves the view as the layout defined it. adView must already be assigned, which
     * onCreate does only for non-pro users.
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
        // Theme and language are applied before setContentView, because views inflated before
        // setTheme would not pick up the chosen style.
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_safe_password_general_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strGeneral));
        }

        dbHelper = new VaultDatabaseHelper(this);

        appColor = AppUtils.getIntPref(this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));

        gridView = findViewById(R.id.gridView1);

        FloatingActionButton fabAddNew = findViewById(R.id.fabAddNew);

        fabAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(GeneralListSafePasswordActivity.this, GeneralAddNewSafePasswordActivity.class);
                startActivity(intent);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped item is encoded with Gson().toJson and sent under "DATA". Without it, this
                // is the same intent the add button sends.
                String data = new Gson().toJson(items.get(position));

                Intent safePasswordAddNewIntent = new Intent(GeneralListSafePasswordActivity.this, GeneralAddNewSafePasswordActivity.class);
                safePasswordAddNewIntent.putExtra("DATA", data);
                startActivity(safePasswordAddNewIntent);
            }
        });

        // For pro users adView stays null and loadAd is never called.
        boolean isProAppPurchased = AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false);

        if (!isProAppPurchased) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reloading on each resume makes entries added, edited or deleted in the add/edit screen
        // appear when the user comes back.
        loadItems();
        super.onResume();
    }
}
