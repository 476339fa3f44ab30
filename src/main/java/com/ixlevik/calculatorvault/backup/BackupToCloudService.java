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
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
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

/**
 * Foreground service that copies the vault database to a backup file and uploads it to the Drive
 * app-data folder. It then uploads every unsynced image, video and document into the
 * ".calculatorVault_DoNotDelete" folder that the backup screen lists, and marks each uploaded row
 * as synced.
 */
public class BackupToCloudService extends Service {

    /**
     * Also becomes the Drive name of the uploaded database copy, because uploadDatabase names the
     * file with backupFile.getName().
     */
    public static String backupFileName = "CalculatorVaultDB.txt";

    private File dbFile;
    private File backupFile;
    private Drive driveService;

    private ArrayList<HiddenFile> imagesToUpload = new ArrayList<>();
    private ArrayList<HiddenFile> videosToUpload = new ArrayList<>();
    private ArrayList<HiddenFile> documentsToUpload = new ArrayList<>();

    private VaultDatabaseHelper dbHelper;

    /**
     * The channel must exist before startForeground on API 26 and later, or the notification is
     * not shown. Its id must match CHANNEL_ID in onStartCommand. Creating a channel that already
     * exists does not add a second one.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "com.ixlevik.calculatorvault.service";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_ID + ".channel",
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs on the worker thread started in onStartCommand, so every Drive call here may block.
     * Order: list the names on Drive, upload the database, then build the three lists and upload
     * them. The lists are recreated on each run so items queued by an earlier start are not
     * uploaded twice.
     */
    private void collectFilesToBackup() {

        ArrayList<String> availableFiles = new ArrayList<>();

        imagesToUpload = new ArrayList<>();
        videosToUpload = new ArrayList<>();
        documentsToUpload = new ArrayList<>();

        boolean fileListFetched = false;

        try {

                // With no folder id cached, the folder is looked up by name in the root, as
                // BackupToCloudServiceWithDriveRoot does.
                if (AppUtils.getStringPref(this, "pref_google_drive_folder_id", "").equals("")) {
                    Drive.Files.List rootRequest = driveService.files().list()
                            .setQ("'root' in parents and trashed = false").setSpaces("drive");
                    // Drive answers a page at a time; each next page is fetched until none is left.
                    do {
                        FileList rootList = rootRequest.execute();
                        for (com.google.api.services.drive.model.File file : rootList.getFiles()) {
                            if (file.getName().equals(".calculatorVault_DoNotDelete")) {
                                AppUtils.putStringPref(this, "pref_google_drive_folder_id", file.getId());
                            }
                        }
                        rootRequest.setPageToken(rootList.getNextPageToken());
                    } while (rootRequest.getPageToken() != null);
                }

                Drive.Files.List listRequest = driveService.files().list();
                // Without a folder, the listing of its children fails and the folder is created below.
                listRequest.setQ("'" + AppUtils.getStringPref(this, "pref_google_drive_folder_id", "") + "' in parents and trashed = false");

                listRequest = listRequest.setFields("nextPageToken, files(id, name, size, createdTime, modifiedTime, starred, thumbnailLink, trashed)");
                listRequest.setSpaces("drive");


                // fileListFetched turns true only after the first page returns; any IOException
                // before it leaves it false.
                do {
                    FileList fileList = listRequest.execute();
                    fileListFetched = true;

                    // Only names are kept. They are later compared with full local paths, because
                    // uploads use the local path as the Drive file name.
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
            try {
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(".calculatorVault_DoNotDelete");
                fileMetadata.setMimeType("application/vnd.google-apps.folder");
                com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata)
                        .setFields("id")
                        .execute();

                System.out.println("Folder ID: " + file.getId());
                // The stored folder id is read by BackupToCloudServiceWithDriveRoot, which uploads
                // into that folder.
                AppUtils.putStringPref(BackupToCloudService.this,"pref_google_drive_folder_id",file.getId());

            } catch (IOException e) {
               e.printStackTrace();
            }

        }

        // The database goes up before any file list is built, and it goes up even when the listing
        // above failed.
        uploadDatabase();

        Cursor imageCursor = dbHelper.getUnsyncedHiddenFiles("Images");
        if (imageCursor != null && imageCursor.moveToFirst()) {
            do {

                String HiddenFilesColumnID_S = String.valueOf(imageCursor.getInt(imageCursor.getColumnIndex("HiddenFilesColumnID")));
                String HiddenFilesNewName_S = imageCursor.getString(imageCursor.getColumnIndex("HiddenFilesNewName"));
                String HiddenFilesOldName_S = imageCursor.getString(imageCursor.getColumnIndex("HiddenFilesOldName"));
                int HiddenFilesIsSync_I = imageCursor.getInt(imageCursor.getColumnIndex("HiddenFilesIsSync"));
                // The cursor's total row count, the same for every item. For example, three
                // unsynced images each get "3".
                String filesCount_S = String.valueOf(imageCursor.getCount());

                File file = new File(HiddenFilesNewName_S);
                // Rows whose file is gone from disk are skipped. So are rows whose path already
                // appears as a Drive name, which keeps a file that was uploaded but never marked
                // synced from being sent again.
                if (file.exists() && !availableFiles.contains(HiddenFilesNewName_S)) {
                    imagesToUpload.add(new HiddenFile(
                            HiddenFilesColumnID_S,
                            AppUtils.getFileSize(HiddenFilesNewName_S),
                            HiddenFilesNewName_S,
                            filesCount_S,
                            HiddenFilesOldName_S,
                            HiddenFilesIsSync_I));
                }

            } while (imageCursor.moveToNext());
        }
        if (imageCursor != null) imageCursor.close();


        Cursor videoCursor = dbHelper.getUnsyncedHiddenFiles("Videos");
        if (videoCursor != null && videoCursor.moveToFirst()) {
            do {

                String HiddenFilesColumnID_S = String.valueOf(videoCursor.getInt(videoCursor.getColumnIndex("HiddenFilesColumnID")));
                String HiddenFilesNewName_S = videoCursor.getString(videoCursor.getColumnIndex("HiddenFilesNewName"));
                String HiddenFilesOldName_S = videoCursor.getString(videoCursor.getColumnIndex("HiddenFilesOldName"));
                int HiddenFilesIsSync_I = videoCursor.getInt(videoCursor.getColumnIndex("HiddenFilesIsSync"));
                String filesCount_S = String.valueOf(videoCursor.getCount());

                File file = new File(HiddenFilesNewName_S);

                if (file.exists() && !availableFiles.contains(HiddenFilesNewName_S)) {
                    videosToUpload.add(new HiddenFile(
                            HiddenFilesColumnID_S,
                            AppUtils.getFileSize(HiddenFilesNewName_S),
                            HiddenFilesNewName_S,
                            filesCount_S,
                            HiddenFilesOldName_S,
                            HiddenFilesIsSync_I));
                }

            } while (videoCursor.moveToNext());
        }
        if (videoCursor != null) videoCursor.close();

        // Documents come from their own columns and are marked synced through updateDocumentSync,
        // not updateHiddenFileSyncById.
        Cursor documentCursor = dbHelper.getUnsyncedDocuments();
        if (documentCursor != null && documentCursor.moveToFirst()) {
            do {

                String DocumentColumnID_S = String.valueOf(documentCursor.getInt(documentCursor.getColumnIndex("DocumentColumnID")));
                String DocumentNewName_S = documentCursor.getString(documentCursor.getColumnIndex("DocumentNewName"));
                String DocumentOldName_S = documentCursor.getString(documentCursor.getColumnIndex("DocumentOldName"));
                int DocumentIsSync_I = documentCursor.getInt(documentCursor.getColumnIndex("DocumentFilesIsSync"));
                String filesCount_S = String.valueOf(documentCursor.getCount());

                File file = new File(DocumentNewName_S);

                if (file.exists() && !availableFiles.contains(DocumentNewName_S)) {
                    documentsToUpload.add(new HiddenFile(
                            DocumentColumnID_S,
                            AppUtils.getFileSize(DocumentNewName_S),
                            DocumentNewName_S,
                            filesCount_S,
                            DocumentOldName_S,
                            DocumentIsSync_I));
                }

            } while (documentCursor.moveToNext());
        }
        if (documentCursor != null) documentCursor.close();


        // Uploads run on this same thread, after all three lists are complete.
        uploadPendingFiles();
    }
    
    /**
     * Replaces the previous cloud copy. It creates a new one and saves its id, then deletes the
     * file whose id the last run saved. An empty saved id means no earlier upload, so nothing is
     * deleted. A failed upload keeps the old copy; a failed delete is only logged.
     */
    private void uploadDatabase(){
        
        String lastFileIdToDelete = AppUtils.getStringPref(BackupToCloudService.this,
                "pref_google_drive_database_file_id", "");

        try {

            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            // "appDataFolder" is Drive's hidden per-app space, reachable with the DRIVE_APPDATA
            // scope set in onStartCommand.
            fileMetadata.setParents(Collections.singletonList("appDataFolder"));
            fileMetadata.setName(backupFile.getName());

            // Use a FileContent instance to specify the details of the file to upload on the Drive client.
            FileContent mediaContent = new FileContent("*/*",backupFile);

            // Create a Files.Create request for the metadata and the file content.
            Drive.Files.Create request = driveService.files().create(fileMetadata, mediaContent);

            // Set the fields.
            request.setFields("id");

            // Get the file metadata by making a network request.
            com.google.api.services.drive.model.File uploaded = request.execute();

            // Saved only after a successful create. If create fails, the old id and its copy stay
            // for the next run.
            AppUtils.putStringPref(BackupToCloudService.this,
                    "pref_google_drive_database_file_id", uploaded.getId());

            if(!lastFileIdToDelete.equals("")){
                driveService.files().delete(lastFileIdToDelete).execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each upload stands alone. A failure is logged and the row stays unsynced, so the next run
     * picks it up again.
     */
    private void uploadPendingFiles(){

        // Hidden files go into the folder that collectFilesToBackup found or created.
        String folderId = AppUtils.getStringPref(this, "pref_google_drive_folder_id", "");

        for (HiddenFile imagePOJO : imagesToUpload) {

            try {
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setParents(Collections.singletonList(folderId));
                fileMetadata.setName(imagePOJO.getPath());

                // Use a FileContent instance to specify the details of the file to upload on the Drive client.
                FileContent mediaContent = new FileContent("image/*",new File(imagePOJO.getPath()));

                // Create a Files.Create request for the metadata and the file content.
                Drive.Files.Create request = driveService.files().create(fileMetadata, mediaContent);

                // Set the fields.
                request.setFields("id");


                // Get the file metadata by making a network request.
                com.google.api.services.drive.model.File uploaded = request.execute();
                System.out.println("File ID: " + uploaded.getId());


                // Reached only when execute returned, so a row is never marked synced before Drive
                // holds the file.
                dbHelper.updateHiddenFileSyncById(imagePOJO.getId(),1);

            }catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        for (HiddenFile video : videosToUpload) {

            try {
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setParents(Collections.singletonList(folderId));
                fileMetadata.setName(video.getPath());

                // Use a FileContent instance to specify the details of the file to upload on the Drive client.
                FileContent mediaContent = new FileContent("video/*",new File(video.getPath()));

                // Create a Files.Create request for the metadata and the file content.
                Drive.Files.Create request = driveService.files().create(fileMetadata, mediaContent);

                // Set the fields.
                request.setFields("id");


                // Get the file metadata by making a network request.
                com.google.api.services.drive.model.File uploaded = request.execute();
                System.out.println("File ID: " + uploaded.getId());


                dbHelper.updateHiddenFileSyncById(video.getId(),1);

            }catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        for (HiddenFile document : documentsToUpload) {

            try {
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setParents(Collections.singletonList(folderId));
                fileMetadata.setName(document.getPath());

                // Use a FileContent instance to specify the details of the file to upload on the Drive client.
                FileContent mediaContent = new FileContent("*/*",new File(document.getPath()));

                // Create a Files.Create request for the metadata and the file content.
                Drive.Files.Create request = driveService.files().create(fileMetadata, mediaContent);

                // Set the fields.
                request.setFields("id");


                // Get the file metadata by making a network request.
                com.google.api.services.drive.model.File uploaded = request.execute();
                System.out.println("File ID: " + uploaded.getId());


                dbHelper.updateDocumentSync(document.getId(),1);

            }catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Ends the run once every list has been attempted, whatever the outcome of each upload.
        stopSelf();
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

    /**
     * startForeground is called before any check, so the notification is up on every path,
     * including the early stopSelf returns. Each failed precondition stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Auto-backup defaults to on and Wi-Fi-only to off when the user never set them.
        final boolean autoBackupIsEnabled = AppUtils.getBooleanPref(BackupToCloudService.this,
                "pref_google_drive_auto_backup", true);
        final boolean backupOnWiFiOnly = AppUtils.getBooleanPref(BackupToCloudService.this,
                "pref_google_drive_only_on_wifi", false);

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

        // Notification id 1 is also used by BackupToCloudServiceWithDriveRoot.
        startForeground(1, notification.build());


        if (!AppUtils.isNetworkAvailable(BackupToCloudService.this)) {
            stopSelf();
            return START_STICKY;
        }


        if (!autoBackupIsEnabled) {
            stopSelf();
            return START_STICKY;
        }


        // Stops only when Wi-Fi info exists and is not connected. A null NetworkInfo lets the
        // backup continue.
        if (backupOnWiFiOnly) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(networkInfo != null) {
                if (! networkInfo.isConnected()){
                    stopSelf();
                    return START_STICKY;
                }
            }
        }

        // Uploading needs an account from an earlier Google sign-in; without one the service
        // stops.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(BackupToCloudService.this);
        if(account == null){
            stopSelf();
            return START_STICKY;
        }
        
        dbHelper = new VaultDatabaseHelper(BackupToCloudService.this);

        // Sits in the app's databases directory beside the live database, e.g.
        // /data/data/<package>/databases/CalculatorVaultDB.txt.
        backupFile = getDatabasePath(backupFileName);

        String DB_FILE = getDatabasePath("CalculatorVaultDB").getPath();
        dbFile = new File(DB_FILE);

        // If the copy fails, the upload still uses whatever an earlier run left at backupFile, if
        // anything.
        try {
            // Copy the database file to the backup file.
            org.apache.commons.io.FileUtils.copyFile(dbFile, backupFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // DRIVE_APPDATA reaches the hidden app-data folder; DRIVE_FILE the app's own folder.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                BackupToCloudService.this,
                java.util.Arrays.asList(DriveScopes.DRIVE_APPDATA, DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(account.getAccount());
        driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setApplicationName(getString(R.string.app_name))
                .build();

        // Network calls are not allowed on the main thread. Every start command spawns a new
        // thread, so two starts can run at once over the same fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                collectFilesToBackup();
            }
        }).start();

        return START_STICKY;
    }

}
