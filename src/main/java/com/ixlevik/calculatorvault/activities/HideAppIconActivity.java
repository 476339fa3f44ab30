/*
 * Lets the user hide or show the app's launcher entry by disabling or enabling the
 * NavigationActivity component. The choice is stored as the string "true" or "false" under
 * pref_hide_app in the "preferences" shared preferences. The theme index and accent colour are
 * read from the same preferences before the layout is inflated, and the switch starts from the
 * stored string. A text link opens the system app-details screen and closes this one. An ad banner
 * loads unless the pro flag is set.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;

public class HideAppIconActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opened in onCreate and used again by the switch listener to save the choice.
     */
    SharedPreferences preferences;
    /**
     * themeIndex picks one of the 25 styles. themeColor tints the heading text and defaults to
     * colorPrimary.
     */
    int themeIndex, themeColor;
    AdView adView;

    // Disables the launcher activity so the app icon disappears
    private void hideLauncherIcon() {
        PackageManager packageManager = getPackageManager();
        // The component is named from the package name plus ".activities.NavigationActivity".
        // DONT_KILL_APP keeps the process running, so this screen stays open after the change.
        ComponentName componentName = new ComponentName(this.getPackageName(), this.getPackageName() + ".activities.NavigationActivity");
        packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Expects a fully qualified class name. ComponentName(this, name) pairs it with this app's
     * package.
     */
    private void showComponent(String name) {
        PackageManager packageManager = getPackageManager();
        ComponentName componentName = new ComponentName(this, name);

        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Same mapping as the stored number 0 to 24; any other index keeps the activity's declared
     * theme.
     */
    private void applyTheme() {
        if (this.themeIndex == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (this.themeIndex == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (this.themeIndex == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (this.themeIndex == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (this.themeIndex == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (this.themeIndex == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (this.themeIndex == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (this.themeIndex == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (this.themeIndex == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (this.themeIndex == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (this.themeIndex == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (this.themeIndex == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (this.themeIndex == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (this.themeIndex == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (this.themeIndex == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (this.themeIndex == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (this.themeIndex == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (this.themeIndex == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (this.themeIndex == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (this.themeIndex == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (this.themeIndex == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (this.themeIndex == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (this.themeIndex == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (this.themeIndex == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (this.themeIndex == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        this.themeIndex = this.preferences.getInt("pref_selected_app_number", 0);
        this.themeColor = this.preferences.getInt("pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));

        // Must run before setContentView so the chosen style applies to the inflated views.
        applyTheme();

        AppUtils.applyLanguage(HideAppIconActivity.this);

        setContentView(R.layout.activity_hide_app_icon);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.strHideAppIcon));

        TextView textViewTryManageSpace = findViewById(R.id.textViewTryManageSpace);
        textViewTryManageSpace.setOnClickListener(this);

        TextView textView = findViewById(R.id.textViewHideApp);
        textView.setTextColor(this.themeColor);

        SwitchCompat switchCompat = findViewById(R.id.SwitchHideApp);
        // The value is stored as a string. Anything other than "true" or "false" leaves the switch
        // at its layout default.
        String value = preferences.getString("pref_hide_app", "false");

        if (value.equals("false")) {
            switchCompat.setChecked(false);
        } else if (value.equals("true")) {
            switchCompat.setChecked(true);
        }

        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not hide or show the icon again.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor;
                // The component state is changed first and the preference saved afterwards. apply
                // writes it asynchronously.
                if (isChecked) {
                    HideAppIconActivity.this.hideLauncherIcon();

                    editor = HideAppIconActivity.this.preferences.edit();
                    editor.putString("pref_hide_app", "true");
                    editor.apply();
                } else {
                    String name = HideAppIconActivity.this.getPackageName() + ".activities.NavigationActivity";
                    HideAppIconActivity.this.showComponent(name);

                    editor = HideAppIconActivity.this.preferences.edit();
                    editor.putString("pref_hide_app", "false");
                    editor.apply();
                }
            }
        });

        boolean isProVersion = AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false);
        if (!isProVersion) {
            loadAd();
        }
    }

    @Override
    public void onClick(View view) {

        // Opens this app's page in system settings. finish means going back from settings skips
        // this screen.
        if (view.getId() == R.id.textViewTryManageSpace) {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", this.getPackageName(), null));
            this.startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * adView is looked up here, so it stays null when the pro flag skips this call.
     */
    private void loadAd() {
        this.adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                HideAppIconActivity.this.adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }
}
