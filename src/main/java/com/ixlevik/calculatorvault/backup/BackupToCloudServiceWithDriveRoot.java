/*
 * Foreground service that finds or creates the ".calculatorVault_DoNotDelete" Drive folder and
 * uploads each unsynced image into it. onStartCommand raises the notification, checks network,
 * preferences and sign-in, builds the Drive client and starts DriveBackupTask. The task's
 * background step runs collectFilesToBackup, which resolves the folder id, lists the names already
 * in the folder, keeps the local images missing from that list and hands them to
 * uploadPendingFiles. The folder id lives in the "pref_google_drive_folder_id" preference, which
 * the lookup writes and the upload reads, so it survives between runs.
 */
package com.ixlevik.calculatorvault.backup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.NavigationActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;
import com.vault.data.model.HiddenFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class BackupToCloudServiceWithDriveRoot extends Service {

    /**
     * Built in onStartCommand only when a signed-in account exists; the background methods run
     * only after that, so they can use it without a null check.
     */
    private Drive driveService;

    /**
     * Replaced at the start of each collectFilesToBackup run, filled from the unsynced image rows
     * and then drained by uploadPendingFiles.
     */
    private ArrayList<HiddenFile> imagesToUpload = new ArrayList<>();

    private VaultDatabaseHelper dbHelper;


    private void createNotificationChannel() {
        // Channels exist only from Android 8.0 on; below that, nothing is created and the
        // builder's channel id has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the CHANNEL_ID passed to the notification builder in onStartCommand, or
            // the foreground notification has no channel on newer Android.
            String CHANNEL_ID = "com.ixlevik.calculatorvault.service";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_ID + ".channel",
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }


    private void collectFilesToBackup() {

        // Holds the names of files already in the folder; uploads are named by their full local
        // path, so a path found here is not uploaded again.
        ArrayList<String> availableFiles = new ArrayList<>();

        imagesToUpload = new ArrayList<>();

        // Turns true only after the first page of the folder listing returns; an IOException
        // before that leaves it false, and the folder is then created below.
        boolean fileListFetched = false;

        try {

            // With no cached id, the root is searched by name. Each match overwrites the
            // preference, so when several folders share the name, the last one listed wins.
            if(AppUtils.getStringPref(BackupToCloudServiceWithDriveRoot.this,"pref_google_drive_folder_id","").equals("")) {

                Drive.Files.List listRequest = driveService.files().list();
                // The two setQ calls together build "'root' in parents and trashed = false".
                listRequest.setQ("'root' in parents");
                listRequest.setQ(listRequest.getQ() + " and trashed = false");

                listRequest = listRequest.setFields("nextPageToken, files(id, name, size, createdTime, modifiedTime, starred, thumbnailLink, trashed)");
                listRequest.setSpaces("drive");

                // Drive answers a page at a time; each next page is fetched until none is left.
                do {
                    FileList fileList = listRequest.execute();

                    for (com.google.api.services.drive.model.File file : fileList.getFiles()) {
                        if(file.getName().equals(".calculatorVault_DoNotDelete")){
                            AppUtils.putStringPref(this,"pref_google_drive_folder_id",file.getId());
                        }
                    }
                    // A null next-page token ends the loop; otherwise the same request fetches the
                    // next page.
                    listRequest.setPageToken(fileList.getNextPageToken());
                } while (listRequest.getPageToken() != null);

            }

            Drive.Files.List listRequest = driveService.files().list();
            // Lists the folder's children by the cached or just-found id; if this request throws,
            // the catch below leaves fileListFetched false.
            listRequest.setQ("'"+AppUtils.getStringPref(BackupToCloudServiceWithDriveRoot.this,"pref_google_drive_folder_id","")+"' in parents");
            listRequest.setQ(listRequest.getQ() + " and trashed = false");

            listRequest = listRequest.setFields("nextPageToken, files(id, name, size, createdTime, modifiedTime, starred, thumbnailLink, trashed)");
            listRequest.setSpaces("drive");


            do {
                FileList fileList = listRequest.execute();
                fileListFetched = true;

                for (com.google.api.services.drive.model.File file : fileList.getFiles()) {
                    availableFiles.add(file.getName());
                }
                listRequest.setPageToken(fileList.getNextPageToken());
            } while (listRequest.getPageToken() != null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The folder is only created when the file list could not be fetched.
        if(!fileListFetched){
            // A folder created with no parents lands in the Drive root, where the name lookup
            // above finds it on later runs; the id is also cached right away.
            try {
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(".calculatorVault_DoNotDelete");
                fileMetadata.setMimeType("application/vnd.google-apps.folder");
                com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata)
                        .setFields("id")
                        .execute();

                System.out.println("Folder ID: " + file.getId());
                AppUtils.putStringPref(BackupToCloudServiceWithDriveRoot.this,"pref_google_drive_folder_id",file.getId());

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Each unsynced image row is kept only if its file still exists on disk and its path is
        // not already a name in the folder.
        Cursor c = dbHelper.getUnsyncedHiddenFiles("Images");
        if (c != null && c.moveToFirst()) {
            do {

                String HiddenFilesColumnID_S = String.valueOf(c.getInt(c.getColumnIndex("HiddenFilesColumnID")));
                String HiddenFilesNewName_S = c.getString(c.getColumnIndex("HiddenFilesNewName"));
                String HiddenFilesOldName_S = c.getString(c.getColumnIndex("HiddenFilesOldName"));
                int HiddenFilesIsSync_I = c.getInt(c.getColumnIndex("HiddenFilesIsSync"));
                // The cursor's total row count, so every entry from one run carries the same
                // value: three unsynced rows each get "3".
                String filesCount_S = String.valueOf(c.getCount());

                File file = new File(HiddenFilesNewName_S);
                if (file.exists() && !availableFiles.contains(HiddenFilesNewName_S)) {
                    imagesToUpload.add(new HiddenFile(
                            HiddenFilesColumnID_S,
                            AppUtils.getFileSize(HiddenFilesNewName_S),
                            HiddenFilesNewName_S,
                            filesCount_S,
                            HiddenFilesOldName_S,
                            HiddenFilesIsSync_I));
                }

            } while (c.moveToNext());
        }
        // Closed whether or not any row was read; a null cursor is skipped.
        if (c != null) c.close();

        uploadPendingFiles();
    }

    private void uploadPendingFiles(){

        // An empty id means both the lookup and the create failed, so nothing is uploaded and the
        // rows stay unsynced for the next run.
        if(!AppUtils.getStringPref(BackupToCloudServiceWithDriveRoot.this,"pref_google_drive_folder_id","").equals("")) {

            for (HiddenFile imagePOJO : imagesToUpload) {

                try {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    ArrayList<String> parents = new ArrayList<>();
                    parents.add(AppUtils.getStringPref(BackupToCloudServiceWithDriveRoot.this,"pref_google_drive_folder_id",""));
                    fileMetadata.setParents(parents);
                    // The full local path is used as the Drive name, which is what the
                    // availableFiles check in collectFilesToBackup compares against.
                    fileMetadata.setName(imagePOJO.getPath());

                    // Use a FileContent instance to specify the details of the file to upload on the Drive client.
                    FileContent mediaContent = new FileContent("image/*", new File(imagePOJO.getPath()));

                    // Create a Files.Create request for the metadata and the file content.
                    Drive.Files.Create request = driveService.files().create(fileMetadata, mediaContent);

                    // Set the fields.
                    request.setFields("id");


                    // Get the file metadata by making a network request.
                    com.google.api.services.drive.model.File uploaded = request.execute();
                    System.out.println("File ID: " + uploaded.getId());


                    // Reached only after execute returns, so a failed upload leaves the row
                    // unsynced and it is tried again on a later run.
                    dbHelper.updateHiddenFileSyncById(imagePOJO.getId(), 1);

                } catch (IOException e) {
                    // One failed file is logged and the loop moves on to the next image.
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The notification goes up before any check, so each early exit below stops a service that
        // is already in the foreground.
        createNotificationChannel();

        Intent notificationIntent = new Intent(this, NavigationActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        String CHANNEL_ID = "com.ixlevik.calculatorvault.service";
        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.strSyncing))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setProgress(100, 0, true)
                        .setContentIntent(pendingIntent);

        startForeground(1, notification.build());

        final boolean autoBackupIsEnabled = AppUtils.getBooleanPref(BackupToCloudServiceWithDriveRoot.this,
                "pref_google_drive_auto_backup", true);
        final boolean backupOnWiFiOnly = AppUtils.getBooleanPref(BackupToCloudServiceWithDriveRoot.this,
                "pref_google_drive_only_on_wifi", false);


        // Each gate stops the service and returns START_STICKY without touching Drive.
        if (!AppUtils.isNetworkAvailable(BackupToCloudServiceWithDriveRoot.this)) {
            stopSelf();
            return START_STICKY;
        }


        if (!autoBackupIsEnabled) {
            stopSelf();
            return START_STICKY;
        }


        if (backupOnWiFiOnly) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // When the system reports no Wi-Fi network info at all, this check is skipped and the
            // backup runs on whatever network is available.
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(networkInfo != null) {
                if (! networkInfo.isConnected()){
                    stopSelf();
                    return START_STICKY;
                }
            }
        }

        dbHelper = new VaultDatabaseHelper(BackupToCloudServiceWithDriveRoot.this);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(BackupToCloudServiceWithDriveRoot.this);
        if (account != null) {

            // Only the DRIVE_FILE scope is asked for, so Drive lists and changes only the files
            // this app created or opened, which the root search above relies on.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                    BackupToCloudServiceWithDriveRoot.this,
                    Collections.singleton(DriveScopes.DRIVE_FILE));
            credential.setSelectedAccount(account.getAccount());
            driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();

            // The Drive calls block, so they run on the task's background thread instead of the
            // thread that calls onStartCommand.
            new DriveBackupTask().execute();
        } else {
            stopSelf();
        }
        return START_STICKY;
    }


    /**
     * Runs collectFilesToBackup in the background, then stops the service on the main thread once
     * the work is done.
     */
    private class DriveBackupTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            collectFilesToBackup();
            // Always true; onPostExecute ignores the result, so errors inside collectFilesToBackup
            // do not change what happens next.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Stops the service after every run, whether or not the uploads succeeded, since the
            // failures are caught inside collectFilesToBackup and uploadPendingFiles.
            stopSelf();
        }
    }

}
