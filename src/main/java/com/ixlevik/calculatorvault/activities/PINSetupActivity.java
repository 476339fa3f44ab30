/*
 * Creates the first PIN. The two fields are validated as on the change screen, and a matching
 * entry of at least four characters is saved under the "password" key of the "preferences" store.
 * Unlike the change screen, it applies no saved theme or button color and enables no up arrow.
 * Success always leads on to SecurityQuestionSetupActivity.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;

public class PINSetupActivity extends BaseActivity {

  TextView infoText;
  EditText pinEditText, confirmEditText;
  
  private void shakeEditText(EditText editText) {
    
    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
    editText.startAnimation(shake);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppUtils.applyLanguage(this);
    setContentView(R.layout.activity_pin_setup);

    infoText = findViewById(R.id.TextView03);
    infoText.setText( getString(R.string.strThisPINIsRequiredToLaunch).concat(" ").concat(getResources().getString(R.string.app_name)) );

    pinEditText = findViewById(R.id.editText1);
    confirmEditText = findViewById(R.id.EditText01);

    Button finishButton = findViewById(R.id.TextView02);
    // Mirrors the check order of PINChangeActivity (empty PIN, then empty or mismatched
    // confirmation, then length), so a rule changed there must change here too for both screens to
    // accept the same PINs.
    finishButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        String password = pinEditText.getText().toString();
        String passwordConfirm = confirmEditText.getText().toString();
        
        if( password.equals("") )
          shakeEditText(pinEditText);
        
        else if( passwordConfirm.equals("") || !password.equals(passwordConfirm) )
          shakeEditText(confirmEditText);
        else {
          if (password.length() >= 4) {
            SharedPreferences pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editPref = pref.edit();

            editPref.putString("password", password);
            editPref.apply();
            startActivity(new Intent(PINSetupActivity.this, SecurityQuestionSetupActivity.class));
            // Finishing after the start removes this screen from the back stack, so back from the
            // question setup does not return to PIN entry.
            finish();
          } else {
            Toast.makeText(PINSetupActivity.this, getString(R.string.strPasswordMustBeAtLeast4CharactersLong), Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

}
