/*
 * Lists saved browser bookmarks from VaultDatabaseHelper, deletes one after a confirmation dialog,
 * and reopens a tapped bookmark in BrowserActivity through its "URL" extra. onCreate applies theme
 * and language and sets up the views, the optional ad and the item click handler, but loads no
 * data itself. Each onResume starts a LoadBookmarksTask, so the list refreshes whenever the screen
 * comes back, including after a delete. The task reads rows off the main thread, swaps the shared
 * bookmarks list on the main thread, then attaches or refreshes the adapter and toggles the empty
 * text.
 */
package com.ixlevik.calculatorvault.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.model.Bookmark;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import java.util.ArrayList;

public class BrowserBookmarkActivity extends BaseActivity {

    /**
     * Replaced wholesale by LoadBookmarksTask.onPostExecute; the adapter reads it on every call,
     * so it is only reassigned on the main thread.
     */
    private ArrayList<Bookmark> bookmarks = new ArrayList<>();

    /**
     * Reads positions straight from bookmarks; the delete and item click handlers also index
     * bookmarks directly rather than going through getItem.
     */
    private BaseAdapter bookmarkAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return bookmarks.size();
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view is ignored, which the
            // ViewHolder lint suppression acknowledges.
            View bookmarkItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_bookmark_list_items, viewGroup, false);

            TextView textViewURL = bookmarkItem.findViewById(R.id.textViewURL);
            ImageView imageViewDelete = bookmarkItem.findViewById(R.id.imageViewDelete);
            imageViewDelete.setColorFilter(ContextCompat.getColor(BrowserBookmarkActivity.this, R.color.textColorDark));

            textViewURL.setText(bookmarks.get(i).getUrl());
            // The row position is stored as the tag and read back in the click handler to find
            // which bookmark to delete.
            imageViewDelete.setTag(i);
            imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final int bookmarkIndex = (int) v.getTag();

                    AlertDialog.Builder builder = new AlertDialog.Builder(BrowserBookmarkActivity.this);

                    builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisBookmark));

                    builder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Deletes by database id, not list position, then calls onResume
                            // directly to start a new LoadBookmarksTask and redraw the list.
                            bookmarkDatabase.deleteBookmark(bookmarks.get(bookmarkIndex).getId());
                            AppUtils.notifyDataChanged(BrowserBookmarkActivity.this);
                            onResume();
                        }
                    });

                    // Cancel only dismisses the dialog.
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    builder.show();
                }
            });

            return bookmarkItem;
        }
    };

    private ListView bookmarkList;
    private TextView emptyText;
    private ProgressBar progressBar;
    private VaultDatabaseHelper bookmarkDatabase;
    private AdView adView;

    // Applies the theme selected in the preferences
    private void applyTheme() {

        // Same mapping as in BrowserActivity: 0 to 24 select a style, and any other value keeps
        // the existing theme.
        int appNumber = AppUtils.getIntPref(BrowserBookmarkActivity.this, "pref_selected_app_number", 0);

        if (appNumber == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (appNumber == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (appNumber == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (appNumber == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (appNumber == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (appNumber == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (appNumber == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (appNumber == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (appNumber == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (appNumber == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (appNumber == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (appNumber == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (appNumber == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (appNumber == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (appNumber == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (appNumber == 15) {
            setTheme(R.style.AppThemeForAll15);
        }

        if (appNumber == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (appNumber == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (appNumber == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (appNumber == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (appNumber == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (appNumber == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (appNumber == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (appNumber == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (appNumber == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
    }

    /**
     * Reveals the banner only after an ad loads; onCreate assigns adView just before calling this.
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
        // Theme and language are applied before setContentView so the inflated layout uses them.
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_browser_bookmark);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            String title = getString(R.string.strBookmarks);
            setTitle(title);
        }

        // Purchasers skip the ad entirely, and adView stays null.
        boolean purchased = AppUtils.getBooleanPref(BrowserBookmarkActivity.this, "pref_pro_app_purchased", false);
        if (!purchased) {
            adView = findViewById(R.id.adView);
            loadAd();
        }

        bookmarkDatabase = new VaultDatabaseHelper(this);

        bookmarkList = findViewById(R.id.listView1);
        progressBar = findViewById(R.id.progressBar1);
        emptyText = findViewById(R.id.textViewNoBookmarksFound);

        // Passes the tapped bookmark's address as the "URL" extra, which BrowserActivity loads and
        // shows in its bar on start.
        bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BrowserBookmarkActivity.this, BrowserActivity.class);
                intent.putExtra("URL", bookmarks.get(position).getUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up finishes this activity, returning to whichever screen is beneath it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so bookmarks added in the browser appear on return; onCreate
        // leaves the first load to this call.
        new LoadBookmarksTask().execute();
    }

    /**
     * Loads every bookmark row in the background; onPreExecute and onPostExecute run on the main
     * thread and handle the spinner, the empty text and the adapter.
     */
    private class LoadBookmarksTask extends AsyncTask<String, Void, Boolean> {
        // Starting from a fresh list on each run keeps reloads from duplicating rows. It is filled
        // off the main thread and replaces bookmarks in onPostExecute.
        private final ArrayList<Bookmark> loadedBookmarks = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Hiding the empty text while loading keeps a stale "no bookmarks" message from
            // showing during a reload.
            progressBar.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // A null cursor or one with no rows leaves loadedBookmarks empty, which onPostExecute
            // shows as the empty text.
            Cursor cursor = bookmarkDatabase.getBookmarks();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name on each row, so these names must match the
                    // bookmark table in VaultDatabaseHelper.
                    int id = cursor.getInt(cursor.getColumnIndex("BookmarkColumnID"));
                    String url = cursor.getString(cursor.getColumnIndex("BookmarkURL"));
                    long time = cursor.getLong(cursor.getColumnIndex("BookmarkTimeStamp"));

                    loadedBookmarks.add(new Bookmark(id, url, time));
                } while (cursor.moveToNext());
            }
            // Closed whether or not any rows were read.
            if (cursor != null) {
                cursor.close();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            bookmarks = loadedBookmarks;
            // The first run attaches the adapter; later runs only notify it, since it already
            // reads from the reassigned bookmarks field.
            if (bookmarkList.getAdapter() != null) {
                bookmarkAdapter.notifyDataSetChanged();
            } else {
                bookmarkList.setAdapter(bookmarkAdapter);
            }

            // For example, after the last bookmark is deleted, the reload yields size 0 and the
            // empty text reappears.
            if (bookmarks.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.GONE);
        }
    }
}
