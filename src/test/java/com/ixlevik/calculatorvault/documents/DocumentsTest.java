/*
 * Robolectric tests drive the documents screen and its file picker the way a user would: they hide
 * a picked file into the vault folder, then open, unhide, delete and list it. Most tests seed a
 * hidden document by writing a file under the vault folder and inserting its row through
 * VaultDatabaseHelper. They then open the screen as the app does and tap rows and dialog options.
 * After each tap they idle the main looper so that posted AsyncTask results and dialogs have
 * landed before anything is checked. setUp runs AsyncTask background work inline, and pick()
 * queues it instead so that work started by a result and by a resume runs one task at a time.
 */
package com.ixlevik.calculatorvault.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.Vault;
import com.ixlevik.calculatorvault.activities.DocumentFilePickerActivity;
import com.ixlevik.calculatorvault.activities.DocumentListActivity;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    private Application app;
    private File ext;
    private File vault;

    @Before
    public void setUp() {
        // The screens' AsyncTasks run their background step at once; results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        ext = Environment.getExternalStorageDirectory();
        // The folder that hidden documents are moved into and that the tests seed directly; it
        // lives under Robolectric's external storage, which every test starts with empty.
        vault = new File(ext, ".CalculatorVault/.calculatorVault_DoNotDelete/.file");
    }

    /**
     * Creates any missing parent folders and gives each file text containing its own name, so two
     * files with different names never have the same bytes; the same File is returned so a call
     * can be nested.
     */
    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write("text of " + file.getName());
        }
        return file;
    }

    /**
     * Runs everything posted to the main looper, such as AsyncTask onPostExecute steps and dialog
     * callbacks, so the screen is settled when this returns.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The documents screen as MainActivity opens it. */
    private DocumentListActivity openDocuments() {
        // get() gives the activity held by the controller that openSection returns.
        return Vault.openSection(R.string.strDocuments, DocumentListActivity.class).get();
    }

    /** A document already in the vault, recorded as hidden from oldPath. */
    private File hidden(String name, String oldPath, int isSync) throws IOException {
        File file = write(new File(vault, name));
        // The 0L third argument is the time the list shows; it formats as the epoch, as
        // listShowsExistingHiddenFilesWithTimeAndCloudMark checks. An isSync of 1 shows the cloud
        // mark and 0 hides it.
        new VaultDatabaseHelper(app).insertDocument(oldPath, file.getPath(), 0L, isSync);
        return file;
    }

    /**
     * Both the documents screen and the picker put their rows in a list with this id.
     */
    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listView1);
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter instead of reading one on screen, so this works
        // without a layout pass.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickRow(ListView list, int position) {
        // The row position is passed as both the position and the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps the row and picks an option (0 Open, 1 Unlock, 2 Delete) in the options dialog. */
    private static void chooseOption(DocumentListActivity activity, int position, int option) {
        clickRow(list(activity), position);
        // The tap opens the options dialog, which is the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.getListView();
        options.performItemClick(null, option, option);
        idle();
    }

    private int documentRows() {
        // Counts every recorded document, including rows whose vault file no longer exists, so it
        // can differ from the number of rows the list shows.
        Cursor cursor = new VaultDatabaseHelper(app).getDocuments();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void browseToAFileAndHideIt() throws IOException {
        // Docs is the only entry at the storage root, so the picker, which starts at the root,
        // shows it as row 0.
        File report = write(new File(ext, "Docs/report.pdf"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DocumentListActivity documents = openDocuments();
        assertEquals(View.VISIBLE, documents.findViewById(R.id.textViewNoDocumentsFound).getVisibility());

        documents.findViewById(R.id.fabAddNewDocument).performClick();
        Intent pick = shadowOf(documents).getNextStartedActivityForResult().intent;
        assertEquals(DocumentFilePickerActivity.class.getName(), pick.getComponent().getClassName());
        DocumentFilePickerActivity picker = Robolectric.buildActivity(DocumentFilePickerActivity.class, pick).setup().get();
        ListView files = list(picker);
        assertEquals("Docs", rowText(files, 0, R.id.textViewFileName));
        // Tapping the folder row descends into it, and report.pdf then becomes row 0; tapping that
        // file row finishes the picker with its path in file_path.
        clickRow(files, 0);
        assertEquals("report.pdf", rowText(files, 0, R.id.textViewFileName));
        clickRow(files, 0);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(report.getAbsolutePath(), result.getStringExtra("file_path"));

        // Hands the picker's result back to the documents screen as the framework would; idle lets
        // the move task's posted result update the list.
        shadowOf(documents).receiveResult(pick, Activity.RESULT_OK, result);
        idle();

        // The file is moved rather than copied: it is gone from Docs and sits in the vault under
        // the same name.
        assertFalse(report.exists());
        assertTrue(new File(vault, "report.pdf").exists());
        assertEquals(1, list(documents).getAdapter().getCount());
        assertEquals("report.pdf", rowText(list(documents), 0, R.id.textViewNote));
        assertEquals(View.GONE, documents.findViewById(R.id.textViewNoDocumentsFound).getVisibility());
        Cursor cursor = new VaultDatabaseHelper(app).getDocuments();
        cursor.moveToFirst();
        // DocumentOldName keeps the original absolute path, the place an unhide restores the file
        // to.
        assertEquals(report.getAbsolutePath(), cursor.getString(cursor.getColumnIndex("DocumentOldName")));
        cursor.close();
    }

    @Test
    public void openAHiddenDocumentInAnotherApp() throws IOException {
        File file = hidden("notes.txt", ext + "/notes.txt", 0);
        DocumentListActivity documents = openDocuments();
        chooseOption(documents, 0, 0);
        // Open starts ACTION_VIEW on a content URI from the app's provider that points at the
        // vault file. The URI carries a read grant, and the file stays in the vault.
        Intent view = shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.ixlevik.calculatorvault.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/.file/notes.txt"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(file.exists());
    }

    @Test
    public void openWithNoAppForItShowsAMessage() throws IOException {
        hidden("notes.txt", ext + "/notes.txt", 0);
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, so the screen has to show its message instead.
        shadowOf(app).checkActivities(true);
        DocumentListActivity documents = openDocuments();
        chooseOption(documents, 0, 0);
        assertEquals(app.getString(R.string.strNoApplicationFoundToOpenThisFile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unhideMovesItBackAndRecreatesItsFolder() throws IOException {
        // None of the folders on this old path exist, so unhiding must create them before it can
        // move the file back.
        File old = new File(ext, "Gone/Folder/plan.doc");
        File file = hidden("plan.doc", old.getPath(), 0);
        DocumentListActivity documents = openDocuments();
        chooseOption(documents, 0, 1);
        assertTrue(old.exists());
        assertFalse(file.exists());
        // A successful unhide removes the record as well as the list row.
        assertEquals(0, documentRows());
        assertEquals(0, list(documents).getAdapter().getCount());
        assertEquals(View.VISIBLE, documents.findViewById(R.id.textViewNoDocumentsFound).getVisibility());
    }

    @Test
    public void unhideThatCannotMoveKeepsTheDocument() throws IOException {
        // The old folder's place is taken by a plain file, so the folder cannot be made again.
        write(new File(ext, "taken"));
        File file = hidden("plan.doc", ext + "/taken/plan.doc", 0);
        // A new file has the other document's old name, and is not replaced by it.
        File memo = hidden("memo.doc", write(new File(ext, "memo.doc")).getPath(), 0);
        DocumentListActivity documents = openDocuments();
        // Row 0 is plan.doc, whose folder cannot be made; row 1 is memo.doc, whose old path is
        // already taken by a file.
        chooseOption(documents, 0, 1);
        assertEquals(app.getString(R.string.strErrorPleaseTryAgain), ShadowToast.getTextOfLatestToast());
        chooseOption(documents, 1, 1);
        // Each failed unhide shows its own toast, so two failures give two toasts. Both files and
        // both records stay.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(file.exists());
        assertTrue(memo.exists());
        assertEquals(2, documentRows());
        assertEquals(2, list(documents).getAdapter().getCount());
    }

    /** The picker returns the file to the screen, which resumes; the tasks that starts run in turn. */
    private static void pick(ActivityController<DocumentListActivity> documents, File file) {
        // Started AsyncTasks are collected rather than run, so the task started by the result and
        // the one started by the resume both exist before either runs.
        List<Runnable> tasks = new ArrayList<>();
        documents.get().findViewById(R.id.fabAddNewDocument).performClick();
        Intent pick = shadowOf(documents.get()).getNextStartedActivityForResult().intent;
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Pausing first makes the result arrive while the screen is paused and before onResume,
        // the order the framework uses after a child activity returns.
        documents.pause();
        shadowOf(documents.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file_path", file.getPath()));
        documents.resume();
        // Each task runs and its result is then delivered by idling; tasks started by those
        // results are appended to the queue and run in turn.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            idle();
        }
    }

    @Test
    public void returningFromThePickerListsEachDocumentOnce() throws IOException {
        hidden("a.pdf", ext + "/a.pdf", 0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<DocumentListActivity> documents = Vault.openSection(R.string.strDocuments, DocumentListActivity.class);
        pick(documents, write(new File(ext, "b.pdf")));
        // One row for a.pdf and one for b.pdf, even though both the hide and the resume reload the
        // list.
        assertEquals(2, list(documents.get()).getAdapter().getCount());
    }

    @Test
    public void aFileNamedLikeAHiddenOneIsHiddenBesideIt() throws IOException {
        File first = hidden("report.pdf", ext + "/A/report.pdf", 0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<DocumentListActivity> documents = Vault.openSection(R.string.strDocuments, DocumentListActivity.class);
        pick(documents, write(new File(ext, "B/report.pdf")));
        assertTrue(first.exists());
        // The second report.pdf is stored under another name beside the first, so the vault holds
        // two files and the first is untouched.
        assertEquals(2, vault.list().length);
        assertEquals(2, list(documents.get()).getAdapter().getCount());
    }

    @Test
    public void deleteAfterConfirmation() throws IOException {
        File file = hidden("old.xls", ext + "/old.xls", 0);
        DocumentListActivity documents = openDocuments();

        chooseOption(documents, 0, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation leaves both the vault file and its record.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(file.exists());
        assertEquals(1, documentRows());

        chooseOption(documents, 0, 2);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        // Deleting removes the vault file and its record and never restores a copy to the old
        // path.
        assertFalse(new File(ext, "old.xls").exists());
        assertEquals(0, documentRows());
        assertEquals(0, list(documents).getAdapter().getCount());
    }

    @Test
    public void listShowsExistingHiddenFilesWithTimeAndCloudMark() throws IOException {
        hidden("synced.pdf", ext + "/synced.pdf", 1);
        hidden("local.pdf", ext + "/local.pdf", 0);
        // A row whose vault file is gone is not listed, but stays recorded.
        new VaultDatabaseHelper(app).insertDocument(ext + "/lost.pdf", vault + "/lost.pdf", 0L, 0);
        DocumentListActivity documents = openDocuments();
        ListView rows = list(documents);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(3, documentRows());
        View synced = rows.getAdapter().getView(0, null, rows);
        View local = rows.getAdapter().getView(1, null, rows);
        assertEquals("synced.pdf", ((TextView) synced.findViewById(R.id.textViewNote)).getText().toString());
        assertEquals(View.VISIBLE, synced.findViewById(R.id.imageViewCloud).getVisibility());
        assertEquals(View.GONE, local.findViewById(R.id.imageViewCloud).getVisibility());
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // UTC is set so that the 0L time stamp formats as midnight on the epoch date. The zone is
        // applied before rowText because the row text is formatted when getView builds the row,
        // and it is restored in finally so later tests see the usual zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("01/01/1970 00:00:00", rowText(rows, 1, R.id.textViewTimeStamp));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void addingRequiresPermissionAMovableFileAndAPick() throws IOException {
        // Without the storage permission the tap only asks for it.
        DocumentListActivity documents = openDocuments();
        documents.findViewById(R.id.fabAddNewDocument).performClick();
        // Robolectric records a permission request as a started REQUEST_PERMISSIONS activity;
        // since nothing else follows it, no picker was opened.
        assertEquals(2, shadowOf(documents).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(documents).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(documents).getNextStartedActivityForResult());

        // A cancelled pick moves nothing; a pick that cannot be moved records nothing.
        File report = write(new File(ext, "report.pdf"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        documents.findViewById(R.id.fabAddNewDocument).performClick();
        Intent pick = shadowOf(documents).getNextStartedActivityForResult().intent;
        // A cancelled result moves nothing, even though it carries a valid file_path.
        shadowOf(documents).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().putExtra("file_path", report.getPath()));
        idle();
        assertTrue(report.exists());
        documents.findViewById(R.id.fabAddNewDocument).performClick();
        pick = shadowOf(documents).getNextStartedActivityForResult().intent;
        // A path with no file behind it cannot be moved, so no record and no row are added.
        shadowOf(documents).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file_path", ext + "/missing.pdf"));
        idle();
        assertEquals(0, documentRows());
        assertEquals(0, list(documents).getAdapter().getCount());
    }

    @Test
    public void pickerListsFoldersFirstSkipsHiddenAndClimbsBack() throws IOException {
        File start = new File(ext, "start");
        new File(start, "b").mkdirs();
        write(new File(start, "c"));
        write(new File(start, "A.txt"));
        write(new File(start, ".secret"));
        // The file_path extra sets the folder the picker starts in.
        Intent intent = new Intent(app, DocumentFilePickerActivity.class).putExtra("file_path", start.getPath());
        DocumentFilePickerActivity picker = Robolectric.buildActivity(DocumentFilePickerActivity.class, intent).setup().get();
        ListView files = list(picker);
        // .secret is skipped. The folder b comes first, then the files A.txt and c; the empty
        // folder and dot-file rules are what keep the count at three.
        assertEquals(3, files.getAdapter().getCount());
        assertEquals("b", rowText(files, 0, R.id.textViewFileName));
        assertEquals("A.txt", rowText(files, 1, R.id.textViewFileName));
        assertEquals("c", rowText(files, 2, R.id.textViewFileName));

        // Opening the empty folder b shows the no-files message.
        clickRow(files, 0);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.textViewNoFilesFound).getVisibility());
        // Back climbs to the parent folder and shows its three rows again instead of finishing the
        // picker.
        picker.onBackPressed();
        assertEquals(3, files.getAdapter().getCount());
        assertFalse(picker.isFinishing());

        // The home button finishes the picker with no result intent, so nothing is picked.
        shadowOf(picker).clickMenuItem(android.R.id.home);
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }
}
