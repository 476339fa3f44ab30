/*
 * Runs at launch, picks the first setup step that is not done yet, starts it and finishes itself
 * so it does not stay in the back stack. The order is: language choice, the tutorial on first
 * launch, PIN setup, security question setup, and finally the calculator. The first two checks use
 * AppUtils preferences; the last two read the "password" and "question" keys of the "preferences"
 * file.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;

public class NavigationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);

        setContentView(R.layout.activity_navigation);

        Intent intent = null;

        // An empty default means no language has been chosen yet; LanguageActivity writes this key
        // when Continue is pressed.
        String selectedLanguage = AppUtils.getStringPref(this, "pref_selected_language_code", "");

        if (selectedLanguage.equals("")) {
            // Launch language selection screen
            intent = new Intent(this, LanguageActivity.class);
        } else {
            boolean isFirstAppLaunch = AppUtils.getBooleanPref(this, "pref_first_app_launch", true);
            if (isFirstAppLaunch) {
                // The flag is cleared before the tutorial starts, so the tutorial appears once
                // even if the user leaves it partway.
                AppUtils.putBooleanPref(this, "pref_first_app_launch", false);
                intent = new Intent(this, TutorialActivity.class);
            } else {
                SharedPreferences sharedPref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                String pass = sharedPref.getString("password", "");
                String que = sharedPref.getString("question", "");

                // An empty string counts as "not set", so the PIN must exist before the security
                // question is checked.
                if (pass.equals("")) {
                    // Launch PIN Setup Screen
                    intent = new Intent(this, PINSetupActivity.class);
                } else if (que.equals("")) {
                    // Launch Security Question Setup Screen
                    intent = new Intent(this, SecurityQuestionSetupActivity.class);
                } else {
                    // Launch Calculator
                    intent = new Intent(this, CalculatorActivity.class);
                }
            }
        }


        startActivity(intent);
        finish();

    }
}
