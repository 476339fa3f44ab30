/*
 * Hosts an in-app web browser with a URL bar, a bookmark button and an optional banner ad.
 * onCreate applies the saved theme and language, then inflates the layout and wires the URL bar
 * and bookmark button. It then loads any "URL" extra from the starting intent, which is how the
 * bookmark list reopens a saved page. Text typed into the bar becomes an https address or a search
 * query and loads into the WebView, whose client keeps link navigation in the same view and
 * toggles the progress bar. Bookmarks are written through VaultDatabaseHelper and listed by
 * BrowserBookmarkActivity, which the menu opens.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import java.util.Date;

public class BrowserActivity extends BaseActivity {

    private EditText urlEditText;
    private WebView webView;
    private ProgressBar progressBar;
    private VaultDatabaseHelper bookmarkDatabase;
    private AdView adView;

    /**
     * Stays empty when the intent carries no extras, and the load at the end of onCreate is
     * skipped while it is empty.
     */
    private String initialUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and language are applied before setContentView so the inflated views take the
        // chosen style.
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_browser);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            String title = getString(R.string.strBrowser);
            setTitle(title);
        }

        urlEditText = findViewById(R.id.editTextURL);
        webView = findViewById(R.id.webView1);
        progressBar = findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        ImageView imageViewSave = findViewById(R.id.imageViewBookmark);
        imageViewSave.setColorFilter(ContextCompat.getColor(this, R.color.textColorDark));

        bookmarkDatabase = new VaultDatabaseHelper(this);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            initialUrl = bundle.getString("URL");
        }

        urlEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled; returning false for every other key
                // lets the EditText process typing normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    AppUtils.hideKeyboard(BrowserActivity.this, BrowserActivity.this);
                    String url = urlEditText.getText().toString();

                    // Text that looks like an address is opened, anything else is searched for
                    if (url.contains(".") && !url.contains(" ")) {
                        if (!url.startsWith("www") && !url.contains("://")) {
                            url = "www." + url;
                        }

                        if (!url.startsWith("https") && !url.contains("://")) {
                            url = "https://" + url;
                        }
                    } else {
                        // Uri.encode escapes spaces and reserved characters, so "cats and dogs" is
                        // sent as the query cats%20and%20dogs.
                        url = "https://www.google.com/search?q=" + Uri.encode(url);
                    }

                    // The bar is rewritten with the normalised address, so a bookmark tap right
                    // after saves the address that was actually loaded.
                    urlEditText.setText(url);
                    webView.loadUrl(url);
                    // Shown here and hidden again by BrowserWebViewClient.onPageFinished.
                    progressBar.setVisibility(View.VISIBLE);

                    return true;
                }
                return false;
            }
        });

        imageViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved address is the text in the bar; link navigation in
                // BrowserWebViewClient does not change that text.
                String url = urlEditText.getText().toString();
                String message;

                // Duplicates are reported instead of inserted; an empty bar returns silently with
                // no toast.
                if (bookmarkDatabase.bookmarkExists(url)) {
                    message = getString(R.string.strBookmarkAlreadyExists);
                } else if (!url.isEmpty()) {
                    // Stored with the current time in epoch milliseconds; notifyDataChanged is
                    // called only after an actual insert.
                    bookmarkDatabase.insertBookmark(url, new Date().getTime());
                    message = getString(R.string.strBookmarkAdded);
                    AppUtils.notifyDataChanged(BrowserActivity.this);
                } else {
                    return;
                }

                Toast.makeText(BrowserActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Together these settings open pages zoomed out to fit their full width rather than at a
        // fixed scale.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // Without a client, WebView may hand link taps to another app; this one keeps them here
        // and drives the progress bar.
        webView.setWebViewClient(new BrowserWebViewClient());

        // Opens the address passed in by the bookmark list and mirrors it in the bar so it can be
        // edited or bookmarked again.
        if (!initialUrl.isEmpty()) {
            urlEditText.setText(initialUrl);
            webView.loadUrl(initialUrl);
        }

        // adView is assigned only when the purchase flag is false, so it stays null for purchasers
        // and loadAd runs only in this branch.
        boolean purchased = AppUtils.getBooleanPref(BrowserActivity.this, "pref_pro_app_purchased", false);
        if (!purchased) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    // Applies the theme selected in the preferences
    private void applyTheme() {

        // Values 0 to 24 each select one style; any other value leaves the activity's existing
        // theme in place.
        int appNumber = AppUtils.getIntPref(BrowserActivity.this, "pref_selected_app_number", 0);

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
     * The listener reveals the banner once an ad has loaded; if no ad loads, the view keeps
     * whatever visibility the layout gave it.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu_bookmark entry whose item opens the saved bookmark list.
        getMenuInflater().inflate(R.menu.menu_bookmark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_bookmark) {
            startActivity(new Intent(BrowserActivity.this, BrowserBookmarkActivity.class));
            return true;
        } else if (id == android.R.id.home) {
            // The toolbar up arrow behaves like the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress bar when a link starts loading and hides it when any page finishes.
     */
    private class BrowserWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps it in this WebView and lets the
            // progress bar be shown for it.
            view.loadUrl(url);

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            return true;
        }
    }
}
