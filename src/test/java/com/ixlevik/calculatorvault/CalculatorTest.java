/*
 * Drives the calculator screen by clicking its buttons and reading the result and equation text
 * views, checking arithmetic, rounding, display limits, backspace and sign changes. The same key
 * presses also act as the vault PIN: a matching entry followed by "=" starts the vault home and
 * finishes the calculator. Every test starts from a fresh calculator built in setUp after a PIN
 * and question are stored, and the press helper maps each character of a key string to one button
 * id.
 */
package com.ixlevik.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixlevik.calculatorvault.activities.CalculatorActivity;
import com.ixlevik.calculatorvault.activities.MainActivity;
import com.ixlevik.calculatorvault.activities.NavigationActivity;
import com.ixlevik.calculatorvault.activities.SecurityQuestionForgetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calculator's arithmetic and display, and the PIN that opens the vault. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    /**
     * Indexed by digit value through key - '0', so '0' gives buttonZero and '7' gives button7.
     */
    private static final int[] DIGITS = {R.id.buttonZero, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
    /**
     * Rebuilt for every test in setUp, so no display state carries over between tests.
     */
    private CalculatorActivity calculator;

    @Before
    public void setUp() {
        // commit() writes synchronously, so the stored PIN "2580" is already there when the
        // activity is built on the next line.
        Vault.prefs().edit().putString("password", "2580").putString("question", "Q").commit();
        calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
    }

    /** Presses keys: digits, ".", "+", "-", "x", "/", "%", "~" (±), "<" (back), "C" (AC), "=". */
    private String press(String keys) {
        for (char key : keys.toCharArray()) {
            // A non-digit key's position in "+-x/%~<C=." picks the id at the same position, so '='
            // at index 8 gives buttonEquals; any other character gives id 0, which no button has,
            // so the click that follows fails.
            int id = Character.isDigit(key) ? DIGITS[key - '0'] : "+-x/%~<C=.".indexOf(key) >= 0
                    ? new int[]{R.id.buttonPlus, R.id.buttonMinus, R.id.buttonMulti, R.id.buttonDiv, R.id.buttonPer,
                    R.id.buttonPnM, R.id.buttonBack, R.id.buttonClear, R.id.buttonEquals, R.id.buttonPoint}["+-x/%~<C=.".indexOf(key)]
                    : 0;
            calculator.findViewById(id).performClick();
        }
        // Only the result line is returned; the equation line is read separately where a test
        // needs it.
        return ((TextView) calculator.findViewById(R.id.textViewResult)).getText().toString();
    }

    @Test
    public void arithmeticAndDisplay() {
        assertEquals("15", press("12+3="));
        assertEquals("12+3=15", ((TextView) calculator.findViewById(R.id.textViewEquation)).getText().toString());
        // 10/3 shows "3.33", so long quotients are cut to two decimal places.
        assertEquals("3.33", press("C10/3="));
        assertEquals("5", press("C2.5x2="));
        // Dividing by zero shows "0" rather than failing.
        assertEquals("0", press("C7/0="));
        assertEquals("-4", press("C6-10="));
        // The percent key alone turns 50 into 50% of 200 and shows "100.0"; the "=" on the next
        // line then completes 200 + 100 = 300.
        assertEquals("100.0", press("C200+50%"));
        assertEquals("300", press("="));
        assertEquals("-12", press("C12~"));
        // The second point is ignored, so "1.5.5" becomes "1.55".
        assertEquals("1.55", press("C1.5.5"));
        assertEquals("12", press("C12.5<"));
        // Backspace on "12" twice empties the entry, and the display falls back to "0".
        assertEquals("0", press("<<"));
        assertEquals("9", press("C4+3+2="));
        // Thirteen digits are typed and only the first twelve are kept.
        assertEquals("123456789012", press("C1234567890123"));
    }

    @Test
    public void decimalResultsAreRoundedHalfUpToTwoPlaces() {
        // 0.29 is kept exactly rather than shown as a nearby binary value.
        assertEquals("0.29", press("0.29+0="));
        // 2.345 rounds half up to 2.35.
        assertEquals("2.35", press("C2.345+0="));
    }

    @Test
    public void aNewNumberAfterANegativeResultStartsANewChain() {
        // The chain first gives -4; typing 5 then starts a new chain instead of appending to the
        // -4, so the result is 5+3=8.
        assertEquals("8", press("6-10=5+3="));
        assertEquals("5+3=8", ((TextView) calculator.findViewById(R.id.textViewEquation)).getText().toString());
    }

    @Test
    public void backspaceOnANegativeDigitLeavesANumberForEquals() {
        // ± turns 5 into -5, backspace removes the digit, and "=" still has a number to work on
        // and shows 0.
        assertEquals("0", press("5~<="));
    }

    @Test
    public void aSetUpDeviceStartsOnTheCalculatorWhosePinOpensTheVault() {
        // A chosen language and a false first-launch flag make the navigation screen send the user
        // straight to the calculator.
        Vault.prefs().edit().putString("pref_selected_language_code", "en").putBoolean("pref_first_app_launch", false).commit();
        calculator = Vault.next(Robolectric.buildActivity(NavigationActivity.class).setup().get(), CalculatorActivity.class);
        press("1+1=");
        // A plain calculation that is not the PIN starts nothing.
        assertNull(shadowOf(calculator).getNextStartedActivity());
        // Typing the stored PIN and pressing "=" starts the vault home and finishes the
        // calculator.
        press("2580=");
        Intent intent = shadowOf(calculator).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void aPinWithALeadingZeroOpensTheVault() {
        // The leading zero has to survive the entry, so the PIN is not compared as a number.
        Vault.prefs().edit().putString("password", "0123").commit();
        press("0123=");
        assertEquals(MainActivity.class.getName(), shadowOf(calculator).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void questionIconOpensTheForgottenPinScreen() {
        calculator.findViewById(R.id.imageViewQuestion).performClick();
        // next asserts that the last started screen is the forgotten-PIN screen, so this line is
        // the check.
        Vault.next(calculator, SecurityQuestionForgetActivity.class);
    }

    @Test
    public void interstitialIsRequestedOnEveryThirdLaunchUnlessPro() {
        // The launch in setUp has already left the count at 1; two more launches bring it to 0,
        // which marks every third launch, and once pro is bought another launch leaves it at 0.
        assertEquals(1, Vault.prefs().getInt("pref_interstitial_ads_count", -1));
        Robolectric.buildActivity(CalculatorActivity.class).setup();
        Robolectric.buildActivity(CalculatorActivity.class).setup();
        assertEquals(0, Vault.prefs().getInt("pref_interstitial_ads_count", -1));
        Vault.prefs().edit().putBoolean("pref_pro_app_purchased", true).commit();
        Robolectric.buildActivity(CalculatorActivity.class).setup();
        assertEquals(0, Vault.prefs().getInt("pref_interstitial_ads_count", -1));
    }
}
