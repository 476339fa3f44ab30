/*
 * Walks the first-run path screen by screen: language choice, tutorial, PIN setup, security
 * question, then the vault home, following each started intent through Vault.next. Separate tests
 * check the tutorial's skip, the refusals of PIN and question setup, and the forgotten-PIN path,
 * where the answer to the stored question leads to a PIN change and back to the calculator.
 * Preferences are read and seeded through Vault.prefs, and type fills fields directly without key
 * events.
 */
package com.ixlevik.calculatorvault;

import static com.ixlevik.calculatorvault.Vault.next;
import static com.ixlevik.calculatorvault.Vault.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import androidx.viewpager.widget.ViewPager;

import com.ixlevik.calculatorvault.activities.CalculatorActivity;
import com.ixlevik.calculatorvault.activities.LanguageActivity;
import com.ixlevik.calculatorvault.activities.MainActivity;
import com.ixlevik.calculatorvault.activities.NavigationActivity;
import com.ixlevik.calculatorvault.activities.PINChangeActivity;
import com.ixlevik.calculatorvault.activities.PINSetupActivity;
import com.ixlevik.calculatorvault.activities.SecurityQuestionForgetActivity;
import com.ixlevik.calculatorvault.activities.SecurityQuestionSetupActivity;
import com.ixlevik.calculatorvault.activities.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The first-run chain and the forgotten-PIN path, screen by screen as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * setText bypasses the keyboard; watchers on the field still fire.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void firstRunChainFromLanguageToTheVault() {
        // On a device with no stored choices, navigation sends the user to the language list
        // first.
        LanguageActivity language = next(Robolectric.buildActivity(NavigationActivity.class).setup().get(), LanguageActivity.class);
        ListView list = language.findViewById(R.id.listViewLanguage);
        // The item at position 7 is the one stored as "de", as the assertion below shows.
        shadowOf(list).performItemClick(7);
        language.findViewById(R.id.btnContinue).performClick();
        assertEquals("de", prefs().getString("pref_selected_language_code", ""));

        // After the language is saved the chain runs through navigation again, which applies the
        // stored locale.
        NavigationActivity nav = next(language, NavigationActivity.class);
        assertEquals(Locale.GERMAN.getLanguage(), nav.getResources().getConfiguration().getLocales().get(0).getLanguage());
        TutorialActivity tutorial = next(nav, TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        // German strings here prove that the tutorial is shown in the chosen locale.
        assertEquals("Rechner als Tarnung verwenden", ((TextView) tutorial.findViewById(R.id.textViewDescription)).getText().toString());
        assertEquals("Überspringen", ((TextView) tutorial.findViewById(R.id.textViewSkip)).getText().toString());
        tutorial.findViewById(R.id.imageViewNext).performClick();
        tutorial.findViewById(R.id.imageViewNext).performClick();
        // Two clicks on Next move the pager from page 0 to page 2 without leaving the tutorial.
        assertEquals(2, pager.getCurrentItem());
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        // A third click on the last page leaves the tutorial.
        tutorial.findViewById(R.id.imageViewNext).performClick();

        // The tutorial hands back to navigation, which now routes to PIN setup.
        PINSetupActivity pin = next(next(tutorial, NavigationActivity.class), PINSetupActivity.class);
        type(pin, R.id.editText1, "2580");
        type(pin, R.id.EditText01, "2580");
        // TextView02 acts as the save button, and both fields hold the same PIN.
        pin.findViewById(R.id.TextView02).performClick();
        assertEquals("2580", prefs().getString("password", ""));

        SecurityQuestionSetupActivity question = next(pin, SecurityQuestionSetupActivity.class);
        type(question, R.id.editTextAnswer, "Rex");
        question.findViewById(R.id.btnSave).performClick();
        assertEquals("Rex", prefs().getString("answer", ""));
        // The stored question is the spinner's selected text, not its position.
        assertEquals(((Spinner) question.findViewById(R.id.spChooseQuestion)).getSelectedItem(), prefs().getString("question", ""));
        MainActivity home = next(question, MainActivity.class);
        // The action bar title and the first home entry are in German, so the locale holds through
        // the whole chain.
        assertEquals("Rechner", home.getSupportActionBar().getTitle().toString());
        ViewGroup entries = home.findViewById(R.id.layEntries);
        assertEquals("Bilder", ((TextView) entries.getChildAt(0)).getText().toString());
    }

    @Test
    public void tutorialSkipLeavesAtOnce() {
        // Built directly, so skip is tested apart from the first-run chain.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        tutorial.findViewById(R.id.textViewSkip).performClick();
        next(tutorial, NavigationActivity.class);
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void pinSetupRefusesEmptyMismatchedAndShortPins() {
        PINSetupActivity pin = Robolectric.buildActivity(PINSetupActivity.class).setup().get();
        // Save with both fields empty.
        pin.findViewById(R.id.TextView02).performClick();
        type(pin, R.id.editText1, "1234");
        type(pin, R.id.EditText01, "1243");
        // Save with mismatched PINs.
        pin.findViewById(R.id.TextView02).performClick();
        type(pin, R.id.editText1, "123");
        type(pin, R.id.EditText01, "123");
        pin.findViewById(R.id.TextView02).performClick();
        // Only the last refusal's toast is checked: a three-digit PIN is too short.
        assertEquals(pin.getString(R.string.strPasswordMustBeAtLeast4CharactersLong), ShadowToast.getTextOfLatestToast());
        // No PIN was ever stored and no screen was started after any of the three tries.
        assertEquals("", prefs().getString("password", ""));
        assertNull(shadowOf(pin).getNextStartedActivity());
    }

    @Test
    public void questionSetupRefusesBlankFieldsAndTakesACustomQuestion() {
        SecurityQuestionSetupActivity question = Robolectric.buildActivity(SecurityQuestionSetupActivity.class).setup().get();
        // Saving with no answer is refused with a toast.
        question.findViewById(R.id.btnSave).performClick();
        assertEquals(question.getString(R.string.strAnswerMustNotBeBlank), ShadowToast.getTextOfLatestToast());

        ((Spinner) question.findViewById(R.id.spChooseQuestion)).setSelection(6);
        // Runs the spinner's selection callback, which is posted to the main looper; position 6 is
        // the choice that needs the question to be typed, as the saves below show.
        ShadowLooper.idleMainLooper();
        type(question, R.id.editTextAnswer, "blue");
        question.findViewById(R.id.btnSave).performClick();
        // The answer is present, but the custom question is still empty.
        assertEquals(question.getString(R.string.strQuestionMustNotBeBlank), ShadowToast.getTextOfLatestToast());
        type(question, R.id.editTextCustomQuestion, "Favourite colour?");
        question.findViewById(R.id.btnSave).performClick();
        // The typed question is stored in place of a spinner item.
        assertEquals("Favourite colour?", prefs().getString("question", ""));
        next(question, MainActivity.class);
    }

    @Test
    public void forgottenPinNeedsTheRightAnswerThenSetsANewPin() {
        // Seeds a PIN, question and answer so the forgotten-PIN screen has something to check
        // against.
        prefs().edit().putString("password", "1111").putString("question", "Pet?").putString("answer", "Rex").commit();
        SecurityQuestionForgetActivity forget = Robolectric.buildActivity(SecurityQuestionForgetActivity.class).setup().get();
        // The stored question is shown to the user.
        assertEquals("Pet?", ((TextView) forget.findViewById(R.id.editTextQuestion)).getText().toString());

        forget.findViewById(R.id.btnSave).performClick();
        // Saving with an empty answer shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type(forget, R.id.editTextAnswer, "Max");
        forget.findViewById(R.id.btnSave).performClick();
        // A wrong answer starts no screen.
        assertNull(shadowOf(forget).getNextStartedActivity());

        // "rEX" against the stored "Rex" passes, so the answer is compared ignoring case.
        type(forget, R.id.editTextAnswer, "rEX");
        forget.findViewById(R.id.btnSave).performClick();
        PINChangeActivity change = next(forget, PINChangeActivity.class);
        type(change, R.id.editText1, "4321");
        type(change, R.id.EditText01, "4321");
        change.findViewById(R.id.TextView02).performClick();
        // The new PIN replaces the old "1111".
        assertEquals("4321", prefs().getString("password", ""));
        // After the change the user is sent back to the calculator.
        next(change, CalculatorActivity.class);
    }
}
