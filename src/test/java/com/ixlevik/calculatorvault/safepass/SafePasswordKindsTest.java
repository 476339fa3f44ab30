/*
 * Drives each kind's list screen and editor directly. New entries start from the list's floating
 * button, existing ones from a tap on the first grid cell. Save and delete run by calling the
 * editor's menu callbacks with fake items. fillAll walks the editor's content view and sets every
 * EditText to a prefix plus that field's view id, so each stored value is distinct and traceable
 * back to its field. rows reads the grid's cell texts after a pause and resume has made the list
 * reload.
 */
package com.ixlevik.calculatorvault.safepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.Vault;
import com.ixlevik.calculatorvault.activities.safepassword.*;
import com.ixlevik.calculatorvault.backup.BackupToCloudService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Each kind of safe password is added and found on its list; edit, delete and the required fields on one kind. */
@RunWith(RobolectricTestRunner.class)
public class SafePasswordKindsTest {

    // list screen, editor, its title, the field shown on the list
    private static final Object[][] KINDS = {
            {ATMListSafePasswordActivity.class, ATMAddNewSafePasswordActivity.class, R.string.strATM, R.id.editTextCardName},
            {BankListSafePasswordActivity.class, BankAddNewSafePasswordActivity.class, R.string.strBankAC, R.id.editTextBankName},
            {BusinessListSafePasswordActivity.class, BusinessAddNewSafePasswordActivity.class, R.string.strBusinessDetail, R.id.editTextCompany},
            {CreditCardListSafePasswordActivity.class, CreditCardAddNewSafePasswordActivity.class, R.string.strCreditCard, R.id.editTextCardName},
            {ECommerceListSafePasswordActivity.class, ECommerceAddNewSafePasswordActivity.class, R.string.strECommerce, R.id.editTextCardName},
            {EmailListSafePasswordActivity.class, EmailAddNewSafePasswordActivity.class, R.string.strEmail, R.id.editTextTitle},
            {GeneralListSafePasswordActivity.class, GeneralAddNewSafePasswordActivity.class, R.string.strGeneral, R.id.editTextTitle},
            {IdCardListSafePasswordActivity.class, IdCardAddNewSafePasswordActivity.class, R.string.strIDCard, R.id.editTextCardName},
            {SocialListSafePasswordActivity.class, SocialAddNewSafePasswordActivity.class, R.string.strSocial, R.id.editTextTitle},
            {WebListSafePasswordActivity.class, WebAddNewSafePasswordActivity.class, R.string.strWebsite, R.id.editTextWebsiteName},
    };

    /**
     * The bank kind serves as the one kind used for the edit, delete and required-field tests.
     */
    private static final Class<? extends Activity> BANK_LIST = BankListSafePasswordActivity.class;
    private static final Class<? extends Activity> BANK_EDITOR = BankAddNewSafePasswordActivity.class;

    @Test
    @SuppressWarnings("unchecked")
    public void eachKindAddsAnEntryThatItsListShowsAndReopensFilled() {
        // Every kind runs in one method, and the editor's simple name is passed as each assertion
        // message so a failure names the kind.
        for (Object[] kind : KINDS) {
            Class<? extends Activity> editor = (Class<? extends Activity>) kind[1];
            String name = editor.getSimpleName();
            // The list is built directly rather than through the main screen, so each kind starts
            // from its own list screen.
            ActivityController<? extends Activity> list = Robolectric.buildActivity((Class<? extends Activity>) kind[0]).setup();
            Activity added = openAddNew(list.get(), editor);
            assertEquals(name, list.get().getString((Integer) kind[2]), added.getTitle().toString());
            // A new entry's menu keeps the delete item hidden.
            assertFalse(name, deleteItem(added).isVisible());
            fillAll(added, "a");
            save(added);
            assertTrue(name, added.isFinishing());
            // the save starts the automatic backup
            assertEquals(name, BackupToCloudService.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

            list.pause().resume();
            // The cell shows only the field named in the table. For the bank kind, the text is "a"
            // followed by the numeric id of editTextBankName, because fillAll stored exactly that.
            assertEquals(name, List.of("a" + kind[3]), rows(list.get()));
            // the tapped entry travels to the editor under "DATA" with every field
            Activity opened = openEntry(list.get(), editor);
            // Reopening the saved entry shows delete, and every field comes back with the "a" plus
            // id value it was saved with.
            assertTrue(name, deleteItem(opened).isVisible());
            for (EditText field : fields(opened)) {
                assertEquals(name, "a" + field.getId(), field.getText().toString());
            }
        }
    }

    @Test
    public void editSavesChangesToTheTappedEntry() {
        ActivityController<? extends Activity> list = Robolectric.buildActivity(BANK_LIST).setup();
        // Stores one bank entry whose fields all carry the "a" prefix, and leaves the list
        // reloaded.
        addEntry(list, "a");

        Activity editorScreen = openEntry(list.get(), BANK_EDITOR);
        ((EditText) editorScreen.findViewById(R.id.editTextBankName)).setText("changed");
        save(editorScreen);
        assertTrue(editorScreen.isFinishing());

        list.pause().resume();
        // The changed bank name replaces the old one on the same single row; no second entry
        // appears.
        assertEquals(List.of("changed"), rows(list.get()));
    }

    @Test
    public void deleteAsksFirstAndRemovesOnlyOnConfirm() {
        ActivityController<? extends Activity> list = Robolectric.buildActivity(BANK_LIST).setup();
        addEntry(list, "a");
        // Two entries are stored; the tap in openEntry hits position 0, which the final check
        // shows is the entry added first.
        addEntry(list, "b");

        Activity editorScreen = openEntry(list.get(), BANK_EDITOR);
        // Declining leaves the editor open; the same editor is then asked again and confirmed.
        clickDialogButton(editorScreen, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editorScreen.isFinishing());
        clickDialogButton(editorScreen, DialogInterface.BUTTON_POSITIVE);
        assertTrue(editorScreen.isFinishing());

        list.pause().resume();
        // Only the second entry remains, which shows that the delete removed just the entry that
        // was tapped.
        assertEquals(List.of("b" + R.id.editTextBankName), rows(list.get()));
    }

    @Test
    public void anEmptyRequiredFieldIsRefusedWhileTheAtmCardNeedsOnlyItsAccountNumber() {
        ActivityController<? extends Activity> bank = Robolectric.buildActivity(BANK_LIST).setup();
        Activity editorScreen = openAddNew(bank.get(), BANK_EDITOR);
        fillAll(editorScreen, "a");
        EditText required = editorScreen.findViewById(R.id.editTextAccountType);
        // Account type is cleared after every other field was filled, so it alone blocks the save.
        required.setText("");
        save(editorScreen);

        assertFalse(editorScreen.isFinishing());
        // The error set on the empty field is that field's own label string.
        assertEquals(editorScreen.getString(R.string.strAccountType), required.getError().toString());
        bank.pause().resume();
        // The refused save stored nothing, so the bank list stays empty after a reload.
        assertEquals(List.of(), rows(bank.get()));

        // the ATM editor only marks its other empty fields: an empty account number alone blocks the save
        ActivityController<? extends Activity> atm = Robolectric.buildActivity(ATMListSafePasswordActivity.class).setup();
        Activity atmEditor = openAddNew(atm.get(), ATMAddNewSafePasswordActivity.class);
        EditText accountNumber = atmEditor.findViewById(R.id.editTextAccountNumber);
        save(atmEditor);
        assertFalse(atmEditor.isFinishing());
        // With all its fields empty, the ATM editor refuses to save and marks the account number
        // with its label.
        assertEquals(atmEditor.getString(R.string.strAccountNumber), accountNumber.getError().toString());

        accountNumber.setText("12345");
        save(atmEditor);
        // Once the account number has text, the save goes through even though the card name is
        // still empty and still carries its error.
        assertTrue(atmEditor.isFinishing());
        assertEquals(atmEditor.getString(R.string.strCardName),
                ((EditText) atmEditor.findViewById(R.id.editTextCardName)).getError().toString());
        atm.pause().resume();
        // The saved entry's card name is empty, so its list cell shows an empty string.
        assertEquals(List.of(""), rows(atm.get()));
    }

    @Test
    public void theBusinessAndECommerceListsCloseTheCursorOfEachReload() {
        // The same close-guard count check as in the notes test, applied to these two kinds; the
        // existing comment below explains what the count measures.
        for (Class<? extends Activity> screen : List.of(BusinessListSafePasswordActivity.class, ECommerceListSafePasswordActivity.class)) {
            ActivityController<? extends Activity> list = Robolectric.buildActivity(screen).setup();
            // an open cursor keeps its window's close guard open
            int open = ShadowCloseGuard.getErrors().size();
            list.pause().resume().pause().resume();
            assertEquals(screen.getSimpleName(), open, ShadowCloseGuard.getErrors().size());
        }
    }

    /**
     * Leaves the list reloaded so the next tap or rows call sees the entry just saved.
     */
    private static void addEntry(ActivityController<? extends Activity> list, String prefix) {
        Activity editorScreen = openAddNew(list.get(), BANK_EDITOR);
        fillAll(editorScreen, prefix);
        save(editorScreen);
        list.pause().resume();
    }

    /**
     * The editor must start with no extras at all, which is how it is expected to know it is
     * adding a new entry.
     */
    private static Activity openAddNew(Activity list, Class<? extends Activity> editor) {
        list.findViewById(R.id.fabAddNew).performClick();
        Activity screen = Vault.next(list, editor);
        assertNull(screen.getIntent().getExtras());
        return screen;
    }

    /**
     * Taps the first cell only, so callers rely on the entry they want being at position 0.
     */
    private static Activity openEntry(Activity list, Class<? extends Activity> editor) {
        ((GridView) list.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        return Vault.next(list, editor);
    }

    private static void fillAll(Activity editorScreen, String prefix) {
        for (EditText field : fields(editorScreen)) {
            field.setText(prefix + field.getId());
        }
    }

    /**
     * Starts from the activity's content frame, so views outside the layout set by the activity
     * are not collected.
     */
    private static List<EditText> fields(Activity editorScreen) {
        List<EditText> found = new ArrayList<>();
        collect(editorScreen.findViewById(android.R.id.content), found);
        return found;
    }

    /**
     * Depth-first walk that collects EditTexts in layout order. Children of an EditText are not
     * visited, and views that are neither an EditText nor a ViewGroup are skipped.
     */
    private static void collect(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Builds a new menu and runs the editor's onCreateOptionsMenu on it, so the delete item's
     * visibility reflects the editor's state at the moment of the call.
     */
    private static android.view.MenuItem deleteItem(Activity editorScreen) {
        RoboMenu menu = new RoboMenu(editorScreen);
        editorScreen.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_delete);
    }

    /**
     * Calls the selection handler directly with a fake item carrying only the save id, without
     * going through a toolbar or menu.
     */
    private static void save(Activity editorScreen) {
        editorScreen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
    }

    /**
     * Each call opens a new confirmation, checks it asks about deleting a password, presses the
     * requested button, then idles the looper so work posted by the click has run.
     */
    private static void clickDialogButton(Activity editorScreen, int which) {
        editorScreen.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editorScreen.getString(R.string.strAreYouSureYouWantToDeleteThisPassword),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Cell views are built fresh from the adapter, as in the notes helper, and only the
     * textViewText of each cell is read.
     */
    private static List<String> rows(Activity list) {
        GridView grid = list.findViewById(R.id.gridView1);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            texts.add(((TextView) row.findViewById(R.id.textViewText)).getText().toString());
        }
        return texts;
    }
}
