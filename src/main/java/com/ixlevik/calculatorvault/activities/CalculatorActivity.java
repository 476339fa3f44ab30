/*
 * Runs a calculator screen whose equals step also works as a password check. Digit keys build a
 * number in the result display. The equation display records the chain so far, and its last
 * character decides the next step: a pending operator, a finished "=result", or nothing yet.
 * handleOperator loads the first operand into the accumulator, and calculate applies the pending
 * operator, rounds to two decimals and rebuilds the display with formatResult. Every calculate
 * ends in checkPassword, which on a match opens MainActivity or sets AppLockService.unlocked, then
 * finishes the activity; onCreate also counts launches to decide when to show an interstitial ad.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppLockService;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.AutoResizeTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CalculatorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Number being typed or the last result; calculate and the percent key parse its text back
     * into a double, and checkPassword compares its text with the stored password.
     */
    private AutoResizeTextView resultView;
    /**
     * Running equation such as "7+" or "2+3=5"; calculate reads only its last character to pick
     * the operator, so the text itself carries the pending operation between key presses.
     */
    private TextView equationView;
    /**
     * When true, the next digit first empties the display so it replaces the shown "0" or result;
     * operators, equals and clear set it, and the first digit typed clears it.
     */
    private boolean freshInput;
    /**
     * When set, the next digit also zeroes the accumulator and empties the equation before being
     * appended.
     */
    private boolean resultPending;
    /**
     * Value of the chain so far; calculate combines it with the displayed number, and the percent
     * key scales the display by it.
     */
    private double accumulator;
    /**
     * Set in onCreate from the launching intent; it makes a password match set
     * AppLockService.unlocked instead of starting MainActivity.
     */
    private boolean launchedFromService;

    public CalculatorActivity() {
        freshInput = true;
        resultPending = false;
        accumulator = 0;
        launchedFromService = false;
    }

    private void handleOperator(String operator) {
        String result = resultView.getText().toString();
        String equation = equationView.getText().toString();
        String last;

        // A finished equation ends with "=result". If nothing after the last "=" holds an operator
        // symbol (the minus sign of a negative result is none), it is dropped, so the shown number
        // becomes the first operand of a fresh chain.
        if (equation.contains("=")) {

            // The tail keeps the "=" itself, so in "2-5=-3" it is "=-3", where the minus sits at
            // index 1.
            last = equation.substring(equation.lastIndexOf("="));

            // Worked case: tail "=-3" has no "÷", "x" or "+", and its last "-" is at index 1, not
            // above 1, so the old equation is discarded.
            if (last.contains("÷") || last.contains("x") || last.contains("+") || last.lastIndexOf("-") > 1) {
                Log.d("contains symbol then", "Do Nothing");
            } else {
                equation = "";
            }
        }

        // With no chain to extend, the displayed number becomes the accumulator as it is: display
        // "7" and key "+" give accumulator 7 and equation "7+".
        if (equation.equals("")) {
            accumulator = Double.parseDouble(result);
            equationView.setText(result + operator);
        } else {
            // An operator is already pending, so it is applied to the accumulator first and the
            // new operator is written after the operand.
            calculate(operator);
        }
    }

    /**
     * Appends one key to the display text; onClick sends each digit key and the point key here.
     */
    private void appendDigit(String number) {
        String text = resultView.getText().toString();
        String integerPart = text;
        if (text.contains(".")) {
            integerPart = text.substring(0, text.lastIndexOf("."));
        }
        // Only the characters before the last point are counted, a minus sign included, so a
        // thirteenth integer character is ignored while decimals can still be added.
        if (integerPart.length() == 12) {
            Log.d("LIMIT", "EXCEED");
        } else {
            // Runs before the length check result is used further, so after an operator the first
            // digit replaces the "0" that onClick left in the display.
            if (freshInput) {
                resultView.setText("");
                freshInput = false;
            }

            if (resultPending) {
                accumulator = 0;
                equationView.setText("");
                resultPending = false;
            }

            // Commas are removed before the new key is appended, so they never reach the text that
            // calculate parses.
            text = resultView.getText().toString().replace(",", "");

            // A second point returns with nothing appended; a point on an empty display becomes
            // "0.", for example the first key after "+".
            switch (number) {
                case ".":
                    if (text.contains(".")) {
                        return;
                    } else {
                        if (text.equals("")) {
                            text = "0";
                        }
                    }

                    break;
                // Zero has no special rule, so leading zeros such as "007" stay until calculate
                // rebuilds the display from the accumulator.
                case "0":
                    break;
            }
            text += number;
            resultView.setText(text);
        }
    }

    /**
     * Applies the operator that ends the equation text to the accumulator and the displayed
     * number. For "=" it appends the result to the equation; otherwise it appends the next
     * operator. An empty or finished equation only loads the number. The password check always runs at the
     * end.
     */
    private void calculate(String operator) {
        double number;
        String equation;
        String numStr = resultView.getText().toString();

        equation = equationView.getText().toString();

        // A display ending in a point, such as "5.", is written into the equation as "5.0".
        if (numStr.endsWith(".")) {
            numStr += "0";
        }

        number = Double.parseDouble(numStr);

        // Each branch applies the pending operator, then either closes the equation with "=" and
        // the formatted result or appends the next operator so the chain continues.
        if (equation.endsWith("x")) {
            accumulator *= number;
            accumulator = roundTo(accumulator, 2);
            if (operator.equals("=")) {
                equationView.setText(equation + numStr + "=" + formatResult());
            } else {
                equationView.setText(equation + numStr + operator);
            }
        } else if (equation.endsWith("÷")) {
            // 0÷0 gives NaN, which is reset to 0 here; 5÷0 gives Infinity, which roundTo turns
            // into 0, so both show "0".
            accumulator /= number;
            if (String.valueOf(accumulator).equals("NaN")) {
                accumulator = 0;
            }
            // Results keep at most two decimals: 10÷3 becomes 3.33, which formatResult prints as
            // "3.3300" and trims to "3.33".
            accumulator = roundTo(accumulator, 2);
            if (operator.equals("=")) {
                equationView.setText(equation + numStr + "=" + formatResult());
            } else {
                equationView.setText(equation + numStr + operator);
            }
        } else if (equation.endsWith("+")) {
            accumulator += number;
            accumulator = roundTo(accumulator, 2);
            if (operator.equals("=")) {
                equationView.setText(equation + numStr + "=" + formatResult());
            } else {
                equationView.setText(equation + numStr + operator);
            }
        } else if (equation.endsWith("-")) {
            accumulator -= number;
            accumulator = roundTo(accumulator, 2);
            if (operator.equals("=")) {
                equationView.setText(equation + numStr + "=" + formatResult());
            } else {
                equationView.setText(equation + numStr + operator);
            }
        } else if (equation.equals("") || equation.contains("=")) {
            accumulator = number;
        }

        // The display is rebuilt from the accumulator, so the password comparison sees the
        // formatted form. Typing "0123" then "=" shows "123", which checkPassword compares with the
        // stored password in that form.
        resultView.setText(formatResult());
        if (resultView.getText().toString().endsWith(".0")) {
            resultView.setText(resultView.getText().toString().replace(".0", ""));
        }
        if (equationView.getText().toString().endsWith(".0")) {
            equationView.setText(equationView.getText().toString().replace(".0", ""));
        }
        // Called after every calculate, whether "=" or an operator triggered it.
        checkPassword();
    }

    // Opens the vault when the displayed number matches the stored password without its leading zeros.
    private void checkPassword() {
        String password;
        SharedPreferences preferences;

        // Reads the password from the private "preferences" store.
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        password = preferences.getString("password", "");
        // The regex strips leading zeros but keeps the last character, so a stored "00123" is
        // compared as "123" and "000" as "0".
        if (resultView.getText().toString().equals(password.replaceFirst("^0+(?=.)", ""))) {

            // Launched by the service, only the static flag is set and the activity finishes;
            // otherwise MainActivity is started first.
            if (!launchedFromService) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                AppLockService.unlocked = true;
            }
            // Runs in both cases, so this screen closes once the password matches.
            finish();

        }
    }

    /**
     * Formats the accumulator's decimal form with exactly four decimals, truncated toward zero,
     * then trims trailing zeros. The ".0000" check must come before "000", or 1.0000 would become
     * "1.0" instead of "1". Likewise 2.5000 becomes "2.5" and 0.1250 becomes "0.125".
     */
    private String formatResult() {
        String result;
        result = BigDecimal.valueOf(accumulator).setScale(4, RoundingMode.DOWN).toPlainString();
        // Strip only the trailing zeros
        if (result.endsWith(".0000")) {
            result = result.substring(0, result.length() - 5);
        } else if (result.endsWith("000")) {
            result = result.substring(0, result.length() - 3);
        } else if (result.endsWith("00")) {
            result = result.substring(0, result.length() - 2);
        } else if (result.endsWith("0")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Must run after setContentView; it finds both displays, lets them scroll, and registers this
     * activity as the click listener for the question image and all twenty key views, which
     * onClick tells apart by id.
     */
    private void bindViews() {
        resultView = findViewById(R.id.textViewResult);
        equationView = findViewById(R.id.textViewEquation);
        resultView.setMovementMethod(new ScrollingMovementMethod());
        equationView.setMovementMethod(new ScrollingMovementMethod());
        ImageView ivQuestionMark = findViewById(R.id.imageViewQuestion);
        ivQuestionMark.setOnClickListener(this);
        TextView buttonAC, buttonPnM, buttonPer, buttonDiv, buttonMulti, buttonMinus, buttonPlus;
        TextView buttonPoint, buttonEquals, buttonBack, button0, button1, button2, button3, button4;
        TextView button5, button6, button7, button8, button9;
        buttonAC = findViewById(R.id.buttonClear);
        buttonPnM = findViewById(R.id.buttonPnM);
        buttonPer = findViewById(R.id.buttonPer);
        buttonDiv = findViewById(R.id.buttonDiv);
        buttonMulti = findViewById(R.id.buttonMulti);
        buttonMinus = findViewById(R.id.buttonMinus);
        buttonPlus = findViewById(R.id.buttonPlus);
        buttonPoint = findViewById(R.id.buttonPoint);
        buttonEquals = findViewById(R.id.buttonEquals);
        buttonBack = findViewById(R.id.buttonBack);
        button0 = findViewById(R.id.buttonZero);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);
        button4 = findViewById(R.id.button4);
        button5 = findViewById(R.id.button5);
        button6 = findViewById(R.id.button6);
        button7 = findViewById(R.id.button7);
        button8 = findViewById(R.id.button8);
        button9 = findViewById(R.id.button9);
        buttonAC.setOnClickListener(this);
        buttonPnM.setOnClickListener(this);
        buttonPer.setOnClickListener(this);
        buttonDiv.setOnClickListener(this);
        buttonMulti.setOnClickListener(this);
        buttonMinus.setOnClickListener(this);
        buttonPlus.setOnClickListener(this);
        buttonPoint.setOnClickListener(this);
        buttonEquals.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
    }

    /**
     * The ad is shown from onAdLoaded, so it appears only once loading finishes; no failure
     * callback is set, so a failed load shows nothing.
     */
    private void showInterstitialAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Rounds the value's decimal form half-up to the given number of decimals, so roundTo(2.345, 2)
     * gives 2.35. Infinite input returns 0 instead of reaching BigDecimal, which would throw.
     */
    public double roundTo(double value, int decimalPlaces) {
        // Negative precision is rejected; NaN is not handled here, so calculate resets it to 0
        // before calling.
        if (decimalPlaces < 0) throw new IllegalArgumentException();
        if (Double.isInfinite(value)) {
            return 0;
        } else {
            BigDecimal bd = BigDecimal.valueOf(value);
            bd = bd.setScale(decimalPlaces, RoundingMode.HALF_UP);
            return bd.doubleValue();
        }
    }

    /**
     * Starts the home screen as a new task, then the default back handling runs and finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String remaining;
        switch (id) {

            case R.id.buttonZero:
                appendDigit("0");
                break;
            case R.id.button1:
                appendDigit("1");
                break;
            case R.id.button2:
                appendDigit("2");
                break;
            case R.id.button3:
                appendDigit("3");
                break;
            case R.id.button4:
                appendDigit("4");
                break;
            case R.id.button5:
                appendDigit("5");
                break;
            case R.id.button6:
                appendDigit("6");
                break;
            case R.id.button7:
                appendDigit("7");
                break;
            case R.id.button8:
                appendDigit("8");
                break;
            case R.id.button9:
                appendDigit("9");
                break;
            case R.id.buttonPoint:
                appendDigit(".");
                break;
            case R.id.buttonClear:
                // Clear leaves the accumulator as it is; the next operator on the now empty
                // equation reloads it from the display through handleOperator.
                freshInput = true;
                resultView.setText("0");
                equationView.setText("");
                break;
            case R.id.buttonDiv:
                if (freshInput && resultPending) {
                    if (equationView.getText().toString().endsWith("÷") || equationView.getText().toString().endsWith("x") || equationView.getText().toString().endsWith("+") || equationView.getText().toString().endsWith("-")) {
                        equationView.setText(equationView.getText().toString().subSequence(0, equationView.length() - 1));
                    }

                    equationView.setText(resultView.getText().toString() + "÷");
                } else if (freshInput && equationView.getText().toString().length() > 0) {
                    if (equationView.getText().toString().endsWith("÷") || equationView.getText().toString().endsWith("x") || equationView.getText().toString().endsWith("+") || equationView.getText().toString().endsWith("-")) {
                        equationView.setText(equationView.getText().toString().subSequence(0, equationView.length() - 1));
                    }

                    equationView.setText(equationView.getText().toString() + "÷");
                } else {
                    // New digits were typed, or the equation is empty, so the displayed number
                    // becomes an operand through handleOperator.
                    freshInput = true;
                    handleOperator("÷");
                }
                // Resetting the display while freshInput is true means the next digit replaces
                // this "0".
                resultView.setText("0");
                break;
            case R.id.buttonMulti:
                if (freshInput && resultPending) {
                    if (equationView.getText().toString().endsWith("÷") || equationView.getText().toString().endsWith("x") || equationView.getText().toString().endsWith("+") || equationView.getText().toString().endsWith("-")) {
                        equationView.setText(equationView.getText().toString().subSequence(0, equationView.length() - 1));
                    }

                    equationView.setText(resultView.getText().toString() + "x");
                } else if (freshInput && equationView.getText().toString().length() > 0) {
                    if (equationView.getText().toString().endsWith("÷") || equationView.getText().toString().endsWith("x") || equationView.getText().toString().endsWith("+") || equationView.getText().toString().endsWith("-")) {
                        equationView.setText(equationView.getText().toString().subSequence(0, equationView.length() - 1) + "");
                    }

                    equationView.setText(equationView.getText().toString() + "x");
                } else {
                    freshInput = true;
                    handleOperator("x");
                }
                resultView.setText("0");
                break;

            case R.id.buttonMinus:
                if (freshInput && resultPending) {
                    if (equationView.getText().toString().endsWith("÷") || equationView.getText().toString().endsWith("x") || equationView.getText().toString().endsWith("+") || equationView.getText().toString().endsWith("-")) {
                        equationView.setText(equationView.getText().toString().subSequence(0, equationView.length() - 1));
                    }

                    equationView.setText(resultView.getText().toString() + "-");
                } else if (freshInput && equationView.getText().toString().length() > 0) {
                    if (equationView.getText().toString().endsWith("÷") || equationView.getText().toString().endsWith("x") || equationView.getText().toString().endsWith("+") || equationView.getText().toString().endsWith("-")) {
                        equationView.setText(equationView.getText().toString().subSequence(0, equationView.length() - 1));
                    }

                    equationView.setText(equationView.getText().toString() + "-");
                } else {
                    freshInput = true;
                    handleOperator("-");
                }
                resultView.setText("0");
                break;
            case R.id.buttonPlus:
                if (freshInput && resultPending) {
                    if (equationView.getText().toString().endsWith("÷") || equationView.getText().toString().endsWith("x") || equationView.getText().toString().endsWith("+") || equationView.getText().toString().endsWith("-")) {
                        equationView.setText(equationView.getText().toString().subSequence(0, equationView.length() - 1));
                    }

                    equationView.setText(resultView.getText().toString() + "+");
                } else if (freshInput && equationView.getText().toString().length() > 0) {
                    if (equationView.getText().toString().endsWith("÷") || equationView.getText().toString().endsWith("x") || equationView.getText().toString().endsWith("+") || equationView.getText().toString().endsWith("-")) {
                        equationView.setText(equationView.getText().toString().subSequence(0, equationView.length() - 1));
                    }

                    equationView.setText(equationView.getText().toString() + "+");
                } else {
                    freshInput = true;
                    handleOperator("+");
                }
                resultView.setText("0");
                break;
            case R.id.buttonPnM:
                // Only the leading sign of the text changes; freshInput is left as is, so on a
                // fresh display the next digit replaces the signed text.
                if (resultView.getText().toString().startsWith("-")) {
                    resultView.setText("" + resultView.getText().toString().substring(1) + "");
                } else {
                    resultView.setText("-" + resultView.getText().toString() + "");
                }
                break;
            case R.id.buttonPer:
                // The display becomes display × accumulator ÷ 100 for any pending operator:
                // accumulator 200, "200+" and display "10" give "20.0", and "=" then yields 220;
                // with no pending operator nothing changes.
                double percentage = Double.parseDouble(resultView.getText().toString());
                if (equationView.getText().toString().endsWith("÷")) {
                    resultView.setText("" + (percentage * accumulator) / 100 + "");
                } else if (equationView.getText().toString().endsWith("x")) {
                    resultView.setText("" + (percentage * accumulator) / 100 + "");
                } else if (equationView.getText().toString().endsWith("+")) {
                    resultView.setText("" + (percentage * accumulator) / 100 + "");
                } else if (equationView.getText().toString().endsWith("-")) {
                    resultView.setText("" + (percentage * accumulator) / 100 + "");
                }
                break;
            // Deleting the last character, or the digit of "-5", leaves "0", and a point left at
            // the end is dropped too: "12.5" becomes "12".
            case R.id.buttonBack:
                String text = resultView.getText().toString();
                if (text.length() == 1 || (text.length() == 2 && text.startsWith("-"))) {
                    remaining = "0";
                } else if (text.length() > 1) {
                    remaining = text.substring(0, text.length() - 1);
                } else {
                    // An empty display stays empty; freshInput is left as is, so after a result
                    // the next digit still replaces the shortened text.
                    remaining = text;
                }

                if (remaining.endsWith(".")) {
                    remaining = remaining.substring(0, (remaining.length() - 1));
                }
                resultView.setText(remaining);
                break;
            case R.id.buttonEquals:
                // Setting the flag first makes the next digit start a new number after the result
                // is shown.
                freshInput = true;
                calculate("=");
                break;
            case R.id.imageViewQuestion:
                // Opens SecurityQuestionForgetActivity on top of this screen.
                startActivity(new Intent(this, SecurityQuestionForgetActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        // The action bar is hidden only when the theme provides one.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // Only the extra "DATA" equal to "from_service" changes behaviour; no extras or any other
        // value leave the flag false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String value = extras.getString("DATA");
            if (value != null && value.equals("from_service")) {
                launchedFromService = true;
            }
        }
        // Views must be bound after setContentView, since bindViews looks them up by id.
        bindViews();

        // Show an interstitial ad on every third launch unless the pro version was bought
        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            // The counter runs 0, 1, 2 across onCreate calls: the first two creations increment
            // it, and the third finds 2, resets it to 0 and requests the ad.
            if (AppUtils.getIntPref(this, "pref_interstitial_ads_count", 0) == 2) {
                AppUtils.setInt(this, "pref_interstitial_ads_count", 0);
                showInterstitialAd();
            } else {
                AppUtils.setInt(this, "pref_interstitial_ads_count", AppUtils.getIntPref(this, "pref_interstitial_ads_count", 0) + 1);
            }
        }
    }

}
