package com.ixlevik.calculatorvault.safepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.safepassword.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Each kind of safe password: add, edit and delete through its list screen and editor, and its required-field rule. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SafePasswordKindsTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> kinds() {
        // list screen, editor, its title, the field shown on the list, a required field and its error text
        return Arrays.asList(new Object[][] {
                {ATMListSafePasswordActivity.class, ATMAddNewSafePasswordActivity.class, R.string.strATM, R.id.editTextCardName, R.id.editTextAccountNumber, R.string.strAccountNumber},
                {BankListSafePasswordActivity.class, BankAddNewSafePasswordActivity.class, R.string.strBankAC, R.id.editTextBankName, R.id.editTextAccountType, R.string.strAccountType},
                {BusinessListSafePasswordActivity.class, BusinessAddNewSafePasswordActivity.class, R.string.strBusinessDetail, R.id.editTextCompany, R.id.editTextEstablishedDate, R.string.strEstablishedDate},
                {CreditCardListSafePasswordActivity.class, CreditCardAddNewSafePasswordActivity.class, R.string.strCreditCard, R.id.editTextCardName, R.id.editTextIssuingDate, R.string.strIssuingDate},
                {ECommerceListSafePasswordActivity.class, ECommerceAddNewSafePasswordActivity.class, R.string.strECommerce, R.id.editTextCardName, R.id.editTextEmailID, R.string.strEmailID},
                {EmailListSafePasswordActivity.class, EmailAddNewSafePasswordActivity.class, R.string.strEmail, R.id.editTextTitle, R.id.editTextWebsite, R.string.strWebsite},
                {GeneralListSafePasswordActivity.class, GeneralAddNewSafePasswordActivity.class, R.string.strGeneral, R.id.editTextTitle, R.id.editTextTitle, R.string.strTitle},
                {IdCardListSafePasswordActivity.class, IdCardAddNewSafePasswordActivity.class, R.string.strIDCard, R.id.editTextCardName, R.id.editTextAddress, R.string.strAddress},
                {SocialListSafePasswordActivity.class, SocialAddNewSafePasswordActivity.class, R.string.strSocial, R.id.editTextTitle, R.id.editTextWebsite, R.string.strWebsite},
                {WebListSafePasswordActivity.class, WebAddNewSafePasswordActivity.class, R.string.strWebsite, R.id.editTextWebsiteName, R.id.editTextPassword, R.string.strPassword},
        });
    }

    private final Class<? extends Activity> listScreen;
    private final Class<? extends Activity> editor;
    private final int title;
    private final int shownField;
    private final int requiredField;
    private final int requiredError;

    public SafePasswordKindsTest(Class<? extends Activity> listScreen, Class<? extends Activity> editor, int title,
                                 int shownField, int requiredField, int requiredError) {
        this.listScreen = listScreen;
        this.editor = editor;
        this.title = title;
        this.shownField = shownField;
        this.requiredField = requiredField;
        this.requiredError = requiredError;
    }

    @Test
    public void addedEntryIsShownOnItsList() {
        ActivityController<? extends Activity> list = Robolectric.buildActivity(listScreen).setup();
        Activity editorScreen = openAddNew(list.get());
        assertEquals(list.get().getString(title), editorScreen.getTitle().toString());
        assertFalse(deleteItem(editorScreen).isVisible());
        fillAll(editorScreen, "a");
        save(editorScreen);
        assertTrue(editorScreen.isFinishing());

        list.pause().resume();
        assertEquals(List.of("a" + shownField), rows(list.get()));
    }

    @Test
    public void tappedEntryOpensFilledAndSavesChanges() {
        ActivityController<? extends Activity> list = Robolectric.buildActivity(listScreen).setup();
        addEntry(list, "a");

        Activity editorScreen = openEntry(list.get(), 0);
        assertTrue(deleteItem(editorScreen).isVisible());
        for (EditText field : fields(editorScreen)) {
            assertEquals("a" + field.getId(), field.getText().toString());
        }
        ((EditText) editorScreen.findViewById(shownField)).setText("changed");
        save(editorScreen);
        assertTrue(editorScreen.isFinishing());

        list.pause().resume();
        assertEquals(List.of("changed"), rows(list.get()));
    }

    @Test
    public void deleteAsksFirstAndRemovesOnlyOnConfirm() {
        ActivityController<? extends Activity> list = Robolectric.buildActivity(listScreen).setup();
        addEntry(list, "a");
        addEntry(list, "b");

        Activity editorScreen = openEntry(list.get(), 0);
        clickDialogButton(editorScreen, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editorScreen.isFinishing());
        clickDialogButton(editorScreen, DialogInterface.BUTTON_POSITIVE);
        assertTrue(editorScreen.isFinishing());

        list.pause().resume();
        assertEquals(List.of("b" + shownField), rows(list.get()));
    }

    @Test
    public void emptyRequiredFieldIsRefused() {
        ActivityController<? extends Activity> list = Robolectric.buildActivity(listScreen).setup();
        Activity editorScreen = openAddNew(list.get());
        fillAll(editorScreen, "a");
        EditText required = editorScreen.findViewById(requiredField);
        required.setText("");
        save(editorScreen);

        assertFalse(editorScreen.isFinishing());
        assertEquals(editorScreen.getString(requiredError), required.getError().toString());
        list.pause().resume();
        assertEquals(List.of(), rows(list.get()));
    }

    private void addEntry(ActivityController<? extends Activity> list, String prefix) {
        Activity editorScreen = openAddNew(list.get());
        fillAll(editorScreen, prefix);
        save(editorScreen);
        list.pause().resume();
    }

    private Activity openAddNew(Activity list) {
        list.findViewById(R.id.fabAddNew).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        assertNull(intent.getExtras());
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    private Activity openEntry(Activity list, int position) {
        GridView grid = list.findViewById(R.id.gridView1);
        grid.performItemClick(null, position, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    private static void fillAll(Activity editorScreen, String prefix) {
        for (EditText field : fields(editorScreen)) {
            field.setText(prefix + field.getId());
        }
    }

    private static List<EditText> fields(Activity editorScreen) {
        List<EditText> found = new ArrayList<>();
        collect(editorScreen.findViewById(android.R.id.content), found);
        return found;
    }

    private static void collect(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static android.view.MenuItem deleteItem(Activity editorScreen) {
        RoboMenu menu = new RoboMenu(editorScreen);
        editorScreen.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_delete);
    }

    private static void save(Activity editorScreen) {
        editorScreen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
    }

    private static void clickDialogButton(Activity editorScreen, int which) {
        editorScreen.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editorScreen.getString(R.string.strAreYouSureYouWantToDeleteThisPassword),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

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
