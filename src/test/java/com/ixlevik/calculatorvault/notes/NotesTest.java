/*
 * Exercises the notes section end to end under Robolectric: the list screen, the editor it starts,
 * and the VaultDatabaseHelper rows behind both. Each test seeds or reads the database through db
 * and drives the screens with clicks and menu items. It then reloads the list with pause and
 * resume and idles the main looper, so the background load's result reaches the adapter before
 * rows are read. setUp makes AsyncTask work run inline and pins the default time zone to UTC, and
 * tearDown restores the zone.
 */
package com.ixlevik.calculatorvault.notes;

import static com.ixlevik.calculatorvault.Vault.next;
import static com.ixlevik.calculatorvault.Vault.openSection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.NotesAddNewActivity;
import com.ixlevik.calculatorvault.activities.NotesListActivity;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Helper opened on the Robolectric application; the tests use it to seed notes and to check
     * what the screens stored, independently of the list's own loading.
     */
    private VaultDatabaseHelper db;
    /**
     * Default zone captured before the switch to UTC, so tearDown can put it back and the change
     * does not leak into later test classes in the same JVM.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        // The list loads in an AsyncTask: run its background part at once, the result on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new VaultDatabaseHelper(RuntimeEnvironment.getApplication());
        savedZone = TimeZone.getDefault();
        // Fixing the zone keeps any date the list formats from a stored millisecond time
        // independent of the machine running the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static ListView listView(Activity activity) {
        return activity.findViewById(R.id.listView1);
    }

    /**
     * Builds a fresh row view with no convertView, so the text is read from the adapter's data
     * even if the ListView never laid out its children; id picks the TextView inside that row.
     */
    private static String rowText(ListView listView, int position, int id) {
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads every stored note as strings: index 1 is the note text and index 2 its time in
     * milliseconds. The try-with-resources closes the cursor, so this helper adds no close-guard
     * errors of its own.
     */
    private List<String[]> notes() {
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = db.getNotes()) {
            while (c.moveToNext()) {
                rows.add(new String[] { c.getString(0), c.getString(1), c.getString(2) });
            }
        }
        return rows;
    }

    @Test
    public void addNoteFromTheListShowsItWithItsDateOnReturn() {
        // A fresh database holds no notes, so the empty-list text must be visible before anything
        // is added.
        ActivityController<NotesListActivity> list = openSection(R.string.strNotes, NotesListActivity.class);
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.textViewNoNotesFound).getVisibility());

        list.get().findViewById(R.id.fabAddNewNote).performClick();
        NotesAddNewActivity editor = next(list.get(), NotesAddNewActivity.class);
        ((EditText) editor.findViewById(R.id.editTextNote)).setText("buy milk");
        // The stored time must fall between this moment and the check after saving. For example,
        // with before at 1000, a save at 1003 and a check at 1005, the assertion holds.
        long before = System.currentTimeMillis();
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_save));
        assertTrue(editor.isFinishing());

        List<String[]> rows = notes();
        assertEquals(1, rows.size());
        assertEquals("buy milk", rows.get(0)[1]);
        long saved = Long.parseLong(rows.get(0)[2]);
        assertTrue(saved >= before && saved <= System.currentTimeMillis());

        // Pausing and resuming makes the list reload; idling delivers the load's result, which is
        // posted to the main looper, and only then does the adapter hold the new row.
        list.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = listView(list.get());
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("buy milk", rowText(listView, 0, R.id.textViewNote));
        assertEquals(View.GONE, list.get().findViewById(R.id.textViewNoNotesFound).getVisibility());
    }

    @Test
    public void tappingANoteEditsItAndKeepsItsCreationTime() {
        // The two notes get fixed times so the test can check that editing keeps the creation
        // time; position 1 on the list is expected to be "second".
        db.insertNote("first", 1000L);
        db.insertNote("second", 2000L);
        ActivityController<NotesListActivity> list = openSection(R.string.strNotes, NotesListActivity.class);
        ListView listView = listView(list.get());
        listView.performItemClick(null, 1, 0);

        NotesAddNewActivity editor = next(list.get(), NotesAddNewActivity.class);
        EditText text = editor.findViewById(R.id.editTextNote);
        assertEquals("second", text.getText().toString());
        text.setText("second, changed");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(editor.isFinishing());

        List<String[]> rows = notes();
        assertEquals(2, rows.size());
        assertEquals("first", rows.get(0)[1]);
        assertEquals("second, changed", rows.get(1)[1]);
        // The row count stays at 2 and the time stays 2000, so saving an edited note rewrites its
        // text in place instead of adding a row with the current time.
        assertEquals("2000", rows.get(1)[2]);
    }

    @Test
    public void aNoteTappedWhileTheListReloadsOpens() {
        db.insertNote("kept", 1000L);
        ActivityController<NotesListActivity> list = openSection(R.string.strNotes, NotesListActivity.class);
        List<Runnable> load = new ArrayList<>();
        // From here on, AsyncTask work is only queued and never run, so the reload started by the
        // resume below stays pending while the adapter still holds the first load's data.
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        list.pause().resume();
        // The tap lands while that reload is outstanding and must still open the editor with the
        // note's text.
        listView(list.get()).performItemClick(null, 0, 0);
        NotesAddNewActivity editor = next(list.get(), NotesAddNewActivity.class);
        assertEquals("kept", ((EditText) editor.findViewById(R.id.editTextNote)).getText().toString());
    }

    @Test
    public void reloadingTheListLeavesNoCursorOpen() {
        db.insertNote("kept", 1000L);
        ActivityController<NotesListActivity> list = openSection(R.string.strNotes, NotesListActivity.class);
        // an open cursor keeps its window's close guard open
        int open = ShadowCloseGuard.getErrors().size();
        // Two reload cycles make each later load replace the cursor of the previous one; the count
        // check below fails if any replaced cursor was left open.
        list.pause().resume().pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void deleteRemovesTheNoteOnlyAfterConfirmation() {
        db.insertNote("secret", 1000L);
        ActivityController<NotesListActivity> list = openSection(R.string.strNotes, NotesListActivity.class);
        listView(list.get()).performItemClick(null, 0, 0);
        NotesAddNewActivity editor = next(list.get(), NotesAddNewActivity.class);

        shadowOf(editor).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining leaves both the note and the editor in place; the looper is idled so any work
        // the click posted has run before the checks.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notes().size());
        assertFalse(editor.isFinishing());

        shadowOf(editor).clickMenuItem(R.id.action_delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.strAreYouSureYouWantToDeleteThisNote),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming deletes the row and finishes the editor.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notes().size());
        assertTrue(editor.isFinishing());

        // After a reload, the list is empty and the no-notes text is shown again.
        list.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, listView(list.get()).getAdapter().getCount());
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.textViewNoNotesFound).getVisibility());
    }

    @Test
    public void anEmptyNoteIsRefusedButBlankTextIsSaved() {
        ActivityController<NotesListActivity> list = openSection(R.string.strNotes, NotesListActivity.class);
        list.get().findViewById(R.id.fabAddNewNote).performClick();
        NotesAddNewActivity editor = next(list.get(), NotesAddNewActivity.class);

        // An untouched editor holds empty text, so saving shows a toast, keeps the editor open and
        // stores nothing.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(editor.getString(R.string.strCanNotSaveEmptyNote), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(0, notes().size());

        ((EditText) editor.findViewById(R.id.editTextNote)).setText("   ");
        // Only an empty string is refused; text of three spaces is neither trimmed nor rejected
        // and is stored exactly as typed.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(editor.isFinishing());
        assertEquals("   ", notes().get(0)[1]);
    }

    @Test
    public void deleteIsOfferedForSavedNotesOnly() {
        db.insertNote("kept", 1000L);
        ActivityController<NotesListActivity> list = openSection(R.string.strNotes, NotesListActivity.class);

        list.get().findViewById(R.id.fabAddNewNote).performClick();
        NotesAddNewActivity newNote = next(list.get(), NotesAddNewActivity.class);
        // On a new note's screen the save action has a view while the delete action has none, so
        // delete is not offered before the note exists.
        assertNotNull(newNote.findViewById(R.id.action_save));
        assertNull(newNote.findViewById(R.id.action_delete));

        // The list stays alive behind the new-note editor, so its first row can still be tapped to
        // open the saved note.
        listView(list.get()).performItemClick(null, 0, 0);
        NotesAddNewActivity saved = next(list.get(), NotesAddNewActivity.class);
        assertNotNull(saved.findViewById(R.id.action_delete));
    }
}
