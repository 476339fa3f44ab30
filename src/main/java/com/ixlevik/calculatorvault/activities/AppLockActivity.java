/*
 * Lists launchable apps with a switch each that adds or removes an app-lock row in the vault
 * database. Every onResume runs LoadAppsTask, which gathers and sorts launcher activities off the
 * main thread and then, on the main thread, rebuilds the list with locked apps from the database
 * first and the remaining launcher apps after them. appLabels and packageNames are parallel lists
 * indexed by list position, and lockedPackages holds the subset currently locked; the adapter and
 * its switches read and change all three. onCreate also prompts for the AppLockService
 * accessibility service when it is off, and loads a banner ad unless the pro purchase preference
 * is set.
 */
package com.ixlevik.calculatorvault.activities;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppLockService;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppLockActivity extends BaseActivity {

    /**
     * Parallel to packageNames: the label at index i belongs to the package at index i, and the
     * switch handler relies on that pairing when inserting a lock row.
     */
    private ArrayList<String> appLabels = new ArrayList<String>();
    private ArrayList<String> packageNames = new ArrayList<String>();
    /**
     * Packages that have a lock row in the database. A row's switch is shown checked when its
     * package is in here, and the switch handler keeps this list in step with its inserts and
     * deletes.
     */
    private ArrayList<String> lockedPackages = new ArrayList<String>();
    private ListView listView;
    private ProgressBar progressBar;
    private VaultDatabaseHelper databaseHelper;
    /**
     * Written by LoadAppsTask on its background thread and read by addLauncherApps only after the
     * task finishes.
     */
    private List<ResolveInfo> launcherActivities = new ArrayList<>();
    private AdView adView;

    /**
     * Offers to open the system accessibility settings. The negative button has no listener, so it
     * only closes the dialog.
     */
    private void showAccessibilityDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.strAttention));

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.strYouMustAllowAccessibilityService));
        alertDialogBuilder
                .setPositiveButton(getString(R.string.strEnable),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent settings = new Intent(
                                        android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                startActivityForResult(settings, 0);
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.setNegativeButton(android.R.string.no, null);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.show();
    }

    /**
     * Recreates all three lists from the lock rows, so locked apps come first, in cursor order. A
     * package that is no longer installed throws NameNotFoundException and is left out of the list
     * while its row stays in the database. The packageNames check keeps a package with duplicate
     * rows to one entry.
     */
    private void loadLockedApps() {
        appLabels = new ArrayList<String>();
        packageNames = new ArrayList<String>();
        lockedPackages = new ArrayList<String>();
        Cursor appLocks = databaseHelper.getAppLocks();
        // moveToFirst is false on an empty cursor, so no row is read when nothing is locked.
        if (appLocks != null && appLocks.moveToFirst()) {
            do {
                String appPackageName = appLocks
                        .getString(appLocks
                                .getColumnIndex("AppLockTableAppPackageName"));
                ApplicationInfo app = null;
                try {
                    app = getPackageManager().getApplicationInfo(
                            appPackageName, 0);
                    String applicationName = getPackageManager()
                            .getApplicationLabel(app).toString();
                    if (!packageNames.contains(appPackageName)) {
                        appLabels.add(applicationName);
                        packageNames.add(appPackageName);
                        lockedPackages.add(appPackageName);
                    }
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } while (appLocks.moveToNext());
        }
        // The cursor is closed in both cases: when it had no rows, and after the last row has been
        // read.
        if (appLocks != null) {
            appLocks.close();
        }
    }

    /**
     * Returns true only when an enabled service belongs to this app's package and has
     * AppLockService's class name. FEEDBACK_ALL_MASK asks for enabled services of every feedback
     * type.
     */
    private boolean isAccessibilityServiceEnabled() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> accessibilityServices =
                accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        for (AccessibilityServiceInfo info : accessibilityServices) {
            ServiceInfo serviceInfo = info.getResolveInfo().serviceInfo;
            if (serviceInfo.packageName.equals(getPackageName()) &&
                    serviceInfo.name.equals(AppLockService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row count follows packageNames. getItem and getItemId return null and 0, so rows are
     * identified only by position.
     */
    private BaseAdapter appListAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return packageNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // Each call inflates a new row and ignores convertView, so every row's switch gets its own
        // fresh listener and tag.
        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.activity_app_lock_list_items,
                    parent, false);

            ImageView imageViewAppIcon = view
                    .findViewById(R.id.imageViewAppIcon);
            TextView textViewAppName = view
                    .findViewById(R.id.textViewAppName);
            androidx.appcompat.widget.SwitchCompat switchOnOff = view
                    .findViewById(R.id.switchOnOff);

            // If the package was removed after the list was built, the row keeps the layout's
            // default icon and text but still gets a working switch.
            try {
                ApplicationInfo app = getPackageManager()
                        .getApplicationInfo(packageNames.get(position), 0);
                Drawable appIcon = getPackageManager().getApplicationIcon(app);
                String appName = getPackageManager()
                        .getApplicationLabel(app).toString();
                // Only the shown text changes. appLabels, which is used when inserting a lock row,
                // keeps the label from the package manager.
                if (appName.equals("Contacts")) {
                    appName = "Contacts/Outgoing Calls";
                }
                textViewAppName.setText(appName);
                imageViewAppIcon.setImageDrawable(appIcon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The listener reads its row from this tag and not from the enclosing position.
            switchOnOff.setTag(position);

            // The checked state is set before the listener is attached, so restoring it while
            // binding the row does not insert or delete a lock.
            if (lockedPackages.contains(packageNames.get(position)))
                switchOnOff.setChecked(true);
            else
                switchOnOff.setChecked(false);
            switchOnOff
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

                            int position = (Integer) buttonView.getTag();

                            String appLabel = appLabels.get(position);
                            String packageName = packageNames.get(position);

                            // The toggle flips by membership in lockedPackages, not by isChecked.
                            // A locked package is unlocked by looking up its row id and deleting
                            // that row; any other package is locked by inserting its label and
                            // package name.
                            if (lockedPackages.contains(packageName)) {
                                lockedPackages.remove(packageName);
                                String appLockId = databaseHelper.getAppLockId(packageName);
                                databaseHelper.deleteAppLock(appLockId);
                            } else {
                                lockedPackages.add(packageName);
                                databaseHelper.insertAppLock(appLabel, packageName);
                            }

                            // Redraws the list so every switch matches lockedPackages again.
                            appListAdapter.notifyDataSetChanged();
                        }
                    });
            return view;
        }
    };

    /**
     * Called before setContentView in onCreate so the chosen style applies to the inflated layout.
     * A stored value of 3 selects AppThemeForAll3; the range is 0 to 24, and any value outside it
     * sets no theme here.
     */
    private void applyTheme() {
        int selectedThemeAppNumber = AppUtils.getIntPref(this,
                "pref_selected_app_number", 0);

        if (selectedThemeAppNumber == 0) {
            this.setTheme(R.style.AppThemeForAll);
        }
        if (selectedThemeAppNumber == 1) {
            this.setTheme(R.style.AppThemeForAll1);
        }
        if (selectedThemeAppNumber == 2) {
            this.setTheme(R.style.AppThemeForAll2);
        }
        if (selectedThemeAppNumber == 3) {
            this.setTheme(R.style.AppThemeForAll3);
        }
        if (selectedThemeAppNumber == 4) {
            this.setTheme(R.style.AppThemeForAll4);
        }
        if (selectedThemeAppNumber == 5) {
            this.setTheme(R.style.AppThemeForAll5);
        }
        if (selectedThemeAppNumber == 6) {
            this.setTheme(R.style.AppThemeForAll6);
        }
        if (selectedThemeAppNumber == 7) {
            this.setTheme(R.style.AppThemeForAll7);
        }
        if (selectedThemeAppNumber == 8) {
            this.setTheme(R.style.AppThemeForAll8);
        }
        if (selectedThemeAppNumber == 9) {
            this.setTheme(R.style.AppThemeForAll9);
        }
        if (selectedThemeAppNumber == 10) {
            this.setTheme(R.style.AppThemeForAll10);
        }
        if (selectedThemeAppNumber == 11) {
            this.setTheme(R.style.AppThemeForAll11);
        }
        if (selectedThemeAppNumber == 12) {
            this.setTheme(R.style.AppThemeForAll12);
        }
        if (selectedThemeAppNumber == 13) {
            this.setTheme(R.style.AppThemeForAll13);
        }
        if (selectedThemeAppNumber == 14) {
            this.setTheme(R.style.AppThemeForAll14);
        }
        if (selectedThemeAppNumber == 15) {
            this.setTheme(R.style.AppThemeForAll15);
        }
        if (selectedThemeAppNumber == 16) {
            this.setTheme(R.style.AppThemeForAll16);
        }
        if (selectedThemeAppNumber == 17) {
            this.setTheme(R.style.AppThemeForAll17);
        }
        if (selectedThemeAppNumber == 18) {
            this.setTheme(R.style.AppThemeForAll18);
        }
        if (selectedThemeAppNumber == 19) {
            this.setTheme(R.style.AppThemeForAll19);
        }
        if (selectedThemeAppNumber == 20) {
            this.setTheme(R.style.AppThemeForAll20);
        }
        if (selectedThemeAppNumber == 21) {
            this.setTheme(R.style.AppThemeForAll21);
        }
        if (selectedThemeAppNumber == 22) {
            this.setTheme(R.style.AppThemeForAll22);
        }
        if (selectedThemeAppNumber == 23) {
            this.setTheme(R.style.AppThemeForAll23);
        }
        if (selectedThemeAppNumber == 24) {
            this.setTheme(R.style.AppThemeForAll24);
        }
    }

    /**
     * Called only when the pro purchase flag is false. Otherwise adView stays null, and nothing
     * else in this class touches it.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad view is made visible only when this listener's onAdLoaded callback runs.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);

                super.onAdLoaded();
            }
        });

    }

    /**
     * Appends launcher apps after the locked ones from loadLockedApps, skipping this app's own
     * package and any package already listed. A package with several launcher activities appears
     * once, under the label of its first activity in sorted order.
     */
    private void addLauncherApps() {
        for (int i = 0; i < launcherActivities.size(); i++) {
            String packageName = launcherActivities.get(i).activityInfo.applicationInfo.packageName;
            String label = launcherActivities.get(i).loadLabel(getPackageManager()).toString();
            if (!packageName.equals(getPackageName()) && !packageNames.contains(packageName)) {
                packageNames.add(packageName);
                appLabels.add(label);
            }
        }
    }

    /**
     * doInBackground only queries and sorts. Rebuilding the lists and binding the adapter happen
     * in onPostExecute on the main thread, after onPreExecute has cleared launcherActivities and
     * shown the progress bar.
     */
    private class LoadAppsTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... arg0) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launcherActivities = getPackageManager().queryIntentActivities(mainIntent, 0);
            // The sort ignores case, so "camera" comes before "Clock". Both labels are loaded
            // again on every comparison.
            Collections.sort(launcherActivities, new Comparator<ResolveInfo>() {
                public int compare(ResolveInfo r1, ResolveInfo r2) {
                    String label1 = r1.loadLabel(getPackageManager()).toString();
                    String label2 = r2.loadLabel(getPackageManager()).toString();
                    return label1.compareToIgnoreCase(label2);
                }
            });

            return true;
        }

        /**
         * loadLockedApps replaces all three lists, so it must run before addLauncherApps appends
         * to them; in the other order the launcher apps would be dropped.
         */
        protected void onPostExecute(Boolean result) {
            loadLockedApps();
            addLauncherApps();
            // The adapter is set again on each load so the ListView reads the newly built lists.
            listView.setAdapter(appListAdapter);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            launcherActivities = new ArrayList<ResolveInfo>();
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
        applyTheme();

        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_app_lock);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strApps));
        }

        listView = findViewById(R.id.listView1);
        progressBar = findViewById(R.id.progressBar1);
        databaseHelper = new VaultDatabaseHelper(this);

        // This check runs once per creation, while the app list reloads on every resume.
        if (!isAccessibilityServiceEnabled()) {
            showAccessibilityDialog();
        }
        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased",
                false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow enabled in onCreate closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task is created each time because an AsyncTask instance can execute only once.
        // Running on every resume means returning from accessibility settings or after installing
        // or removing apps rebuilds the list.
        new LoadAppsTask().execute();
    }
}
