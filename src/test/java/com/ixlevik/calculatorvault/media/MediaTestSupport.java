/*
 * Shared base for the gallery tests of each media type. It puts a content provider in place of the
 * device's media store, and that provider lists only files the test wrote that still exist. A
 * second provider serves a removable card as a granted document tree. setUpDevice empties the
 * static path list and the controller map before each test, so files and screens never carry over
 * from one test to the next. Screens are started through start or openFromMain, which record their
 * controllers so resume and destroy can drive them later. The tap and dialog helpers act on the
 * latest dialog and then idle the main looper, so queued results arrive before assertions run.
 */
package com.ixlevik.calculatorvault.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.Vault;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the media tests share: the device's media store and card, files made for a test, taps, and the cases of both galleries. */
public abstract class MediaTestSupport<G extends Activity & AdapterView.OnItemLongClickListener> {
    /**
     * One helper on the test application. rows reads hidden-file records through it, and
     * subclasses query it directly for folder checks.
     */
    final VaultDatabaseHelper db = new VaultDatabaseHelper(RuntimeEnvironment.getApplication());
    /**
     * Passed with the folder name to getHiddenFilesByTypeAndFolder, so rows only sees records of
     * the subclass's own type.
     */
    final String type;
    /**
     * The device-gallery activity that gallery starts. It must also be a long-click listener, so
     * hideAll can call onItemLongClick on it directly.
     */
    final Class<G> galleryScreen;

    MediaTestSupport(String type, Class<G> galleryScreen) {
        this.type = type;
        this.galleryScreen = galleryScreen;
    }

    /** The gallery screen of the test's type on a device folder. */
    G gallery(String folderName, String devicePath) {
        // The folder name and device path travel as the FOLDER_NAME and FOLDER_PATH extras. start
        // fills in the component and idles, so the grid is already loaded when this returns.
        return start(galleryScreen, new Intent().putExtra("FOLDER_NAME", folderName).putExtra("FOLDER_PATH", devicePath));
    }

    /** Selects every file of the device folder and hides them into the vault folder. */
    G hideAll(String folderName, String devicePath) {
        G gallery = gallery(folderName, devicePath);
        // Calling onItemLongClick at position 0 enters selection mode with the first item
        // selected. A tap on a selected item unselects it, as hidingNothingSaysNoVideosSelected
        // shows, so the loop taps only from 1 on. With three files, the long click selects 0 and
        // the taps select 1 and 2.
        gallery.onItemLongClick(null, null, 0, 0);
        for (int i = 1; i < gridCount(gallery); i++) tapItem(gallery, i);
        // The idle after layHide lets the background work's results reach the screen before the
        // caller checks files or rows.
        gallery.findViewById(R.id.layHide).performClick();
        idle();
        return gallery;
    }

    /** The vault paths of the folder's hidden files of the test's type, in order. */
    List<String> rows(String folder) {
        // Collects the HiddenFilesNewName column of each row, in cursor order. try-with-resources
        // closes the cursor even if a lookup throws. An empty folder gives an empty list.
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.getHiddenFilesByTypeAndFolder(folder, type)) {
            while (cursor.moveToNext()) names.add(cursor.getString(cursor.getColumnIndex("HiddenFilesNewName")));
        }
        return names;
    }

    static String read(String path) throws IOException {
        // Decodes with the platform default charset, the same one deviceFile's getBytes uses, so
        // written content reads back equal.
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    static String vault() {
        // The vault directory on primary storage, where hidden files are expected to land. Tests
        // count its entries, and delete it to make the move into it fail.
        return Environment.getExternalStorageDirectory() + "/.CalculatorVault/.calculatorVault_DoNotDelete/.file";
    }

    /**
     * Absolute paths written by deviceFile, in creation order. The field is static because
     * Robolectric creates the MediaProvider instance, and that instance can reach no test object.
     */
    static final List<String> deviceMedia = new ArrayList<>();

    /** The device's media store: lists the test's files that still exist, by their path. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and sort. Every query returns the single DATA
         * column, with one row per recorded path whose file is still on disk. Files that a test
         * hides or deletes therefore drop out of later queries.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
            for (String path : deviceMedia) {
                if (new File(path).exists()) cursor.addRow(new Object[] { path });
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * Deletes touch nothing and report zero rows. A file's removal only shows through the
         * exists check in query.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Runs before each test. The static list and controller map are emptied first. MediaProvider
     * is registered under the media authority, so media-store queries reach it instead of the
     * platform.
     */
    @Before
    public void setUpDevice() {
        deviceMedia.clear();
        controllers.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The manifest's provider that hands Picasso its context, created as the system does at start.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ixlevik.calculatorvault.com.squareup.picasso");
        // Background work runs at once; its results are delivered when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * A fresh folder for each test that plays the role of the removable card. JUnit removes it
     * afterwards.
     */
    @Rule public TemporaryFolder card = new TemporaryFolder();

    /** A file on a removable card with no granted tree; the app's own folder there is made. */
    String cardFile(String relativePath, String content) throws IOException {
        // Creates the nested Android/data/com.ixlevik.calculatorvault folder under the card root.
        // Its path is stored as pref_ext_storage_path, which the card test later reads back and
        // deletes.
        File appDir = card.newFolder("Android", "data", "com.ixlevik.calculatorvault");
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit().putString("pref_ext_storage_path", appDir.getPath()).apply();
        // The file itself lies at relativePath under the card root, outside the app folder, and
        // the media store lists it too.
        return deviceFile(new File(card.getRoot(), relativePath), content);
    }

    /** The card's documents as a tree that the user granted shows them; a document's id is its path. */
    public static class CardDocuments extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A document id is an absolute path, so getDocumentId gives the file directly.
            File document = new File(DocumentsContract.getDocumentId(uri));
            MatrixCursor cursor = new MatrixCursor(projection);
            // A uri ending in /children lists the directory's files; any other uri describes the
            // document itself. Each row fills only projection[0]: with the file's path when that
            // column is the document id, and with its name otherwise.
            for (File file : uri.getPath().endsWith("/children") ? document.listFiles() : new File[] { document }) {
                cursor.addRow(new Object[] { projection[0].equals(DocumentsContract.Document.COLUMN_DOCUMENT_ID) ? file.getPath() : file.getName() });
            }
            return cursor;
        }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            // Only android:deleteDocument has an effect: it deletes the file whose path is the id
            // of the uri in EXTRA_URI. Every method returns null.
            if (method.equals("android:deleteDocument")) new File(DocumentsContract.getDocumentId(extras.getParcelable(DocumentsContract.EXTRA_URI))).delete();
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The user grants the card's root (its first two path parts, as /storage/1234-5678) when the app asks. */
    void grantCard() {
        // Registering the provider here, not in setUpDevice, lets a test pick the moment the grant
        // appears, such as after hiding or after deleting files.
        Robolectric.setupContentProvider(CardDocuments.class, "card");
        // Splitting an absolute path on / yields an empty first element, so parts[1] and parts[2]
        // are its first two directories. For example, a root of /tmp/junit42/x gives /tmp/junit42.
        // The root path needs at least two parts.
        String[] parts = card.getRoot().getPath().split("/");
        // The tree uri is stored as pref_ext_uri_tree, and its document id is a plain path,
        // matching CardDocuments' path ids.
        Vault.prefs().edit().putString("pref_ext_uri_tree", DocumentsContract.buildTreeDocumentUri("card", "/" + parts[1] + "/" + parts[2]).toString()).apply();
    }

    /** A file with this content on the device, listed by the media store. */
    static String deviceFile(String relativePath, String content) throws IOException {
        // Resolves relativePath against primary external storage, so Movies/a.mp4 becomes that
        // directory plus /Movies/a.mp4.
        return deviceFile(new File(Environment.getExternalStorageDirectory(), relativePath), content);
    }

    static String deviceFile(File file, String content) throws IOException {
        // Creates any missing parent directories.
        file.getParentFile().mkdirs();
        // Writes the content, replacing a file already at this path.
        Files.write(file.toPath(), content.getBytes());
        // Records the path so MediaProvider lists it. Writing the same path twice records it
        // twice.
        deviceMedia.add(file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    static void idle() {
        // Runs every task due on the paused main looper. AsyncTask results are delivered here,
        // because setUpDevice makes the background part run inline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the MainActivity entry with this title opens. */
    static <T extends Activity> T openFromMain(int title, Class<T> screen) {
        ActivityController<T> controller = Vault.openSection(title, screen);
        // The controller is recorded under its activity, so resume and destroy can find it later.
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Controllers keyed by activity instance. Calling resume or destroy on an activity not started
     * through start or openFromMain finds null and throws NullPointerException.
     */
    static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass overwrites any component in the intent, so an intent captured from another
        // screen can be replayed here. setup drives the activity through create, start, resume and
        // visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The screen comes back to the front, as after the screen it started closes. */
    static void resume(Activity activity) {
        // A pause followed by a resume, with no stop, runs onResume again. Changes made while the
        // screen was behind can then show after the idle.
        controllers.get(activity).pause().resume();
        idle();
    }

    static void destroy(Activity activity) {
        // Walks the lifecycle down in order. The controller stays in the map.
        controllers.get(activity).pause().stop().destroy();
    }

    static Dialog latestDialog() {
        // The dialog most recently shown by any screen. chooseItem and confirm cast it to the
        // AppCompat AlertDialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the item at this position of the latest list dialog (setItems). */
    static void chooseItem(int position) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The setItems listener is given only the position, so the null view is enough.
        dialog.getListView().performItemClick(null, position, 0);
        idle();
    }

    static void confirm() {
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static View cell(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView1);
        // Builds a fresh item view from the adapter instead of reading a laid-out child, so it
        // works for any position. The view is not attached to the grid, but its click listeners
        // are the ones the adapter sets.
        return grid.getAdapter().getView(position, null, grid);
    }

    static void clickCell(Activity activity, int position) {
        cell(activity, position).performClick();
        idle();
    }

    static void tapItem(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView1);
        // Goes through the grid's OnItemClickListener rather than a touch.
        grid.performItemClick(null, position, 0);
        idle();
    }

    /** Holds a finger on the grid's item at this position until it is a long press, then lifts it. */
    static void longPress(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView1);
        // The child index matches the adapter position only while the grid shows from its first
        // item.
        View item = grid.getChildAt(position);
        // Aims at the middle of the item, in grid coordinates taken from its layout bounds.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock by twice the long-press timeout, so the view's delayed
        // long-press check runs before the finger lifts. A 400 ms timeout moves the clock 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        // The up event keeps the original down time, which makes it part of the same gesture, and
        // uses the advanced clock as its event time.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static int gridCount(Activity activity) {
        // Counts the adapter's items, including any that are not laid out.
        return ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount();
    }

    /** Types the name into the folder dialog that is open and taps create. */
    static void enterFolderName(String name) {
        ((EditText) latestDialog().findViewById(R.id.editTextFolderName)).setText(name);
        latestDialog().findViewById(R.id.layCreate).performClick();
        idle();
    }

    static void createFolder(Activity folders, String name) {
        // The fab opens the folder-name dialog that enterFolderName fills in.
        folders.findViewById(R.id.fab).performClick();
        enterFolderName(name);
    }

    /** Opens the menu of the folder cell at this position and taps one of its entries. */
    static void folderMenu(Activity folders, int position, int entry) {
        // Opens the menu and ignores the returned visibility; the entry is then clicked in that
        // same menu dialog.
        menuEntryVisibility(folders, position, entry);
        latestDialog().findViewById(entry).performClick();
        idle();
    }

    /** Opens the menu of the folder cell at this position and gives the visibility of an entry. */
    static int menuEntryVisibility(Activity folders, int position, int entry) {
        // The menu icon is clicked on a freshly built cell, so the menu must be the latest dialog
        // when the entry is looked up.
        cell(folders, position).findViewById(R.id.imageViewMenu).performClick();
        return latestDialog().findViewById(entry).getVisibility();
    }

    /** Picks the first target in the open move dialog and taps move. */
    static void moveToFirstTarget() {
        ((ListView) latestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        // The target list's item 0 is picked just before, and layMove then confirms the move.
        latestDialog().findViewById(R.id.layMove).performClick();
        idle();
    }

    // Cases that both galleries share; the media store lists the test's files for either type.

    @Test
    public void aLongPressSelectsTheFileItIsOn() throws Exception {
        // The parent directory of deviceFile's path is the folder path the gallery shows. With one
        // file, the grid has one item.
        G gallery = gallery("Trip", new File(deviceFile("DCIM/a", "a")).getParent());
        // A real down and up sequence, so the grid's own long-press path calls the listener.
        longPress(gallery, 0);
        // The label is expected to end with selected/total, here (1/1).
        assertTrue(((TextView) gallery.findViewById(R.id.textViewSelectImages)).getText().toString().endsWith("(1/1)"));
    }

    @Test
    public void aFileThatCannotBeRenamedIntoTheVaultStaysInTheGrid() throws Exception {
        String a = deviceFile("DCIM/a", "a");
        // the vault's folder is gone
        new File(vault()).delete();
        // Without the vault directory, the rename into it fails. The file keeps its content, no
        // row is written, and the gallery stays open with its item.
        G gallery = hideAll("Trip", new File(a).getParent());
        assertEquals("a", read(a));
        assertEquals(0, rows("Trip").size());
        assertFalse(gallery.isFinishing());
        assertEquals(1, gridCount(gallery));
    }

    @Test
    public void aCardFileStaysWhenItsCopyIntoTheVaultFails() throws Exception {
        // cardFile sets the app folder preference, and grantCard registers the tree, before that
        // folder is deleted. The hide takes the card route and must leave the file and write no
        // row.
        String a = cardFile("DCIM/a", "a");
        grantCard();
        // the app's folder on the card is gone
        new File(Vault.prefs().getString("pref_ext_storage_path", "")).delete();
        hideAll("Trip", new File(a).getParent());
        assertEquals("a", read(a));
        assertEquals(0, rows("Trip").size());
    }
}
