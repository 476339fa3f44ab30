/*
 * Edits the stored security question and answer. onCreate themes the screen from the saved index
 * and fills a spinner with six predefined questions plus a custom entry. It then preselects
 * whatever is stored under "question": a listed text selects its row, and anything else selects
 * the custom row and copies the text into the custom field. The spinner listener shows the custom
 * field only on that row. The save button takes the question from the spinner or the custom field,
 * refuses blanks, writes "question" and "answer", and closes.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;

import java.util.ArrayList;

public class SecurityQuestionChangeActivity extends BaseActivity {

    private Spinner questionSpinner;
    private EditText answerEditText, customQuestionEditText;
    private TextView questionTextView;
    private CardView customQuestionCard;
    /**
     * Theme index read in onCreate just before applyTheme consumes it.
     */
    private int selectedAppNumber;


    /**
     * Same 25-way mapping as PINChangeActivity: at most one branch matches, an index outside 0 to
     * 24 sets no theme, and the call must come before setContentView.
     */
    private void applyTheme() {

        if (selectedAppNumber == 0)
            setTheme(R.style.AppThemeForAll);

        if (selectedAppNumber == 1)
            setTheme(R.style.AppThemeForAll1);

        if (selectedAppNumber == 2)
            setTheme(R.style.AppThemeForAll2);

        if (selectedAppNumber == 3)
            setTheme(R.style.AppThemeForAll3);

        if (selectedAppNumber == 4)
            setTheme(R.style.AppThemeForAll4);

        if (selectedAppNumber == 5)
            setTheme(R.style.AppThemeForAll5);

        if (selectedAppNumber == 6)
            setTheme(R.style.AppThemeForAll6);

        if (selectedAppNumber == 7)
            setTheme(R.style.AppThemeForAll7);

        if (selectedAppNumber == 8)
            setTheme(R.style.AppThemeForAll8);

        if (selectedAppNumber == 9)
            setTheme(R.style.AppThemeForAll9);

        if (selectedAppNumber == 10)
            setTheme(R.style.AppThemeForAll10);

        if (selectedAppNumber == 11)
            setTheme(R.style.AppThemeForAll11);

        if (selectedAppNumber == 12)
            setTheme(R.style.AppThemeForAll12);

        if (selectedAppNumber == 13)
            setTheme(R.style.AppThemeForAll13);

        if (selectedAppNumber == 14)
            setTheme(R.style.AppThemeForAll14);

        if (selectedAppNumber == 15)
            setTheme(R.style.AppThemeForAll15);

        if (selectedAppNumber == 16)
            setTheme(R.style.AppThemeForAll16);

        if (selectedAppNumber == 17)
            setTheme(R.style.AppThemeForAll17);

        if (selectedAppNumber == 18)
            setTheme(R.style.AppThemeForAll18);

        if (selectedAppNumber == 19)
            setTheme(R.style.AppThemeForAll19);

        if (selectedAppNumber == 20)
            setTheme(R.style.AppThemeForAll20);

        if (selectedAppNumber == 21)
            setTheme(R.style.AppThemeForAll21);

        if (selectedAppNumber == 22)
            setTheme(R.style.AppThemeForAll22);

        if (selectedAppNumber == 23)
            setTheme(R.style.AppThemeForAll23);

        if (selectedAppNumber == 24)
            setTheme(R.style.AppThemeForAll24);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          SharedPreferences pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
          selectedAppNumber = pref.getInt("pref_selected_app_number", 0);
          // Kept local because only the save button uses it.
          int selectedAppColor = pref.getInt("pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));
          applyTheme();
          AppUtils.applyLanguage(this);
          setContentView(R.layout.activity_security_question_setup);
          if (getSupportActionBar() != null) {
              getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          }
          setTitle(getString(R.string.strChangeSecurityQuestion));
          answerEditText = findViewById(R.id.editTextAnswer);
          questionSpinner = findViewById(R.id.spChooseQuestion);
          questionTextView = findViewById(R.id.textViewQuestion);
          customQuestionCard = findViewById(R.id.cardViewQuestion);
          customQuestionEditText = findViewById(R.id.editTextCustomQuestion);

          // List order matters. The custom entry is added last, at index 6, and the code below
          // tests position 6 by number, so inserting a question shifts the custom row and breaks
          // those checks unless every 6 is updated.
          ArrayList<String> questions = new ArrayList<>();
          questions.add(getString(R.string.strQuestionWhoIsYourBestFriend));
          questions.add(getString(R.string.strQuestioWhatIsYourBirthMonth));
          questions.add(getString(R.string.strQuestionWhatWasYourFirstCar));
          questions.add(getString(R.string.strQuestionWhichIsYourFavouriteMovie));
          questions.add(getString(R.string.strQuestionInWhatTownWasYourFirstJob));
          questions.add(getString(R.string.strQuestionWhatIsYourFavouriteBook));
          questions.add(getString(R.string.strCustom));

          // Stock platform layouts are used for the closed spinner and its drop-down rows.
          ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, questions);
          adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          
          questionSpinner.setAdapter(adapter);
          // indexOf gives -1 when the stored text is not a list entry; the block below then
          // overrides the selection with 6.
          questionSpinner.setSelection(questions.indexOf(pref.getString("question", "")));
          // Any stored text that is not one of the current list strings counts as custom. That
          // includes an empty value when nothing has been saved yet, and a predefined question
          // saved while another language was active, because the list is built from localized
          // strings.
          if (!questions.contains(pref.getString("question", ""))) {
              questionSpinner.setSelection(6);
              customQuestionEditText.setText(pref.getString("question", ""));
              customQuestionCard.setVisibility(TextView.VISIBLE);
              questionTextView.setVisibility(TextView.VISIBLE);
          }
          // Prefills the current answer, so saving without touching it keeps the old answer.
          answerEditText.setText(pref.getString("answer", ""));
          questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  // Visibility depends only on the selected position. Moving off the custom row
                  // hides the field but keeps its text, which save then ignores.
                  int visible = TextView.VISIBLE;
                  if (position != 6) visible = TextView.GONE;
                  questionTextView.setVisibility(visible);
                  customQuestionCard.setVisibility(visible);
              }

              // No action; the current visibility stays as it is.
              @Override
              public void onNothingSelected(AdapterView<?> parent) {

              }
          });
          Button saveButton = findViewById(R.id.btnSave);
          saveButton.setBackgroundColor(selectedAppColor);
          saveButton.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  // The stored question is the displayed, localized text, not a row index.
                  String question = questionSpinner.getSelectedItem().toString();
                  String answer = answerEditText.getText().toString();

                  // On the custom row, the spinner label is replaced by whatever was typed, which
                  // may be empty.
                  if (questionSpinner.getSelectedItemPosition() == 6)
                      question = customQuestionEditText.getText().toString();

                  // The question is checked first, so at most one toast shows per click and the
                  // screen stays open until both are filled.
                  if (question.equals("")) {
                      Toast.makeText(SecurityQuestionChangeActivity.this, getString(R.string.strQuestionMustNotBeBlank), Toast.LENGTH_SHORT).show();
                  } else if (answer.equals("")) {
                      Toast.makeText(SecurityQuestionChangeActivity.this, getString(R.string.strAnswerMustNotBeBlank), Toast.LENGTH_SHORT).show();
                  } else {

                      SharedPreferences pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                      SharedPreferences.Editor editPref = pref.edit();

                      editPref.putString("question", question);
                      editPref.putString("answer", answer);
                      // Both keys are committed in a single apply, so readers never see a new
                      // question paired with the old answer.
                      editPref.apply();
                      finish();
                  }

              }
          });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
