/*
 * Runs the Dropbox backup screen under Robolectric, with its app folder set to a temporary
 * directory and its account email set through system properties, and checks login, listing,
 * restore, delete, sync and logout along with the refusal and failure paths. Backups are created
 * directly as files in that folder by putBackup, and their names must follow the encoding the
 * screen decodes. Each test builds the activity, acts through buttons, action items and dialogs,
 * and then idles the main looper so that task results posted back have arrived before it asserts.
 * setUp makes AsyncTask background work run inline, so most flows finish at once; one test swaps
 * the executor to hold that work back.
 */
package com.ixlevik.calculatorvault.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BackupActivityDropbox;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Dropbox backup screen on an app folder kept in a temporary directory. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityDropboxTest {

    /**
     * TemporaryFolder gives each test fresh app-folder and vault directories and removes them
     * afterwards, so no backup file carries over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * The directory the screen lists as the remote app folder; every backup and the database copy
     * are plain files inside it.
     */
    private File cloud;
    /**
     * The vault directory, nested as vault/.file; its full path is encoded into each backup's
     * name.
     */
    private File hidden;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        cloud = tmp.newFolder("app-folder");
        hidden = tmp.newFolder("vault", ".file");
        // System properties are global to the JVM, so every setUp overwrites them with this test's
        // folder and account before any activity is built.
        System.setProperty("dropbox.app.folder", cloud.getPath());
        System.setProperty("dropbox.account.email", "owner@example.com");
        // The screen's tasks run their background part at once; their results still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // ---- helpers ----

    private static void write(File file, String text) throws IOException {
        // UTF-8 is used for both writing and reading, so text content survives the round trip
        // exactly.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Places a backup of a hidden file in the app folder, named as the screen reads it. */
    private File putBackup(String hiddenName, String suffix, String text) throws IOException {
        // The name is the hidden file's full path with every slash replaced by the separator
        // token, followed directly by the suffix with no dot. With hidden at /t/vault/.file,
        // hiddenName p1 and suffix jpg, the result is ><><t><><vault><><.file><><p1jpg. An empty
        // suffix leaves a name such as notes.pdf unchanged at its end.
        File f = new File(cloud, new File(hidden, hiddenName).getPath().replace("/", "><><") + suffix);
        write(f, text);
        return f;
    }

    private ActivityController<BackupActivityDropbox> loggedIn() {
        // A token stored before setup means the screen starts logged in, so its list loads during
        // setup and the sign-in button is never used.
        AppUtils.putStringPref(app, BackupActivityDropbox.accessTokenPrefKey, "token-1");
        return Robolectric.buildActivity(BackupActivityDropbox.class).setup();
    }

    private static void comeBack(ActivityController<BackupActivityDropbox> controller) {
        // Pause followed by resume plays out the return to the screen, for example from sign-in.
        // Idling then delivers the result of any reload that this starts.
        controller.pause().resume();
        shadowOf(controller.get().getMainLooper()).idle();
    }

    private static ActionMenuItemView find(View v, int itemId) {
        // Depth-first search of the view tree for a shown action item with the given menu id. It
        // returns null when nothing matches, which makes clickItem throw.
        if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == itemId) {
            return (ActionMenuItemView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ActionMenuItemView found = find(((ViewGroup) v).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks an item of the action bar or of the selection bar. */
    private static void clickItem(BackupActivityDropbox activity, int itemId) {
        find(activity.getWindow().getDecorView(), itemId).performClick();
        // Idling after the click lets any dialog, toast or task result posted by the click appear
        // before the caller asserts.
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Assumes the most recent dialog is an AppCompat AlertDialog. Pressing its positive button and
     * idling runs the confirmed action together with whatever it posts back.
     */
    private static void confirm(BackupActivityDropbox activity) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Selects the row showing the given name (the list order is the app folder's). */
    private static void select(BackupActivityDropbox activity, String shownName) {
        ListView list = activity.findViewById(R.id.listView1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rebuilt from the adapter with no recycled view, only to read its label.
            // The first matching row is checked, so with duplicate labels only the first is ever
            // selected.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.textViewNote)).getText().toString().equals(shownName)) {
                list.setItemChecked(i, true);
                return;
            }
        }
        throw new AssertionError("no row " + shownName);
    }

    private static void waitForBackup() throws InterruptedException {
        // Queues a marker runnable through AsyncTask.execute and waits up to 20 seconds for it to
        // run; the test fails if it never does. The sync test calls this before it reads the
        // uploaded files.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private int unsyncedImages() {
        // Counts the database rows of type Images whose sync flag still marks them as not
        // uploaded.
        return new VaultDatabaseHelper(app).getUnsyncedHiddenFiles("Images").getCount();
    }

    // ---- log in, list, restore, delete, sync and log out ----

    @Test
    public void logInShowsTheAccountAndItsBackups() throws IOException {
        // Created before sign-in, so the list loaded after login has exactly one entry.
        putBackup("p1", "jpg", "img");
        // The permission is granted up front, so the login tap goes straight to sign-in instead of
        // asking for it, unlike the refusal test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<BackupActivityDropbox> controller = Robolectric.buildActivity(BackupActivityDropbox.class).setup();
        BackupActivityDropbox activity = controller.get();
        TextView status = activity.findViewById(R.id.textViewLogin);
        // Without a stored token the screen starts logged out, with the restore row hidden.
        assertEquals(activity.getString(R.string.strYouAreNotLoggedInToDropbox), status.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layRestore).getVisibility());

        activity.findViewById(R.id.btnLogin).performClick();
        comeBack(controller); // from the sign-in

        // After the return from sign-in a token has been stored, the login button is hidden and
        // the email from setUp is shown.
        assertFalse(AppUtils.getStringPref(app, BackupActivityDropbox.accessTokenPrefKey, "").isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layEmailID).getVisibility());
        assertEquals("owner@example.com", ((TextView) activity.findViewById(R.id.textViewEmailID)).getText().toString());
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void listShowsTheBackupsButNotTheDatabaseCopy() throws IOException {
        putBackup("p1", "jpg", "img");
        putBackup("v1", "mp4", "vid");
        putBackup("notes.pdf", "", "doc");
        // The database copy sits in the same folder but must be left out of the list, leaving
        // three rows.
        write(new File(cloud, "CalculatorVaultDB.txt"), "db");

        BackupActivityDropbox activity = loggedIn().get();
        ListView list = activity.findViewById(R.id.listView1);
        Map<String, Integer> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Maps each shown name to the resource its thumbnail came from. The shown name drops
            // the encoded path and suffix, so p1jpg appears as p1 with the image icon, mp4 gives
            // the video icon, and an empty suffix gives the generic file icon.
            View row = list.getAdapter().getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.textViewNote)).getText().toString(),
                    shadowOf(((ImageView) row.findViewById(R.id.imageViewThumb)).getDrawable()).getCreatedFromResId());
        }

        Map<String, Integer> expected = new HashMap<>();
        expected.put("p1", R.drawable.ic_image_grey);
        expected.put("v1", R.drawable.ic_video_grey);
        expected.put("notes.pdf", R.drawable.ic_file_small);
        assertEquals(expected, rows);
    }

    @Test
    public void restoreSelectedDownloadsToTheCalculatorVaultFolder() throws IOException {
        putBackup("p1", "jpg", "img");
        putBackup("v1", "mp4", "vid");
        File downloads = new File(Environment.getExternalStorageDirectory(), "CalculatorVault");
        BackupActivityDropbox activity = loggedIn().get();

        // Only p1 is checked, so v1 must not turn up among the downloads.
        select(activity, "p1");
        clickItem(activity, R.id.action_restore);

        // The restored file is named from the shown name, a dot and the suffix taken from the
        // backup name, so p1 with jpg becomes p1.jpg.
        assertEquals("img", read(new File(downloads, "p1.jpg")));
        assertFalse(new File(downloads, "v1.mp4").exists());
        // The toast joins the string resource and the folder path with a single space.
        assertEquals(activity.getString(R.string.strAllFilesDownloadedTo) + " " + downloads.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteSelectedRemovesTheBackupAndMarksTheFileUnsynced() throws IOException {
        File p1 = putBackup("p1", "jpg", "img");
        File v1 = putBackup("v1", "mp4", "vid");
        // The final argument 1 records p1 as already synced; after the delete the row must count
        // as unsynced again.
        new VaultDatabaseHelper(app).insertHiddenFile("/sdcard/DCIM/p1.jpg", new File(hidden, "p1").getPath(), "Camera", "Images", 1);
        BackupActivityDropbox activity = loggedIn().get();

        select(activity, "p1");
        clickItem(activity, R.id.action_delete);
        confirm(activity);

        assertFalse(p1.exists());
        assertTrue(v1.exists());
        assertEquals(1, unsyncedImages());
        // The list reloads after the delete, so only v1 is left.
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void restoreReplacesTheDatabaseAndPutsBackEveryFile() throws IOException {
        // The cloud database copy is a byte copy of the live database taken while it holds one
        // note. The helper is closed before copying, and a second note is then added only to the
        // local database.
        VaultDatabaseHelper db = new VaultDatabaseHelper(app);
        db.insertNote("in the cloud", 1L);
        db.close();
        Files.copy(app.getDatabasePath("CalculatorVaultDB").toPath(), new File(cloud, "CalculatorVaultDB.txt").toPath());
        db.insertNote("only here", 2L);
        db.close();
        putBackup("p1", "jpg", "img");
        BackupActivityDropbox activity = loggedIn().get();

        // Restoring everything is a tap on the restore row and a confirmation. A note count of one
        // shows that the local database was replaced by the cloud copy, and p1 is written back to
        // its decoded vault path.
        activity.findViewById(R.id.layRestore).performClick();
        confirm(activity);

        assertEquals(1, new VaultDatabaseHelper(app).getNotes().getCount());
        assertEquals("img", read(new File(hidden, "p1")));
    }

    @Test
    public void syncUploadsUnsyncedFilesAndTheDatabaseInTheLayoutTheScreenRestores() throws Exception {
        // Both files exist in the vault and are recorded with sync flag 0, which makes them both
        // candidates for upload.
        write(new File(hidden, "p1"), "img");
        write(new File(hidden, "v1"), "vid");
        VaultDatabaseHelper db = new VaultDatabaseHelper(app);
        db.insertHiddenFile("/sdcard/DCIM/p1.jpg", new File(hidden, "p1").getPath(), "Camera", "Images", 0);
        db.insertHiddenFile("/sdcard/DCIM/v1.mp4", new File(hidden, "v1").getPath(), "Camera", "Videos", 0);
        BackupActivityDropbox activity = loggedIn().get();

        clickItem(activity, R.id.action_sync);
        waitForBackup();

        // Expected upload names use the same encoding as putBackup, so a later restore can decode
        // them: the encoded vault path, the separator, the hidden name and the original extension
        // with no dot, so p1 from p1.jpg becomes ...><><p1jpg.
        String prefix = hidden.getPath().replace("/", "><><") + "><><";
        assertEquals("img", read(new File(cloud, prefix + "p1jpg")));
        assertEquals("vid", read(new File(cloud, prefix + "v1mp4")));
        // Only a non-empty length is checked for the uploaded database.
        assertTrue(new File(cloud, "CalculatorVaultDB.txt").length() > 0);
        // After the sync both types report no unsynced rows, so the flags were updated for images
        // and videos alike.
        assertEquals(0, unsyncedImages());
        assertEquals(0, new VaultDatabaseHelper(app).getUnsyncedHiddenFiles("Videos").getCount());
    }

    @Test
    public void logOutForgetsTheTokenAndTheAccount() {
        // The email is stored under its raw key so that the test can check logout clears it as
        // well as the token.
        AppUtils.putStringPref(app, "pref_dropbox_email_id", "owner@example.com");
        ActivityController<BackupActivityDropbox> controller = loggedIn();
        BackupActivityDropbox activity = controller.get();

        clickItem(activity, R.id.action_logout);
        confirm(activity);
        comeBack(controller);

        // The default x differs from the expected empty string, so the assertion passes only if an
        // empty value is stored under the key.
        assertEquals("", AppUtils.getStringPref(app, BackupActivityDropbox.accessTokenPrefKey, "x"));
        assertEquals("", AppUtils.getStringPref(app, "pref_dropbox_email_id", "x"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogin).getVisibility());
        // After logout the list has no adapter at all, not just an empty one.
        assertNull(((ListView) activity.findViewById(R.id.listView1)).getAdapter());
    }

    // ---- refusals, empty and unreadable folders, reloads and vanished backups ----

    @Test
    public void logInNeedsTheNetworkAndTheStoragePermission() {
        // With no permission granted, the login tap asks for it with request code 101. A denial,
        // delivered by calling the result callback directly, shows the permission toast.
        ActivityController<BackupActivityDropbox> controller = Robolectric.buildActivity(BackupActivityDropbox.class).setup();
        BackupActivityDropbox activity = controller.get();
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(101, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(activity.getString(R.string.strWriteExternalStoragePermissionIsNecessaryForApp), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is now granted but there is no active network, so the return from sign-in
        // shows the offline toast and no token is stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnLogin).performClick();
        comeBack(controller);
        assertEquals(activity.getString(R.string.strInterConnOffline), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppUtils.getStringPref(app, BackupActivityDropbox.accessTokenPrefKey, ""));
    }

    @Test
    public void listReportsAnEmptyFolderAndAFolderThatCannotBeRead() throws IOException {
        ActivityController<BackupActivityDropbox> controller = loggedIn();
        BackupActivityDropbox activity = controller.get();
        // A logged-in screen with an empty folder shows the no-backups message in the status line.
        assertEquals(activity.getString(R.string.strNoBackupFilesFoundInToGoogleDrive),
                ((TextView) activity.findViewById(R.id.textViewLogin)).getText().toString());

        // Replacing the folder with a regular file of the same name makes the listing fail on
        // reload, and the screen must report this with a toast.
        assertTrue(cloud.delete());
        write(cloud, "not a folder");
        comeBack(controller);
        assertEquals(activity.getString(R.string.strFailedToLoadBackupFiles), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listStaysInStepWithItsRowsWhileItReloads() throws IOException {
        putBackup("p1", "jpg", "img");
        ActivityController<BackupActivityDropbox> controller = loggedIn();
        ListView list = controller.get().findViewById(R.id.listView1);
        // v1 is added after the first listing, and the executor is swapped so that the background
        // part of the next reload is only collected, not run.
        putBackup("v1", "mp4", "vid");
        List<Runnable> listing = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(listing::add);

        controller.pause().resume(); // the reload waits for its listing
        assertEquals(list.getCount(), list.getAdapter().getCount()); // else the list throws at its next layout
        // Running the held listing does not update the adapter by itself; the counts must still
        // match until idling delivers the result, after which both show two rows.
        listing.forEach(Runnable::run);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        shadowOf(controller.get().getMainLooper()).idle();
        assertEquals(2, list.getCount());
    }

    @Test
    public void restoreKeepsTheLiveDatabaseWhenItsCloudCopyIsGoneOrMissing() throws IOException {
        File cloudDb = new File(cloud, "CalculatorVaultDB.txt");
        // The cloud copy here is plain text, not a database, and it is deleted after the listing,
        // so the restore meets a listed copy that no longer exists.
        write(cloudDb, "cloud copy");
        new VaultDatabaseHelper(app).insertNote("only here", 2L);
        putBackup("p1", "jpg", "img");
        BackupActivityDropbox activity = loggedIn().get();
        assertTrue(cloudDb.delete()); // gone after the listing

        activity.findViewById(R.id.layRestore).performClick();
        confirm(activity);
        // One note remains, so the live database was kept rather than replaced or emptied, and p1
        // was still restored.
        assertEquals(1, new VaultDatabaseHelper(app).getNotes().getCount());
        assertEquals("img", read(new File(hidden, "p1")));

        // No copy listed at all: the files still come back.
        assertTrue(new File(hidden, "p1").delete());
        // A second screen is built after the copy was removed, so its listing contains no database
        // copy at all.
        BackupActivityDropbox second = loggedIn().get();
        second.findViewById(R.id.layRestore).performClick();
        confirm(second);
        assertEquals(1, new VaultDatabaseHelper(app).getNotes().getCount());
        assertEquals("img", read(new File(hidden, "p1")));
    }

    @Test
    public void restoreAndDeleteGoOnPastABackupGoneSinceTheListing() throws IOException {
        File downloads = new File(Environment.getExternalStorageDirectory(), "CalculatorVault");
        File p1 = putBackup("p1", "jpg", "img");
        File v1 = putBackup("v1", "mp4", "vid");
        ActivityController<BackupActivityDropbox> controller = loggedIn();
        BackupActivityDropbox activity = controller.get();
        select(activity, "p1");
        select(activity, "v1");
        // Both rows are checked and then p1's backup is removed; the restore must skip it and
        // still download v1.
        assertTrue(p1.delete());
        clickItem(activity, R.id.action_restore);
        assertEquals("vid", read(new File(downloads, "v1.mp4")));

        // p1 is written back and the screen reloaded so that p1 is listed again, and both rows are
        // then selected on the reloaded list.
        write(p1, "img");
        comeBack(controller);
        select(activity, "p1");
        select(activity, "v1");
        // This time v1 disappears before the delete, and p1 must still be removed.
        assertTrue(v1.delete());
        clickItem(activity, R.id.action_delete);
        confirm(activity);
        assertFalse(p1.exists());
    }
}
