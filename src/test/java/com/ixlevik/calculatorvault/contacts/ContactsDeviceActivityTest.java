/*
 * Tests the screen that moves the phone's contacts into the vault, backed by PhoneContacts, a
 * content provider registered under the contacts authority. The provider answers the contact-list
 * query with one row per contact id, the phone query with that id's numbers, and deletes a contact
 * by id, returning how many entries it removed. A tap on a row deletes the contact from the phone
 * and stores it in the vault only if that delete removed something; the vault's list is read back
 * through a fresh ContactsActivity. The list loads only after both read and write contacts
 * permissions are granted.
 */
package com.ixlevik.calculatorvault.contacts;

import static com.ixlevik.calculatorvault.contacts.ContactsActivityTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.ContactsActivity;
import com.ixlevik.calculatorvault.activities.ContactsDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Robolectric gives each test a fresh application, so phone data, permissions and the vault
 * database start over.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsDeviceActivityTest {

    /**
     * The phone's contacts for the test (Robolectric has no contacts provider): contacts, each listed
     * once, the phone numbers of a contact, and the delete of a contact by its id.
     */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Codes: 1 for the contact list, 2 for one contact by id (used for deletes), 3 for phone
         * numbers.
         */
        private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
        static {
            URIS.addURI(ContactsContract.AUTHORITY, "contacts", 1);
            URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", 2);
            URIS.addURI(ContactsContract.AUTHORITY, "data/phones", 3);
        }
        /**
         * A contact with two numbers has two entries sharing one id.
         */
        final List<String[]> contacts = new ArrayList<>(); // id, name, number; one entry per number

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contact list reports each id once, always with a phone number flag of 1.
            if (URIS.match(uri) == 1) {
                MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                Set<String> ids = new HashSet<>();
                for (String[] contact : contacts) {
                    // add returns false for an id already seen, so later entries of the same
                    // contact add no row.
                    if (ids.add(contact[0])) {
                        cursor.addRow(new Object[] {contact[0], contact[1], 1});
                    }
                }
                return cursor;
            }
            // Every other query is treated as the phone query: the selection text is ignored and
            // args[0] is taken as the contact id.
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] contact : contacts) {
                if (contact[0].equals(args[0])) {
                    cursor.addRow(new Object[] {contact[2]});
                }
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = contacts.size();
            // Only a contacts/# URI deletes; for id 3 with two entries the result is 2, and for an
            // id already gone it is 0.
            if (URIS.match(uri) == 2) {
                contacts.removeIf(contact -> contact[0].equals(uri.getLastPathSegment()));
            }
            return before - contacts.size();
        }

        @Override
        public String getType(Uri uri) {
            // The rest of the provider is not needed by the screen's moves and does nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private PhoneContacts phone;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered under the contacts authority, so the screen's resolver queries and deletes
        // land here.
        phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // Two phone contacts with one number each.
        phone.contacts.add(new String[] {"1", "Alice", "555 0101"});
        phone.contacts.add(new String[] {"2", "Bob", "777 0202"});
    }

    private static void grant(String... permissions) {
        // Permissions are granted to the application, so any screen built afterwards sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static ContactsDeviceActivity open() {
        ContactsDeviceActivity activity = Robolectric.buildActivity(ContactsDeviceActivity.class).setup().get();
        // Lets the list load post its result before the test reads rows.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(ContactsDeviceActivity activity, int row) {
        ListView list = activity.findViewById(R.id.listView1);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> vault() {
        // A fresh vault list screen reads back what the moves stored.
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return rows(activity);
    }

    @Test
    public void tappingAPhoneContactMovesItIntoTheVault() {
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ContactsDeviceActivity activity = open();
        assertEquals(List.of("Alice|555 0101", "Bob|777 0202"), rows(activity));
        // The screen reuses the vault list layout, but both add buttons are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fabAddNewContact).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fabContacts).getVisibility());

        // Tapping Alice deletes her from the phone and stores her in the vault.
        tap(activity, 0);

        assertEquals(activity.getString(R.string.strSuccess), ShadowToast.getTextOfLatestToast());
        // Only Bob is left on the phone.
        assertEquals(1, phone.contacts.size());
        assertEquals("Bob", phone.contacts.get(0)[1]);
        assertEquals(List.of("Alice|555 0101"), vault());
    }

    @Test
    public void aContactTheDeviceDoesNotDeleteIsNotStored() {
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ContactsDeviceActivity activity = open();
        // the contact leaves the phone after the list is shown; the tap finds nothing left to delete
        phone.contacts.remove(0);
        tap(activity, 0);

        // A delete that removed nothing ends in an error toast and no vault row.
        assertEquals(activity.getString(R.string.strErrorPleaseTryAgain), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), vault());
    }

    @Test
    public void aContactWithTwoNumbersMovesWithBothAndLeavesTheList() {
        // Carol has two numbers under id 3.
        phone.contacts.add(new String[] {"3", "Carol", "111 0303"});
        phone.contacts.add(new String[] {"3", "Carol", "222 0303"});
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ContactsDeviceActivity activity = open();
        // The list shows one row per number, so Carol fills rows 2 and 3; the tap is on her second
        // number.
        tap(activity, 3);

        // Both of Carol's rows leave the list, not only the tapped one.
        assertEquals(List.of("Alice|555 0101", "Bob|777 0202"), rows(activity));
        // Both numbers are stored, with the tapped number listed first.
        assertEquals(List.of("Carol|222 0303", "Carol|111 0303"), vault());
    }

    @Test
    public void aRowTappedWhileTheListReloadsIsMoved() {
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ActivityController<ContactsDeviceActivity> controller = Robolectric.buildActivity(ContactsDeviceActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<Runnable> load = new ArrayList<>();
        // From here the background load is only collected, so the reload after resume never runs.
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        controller.pause().resume();
        // The tap uses the rows shown before the reload and still moves Alice.
        tap(controller.get(), 0);

        // Restores inline loading so the vault screen built next can load its list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertEquals(List.of("Alice|555 0101"), vault());
    }

    @Test
    public void searchMatchesNameOrNumberIgnoringCase() {
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ContactsDeviceActivity activity = open();
        EditText search = activity.findViewById(R.id.editTextSearchContacts);

        // "BO" matches "Bob", so name search ignores case.
        search.setText("BO");
        assertEquals(List.of("Bob|777 0202"), rows(activity));
        // A number fragment matches as well.
        search.setText("0101");
        assertEquals(List.of("Alice|555 0101"), rows(activity));
        // a tap takes the contact shown at that row of the search
        tap(activity, 0);
        assertEquals(List.of("Alice|555 0101"), vault());
    }

    @Test
    public void theListLoadsOnlyWithBothContactsPermissions() {
        ContactsDeviceActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        // With no permission granted, the screen asks for read access first, with request code
        // 102.
        assertEquals(102, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, shadow.getLastRequestedPermission().requestedPermissions);
        // A denied read leaves a toast and no adapter at all.
        activity.onRequestPermissionsResult(102, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.strContactPermissionIsNecessaryForApp), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) activity.findViewById(R.id.listView1)).getAdapter());

        // with reading allowed, the screen asks next for writing, which the move needs
        grant(Manifest.permission.READ_CONTACTS);
        activity = open();
        shadow = shadowOf(activity);
        assertEquals(101, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_CONTACTS}, shadow.getLastRequestedPermission().requestedPermissions);
        // The list still waits for the write permission.
        assertNull(((ListView) activity.findViewById(R.id.listView1)).getAdapter());

        grant(Manifest.permission.WRITE_CONTACTS);
        // The grant is made first so the callback finds both permissions, then the list loads.
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.WRITE_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(activity).size());
    }
}
