/*
 * Tests the vault's own contact list: adding through a dialog, refusing empty or duplicate
 * entries, searching, editing and deleting through a row's menu, and handing call, SMS and
 * WhatsApp intents to other apps. Contacts are seeded or checked straight through
 * VaultDatabaseHelper, while the screen is driven through clicks and the latest dialog. The list
 * loads in an AsyncTask, so setUp runs its background part inline and each helper idles the main
 * looper after a click before reading rows or dialogs.
 */
package com.ixlevik.calculatorvault.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.Vault;
import com.ixlevik.calculatorvault.activities.ContactsActivity;
import com.ixlevik.calculatorvault.activities.ContactsDeviceActivity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Each test gets a fresh Robolectric application, so the database starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    /**
     * Opens the same database the screen uses, so rows seeded here appear on the screen and rows
     * saved there can be checked.
     */
    private VaultDatabaseHelper database;

    @Before
    public void setUp() {
        // The list loads in an AsyncTask: run its background part on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Built after the executor override so every load in the test runs inline.
        database = new VaultDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs what the screen posted, such as the AsyncTask's result step and dialog updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ContactsActivity open() {
        // Idling after setup lets the initial list load finish, so rows() sees the loaded data.
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The rows shown, each as "name|number". */
    static List<String> rows(Activity activity) {
        // Rows are read through the adapter, not through visible children, so rows that are off
        // screen or not yet laid out are counted too.
        ListView list = activity.findViewById(R.id.listView1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A new view is built for each position with a null convert view, so no recycled view
            // mixes up the text.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textViewName)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.textViewNumber)).getText());
        }
        return rows;
    }

    /** Fills the open add/edit dialog and presses save; returns the dialog. */
    private static Dialog save(String name, String number) {
        // Whatever dialog opened last is taken as the add/edit dialog, so a dialog must already be
        // open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextNumber)).setText(number);
        dialog.findViewById(R.id.laySave).performClick();
        // Lets the save's reload and any dialog dismissal finish before the caller checks.
        idle();
        return dialog;
    }

    private static void add(ContactsActivity activity, String name, String number) {
        // The add button opens the empty add/edit dialog that save() fills.
        activity.findViewById(R.id.fabAddNewContact).performClick();
        save(name, number);
    }

    /** Taps a row and picks an item of its menu (0 call, 1 SMS, 2 edit, 3 delete, 4 WhatsApp). */
    private static void choose(ContactsActivity activity, int row, int item) {
        ListView list = activity.findViewById(R.id.listView1);
        // Passes the adapter's view for the row so the screen's click listener gets a real row
        // view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        idle();
        // The tap's menu is the latest dialog; its item positions follow the order listed above.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, 0);
        idle();
    }

    private Intent nextStarted(ContactsActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void addedContactsAreStoredAndListedWithNameAndNumber() {
        // Opened the way a user reaches it, through the home screen's entry.
        ContactsActivity activity = Vault.openSection(R.string.strSecretContact, ContactsActivity.class).get();
        // With no contacts, the empty message shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewNoContactsFound).getVisibility());

        add(activity, "Alice", "555 0101");
        add(activity, "Bob", "555 0202");

        // Rows appear in the order they were added.
        assertEquals(List.of("Alice|555 0101", "Bob|555 0202"), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.textViewNoContactsFound).getVisibility());
        // stored by name and number in their own columns, and found again by a new screen
        assertTrue(database.contactExists("555 0101", "Alice"));
        // A newly built screen reads the same rows back from the database.
        assertEquals(List.of("Alice|555 0101", "Bob|555 0202"), rows(open()));
    }

    @Test
    public void anEmptyFieldOrADuplicateIsRefused() {
        // insertContact takes the number first, then the name.
        database.insertContact("555 0101", "Alice");
        ContactsActivity activity = open();
        activity.findViewById(R.id.fabAddNewContact).performClick();

        Dialog dialog = save("", "555 0303");
        // An empty name sets an error on its field instead of saving.
        assertEquals(activity.getString(R.string.strPleaseAddValidName), ((EditText) dialog.findViewById(R.id.editTextName)).getError());
        dialog = save("Carol", "");
        // The dialog from the first try is reused, so an empty number is refused in the same
        // dialog.
        assertEquals(activity.getString(R.string.strPleaseAddValidNumber), ((EditText) dialog.findViewById(R.id.editTextNumber)).getError());
        save("Alice", "555 0101");
        // An exact name-and-number match to a stored contact is refused with a toast.
        assertEquals(activity.getString(R.string.strContactAlreadyExists), ShadowToast.getTextOfLatestToast());

        // After all three refusals the dialog is still open.
        assertTrue(dialog.isShowing());
        // Nothing was added by any refused save.
        assertEquals(List.of("Alice|555 0101"), rows(open()));
    }

    @Test
    public void searchMatchesNameOrNumberIgnoringCase() {
        database.insertContact("555 0101", "Alice");
        database.insertContact("777 0202", "Bob");
        ContactsActivity activity = open();
        EditText search = activity.findViewById(R.id.editTextSearchContacts);

        // "aLi" matches "Alice", so name search ignores case.
        search.setText("aLi");
        assertEquals(List.of("Alice|555 0101"), rows(activity));
        // A number fragment matches too.
        search.setText("777");
        assertEquals(List.of("Bob|777 0202"), rows(activity));
        search.setText("");
        // Clearing the search brings back the full list.
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void editChangesTheTappedContact() {
        database.insertContact("555 0101", "Alice");
        database.insertContact("777 0202", "Bob");
        ContactsActivity activity = open();
        // the row index is that of the searched list
        ((EditText) activity.findViewById(R.id.editTextSearchContacts)).setText("bob");

        // Row 0 of the filtered list is Bob, and the edit must act on that contact rather than on
        // the first stored one.
        choose(activity, 0, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bob", ((EditText) dialog.findViewById(R.id.editTextName)).getText().toString());
        assertEquals("777 0202", ((EditText) dialog.findViewById(R.id.editTextNumber)).getText().toString());
        // Both name and number are replaced.
        save("Robert", "777 0203");

        // A successful save closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Alice|555 0101", "Robert|777 0203"), rows(open()));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheContact() {
        database.insertContact("555 0101", "Alice");
        database.insertContact("777 0202", "Bob");
        ContactsActivity activity = open();

        choose(activity, 0, 3);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the confirmation deletes nothing.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // A fresh screen confirms both contacts are still stored.
        assertEquals(2, rows(open()).size());

        choose(activity, 0, 3);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming removes Alice from the database and from the shown list.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Bob|777 0202"), rows(activity));
        // a search rebuilds the list without it
        ((EditText) activity.findViewById(R.id.editTextSearchContacts)).setText("555");
        // The search rebuilds from the updated data, so the deleted number no longer matches.
        assertEquals(List.of(), rows(activity));
        assertEquals(List.of("Bob|777 0202"), rows(open()));
    }

    @Test
    public void aRowTappedWhileTheListReloadsOffersItsActions() {
        database.insertContact("555 0101", "Alice");
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class).setup();
        idle();
        // The executor now only collects the background work, so the reload started by resume
        // never finishes.
        List<Runnable> load = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        controller.pause().resume();
        ((ListView) controller.get().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void callOpensTheDialerWithTheNumber() {
        database.insertContact("5550101", "Alice");
        ContactsActivity activity = open();
        choose(activity, 0, 0);
        Intent intent = nextStarted(activity);
        // The number goes to the dialer in a tel: URI and is not called directly.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:5550101", intent.getDataString());
    }

    @Test
    public void smsOpensAMessageToTheNumber() {
        database.insertContact("5550101", "Alice");
        ContactsActivity activity = open();
        choose(activity, 0, 1);
        Intent intent = nextStarted(activity);
        // An sms: URI opens the messaging app with the number.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("sms:5550101", intent.getDataString());
    }

    @Test
    public void whatsAppOpensAChatWithTheNumberWhenInstalled() throws Exception {
        // Registers an activity for com.whatsapp in the package manager that handles https VIEW
        // intents, so the WhatsApp item finds an app to open.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
        database.insertContact("5550101", "Alice");
        ContactsActivity activity = open();

        choose(activity, 0, 4);
        Intent intent = nextStarted(activity);
        assertEquals("com.whatsapp", intent.getPackage());
        // The chat link carries the number and an empty text parameter, and the intent is bound to
        // the com.whatsapp package.
        assertEquals("https://api.whatsapp.com/send?phone=5550101&text=", intent.getDataString());
    }

    @Test
    public void whatsAppMissingGivesAMessageAndStartsNothing() {
        database.insertContact("5550101", "Alice");
        ContactsActivity activity = open();
        choose(activity, 0, 4);
        // With no such app registered, nothing is started and a toast explains why.
        assertNull(nextStarted(activity));
        assertEquals("Whatsapp not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theImportButtonOpensThePhonesContacts() {
        ContactsActivity activity = open();
        activity.findViewById(R.id.fabContacts).performClick();
        // The import button starts the phone-contacts screen.
        assertEquals(ContactsDeviceActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
