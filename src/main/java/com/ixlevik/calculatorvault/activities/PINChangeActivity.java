/*
 * Replaces the stored PIN. onCreate reads the theme index and accent color from the "preferences"
 * store, applies the theme before inflating the layout, and wires the finish button. On click the
 * two fields are checked in turn, and a matching entry of at least four characters is written
 * under the "password" key. When the launching intent carries FROM_RESET_PASSWORD set to true, as
 * the forgotten-PIN screen sends it, a successful save starts CalculatorActivity and finishes the
 * task stack below it. Otherwise the activity just closes.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;

public class PINChangeActivity extends BaseActivity {

  TextView infoText;
  EditText pinEditText, confirmEditText;
  /**
   * Theme index (styles exist for 0 to 24) and the accent color int applied to the finish button,
   * both read once in onCreate.
   */
  int selectedAppNumber, selectedAppColor;
  /**
   * Stays false unless the intent extra says otherwise, and decides where a successful save leads.
   */
  private boolean fromResetPassword = false;
  
  /**
   * Maps the index to one of 25 styles. Each branch tests a distinct value, so at most one
   * setTheme runs, and an index outside 0 to 24 leaves the theme untouched. It must run before
   * setContentView, because a theme set after inflation does not restyle views that already exist.
   */
  private void applyTheme() {
    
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
  
  /**
   * Loads the shake animation afresh on each call and plays it on the given field as the only
   * error cue; the field's text is kept.
   */
  private void shakeEditText(EditText editText) {
    
    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
    editText.startAnimation(shake);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      SharedPreferences pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
      selectedAppNumber = pref.getInt("pref_selected_app_number", 0);
      selectedAppColor = pref.getInt("pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));
      // Runs after the preference read above, which supplies the index, and before setContentView
      // below.
      applyTheme();
      AppUtils.applyLanguage(this);
      setContentView(R.layout.activity_pin_setup);
      if (getSupportActionBar() != null) {
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
      setTitle(getString(R.string.strChangePIN));
      Bundle extras = getIntent().getExtras();
      // getBoolean yields false when the key is absent, and with no extras at all the field keeps
      // its false default.
      if (extras != null)
          fromResetPassword = extras.getBoolean("FROM_RESET_PASSWORD");
      infoText = findViewById(R.id.TextView03);
    infoText.setText( getString(R.string.strThisPINIsRequiredToLaunch).concat(" ").concat(getResources().getString(R.string.app_name)) );
    
      pinEditText = findViewById(R.id.editText1);
      confirmEditText = findViewById(R.id.EditText01);
    Button finishButton = findViewById(R.id.TextView02);
    finishButton.setBackgroundColor(selectedAppColor);
    finishButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        
        // Checks run in order and stop at the first failure. An empty PIN shakes the first field,
        // an empty or different confirmation shakes the second, and only a matching pair reaches
        // the length test. For example, "1234" with "1243" shakes the confirmation, while "12"
        // with "12" shows the length toast.
        String password = pinEditText.getText().toString();
        String passwordConfirm = confirmEditText.getText().toString();
        
        if( password.equals("") )
          shakeEditText(pinEditText);
        
        else if( passwordConfirm.equals("") || !password.equals(passwordConfirm) )
          shakeEditText(confirmEditText);
        else {
          // Length is counted in chars, so a four-character entry such as "1234" is the shortest
          // one accepted.
          if (password.length() >= 4) {
            SharedPreferences pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editPref = pref.edit();
            
            editPref.putString("password", password);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the next screen already sees the new PIN.
            editPref.apply();
            // finishAffinity closes this activity and those beneath it in the task, so back from
            // the calculator cannot return to the reset screens.
            if(fromResetPassword) {
                startActivity(new Intent(PINChangeActivity.this, CalculatorActivity.class));
                finishAffinity();
            } else
                finish();
          } else {
            Toast.makeText(PINChangeActivity.this, getString(R.string.strPasswordMustBeAtLeast4CharactersLong), Toast.LENGTH_SHORT).show();
          }
        }
        
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The action-bar up arrow closes the screen without saving anything typed.
      case android.R.id.home:
        finish();
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

}
