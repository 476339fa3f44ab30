/*
 * Shows the backup entries kept in the user's Google Drive, handles sign-in and sign-out, stores
 * the auto-backup and Wi-Fi-only switches, and lets the user restore or delete selected entries.
 * onResume looks up the last signed-in account, and onSignedIn builds driveService and calls
 * updateLoginUi(true), which starts LoadFilesTask. That task finds the marker entry's id, keeps it
 * in a preference, and fills backupFiles for the grid adapter. Long-press selection fills
 * selectedFiles, which DownloadFilesTask and DeleteFilesTask then walk on a worker thread. When
 * either task finishes it ends the action mode and calls onResume, which reloads the list.
 * driveService has to be built before any of the three tasks runs.
 */
package com.ixlevik.calculatorvault.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.backup.BackupToCloudServiceWithDriveRoot;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

public class BackupActivityWithDriveRoot extends BaseActivity {

    /**
     * Tag for the Log.d calls in the sign-in path.
     */
    private String logTag = "com.ixlevik.calculatorvault";

    /**
     * Used by both file tasks to set an entry's sync value to 0 after its remote delete call.
     */
    private VaultDatabaseHelper dbHelper;

    private GridView gridView;
    /**
     * Cell width and height in pixels. LoadFilesTask.onPostExecute computes it before the adapter
     * is attached, and getView sizes every cell with it.
     */
    private int imageSize;

    private TextView emailText;
    private TextView loginStatusText;
    private Button loginButton;
    private LinearLayout emailLayout, autoBackupLayout, wifiLayout;
    private SwitchCompat autoBackupSwitch, wifiSwitch;

    /**
     * Null until onSignedIn or handleSignInResult builds it. The three tasks call it without a
     * null check.
     */
    private Drive driveService;

    /**
     * Stored when delete or restore is tapped so the task's onPostExecute can finish the action
     * mode afterwards.
     */
    private ActionMode actionMode;

    /**
     * Assigned only when the pro flag is false; otherwise it stays null and loadAd is never
     * called.
     */
    private AdView adView;

    /**
     * Replaced as a whole by each LoadFilesTask. Grid position i maps to backupFiles.get(i) in
     * both getView and the selection callback.
     */
    private List<File> backupFiles = new ArrayList<>();
    /**
     * Entries checked in the current action mode. Items are added and removed by object equality,
     * and the lists are matched against backupFiles with contains().
     */
    private List<File> selectedFiles = new ArrayList<>();

    /**
     * Called by the login button. With no stored account it starts the sign-in flow. With an
     * account it signs out, revokes access and shows the signed-out layout, so one tap never does
     * both.
     */
    private void connectToDrive() {
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
        if (acct == null) {
            // Start sign in
            requestSignIn();
        } else {
            // Built with the same options as requestSignIn so the client matches the account that
            // signed in.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/drive.file")).build();
            final GoogleSignInClient gsClient = GoogleSignIn.getClient(this, signInOptions);
            // signOut and revokeAccess return tasks that are not awaited. The UI below switches to
            // signed-out right away, without waiting for them.
            gsClient.signOut();
            gsClient.revokeAccess();
            updateLoginUi(false);
        }
    }

    /**
     * Stores the email in a preference and builds driveService the same way onSignedIn does, but
     * does not call updateLoginUi. Android runs onResume after onActivityResult, and onResume
     * calls onSignedIn when it finds the account.
     */
    private void handleSignInResult(Intent result) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result);
        task.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                Log.d(logTag, "Signed in as " + googleSignInAccount.getEmail());

                AppUtils.putStringPref(BackupActivityWithDriveRoot.this,
                        "pref_google_drive_email_id", googleSignInAccount.getEmail());
                emailText.setText(googleSignInAccount.getEmail());

                // Use the authenticated account to sign in to the Drive service.
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(BackupActivityWithDriveRoot.this,
                                Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                credential.setSelectedAccount(googleSignInAccount.getAccount());
                driveService = new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
            }
        });
        // On failure only a toast is shown. driveService and the layout stay as they were.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(BackupActivityWithDriveRoot.this, getString(R.string.strUnableToSignInPleaseTryAgain), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Masks screenLayout with SCREENLAYOUT_SIZE_MASK to get the size class and checks it against
     * the two constants. Normal and small screens return false.
     */
    private boolean isTabletLayout(Context context) {
        // Large and xlarge layouts both get the tablet column count.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Request code 1 must match the only case handled in onActivityResult.
     */
    private void requestSignIn() {
        Log.d(logTag, "Requesting sign-in");

        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/drive.file")).build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), 1);
    }

    /**
     * true: fills the email and switches from preferences (auto-backup defaults to true,
     * Wi-Fi-only to false), shows the account rows and starts a load. false: shows the
     * not-logged-in text and login button, and hides the account rows.
     */
    private void updateLoginUi(boolean status) {
        if (status) {
            emailText.setText(AppUtils.getStringPref(this, "pref_google_drive_email_id", ""));
            // setChecked fires the listeners attached in onCreate, so these lines write the same
            // values back to the preferences.
            autoBackupSwitch.setChecked(AppUtils.getBooleanPref(this, "pref_google_drive_auto_backup", true));
            wifiSwitch.setChecked(AppUtils.getBooleanPref(this, "pref_google_drive_only_on_wifi", false));

            loginStatusText.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);

            emailLayout.setVisibility(View.VISIBLE);
            wifiLayout.setVisibility(View.VISIBLE);
            autoBackupLayout.setVisibility(View.VISIBLE);

            // onResume calls this method, so every return to the screen while signed in starts a
            // new load with its own progress dialog.
            new LoadFilesTask().execute();
        } else {
            loginStatusText.setText(getString(R.string.strYouAreNotLoggedIn));
            loginStatusText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);

            emailLayout.setVisibility(View.GONE);
            wifiLayout.setVisibility(View.GONE);
            autoBackupLayout.setVisibility(View.GONE);

            // Removing the adapter empties the grid. backupFiles keeps its old list until the next
            // load replaces it.
            if (gridView.getAdapter() != null) gridView.setAdapter(null);
        }
    }

    /**
     * Maps the stored number 0 to 24 onto a theme style, for example 3 → AppThemeForAll3. A number
     * outside that range leaves the manifest theme in place. onCreate calls it before
     * setContentView so the inflated views use the chosen theme.
     */
    private void applyTheme() {
        int appNumber = AppUtils.getIntPref(this, "pref_selected_app_number", 0);// 0 default theme
        if (appNumber == 0) setTheme(R.style.AppThemeForAll);
        if (appNumber == 1) setTheme(R.style.AppThemeForAll1);
        if (appNumber == 2) setTheme(R.style.AppThemeForAll2);
        if (appNumber == 3) setTheme(R.style.AppThemeForAll3);
        if (appNumber == 4) setTheme(R.style.AppThemeForAll4);
        if (appNumber == 5) setTheme(R.style.AppThemeForAll5);
        if (appNumber == 6) setTheme(R.style.AppThemeForAll6);
        if (appNumber == 7) setTheme(R.style.AppThemeForAll7);
        if (appNumber == 8) setTheme(R.style.AppThemeForAll8);
        if (appNumber == 9) setTheme(R.style.AppThemeForAll9);
        if (appNumber == 10) setTheme(R.style.AppThemeForAll10);
        if (appNumber == 11) setTheme(R.style.AppThemeForAll11);
        if (appNumber == 12) setTheme(R.style.AppThemeForAll12);
        if (appNumber == 13) setTheme(R.style.AppThemeForAll13);
        if (appNumber == 14) setTheme(R.style.AppThemeForAll14);
        if (appNumber == 15) setTheme(R.style.AppThemeForAll15);
        if (appNumber == 16) setTheme(R.style.AppThemeForAll16);
        if (appNumber == 17) setTheme(R.style.AppThemeForAll17);
        if (appNumber == 18) setTheme(R.style.AppThemeForAll18);
        if (appNumber == 19) setTheme(R.style.AppThemeForAll19);
        if (appNumber == 20) setTheme(R.style.AppThemeForAll20);
        if (appNumber == 21) setTheme(R.style.AppThemeForAll21);
        if (appNumber == 22) setTheme(R.style.AppThemeForAll22);
        if (appNumber == 23) setTheme(R.style.AppThemeForAll23);
        if (appNumber == 24) setTheme(R.style.AppThemeForAll24);
    }

    /**
     * The ad view is shown only once onAdLoaded fires. A failed load leaves it as the layout
     * declares it.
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

    /**
     * The credential is limited to the Drive file scope and bound to this account.
     * updateLoginUi(true) then starts a load with the new client.
     */
    private void onSignedIn(GoogleSignInAccount googleSignInAccount) {
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(BackupActivityWithDriveRoot.this,
                        Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        credential.setSelectedAccount(googleSignInAccount.getAccount());
        driveService = new Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName(getString(R.string.app_name))
                .build();

        updateLoginUi(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (resultData != null) handleSignInResult(resultData);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_backup);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strCloudBackup));
        }

        // Replaces the main thread's StrictMode policy with one that permits everything, so disk
        // or network calls made on this thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        gridView = findViewById(R.id.gridView1);
        // In modal multi-choice mode a long press starts an action mode, and each check change
        // after that goes to ItemSelectionCallback.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new ItemSelectionCallback());

        dbHelper = new VaultDatabaseHelper(this);

        emailText = findViewById(R.id.textViewEmailID);
        loginStatusText = findViewById(R.id.textViewLogin);
        loginButton = findViewById(R.id.btnLogin);
        // Uses the stored app color, or colorPrimary when none is stored.
        int appColor = AppUtils.getIntPref(this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));
        loginButton.setBackgroundColor(appColor);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackupActivityWithDriveRoot.this.connectToDrive();
            }
        });
        emailLayout = findViewById(R.id.layEmailID);
        autoBackupLayout = findViewById(R.id.layAutoBackup);
        wifiLayout = findViewById(R.id.layWiFi);
        autoBackupSwitch = findViewById(R.id.switchAutoBackup);
        wifiSwitch = findViewById(R.id.switchWiFi);
        // Each switch writes its preference as soon as it changes. No Save step is needed.
        autoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppUtils.putBooleanPref(BackupActivityWithDriveRoot.this, "pref_google_drive_auto_backup", b);
            }
        });
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppUtils.putBooleanPref(BackupActivityWithDriveRoot.this, "pref_google_drive_only_on_wifi", b);
            }
        });

        // Only users without the pro purchase flag get an ad request.
        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_backup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_sync: {
                Intent intent = new Intent(BackupActivityWithDriveRoot.this, BackupToCloudServiceWithDriveRoot.class);
                ContextCompat.startForegroundService(this, intent);
                return true;
            }
            case R.id.action_logout: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.strAreYouSureYouWantToLogout));
                builder.setPositiveButton(getString(R.string.strLogout), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/drive.file")).build();
                        final GoogleSignInClient gsClient = GoogleSignIn.getClient(BackupActivityWithDriveRoot.this, signInOptions);
                        gsClient.signOut();
                        gsClient.revokeAccess();

                        updateLoginUi(false);
                        // Clearing the stored folder id makes the next LoadFilesTask search the
                        // root for the marker entry again.
                        AppUtils.putStringPref(BackupActivityWithDriveRoot.this, "pref_google_drive_folder_id", "");
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.show();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showMessage(this, getResources().getString(R.string.strInterConnOffline));
        } else {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null) onSignedIn(account);
            else updateLoginUi(false);
        }
    }

    /**
     * Loads the entries shown in the grid in two passes: one finds the marker entry's id when none
     * is stored, and the other lists that entry's children. onPostExecute then installs the result
     * and sizes the grid.
     */
    private class LoadFilesTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;

        // A fresh list on each load, filled on the worker thread and handed over as backupFiles on
        // the main thread, where the adapter reads it.
        private List<File> loadedFiles = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... string) {
            try {
                // The root is searched only while no folder id is stored. If several root entries
                // carry the marker name, the last one listed is the id that stays stored.
                if (AppUtils.getStringPref(BackupActivityWithDriveRoot.this, "pref_google_drive_folder_id", "").equals("")) {
                    Drive.Files.List driveFiles = driveService.files().list();
                    driveFiles.setQ("'root' in parents");
                    driveFiles.setQ(driveFiles.getQ() + " and trashed = false");
                    driveFiles.setFields("nextPageToken, files(id, name, size, createdTime, modifiedTime, starred, thumbnailLink, trashed)");
                    driveFiles.setSpaces("drive");
                    // Drive answers a page at a time; each next page is fetched until none is left.
                    do {
                        FileList files = driveFiles.execute();
                        List<File> rootItems = files.getFiles();
                        for (File file : rootItems) {
                            if (file.getName().equals(".calculatorVault_DoNotDelete"))
                                AppUtils.putStringPref(BackupActivityWithDriveRoot.this, "pref_google_drive_folder_id", file.getId());
                        }
                        // A null next-page token ends the loop after the last page.
                        driveFiles.setPageToken(files.getNextPageToken());
                    } while (driveFiles.getPageToken() != null);
                }

                Drive.Files.List driveFiles = driveService.files().list();
                // The stored id is spliced into the query as the parent. If the root search found
                // no marker, the preference is still empty at this point.
                driveFiles.setQ("'" + AppUtils.getStringPref(BackupActivityWithDriveRoot.this, "pref_google_drive_folder_id", "") + "' in parents");
                driveFiles.setQ(driveFiles.getQ() + " and trashed = false");
                driveFiles.setFields("nextPageToken, files(id, name, size, createdTime, modifiedTime, starred, thumbnailLink, trashed)");
                driveFiles.setSpaces("drive");
                do {
                    FileList files = driveFiles.execute();
                    List<File> driveFilesList = files.getFiles();
                    // The marker entry and trashed entries are left out. The order of
                    // backupFiles is the grid order, and position lookups rely on it.
                    for (File file : driveFilesList)
                        if (!file.getTrashed() && !file.getName().equals(".calculatorVault_DoNotDelete")) loadedFiles.add(file);
                    driveFiles.setPageToken(files.getNextPageToken());
                } while (driveFiles.getPageToken() != null);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isLoaded) {
            super.onPostExecute(isLoaded);
            backupFiles = loadedFiles;
            if (backupFiles.size() == 0) {
                loginStatusText.setText(getString(R.string.strNoBackupFilesFoundInToGoogleDrive));
                loginStatusText.setVisibility(View.VISIBLE);
            }
            int columns = 3;// Default column count
            if (isTabletLayout(BackupActivityWithDriveRoot.this)) columns = 5;// Large screen column count
            imageSize = (ApplicationOwnGallery.displaySize.x - (columns + 1) * ApplicationOwnGallery.dpToPx(1.0F)) / columns;
            gridView.setColumnWidth(imageSize);
            // The first load attaches the adapter. Later loads only notify it, because it reads
            // backupFiles on every call.
            if (gridView.getAdapter() == null) gridView.setAdapter(adapter);
            else adapter.notifyDataSetChanged();

            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(BackupActivityWithDriveRoot.this);
            progressDialog.setMessage(getString(R.string.strPleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // A fresh selection on each load drops any previous one. The selection callback reads
            // this field, not a copy of it.
            selectedFiles = new ArrayList<>();
        }
    }

    /**
     * Tracks which grid cells are checked in the action mode and starts the restore or delete task
     * for them.
     */
    private class ItemSelectionCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                // Kept so the task started below can finish this mode once it completes.
                actionMode = mode;
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivityWithDriveRoot.this);
                builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteSelectedFiles));
                builder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Delete runs only after the user confirms. Restore, below, starts without
                        // asking.
                        new DeleteFilesTask().execute();
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.show();
            } else if (item.getItemId() == R.id.action_restore) {
                actionMode = mode;
                new DownloadFilesTask().execute();
            } else return false;
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.menu_backup_long_press, menu);
            mode.setTitle(getResources().getString(R.string.strSelectFiles));
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            selectedFiles.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            if (checked) selectedFiles.add(backupFiles.get(position));
            else selectedFiles.remove(backupFiles.get(position));
            adapter.notifyDataSetChanged();

            // Displays selected files count on action mode as subtitle
            final int checkedCount = gridView.getCheckedItemCount();
            String title = null;
            switch (checkedCount) {
                case 0:
                    break;
                case 1:
                    title = "1 " + getResources().getString(R.string.strFileSelected);
                    break;
                default:
                    title = checkedCount + " " + getResources().getString(R.string.strFilesSelected);
                    break;
            }
            mode.setSubtitle(title);
        }

    }

    /**
     * Backed directly by backupFiles. getItem returns null and getItemId returns 0, so callers
     * must use positions rather than items or ids.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return backupFiles.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A recycled cell is reused as is. Every visibility set below must be set again on
            // each bind, so no state leaks over from the cell's last entry.
            View cellView = view;
            if (cellView == null) {
                LayoutInflater inflater = (LayoutInflater) BackupActivityWithDriveRoot.this.
                        getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                cellView = inflater.inflate(R.layout.plus_activity_images_hidden_list_items, viewGroup, false);
            }

            try {
                // Makes the cell a square of imageSize, which was computed before the adapter was
                // attached.
                ViewGroup.LayoutParams param = cellView.getLayoutParams();
                param.width = imageSize;
                param.height = imageSize;
                cellView.setLayoutParams(param);

                ImageView selectBtn = cellView.findViewById(R.id.imageView2);
                ImageView checkBox = cellView.findViewById(R.id.checkBox1);
                ImageView videoIcon = cellView.findViewById(R.id.imageViewPlay);
                videoIcon.setVisibility(View.GONE);
                ImageView cloudIcon = cellView.findViewById(R.id.imageViewCloud);
                cloudIcon.setVisibility(View.VISIBLE);

                // Both selection overlays show only when this entry is in selectedFiles.
                if (selectedFiles.contains(backupFiles.get(i))) {
                    selectBtn.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    selectBtn.setVisibility(View.GONE);
                    checkBox.setVisibility(View.GONE);
                }

                ImageView imageView = cellView.findViewById(R.id.imageView1);
                try {
                    // The thumbnail is resized to 256×256 and center-cropped. The grey image is
                    // shown if loading it fails. Any exception while binding is swallowed, and the
                    // cell is returned as it stands.
                    String imageFilePath = backupFiles.get(i).getThumbnailLink();
                    RequestCreator requestCreator = Picasso.get().load(imageFilePath);
                    requestCreator.resize(256, 256);
                    requestCreator.centerCrop();
                    requestCreator.error(R.drawable.ic_image_grey_light);
                    requestCreator.into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ignored) {
            }
            return cellView;
        }
    };

    /**
     * Downloads each selected entry to local storage and passes it to scanMediaFile. It then
     * issues the same remote call as DeleteFilesTask and sets the sync value to 0 through
     * updateHiddenFileSyncByNewName.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            int downloadCounter = 1;
            for (File file : selectedFiles) {
                try {

                    String fileName = file.getName().substring(file.getName().lastIndexOf("/") + 1);
                    String filePath = Environment.getExternalStorageDirectory()
                            + "/CalculatorVault/" + fileName + ".jpg";
                    new java.io.File(filePath).getParentFile().mkdirs();
                    // try-with-resources closes the stream even if the download throws. An
                    // existing file at the same path is overwritten.
                    try (FileOutputStream fos = new FileOutputStream(new java.io.File(filePath))) {
                        driveService.files().get(file.getId()).executeMediaAndDownloadTo(fos);
                    }

                    // The remote delete and database update run only once the local file exists.
                    // An entry whose download throws keeps both its remote copy and its sync
                    // value.
                    if ((new java.io.File(filePath)).exists()) {
                        AppUtils.scanMediaFile(BackupActivityWithDriveRoot.this, filePath);
                        driveService.files().delete(file.getId()).execute();
                        dbHelper.updateHiddenFileSyncByNewName(file.getName(), 0);
                    }

                    // Inside the try, so an entry that throws does not move the bar forward. The
                    // bar can then finish below its maximum.
                    publishProgress(downloadCounter++);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isFinished) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                actionMode.finish();
                onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... downloadCounter) {
            progressDialog.setProgress(downloadCounter[0]);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(BackupActivityWithDriveRoot.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(selectedFiles.size());
            progressDialog.setProgress(0);
            progressDialog.setMessage(getString(R.string.strDownloadingFilesPleaseWait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Deletes each selected entry on Drive and sets its sync value to 0, continuing past entries
     * that throw.
     */
    private class DeleteFilesTask extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            int deleteCounter = 1;
            for (File file : selectedFiles) {
                try {
                    driveService.files().delete(file.getId()).execute();
                    dbHelper.updateHiddenFileSyncByNewName(file.getName(), 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                publishProgress(deleteCounter++);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isFinished) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                actionMode.finish();
                onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... deleteCounter) {
            progressDialog.setProgress(deleteCounter[0]);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(BackupActivityWithDriveRoot.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(selectedFiles.size());
            progressDialog.setProgress(0);
            progressDialog.setMessage(getString(R.string.strDeletingFilesPleaseWait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
