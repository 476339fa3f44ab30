/*
 * Robolectric tests run the Drive backup screen and its two backup services against a local server
 * that keeps each Drive file as a JSON metadata file in driveDir, with its content stored beside
 * it under the file's id. Each test signs in through the screen, seeds hidden images as vault
 * files with unsynced Images rows, runs a backup service by hand, and then checks three things:
 * what the server stored, the rows' sync state, and the screen's grid. AsyncTask work runs inline,
 * so menu actions finish before the click returns. The automatic service works on its own thread,
 * so its completion is awaited by polling. The screen controller is kept in a field so tests can
 * pause and resume it to make the screen reload.
 */
package com.ixlevik.calculatorvault.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.Vault;
import com.ixlevik.calculatorvault.activities.BackupActivityWithDriveRoot;
import com.ixlevik.calculatorvault.backup.BackupToCloudService;
import com.ixlevik.calculatorvault.backup.BackupToCloudServiceWithDriveRoot;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import localdrive.LocalDriveServer;

/** The Drive backup screen and services against the local Drive replacement (localdrive.LocalDriveServer). */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {

    /**
     * JUnit deletes the folder after each test, so every test starts with an empty Drive.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalDriveServer drive;
    private File driveDir;
    private Application app;
    private ActivityController<BackupActivityWithDriveRoot> screen;

    @Before
    public void setUp() throws Exception {
        driveDir = tmp.newFolder("drive");
        // Started for each test on its own folder and stopped in tearDown.
        drive = LocalDriveServer.start(driveDir);
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs in line, so each step has finished when the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        drive.stop();
        // Clears the inline executor set in setUp so the next test class gets the default.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void signInFailureKeepsTheScreenLoggedOut() {
        BackupActivityWithDriveRoot activity = openScreen();
        activity.findViewById(R.id.btnLogin).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A result with an empty intent carries no account, so sign-in fails and the login button
        // stays.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(activity.getString(R.string.strUnableToSignInPleaseTryAgain), ShadowToast.getTextOfLatestToast());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void syncNowPutsTheHiddenImagesOnTheList() throws Exception {
        // Registers Picasso's provider so that Picasso.get() can initialise. The baseline count
        // lets the test wait for exactly two new thumbnails.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ixlevik.calculatorvault.com.squareup.picasso");
        int thumbnails = Picasso.get().getSnapshot().transformedBitmapCount;
        BackupActivityWithDriveRoot activity = signIn();
        String first = hideImage("IMG_1");
        String second = hideImage("IMG_2");
        // The stray file sits in the root outside the app's folder, so the grid must still count
        // only the two images.
        strayRootFile();

        syncNow(activity);

        assertEquals(2, grid(activity).getAdapter().getCount());
        List<String> names = new ArrayList<>();
        for (JsonObject file : driveFiles()) names.add(file.get("name").getAsString());
        // Sync creates the .calculatorVault_DoNotDelete folder and uploads both hidden files by
        // their hidden paths.
        assertTrue(names.contains(first) && names.contains(second) && names.contains(".calculatorVault_DoNotDelete"));
        assertEquals(0, unsynced());
        // Picasso's result handler is bound to the first test's main looper, so the bitmaps are
        // counted where Picasso makes them rather than looked for in the grid.
        await(() -> Picasso.get().getSnapshot().transformedBitmapCount >= thumbnails + 2);
    }

    @Test
    public void automaticBackupFillsTheListedFolderForRestoreDeleteAndSync() throws Exception {
        BackupActivityWithDriveRoot activity = signIn();
        String first = hideImage("IMG_1");
        String second = hideImage("IMG_2");

        automaticBackup(activity);
        // The automatic backup also uploads a copy of the database into appDataFolder. The server
        // keeps that copy's bytes at driveDir/<id>, so it can be opened as SQLite and searched for
        // the first image's row.
        JsonObject copy = driveFile(BackupToCloudService.backupFileName);
        assertEquals("appDataFolder", copy.getAsJsonArray("parents").get(0).getAsString());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(driveDir, copy.get("id").getAsString()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT * FROM HiddenFilesTableName WHERE HiddenFilesNewName = ?", new String[] {first})) {
            assertEquals(1, c.getCount());
        }
        // Pausing and resuming makes the screen reload its list from Drive.
        screen.pause().resume();
        idle();
        assertEquals(2, grid(activity).getAdapter().getCount());
        assertEquals(0, unsynced());

        select(activity, 0).getMenu().performIdentifierAction(R.id.action_restore, 0);
        idle();
        // The restore lands in CalculatorVault under the file name from the row's old path
        // (IMG_1.jpg from /sdcard/DCIM/IMG_1.jpg) with the hidden file's bytes, and the written
        // file is closed afterwards.
        File restored = new File(Environment.getExternalStorageDirectory(), "CalculatorVault/IMG_1.jpg");
        assertArrayEquals(Files.readAllBytes(new File(first).toPath()), Files.readAllBytes(restored.toPath()));
        assertFalse(heldOpen(restored));

        select(activity, 0).getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, grid(activity).getAdapter().getCount());
        // After the confirmed delete, the grid is empty and both rows count as unsynced again.
        assertEquals(2, unsynced());

        syncNow(activity);
        String folder = AppUtils.getStringPref(activity, "pref_google_drive_folder_id", "");
        // A new sync puts the files back into the folder whose id the app keeps in its preference.
        assertEquals(folder, driveFile(second).getAsJsonArray("parents").get(0).getAsString());
        assertEquals(2, grid(activity).getAdapter().getCount());
    }

    @Test
    public void noAutomaticUploadWhenOffOrOfflineOrNotOnWifi() throws Exception {
        BackupActivityWithDriveRoot activity = signIn();
        hideImage("IMG_1");

        // With automatic backup switched off, the service stops itself without uploading.
        activity.findViewById(R.id.switchAutoBackup).performClick();
        assertTrue(shadowOf(autoBackup(activity).get()).isStoppedBySelf());

        activity.findViewById(R.id.switchAutoBackup).performClick();
        activity.findViewById(R.id.switchWiFi).performClick();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The WiFi-only switch is now on and WiFi is marked disconnected. After the switch is
        // turned off again, the active network is removed; each case stops the service, so nothing
        // reaches Drive and the row stays unsynced.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertTrue(shadowOf(autoBackup(activity).get()).isStoppedBySelf());

        activity.findViewById(R.id.switchWiFi).performClick();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(shadowOf(autoBackup(activity).get()).isStoppedBySelf());

        assertEquals(0, driveFiles().size());
        assertEquals(1, unsynced());
    }

    @Test
    public void offlineOrUnreachableDriveShowsNoList() throws Exception {
        BackupActivityWithDriveRoot activity = signIn();
        hideImage("IMG_1");
        syncNow(activity);

        // With the server down, the reload lists nothing and shows the no-backups text; with no
        // active network, resuming only shows the offline toast.
        drive.stop();
        screen.pause().resume();
        idle();
        assertEquals(0, grid(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.strNoBackupFilesFoundInToGoogleDrive), text(activity, R.id.textViewLogin));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.pause().resume();
        assertEquals(activity.getString(R.string.strInterConnOffline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutForgetsTheFolderAndTheNextBackupFindsIt() throws Exception {
        BackupActivityWithDriveRoot activity = signIn();
        hideImage("IMG_1");
        automaticBackup(activity);
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        // The default "?" shows the preference was set to an empty string rather than left unset.
        assertEquals("", AppUtils.getStringPref(activity, "pref_google_drive_folder_id", "?"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layEmailID).getVisibility());

        activity = signIn();
        hideImage("IMG_2");
        automaticBackup(activity);
        screen.pause().resume();
        idle();
        assertEquals(2, grid(activity).getAdapter().getCount());
        int folders = 0;
        for (JsonObject file : driveFiles()) if (file.get("name").getAsString().equals(".calculatorVault_DoNotDelete")) folders++;
        // The second sign-in's backup reuses the existing app folder instead of creating another,
        // so only one exists.
        assertEquals(1, folders);
    }

    @Test
    public void backupsAndRootEntriesPastDrivesFirstPageAreFound() throws Exception {
        BackupActivityWithDriveRoot activity = signIn();
        // The 100 root files placed ahead of the app's folder push it past the first page of a
        // root search.
        for (int i = 0; i < 100; i++) strayRootFile();
        hideImage("IMG_1");
        automaticBackup(activity);
        String folder = AppUtils.getStringPref(activity, "pref_google_drive_folder_id", "");
        for (int i = 0; i < 100; i++) {
            // 100 extra entries in the folder push the listing past a first page too, so the grid
            // must show 100 plus the 2 images, 102 in all.
            client().files().create(new com.google.api.services.drive.model.File().setName("backup" + i)
                    .setParents(Collections.singletonList(folder))).execute();
        }

        // What logout leaves: each finder searches the root again, where the folder is on the second page.
        AppUtils.putStringPref(activity, "pref_google_drive_folder_id", "");
        hideImage("IMG_2");
        automaticBackup(activity);
        AppUtils.putStringPref(activity, "pref_google_drive_folder_id", "");
        syncNow(activity);
        AppUtils.putStringPref(activity, "pref_google_drive_folder_id", "");
        screen.pause().resume();
        idle();
        assertEquals(folder, AppUtils.getStringPref(activity, "pref_google_drive_folder_id", ""));
        assertEquals(102, grid(activity).getAdapter().getCount());
    }

    // ---- steps ----

    /** The screen as the app opens it: MainActivity's "cloud backup" entry. */
    private BackupActivityWithDriveRoot openScreen() {
        // The controller is kept so tests can pause and resume the screen.
        screen = Vault.openSection(R.string.strCloudBackup, BackupActivityWithDriveRoot.class);
        return screen.get();
    }

    /** Login button, then the sign-in screen answers with the local account and the screen resumes. */
    private BackupActivityWithDriveRoot signIn() {
        BackupActivityWithDriveRoot activity = openScreen();
        activity.findViewById(R.id.btnLogin).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request intent itself is handed back as the result data; unlike the empty intent in
        // the failure test, this counts as a successful sign-in.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        screen.pause().resume();
        idle();
        return activity;
    }

    /** The Sync menu starts the service the app names; it runs, then the screen is shown again. */
    private void syncNow(BackupActivityWithDriveRoot activity) {
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BackupToCloudServiceWithDriveRoot.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started services, so the service is built from the recorded
        // intent and its start command is run here (flags 0, start id 1).
        Robolectric.buildService(BackupToCloudServiceWithDriveRoot.class, intent).create().startCommand(0, 1);
        idle();
        // The resume makes the screen reload its list after the upload.
        screen.pause().resume();
        idle();
    }

    /** The "data changed" helper the screens call, and the service it starts. */
    private ServiceController<BackupToCloudService> autoBackup(Activity activity) {
        AppUtils.notifyDataChanged(activity);
        Intent intent = shadowOf(app).getNextStartedService();
        // notifyDataChanged starts BackupToCloudService; it is built and started from that
        // recorded intent.
        return Robolectric.buildService(BackupToCloudService.class, intent).create().startCommand(0, 1);
    }

    /** The automatic backup, run until its thread has tried every upload. */
    private void automaticBackup(Activity activity) throws InterruptedException {
        ServiceController<BackupToCloudService> service = autoBackup(activity);
        // The service uploads on its own thread and stops itself when done, so the test waits for
        // that.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** Waits for work on another thread; the cap is generous for a slow, shared machine. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 60 s; the final assertion fails the test if the work never
        // finished.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    private ActionMode select(BackupActivityWithDriveRoot activity, int position) {
        grid(activity).setItemChecked(position, true);
        // Checking an item starts the grid's action mode, which the grid keeps only in its private
        // mChoiceActionMode field, read here by reflection.
        return ReflectionHelpers.getField(grid(activity), "mChoiceActionMode");
    }

    /** A file hidden in the vault: its bytes at the hidden path and an unsynced "Images" row. */
    private String hideImage(String name) throws Exception {
        File hidden = new File(Environment.getExternalStorageDirectory(), ".CalculatorVault/.calculatorVault_DoNotDelete/.file/" + name);
        hidden.getParentFile().mkdirs();
        // A real 8x8 PNG, so Picasso can decode it into a thumbnail.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(hidden)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The trailing 0 leaves the row counted by getUnsyncedHiddenFiles("Images") until a backup
        // marks it. The returned hidden path is also the name the file gets on Drive.
        new VaultDatabaseHelper(app).insertHiddenFile("/sdcard/DCIM/" + name + ".jpg", hidden.getPath(), "Camera", "Images", 0);
        return hidden.getPath();
    }

    /** A file in My Drive's root, outside the app's folder. */
    private void strayRootFile() throws Exception {
        // With no parents set, the file lands in the root.
        client().files().create(new com.google.api.services.drive.model.File().setName("stray.jpg"),
                new ByteArrayContent("image/jpeg", new byte[] {1})).execute();
    }

    /** A Drive client of the signed-in account. */
    private Drive client() {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app, null);
        credential.setSelectedAccount(GoogleSignIn.getLastSignedInAccount(app).getAccount());
        return new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential).build();
    }

    /** Whether this process still has the file open (Linux lists its open files in /proc/self/fd). */
    private static boolean heldOpen(File file) throws Exception {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Entries in /proc/self/fd are links to the open files, so comparing canonical paths
            // finds the file if any descriptor still points at it.
            if (fd.getCanonicalFile().equals(file.getCanonicalFile())) return true;
        }
        return false;
    }

    private int unsynced() {
        try (Cursor c = new VaultDatabaseHelper(app).getUnsyncedHiddenFiles("Images")) {
            return c.getCount();
        }
    }

    /** What the Drive replacement keeps: one metadata file per Drive file. */
    private List<JsonObject> driveFiles() throws Exception {
        List<JsonObject> files = new ArrayList<>();
        // Only the .json files hold metadata; the content files beside them are skipped.
        for (File f : driveDir.listFiles((d, n) -> n.endsWith(".json"))) {
            files.add(JsonParser.parseString(new String(Files.readAllBytes(f.toPath()))).getAsJsonObject());
        }
        return files;
    }

    private JsonObject driveFile(String name) throws Exception {
        for (JsonObject file : driveFiles()) if (file.get("name").getAsString().equals(name)) return file;
        // Throws so that a missing file fails the test with its name.
        throw new AssertionError(name + " is not on Drive");
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridView1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
