/*
 * Routes straight to PIN setup, security question setup or the calculator, depending on which of
 * the "password" and "question" preferences is still empty. It repeats the final checks of
 * NavigationActivity but skips the language and tutorial steps, then finishes itself.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;

public class NavigationHiddenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);

        setContentView(R.layout.activity_navigation);


        Intent intent;


        SharedPreferences sharedPref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String pass = sharedPref.getString("password", "");
        String que = sharedPref.getString("question", "");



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

        // Every branch above assigns intent, so it is never null here; finish keeps this routing
        // screen out of the back stack.
        startActivity(intent);
        finish();

    }
}
