/*
 * Handles a forgotten PIN. The stored question is shown read-only, and pressing the button
 * compares the typed answer with the stored one, ignoring case. A match, or a successful report
 * from FingerprintAuthHelper, opens PINChangeActivity with FROM_RESET_PASSWORD set, so a new PIN
 * saved there leads to the calculator. The helper is built in onCreate and then driven by the
 * lifecycle: listening starts in onResume and stops in onStop, its state travels with the saved
 * instance state, and it is torn down in onDestroy.
 */
package com.ixlevik.calculatorvault.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

public class SecurityQuestionForgetActivity extends BaseActivity implements FahListener {
	
	private EditText answerEditText;
    /**
     * Created in onCreate through initFingerprint. Every lifecycle override below dereferences it,
     * so it must be set before any of them run.
     */
    private FingerprintAuthHelper fingerprintHelper;

    /**
     * Both sides are lower-cased before equals, so "Paris" matches a stored "paris"; a missing
     * stored answer reads as an empty string.
     */
    private void checkAnswer(String answer) {
    	if(answer.toLowerCase().equals(AppUtils.getStringPref(this, "answer", "").toLowerCase())) {

          // The keyboard is hidden before switching screens. This activity is not finished, so
          // back from the PIN change screen returns here.
          InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          inputMethodManager.hideSoftInputFromWindow(answerEditText.getWindowToken(), 0);
    		Intent passwordChangeActivity = new Intent(SecurityQuestionForgetActivity.this, PINChangeActivity.class);
    		passwordChangeActivity.putExtra("FROM_RESET_PASSWORD", true);
		startActivity(passwordChangeActivity);
    	} else {
    	    // On a mismatch, the dialog's only button just dismisses it and leaves the typed
    	    // answer in place for another try.
    	    new AlertDialog.Builder(this)
        	    .setTitle(getString(R.string.strPIN))
        	    .setMessage(getString(R.string.strAnswerNotMatchPleaseTryAgain))
        	    .setNegativeButton(getString(R.string.strOk), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
    	}
    }

    /**
     * Takes the same steps as the match branch of checkAnswer but skips the answer check; it is
     * reached only from a successful fingerprint report.
     */
    private void openPinChangeActivity() {
          InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          inputMethodManager.hideSoftInputFromWindow(answerEditText.getWindowToken(), 0);
          Intent passwordChangeActivity = new Intent(SecurityQuestionForgetActivity.this, PINChangeActivity.class);
          passwordChangeActivity.putExtra("FROM_RESET_PASSWORD", true);
          startActivity(passwordChangeActivity);
    }

    private void applyTheme() {

      // Reads the index through AppUtils rather than a field, since nothing else here needs it.
      int selectedAppNumber = AppUtils.getIntPref(this, "pref_selected_app_number", 0);

        if(selectedAppNumber == 0)
            setTheme(R.style.AppThemeForAll);

        if(selectedAppNumber == 1)
            setTheme(R.style.AppThemeForAll1);

        if(selectedAppNumber == 2)
            setTheme(R.style.AppThemeForAll2);

        if(selectedAppNumber == 3)
            setTheme(R.style.AppThemeForAll3);

        if(selectedAppNumber == 4)
            setTheme(R.style.AppThemeForAll4);

        if(selectedAppNumber == 5)
            setTheme(R.style.AppThemeForAll5);

        if(selectedAppNumber == 6)
            setTheme(R.style.AppThemeForAll6);

        if(selectedAppNumber == 7)
            setTheme(R.style.AppThemeForAll7);

        if(selectedAppNumber == 8)
            setTheme(R.style.AppThemeForAll8);

        if(selectedAppNumber == 9)
            setTheme(R.style.AppThemeForAll9);

        if(selectedAppNumber == 10)
            setTheme(R.style.AppThemeForAll10);

        if(selectedAppNumber == 11)
            setTheme(R.style.AppThemeForAll11);

        if(selectedAppNumber == 12)
            setTheme(R.style.AppThemeForAll12);

        if(selectedAppNumber == 13)
            setTheme(R.style.AppThemeForAll13);

        if(selectedAppNumber == 14)
            setTheme(R.style.AppThemeForAll14);

        if(selectedAppNumber == 15)
            setTheme(R.style.AppThemeForAll15);

        if(selectedAppNumber == 16)
            setTheme(R.style.AppThemeForAll16);

        if(selectedAppNumber == 17)
            setTheme(R.style.AppThemeForAll17);

        if(selectedAppNumber == 18)
            setTheme(R.style.AppThemeForAll18);

        if(selectedAppNumber == 19)
            setTheme(R.style.AppThemeForAll19);

        if(selectedAppNumber == 20)
            setTheme(R.style.AppThemeForAll20);

        if(selectedAppNumber == 21)
            setTheme(R.style.AppThemeForAll21);

        if(selectedAppNumber == 22)
            setTheme(R.style.AppThemeForAll22);

        if(selectedAppNumber == 23)
            setTheme(R.style.AppThemeForAll23);

        if(selectedAppNumber == 24)
            setTheme(R.style.AppThemeForAll24);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      // Read before applyTheme and setContentView; used only for the button background.
      int selectedAppColor = AppUtils.getIntPref(this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));
      applyTheme();
      AppUtils.applyLanguage(this);
      setContentView(R.layout.activity_security_question);
      if (getSupportActionBar() != null) {
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
      setTitle(getString(R.string.strForgetPassword));
      EditText questionEditText = findViewById(R.id.editTextQuestion);
      // Not focusable, so the question is shown but cannot be edited.
      questionEditText.setFocusable(false);
      // Shows an empty field when no question has been saved.
      questionEditText.setText(AppUtils.getStringPref(this, "question", ""));
      answerEditText = findViewById(R.id.editTextAnswer);
      Button saveButton = findViewById(R.id.btnSave);
      saveButton.setBackgroundColor(selectedAppColor);
      saveButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
              String answer = answerEditText.getText().toString();
              checkAnswer(answer);
          }
      });
      // Runs after answerEditText is bound, because a fingerprint success calls
      // openPinChangeActivity, which needs that field's window token.
      initFingerprint();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void initFingerprint() {
        // This activity serves as both the context and the FahListener that receives the callbacks
        // below.
        FingerprintAuthHelper.Builder builder = new FingerprintAuthHelper.Builder(this, this);
        builder.setTryTimeOut(90000L);
        builder.setKeyName(MainActivity.class.getSimpleName());
        builder.setLoggingEnable(true);

        fingerprintHelper = builder.build();
        // stop listening when the helper reports it cannot be used
        if (!fingerprintHelper.isHardwareEnable() || !fingerprintHelper.isFingerprintEnrolled()) {
            fingerprintHelper.stopListening();
        }
    }

    @Override
    public void onFingerprintStatus(boolean isSuccess, int state, CharSequence errorMsg) {
        // Only success acts; failures and their messages are ignored, so the answer path stays
        // available.
        if (isSuccess) {
            openPinChangeActivity();
        }
    }

    /**
     * Listening progress is not shown.
     */
    @Override
    public void onFingerprintListening(boolean isSuccess, long timeToUnlock) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the helper's state from the same bundle it wrote in onSaveInstanceState.
        fingerprintHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fingerprintHelper.onSaveInstanceState(outState);
    }

    /**
     * Listening restarts every time the screen returns to the foreground, paired with the stop in
     * onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fingerprintHelper.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        fingerprintHelper.stopListening();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fingerprintHelper.onDestroy();
    }
}
