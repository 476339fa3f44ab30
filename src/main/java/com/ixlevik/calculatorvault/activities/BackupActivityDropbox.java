/*
 * Links a Dropbox account and manages the vault's cloud backups stored there: it lists them, and
 * it deletes, downloads or restores them. onResume takes the access token from preferences, or
 * from the Dropbox Auth flow after login, builds the shared dropboxClient and calls updateLoginUi.
 * When logged in, that method starts LoadBackupFilesTask, which fills backupFiles and sets the
 * database backup aside in cloudBackupFile. A long press starts a multi-choice action mode that
 * fills selectedFiles, which DeleteFilesTask and DownloadFilesTask work through.
 * RestoreDatabaseTask writes back the database and every listed file. Each task ends by calling
 * onResume again, which rebuilds the UI and reloads the listing.
 */
package com.ixlevik.calculatorvault.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeleteErrorException;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.backup.BackupToCloudService;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the Unity Ads initialization listener so the banner is only loaded and attached once
 * the SDK reports that initialization is complete.
 */
public class BackupActivityDropbox extends AppCompatActivity implements IUnityAdsInitializationListener {

    private TextView emailText;
    private TextView loginStatusText;
    private Button loginButton;
    private LinearLayout emailLayout;
    private LinearLayout wifiLayout;
    private LinearLayout autoBackupLayout;
    private SwitchCompat wifiSwitch;
    private SwitchCompat autoBackupSwitch;
    private LinearLayout restoreLayout;
    private BannerView bannerView;
    private RelativeLayout adContainer;

    private VaultDatabaseHelper databaseHelper;

    /**
     * Used both to start the OAuth flow and as the client identifier in the request config built
     * by createDropboxClient.
     */
    public static String appKey = "YOUR_DROPBOX_APP_KEY";
    /**
     * Preference key holding the Dropbox access token; an empty value means no account is linked,
     * and logout writes it back to empty.
     */
    public static String accessTokenPrefKey = "PREF_DROPBOX_ACCESS_TOKEN";

    /**
     * Shared by every task; null means logged out. It is built at most once per token, so logout
     * sets it to null to let a later onResume build a new one.
     */
    private DbxClientV2 dropboxClient;
    /**
     * Files in the listed folder, without the database backup. LoadBackupFilesTask replaces the
     * whole list, and adapter positions index straight into it.
     */
    private List<Metadata> backupFiles = new ArrayList<>();
    /**
     * Mirrors the rows checked in action mode; onDestroyActionMode clears it, so tasks must read
     * it before the mode is finished.
     */
    private List<Metadata> selectedFiles = new ArrayList<>();
    private ListView listView;
    private MenuItem syncMenuItem;
    private MenuItem logoutMenuItem;
    /**
     * Last state passed to updateLoginUi, kept so onCreateOptionsMenu can set item visibility if
     * the menu is created after the login check.
     */
    private boolean loggedIn = false;
    /**
     * Stored when restore or delete is chosen so the task's onPostExecute can close the action
     * mode once the work is done.
     */
    private ActionMode actionMode;

    /**
     * Entry named BackupToCloudService.backupFileName from a listing; a later listing without that
     * entry does not reset it.
     */
    private FileMetadata cloudBackupFile;

    /**
     * Request code 101 is matched in onRequestPermissionsResult, which starts the Dropbox login
     * only when the first result is granted; an already granted permission goes straight to login.
     */
    private  void requestStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M Or Over Permissions
            int hasWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);
            } else {
                // Permissions is OK
                startDropboxAuth();
            }
        }
    }

    /**
     * The token from this flow is not returned here; it is read in onResume through
     * Auth.getOAuth2Token when the user comes back to the activity.
     */
    private void startDropboxAuth(){
        if(AppUtils.isNetworkAvailable(this)) {
            Auth.startOAuth2Authentication(this, appKey);
        }
        else {
            AppUtils.showMessage(this, getResources().getString(R.string.strInterConnOffline));
        }
    }

    /**
     * Creates a new formatter on each call and renders day first with a 24-hour clock in the
     * device's default time zone.
     */
    private String formatDate(long timeMilis){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        return sdf.format(new Date(timeMilis));
    }

    /**
     * Handles the contextual action mode of the list: tracks checked rows in selectedFiles and
     * sends the restore and delete actions to their tasks.
     */
    private class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Restore here means downloading only the selected files to the public folder, not the
            // full restore behind restoreLayout.
            if (item.getItemId() == R.id.action_restore) {
                actionMode = mode;
                new DownloadFilesTask().execute();
            } else if (item.getItemId() == R.id.action_delete) {
                actionMode = mode;

                AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivityDropbox.this);
                builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteSelectedFiles));
                // Only the positive button deletes; the negative button just closes the dialog and
                // leaves the selection as it is.
                builder.setPositiveButton(getString(R.string.strDelete), (dialog, which) -> new DeleteFilesTask().execute());
                builder.setNegativeButton(android.R.string.no, (dialog, which) -> {

                });
                builder.show();

            } else {
                return false;
            }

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
            // Clearing the selection and refreshing removes the highlight from every row when the
            // mode ends, including after a task calls finish.
            selectedFiles.clear();
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            if (checked) {
                // Position indexes backupFiles directly because the adapter's count is its size;
                // removal relies on Metadata equality to find the same entry.
                selectedFiles.add(backupFiles.get(position));
            } else {
                selectedFiles.remove(backupFiles.get(position));
            }

            listAdapter.notifyDataSetChanged();

            // The subtitle uses the list view's own checked count, e.g. three checked rows give "3
            // " followed by the plural string, and zero clears it.
            int checkedCount = listView.getCheckedItemCount();

            switch (checkedCount) {

                case 0:
                    mode.setSubtitle(null);
                    break;
                case 1:
                    mode.setSubtitle("1 " + getResources().getString(R.string.strFileSelected));
                    break;
                default:
                    mode.setSubtitle(String.valueOf(checkedCount) + " " + getResources().getString(R.string.strFilesSelected));
                    break;
            }

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing in the menu changes after creation, so no update is reported.
            return false;
        }
    }

    /**
     * Rows are built straight from backupFiles by position; getItem and getItemId return
     * placeholders because nothing in the document reads them.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return backupFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View mview, ViewGroup parent) {

            // Inflates a new row on every call instead of reusing the recycled view, so no stale
            // state from another row can carry over.
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_backup_list_items, parent, false);

            TextView textViewNote = vi.findViewById(R.id.textViewNote);
            TextView textViewTimeStamp = vi.findViewById(R.id.textViewTimeStamp);

            ImageView imageViewThumb = vi.findViewById(R.id.imageViewThumb);
            ImageView imageViewCloud = vi.findViewById(R.id.imageViewCloud);

            imageViewCloud.setColorFilter(ContextCompat.getColor(BackupActivityDropbox.this, R.color.textColorGrey));
            imageViewCloud.setVisibility(View.GONE);

            // Selected rows get a distinct background; the check is against selectedFiles, so
            // notifyDataSetChanged is needed after each change to it.
            if (selectedFiles.contains(backupFiles.get(position))) {
                vi.setBackgroundColor(Color.parseColor("#21212121"));
            } else {
                vi.setBackgroundColor(ContextCompat.getColor(BackupActivityDropbox.this, R.color.textColorWhite));
            }

            // Backup names store the original path with "><><" in place of "/"
            String name = backupFiles.get(position).getName().replace("><><", "/");

            // Backup names carry the type as three trailing characters, so for a stored name
            // "dir><><picjpg" the row shows "pic".
            if(name.endsWith("jpg") || name.endsWith("mp4"))
                name = name.substring(0, name.length()-3 );

            // File is used only to take the last path segment of the decoded path as the label.
            File file = new File(name);
            textViewNote.setText(file.getName());

            // Every entry in backupFiles is expected to be a file; its client-modified time is the
            // timestamp shown on the row.
            FileMetadata dboxFile = (FileMetadata) backupFiles.get(position);
            textViewTimeStamp.setText(formatDate(dboxFile.getClientModified().getTime()));

            int resId = R.drawable.ic_file_small;

            // The icon is chosen from the raw stored name's suffix; anything other than jpg or mp4
            // gets the generic file icon.
            try {
                if (dboxFile.getName().endsWith("jpg")) {
                    resId = R.drawable.ic_image_grey;
                } else if (dboxFile.getName().endsWith("mp4")) {
                    resId = R.drawable.ic_video_grey;
                } else {
                    resId = R.drawable.ic_file_small;
                }

                imageViewThumb.setImageResource(resId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return vi;
        }
    };

    /**
     * Does nothing if a client already exists, so a new token only takes effect after
     * dropboxClient has been set to null. Requests go through an OkHttp 3 requestor.
     */
    private void createDropboxClient(String accessToken) {
        if (dropboxClient == null) {
            DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder(appKey);
            builder.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()));
            DbxRequestConfig config = builder.build();
            dropboxClient = new DbxClientV2(config, accessToken);
        }
    }

    /**
     * Switches between the logged-in and logged-out panels. When logged in, it also loads the
     * cached email or fetches it, restores the switch states and reloads the listing. When logged
     * out, it detaches the adapter.
     */
    private void updateLoginUi(boolean isLoggedIn){

        loggedIn = isLoggedIn;

        if (isLoggedIn) {

            // An empty cached email triggers FetchEmailTask; a failed fetch leaves it empty, so
            // the next call tries again.
            if (AppUtils.getStringPref(BackupActivityDropbox.this, "pref_dropbox_email_id", "").equals("")) {
                new FetchEmailTask().execute();
            } else {
                emailText.setText(AppUtils.getStringPref(BackupActivityDropbox.this, "pref_dropbox_email_id", "'"));
            }

            // Defaults are auto backup on and Wi-Fi only off. Any listener call triggered here
            // writes back the value just read.
            autoBackupSwitch.setChecked(AppUtils.getBooleanPref(BackupActivityDropbox.this, "pref_dropbox_auto_backup", true));
            wifiSwitch.setChecked(AppUtils.getBooleanPref(BackupActivityDropbox.this, "pref_dropbox_only_on_wifi", false));

            loginStatusText.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            emailLayout.setVisibility(View.VISIBLE);
            wifiLayout.setVisibility(View.VISIBLE);
            autoBackupLayout.setVisibility(View.VISIBLE);
            restoreLayout.setVisibility(View.VISIBLE);

            // The empty path asks Dropbox to list the root folder.
            new LoadBackupFilesTask().execute("");

        } else {

            loginStatusText.setText(getString(R.string.strYouAreNotLoggedInToDropbox));
            loginStatusText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.GONE);
            wifiLayout.setVisibility(View.GONE);
            autoBackupLayout.setVisibility(View.GONE);
            restoreLayout.setVisibility(View.GONE);

            // Detaching the adapter hides the previous account's rows; the next successful listing
            // attaches it again.
            if (listView.getAdapter() != null) {
                listView.setAdapter(null);
            }

        }

        // On the first onResume the menu may not exist yet; in that case onCreateOptionsMenu sets
        // visibility from loggedIn.
        if (syncMenuItem != null && logoutMenuItem != null) {
            if (loggedIn) {
                syncMenuItem.setVisible(true);
                logoutMenuItem.setVisible(true);
            } else {
                syncMenuItem.setVisible(false);
                logoutMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Maps the stored index 0 to 24 onto a style; any other value leaves the theme from the
     * manifest in place.
     */
    private void applyAppTheme() {
        int themeNumber = AppUtils.getIntPref(this, "pref_selected_app_number", 0);

        if (themeNumber == 0)
            setTheme(R.style.AppThemeForAll);
        if (themeNumber == 1)
            setTheme(R.style.AppThemeForAll1);
        if (themeNumber == 2)
            setTheme(R.style.AppThemeForAll2);
        if (themeNumber == 3)
            setTheme(R.style.AppThemeForAll3);
        if (themeNumber == 4)
            setTheme(R.style.AppThemeForAll4);
        if (themeNumber == 5)
            setTheme(R.style.AppThemeForAll5);
        if (themeNumber == 6)
            setTheme(R.style.AppThemeForAll6);
        if (themeNumber == 7)
            setTheme(R.style.AppThemeForAll7);
        if (themeNumber == 8)
            setTheme(R.style.AppThemeForAll8);
        if (themeNumber == 9)
            setTheme(R.style.AppThemeForAll9);
        if (themeNumber == 10)
            setTheme(R.style.AppThemeForAll10);
        if (themeNumber == 11)
            setTheme(R.style.AppThemeForAll11);
        if (themeNumber == 12)
            setTheme(R.style.AppThemeForAll12);
        if (themeNumber == 13)
            setTheme(R.style.AppThemeForAll13);
        if (themeNumber == 14)
            setTheme(R.style.AppThemeForAll14);
        if (themeNumber == 15)
            setTheme(R.style.AppThemeForAll15);
        if (themeNumber == 16)
            setTheme(R.style.AppThemeForAll16);
        if (themeNumber == 17)
            setTheme(R.style.AppThemeForAll17);
        if (themeNumber == 18)
            setTheme(R.style.AppThemeForAll18);
        if (themeNumber == 19)
            setTheme(R.style.AppThemeForAll19);
        if (themeNumber == 20)
            setTheme(R.style.AppThemeForAll20);
        if (themeNumber == 21)
            setTheme(R.style.AppThemeForAll21);
        if (themeNumber == 22)
            setTheme(R.style.AppThemeForAll22);
        if (themeNumber == 23)
            setTheme(R.style.AppThemeForAll23);
        if (themeNumber == 24)
            setTheme(R.style.AppThemeForAll24);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme and language are applied before setContentView so that the layout inflates
        // with them.
        applyAppTheme();

        AppUtils.applyLanguage(this);

        setContentView(R.layout.activity_backup);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strCloudBackup));
        }

        // Turns off StrictMode thread checks for the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ImageView imageViewMainIcon = findViewById(R.id.imageViewMainIcon);
        imageViewMainIcon.setImageResource(R.drawable.ic_dropbox);

        listView = findViewById(R.id.listView1);
        // A long press enters the action mode handled by MultiChoiceListener instead of plain
        // single-row clicks.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MultiChoiceListener());

        databaseHelper = new VaultDatabaseHelper(this);

        emailText = findViewById(R.id.textViewEmailID);
        loginStatusText = findViewById(R.id.textViewLogin);
        loginButton = findViewById(R.id.btnLogin);

        // The button takes the user's chosen app color, falling back to colorPrimary.
        int colorSelected = AppUtils.getIntPref(this, "pref_selected_app_color", ContextCompat.getColor(BackupActivityDropbox.this, R.color.colorPrimary));

        loginButton.setBackgroundColor(colorSelected);

        // Login goes through the storage permission check first; the auth flow starts only after
        // it is granted.
        loginButton.setOnClickListener(v -> requestStoragePermission());

        emailLayout = findViewById(R.id.layEmailID);
        autoBackupLayout = findViewById(R.id.layAutoBackup);
        wifiLayout = findViewById(R.id.layWiFi);

        autoBackupSwitch = findViewById(R.id.switchAutoBackup);
        wifiSwitch = findViewById(R.id.switchWiFi);

        // Both switches save their state at once, under the same keys updateLoginUi reads.
        autoBackupSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> AppUtils.putBooleanPref(BackupActivityDropbox.this, "pref_dropbox_auto_backup", isChecked));

        wifiSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> AppUtils.putBooleanPref(BackupActivityDropbox.this, "pref_dropbox_only_on_wifi", isChecked));

        restoreLayout = findViewById(R.id.layRestore);

        // Asks for confirmation because RestoreDatabaseTask overwrites the local database and the
        // files at their original paths.
        restoreLayout.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivityDropbox.this);
            builder.setTitle(getString(R.string.strAlert));
            builder.setMessage(getString(R.string.strReplaceExpenseRecords));
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> new RestoreDatabaseTask().execute());
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {

            });
            builder.show();
        });

        // Ads are set up only for non-pro users; otherwise adContainer and bannerView stay null,
        // and initialize is never called, so the completion callback cannot run.
        if(!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {

            adContainer = findViewById(R.id.mAdViewUnity);

            BannerListener listener = new BannerListener();
            bannerView = new BannerView(this, "Banner_Android", new UnityBannerSize(320, 50));
            bannerView.setListener(listener);

            // Passing this routes success to onInitializationComplete and failure to
            // onInitializationFailed.
            UnityAds.initialize(getApplicationContext(), "YOUR_UNITY_GAME_ID", false, this);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_backup, menu);

        syncMenuItem = menu.findItem(R.id.action_sync);
        logoutMenuItem = menu.findItem(R.id.action_logout);

        // Mirrors the visibility logic in updateLoginUi for a menu created after the login state
        // is known.
        if (loggedIn) {
            syncMenuItem.setVisible(true);
            logoutMenuItem.setVisible(true);
        } else {
            syncMenuItem.setVisible(false);
            logoutMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public void onInitializationComplete() {
        // The container's visibility is set by BannerListener when the load succeeds or fails.
        bannerView.load();
        adContainer.addView(bannerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_sync:
                // Starts a backup at once through AppUtils.startBackup, separate from the
                // auto-backup switch.
                AppUtils.startBackup(this, true);
                return true;

            case R.id.action_logout:

                AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivityDropbox.this);
                builder.setMessage(getString(R.string.strAreYouSureYouWantToLogout));
                // Clearing the client, token and cached email makes the next onResume find no
                // stored token and show the logged-out panel.
                builder.setPositiveButton(getString(R.string.strLogout), (dialog, which) -> {
                    dropboxClient = null;
                    AppUtils.putStringPref(BackupActivityDropbox.this, accessTokenPrefKey, "");
                    AppUtils.putStringPref(BackupActivityDropbox.this, "pref_dropbox_email_id", "");
                    updateLoginUi(false);

                });

                builder.setNegativeButton(android.R.string.no, (dialog, which) -> {

                });

                builder.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // 101 is the request code sent by requestStoragePermission.
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDropboxAuth();
                } else {
                    Toast.makeText(BackupActivityDropbox.this,
                            getString(R.string.strWriteExternalStoragePermissionIsNecessaryForApp),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Runs on every return to the activity, including after the OAuth screen, and the tasks also
     * call it directly to refresh. When offline, only a message is shown and the UI keeps its
     * previous state.
     */
    @Override
    protected void onResume(){
        super.onResume();

        if(AppUtils.isNetworkAvailable(this)) {

            String accessToken = null;

            // A stored token takes priority; only when none is saved is the result of a
            // just-finished OAuth flow read and saved.
            if (AppUtils.getStringPref(this, accessTokenPrefKey, "").equals("")) {

                accessToken = Auth.getOAuth2Token();

                if (accessToken != null) {
                    AppUtils.putStringPref(this, accessTokenPrefKey, accessToken);
                }

            } else {
                accessToken = AppUtils.getStringPref(this, accessTokenPrefKey, "");
            }

            // A client is built only when there is a token and none exists yet, so repeated
            // onResume calls reuse the same client.
            if (accessToken != null) {
                if (dropboxClient == null) {
                    createDropboxClient(accessToken);
                }
            }

            // Client presence alone decides the panel, and either branch updates the menu too.
            if(dropboxClient != null) {
                updateLoginUi(true);
            } else {
                updateLoginUi(false);
            }

        }
        else {
            AppUtils.showMessage(this, getResources().getString(R.string.strInterConnOffline));
        }
    }

    /**
     * Failure is ignored; the banner is never loaded, so the container keeps its layout
     * visibility.
     */
    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

    }

    /**
     * Lists the folder given as the first parameter, puts the entries into backupFiles, and pulls
     * the database backup out into cloudBackupFile.
     */
    private class LoadBackupFilesTask extends AsyncTask<String, Void, Boolean> {

        private Exception exception;
        private ProgressDialog progressDialog;
        private List<Metadata> loadedFiles;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackupActivityDropbox.this);
            progressDialog.setMessage(getString(R.string.strPleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            loadedFiles = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            String folderPath = params[0];

            try {

                // Any DbxException here leaves loadedFiles as the empty list made in onPreExecute.
                loadedFiles = dropboxClient.files().listFolder(folderPath).getEntries();
                // The database backup is kept apart from the listed files
                for (Metadata f : loadedFiles) {

                    if(f.getName().equals(BackupToCloudService.backupFileName)) {
                        cloudBackupFile = (FileMetadata) f;
                        loadedFiles.remove(f);
                        break;
                    }
                }

                return true;

            } catch (DbxException e) {
                exception = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // backupFiles is replaced even on failure, so a failed load shows an empty list rather
            // than the old rows.
            backupFiles = loadedFiles;

            if (exception != null) {
                listAdapter.notifyDataSetChanged();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AppUtils.showMessage(BackupActivityDropbox.this, getResources().getString(R.string.strFailedToLoadBackupFiles));
            } else {

                // An empty result reuses loginStatusText, which updateLoginUi had hidden, to tell
                // the user there are no backups.
                if (backupFiles.size() == 0) {
                    loginStatusText.setText(getString(R.string.strNoBackupFilesFoundInToGoogleDrive));
                    loginStatusText.setVisibility(View.VISIBLE);
                }

                // The adapter is attached on the first successful load, or again after logout
                // detached it; later loads just refresh it.
                if (listView.getAdapter() == null) {
                    listView.setAdapter(listAdapter);
                } else {
                    listAdapter.notifyDataSetChanged();
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        }
    }

    /**
     * Reads the account email off the main thread and caches it in preferences; onPostExecute then
     * shows whatever the preference holds, whether or not the fetch worked.
     */
    private class FetchEmailTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                String email = dropboxClient.users().getCurrentAccount().getEmail();

                AppUtils.putStringPref(BackupActivityDropbox.this, "pref_dropbox_email_id", email);

            } catch (DbxException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String content) {
            super.onPostExecute(content);

            try {
                emailText.setText(AppUtils.getStringPref(BackupActivityDropbox.this, "pref_dropbox_email_id", "'"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Deletes each selected backup from Dropbox, marks its local record through databaseHelper,
     * and advances a progress bar whose maximum is the selection size.
     */
    private class DeleteFilesTask extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute(){

            progressDialog = new ProgressDialog(BackupActivityDropbox.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(selectedFiles.size());
            progressDialog.setProgress(0);
            progressDialog.setMessage(getString(R.string.strDeletingFilesPleaseWait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... args0) {

            // Counting from 1 means the bar reaches its maximum when the last file is handled;
            // failed deletes still advance it.
            int count = 1;

            for (Metadata s : selectedFiles) {

                try {
                    dropboxClient.files().delete(s.getPathLower());
                    String f = s.getName().replace("><><", "/");
                    // The same decoding as the adapter, e.g. "dir><><picjpg" gives "dir/pic",
                    // which is passed with 0 to databaseHelper.
                    databaseHelper.updateHiddenFileSyncByNewName(f.substring(0, f.length() - 3), 0);
                } catch (DeleteErrorException ex) {
                    ex.printStackTrace();
                } catch (DbxException ex) {
                    ex.printStackTrace();
                }

                publishProgress(count);
                count++;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Finishing the mode runs onDestroyActionMode, which clears selectedFiles; this
                // happens only after the loop is done. onResume then reloads the listing.
                actionMode.finish();

                onResume();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer...progress){
            progressDialog.setProgress(progress[0]);
        }
    }

    /**
     * Saves the selected backups into a CalculatorVault folder on external storage, under the name
     * after the last separator, with the extension restored after a dot.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog progressDialog;
        private String downloadDir;

        @Override
        protected void onPreExecute(){
            progressDialog = new ProgressDialog(BackupActivityDropbox.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(selectedFiles.size());
            progressDialog.setProgress(0);
            progressDialog.setMessage(getString(R.string.strDownloadingFilesPleaseWait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
            downloadDir = Environment.getExternalStorageDirectory() + "/CalculatorVault";
        }

        @Override
        protected Boolean doInBackground(String...arg0){

            int count = 1;

            for (Metadata s : selectedFiles) {
                try {

                    FileMetadata dboxFile = ((FileMetadata) s);
                    // Keeps only the part after the last "><><", e.g. "dir><><picjpg" gives
                    // "picjpg".
                    String fileName = dboxFile.getName().substring(dboxFile.getName().lastIndexOf("><><") + 4);
                    String fileNamePath = downloadDir + "/" + fileName;

                    // A jpg or mp4 suffix becomes a real extension, so "picjpg" is saved as
                    // CalculatorVault/pic.jpg; other names are kept as they are.
                    if (fileName.endsWith("jpg")) {
                        fileName = fileName.substring(0, (fileName.length() - 3));
                        fileNamePath = downloadDir + "/" + fileName + ".jpg";
                    } else if (fileName.endsWith("mp4")) {
                        fileName = fileName.substring(0, (fileName.length() - 3));
                        fileNamePath = downloadDir + "/" + fileName + ".mp4";
                    }

                    // Creates the CalculatorVault folder if it is missing before the stream is
                    // opened.
                    new File(fileNamePath).getParentFile().mkdirs();
                    // Try-with-resources closes the file even when the download throws.
                    try (FileOutputStream outputStream = new FileOutputStream(new File(fileNamePath))) {
                        dropboxClient.files().download(dboxFile.getPathLower(), dboxFile.getRev()).download(outputStream);
                    }

                    // Only files that now exist are passed to AppUtils.scanMediaFile.
                    if (new File(fileNamePath).exists()) {
                        AppUtils.scanMediaFile(BackupActivityDropbox.this, fileNamePath);
                    }

                    // Progress advances only after a successful download, so failures leave the
                    // bar short of its maximum.
                    publishProgress(count);
                    count++;

                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (DownloadErrorException ex) {
                    ex.printStackTrace();
                } catch (DbxException ex) {
                    ex.printStackTrace();
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                actionMode.finish();
                // The message names the target folder no matter how many downloads failed, since
                // failures are only logged.
                AppUtils.showMessage(BackupActivityDropbox.this, getString(R.string.strAllFilesDownloadedTo).concat(" ").concat((new File(downloadDir).getPath())));

                onResume();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer...progress){
            progressDialog.setProgress(progress[0]);
        }
    }

    /**
     * First overwrites the local CalculatorVaultDB file with the cloud database backup, if one was
     * listed. It then downloads every listed backup, not just the selected ones, back to its
     * decoded original path.
     */
    private class RestoreDatabaseTask extends AsyncTask<String, Integer, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute(){
            progressDialog = new ProgressDialog(BackupActivityDropbox.this);
            progressDialog.setIndeterminate(false);
            // The maximum counts only the listed files; the database download does not move the
            // bar.
            progressDialog.setMax(backupFiles.size());
            progressDialog.setProgress(0);
            progressDialog.setMessage(getString(R.string.strDownloadingFilesPleaseWait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String...arg0){

            // Without a known database backup this step is skipped and only the files are
            // restored.
            if (cloudBackupFile != null) try {
                String databaseName = getDatabasePath("CalculatorVaultDB").getPath();
                DbxDownloader<FileMetadata> downloader = dropboxClient.files().download(cloudBackupFile.getPathLower(), cloudBackupFile.getRev());
                try (FileOutputStream outputStream = new FileOutputStream( new File(databaseName))) {
                    downloader.download(outputStream);
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (DbxException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            int count = 1;

            for (Metadata s : backupFiles) {
                try {

                    FileMetadata dboxFile = ((FileMetadata) s);

                    String f = dboxFile.getName().replace("><><", "/");
                    // Rebuilds the original path, e.g. "><><sdcard><><picjpg" gives "/sdcard/pic".
                    String fileName = f.substring(0, (f.length()-3) );

                    // No parent folders are created here; if the folder is missing,
                    // FileOutputStream throws, the entry is skipped and progress does not advance.
                    try (FileOutputStream outputStream = new FileOutputStream(new File(fileName))) {
                        dropboxClient.files().download(dboxFile.getPathLower(), dboxFile.getRev()).download(outputStream);
                    }

                    if(new File(fileName).exists()) {
                        AppUtils.scanMediaFile(BackupActivityDropbox.this, fileName);
                    }

                    publishProgress(count);
                    count++;

                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (DownloadErrorException e) {
                    e.printStackTrace();
                } catch (DbxException ex) {
                    ex.printStackTrace();
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Reloads the listing and login state after the restore.
                onResume();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer...progress){
            progressDialog.setProgress(progress[0]);
        }
    }

    /**
     * Shows the ad container when a banner loads and hides it when loading fails; clicks and
     * leaving the app are ignored.
     */
    private class BannerListener implements BannerView.IListener {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            adContainer.setVisibility(View.VISIBLE);
            Log.d("Unity Ads", "Banner loaded");
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            Log.d("Unity Ads", "Banner load failed Error: " + bannerErrorInfo);
            adContainer.setVisibility(View.GONE);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }
    }

}
