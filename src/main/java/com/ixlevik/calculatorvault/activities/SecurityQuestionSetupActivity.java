/*
 * Lets the user pick or type a security question and an answer, then saves both and moves on to
 * MainActivity. The spinner's listener shows the custom-question card only when the last entry is
 * selected. The save button reads the same selection position to decide whether the spinner label
 * or the typed text is the question. It rejects blank input, writes the pair to shared preferences
 * and then closes itself.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;

import java.util.ArrayList;

public class SecurityQuestionSetupActivity extends BaseActivity {

    private EditText answerInput;
    private Spinner questionSpinner;
    private EditText customQuestionInput;
    private TextView questionLabel;
    private CardView questionCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_security_question_setup);
        setTitle(getString(R.string.strSetupSecurityQuestion));

        answerInput = findViewById(R.id.editTextAnswer);
        questionSpinner = findViewById(R.id.spChooseQuestion);
        questionLabel = findViewById(R.id.textViewQuestion);
        questionCard = findViewById(R.id.cardViewQuestion);
        customQuestionInput = findViewById(R.id.editTextCustomQuestion);

        // The order of these entries matters: the custom entry must stay at index 6, because both
        // listeners below compare against that hard-coded position.
        ArrayList<String> spinnerArray = new ArrayList<String>();

        spinnerArray.add(getString(R.string.strQuestionWhoIsYourBestFriend));
        spinnerArray.add(getString(R.string.strQuestioWhatIsYourBirthMonth));
        spinnerArray.add(getString(R.string.strQuestionWhatWasYourFirstCar));
        spinnerArray.add(getString(R.string.strQuestionWhichIsYourFavouriteMovie));
        spinnerArray.add(getString(R.string.strQuestionInWhatTownWasYourFirstJob));
        spinnerArray.add(getString(R.string.strQuestionWhatIsYourFavouriteBook));
        spinnerArray.add(getString(R.string.strCustom));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        questionSpinner.setAdapter(adapter);
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last entry ("custom") lets the user type their own question
                if (position == 6) {
                    questionLabel.setVisibility(View.VISIBLE);
                    questionCard.setVisibility(View.VISIBLE);
                } else {
                    questionLabel.setVisibility(View.GONE);
                    questionCard.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button save = findViewById(R.id.btnSave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is never empty, so the spinner always has a selected item and this
                // call has a value to convert.
                String securityQuestion = questionSpinner.getSelectedItem().toString();
                String answer = answerInput.getText().toString();

                // In custom mode the typed text replaces the spinner label entirely. An empty
                // custom field then fails the blank check below rather than falling back to the
                // label.
                if (questionSpinner.getSelectedItemPosition() == 6) {
                    securityQuestion = customQuestionInput.getText().toString();
                }

                // Only a completely empty string is rejected; the text is not trimmed, so input
                // made only of spaces passes. The question is checked before the answer, so only
                // one toast shows at a time.
                if (securityQuestion.equals("")) {
                    Toast.makeText(SecurityQuestionSetupActivity.this, getString(R.string.strQuestionMustNotBeBlank), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (answer.equals("")) {
                    Toast.makeText(SecurityQuestionSetupActivity.this, getString(R.string.strAnswerMustNotBeBlank), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Other code that reads the pair must use the same file name and the keys
                // "question" and "answer". The answer is stored exactly as typed.
                SharedPreferences sharedPreferences = getSharedPreferences("preferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("question", securityQuestion);
                editor.putString("answer", answer);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so MainActivity can read the new values as soon as it starts.
                editor.apply();

                Intent intent = new Intent(SecurityQuestionSetupActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back from
                // MainActivity does not return to setup.
                finish();
            }
        });

    }
}
