/*
 * Lets the user pick one of ten interface languages and saves the choice before restarting the
 * app's launch routing. onCreate takes the saved language name and code from preferences as the
 * starting selection. populateLanguages fills two parallel lists and binds languageAdapter. A row
 * tap only changes the in-memory selection and redraws the check mark. Nothing is written until
 * Continue is pressed; onClick then stores both preferences, starts NavigationActivity and closes
 * the task.
 */
package com.ixlevik.calculatorvault.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;

import java.util.ArrayList;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Display names for the list; index i here pairs with index i in languageCodes, so both lists
     * must be edited in the same order.
     */
    private ArrayList<String> languageNames;
    private ArrayList<String> languageCodes;
    private ListView languageList;

    /**
     * The current selection, seeded from preferences and changed by row taps; it is persisted only
     * in onClick.
     */
    private String selectedLanguageName;
    private String selectedLanguageCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_language);

        languageNames = new ArrayList<>();
        languageCodes = new ArrayList<>();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.strSelectLanguage));

        languageList = findViewById(R.id.listViewLanguage);

        // Read the selected language from preferences
        selectedLanguageName = AppUtils.getStringPref(this, "pref_selected_language", getString(R.string.english));
        // The default "en" matches the first code in populateLanguages, so with nothing saved yet
        // the English row shows the check mark.
        selectedLanguageCode = AppUtils.getStringPref(this, "pref_selected_language_code", "en");


        // Must run after languageList is found, because it sets the adapter on it; it also
        // replaces the empty lists created above.
        populateLanguages();

        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedLanguageName = languageNames.get(position);
                selectedLanguageCode = languageCodes.get(position);
                // Redrawing makes getView move the check mark to the row whose code now equals
                // selectedLanguageCode.
                languageAdapter.notifyDataSetChanged();
            }
        });

        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        boolean handled;


        switch (item.getItemId()) {

            // The Up arrow closes the screen without saving any selection made here.
            case android.R.id.home:
                handled = true;

                finish();
                break;


            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Names and codes are added in matching order, so position 2 pairs the Spanish label with "es"
     * and position 5 pairs the Chinese label with "zh".
     */
    private void populateLanguages() {

        languageNames = new ArrayList<>();
        languageNames.add(getString(R.string.english));
        languageNames.add(getString(R.string.portuguese) + " (" + getString(R.string.portuguesePortuguese) + ")");
        languageNames.add(getString(R.string.spanish) + " (" + getString(R.string.spanishSpanish) + ")");
        languageNames.add(getString(R.string.french) + " (" + getString(R.string.frenchFrench) + ")");
        languageNames.add(getString(R.string.russian) + " (" + getString(R.string.russianRussian) + ")");
        languageNames.add(getString(R.string.chinese) + " (" + getString(R.string.chineseChinese) + ")");
        languageNames.add(getString(R.string.hindi) + " (" + getString(R.string.hindiHindi) + ")");
        languageNames.add(getString(R.string.german) + " (" + getString(R.string.germanGerman) + ")");
        languageNames.add(getString(R.string.japanese) + " (" + getString(R.string.japaneseJapanese) + ")");
        languageNames.add(getString(R.string.italian) + " (" + getString(R.string.italianItalian) + ")");

        languageCodes = new ArrayList<>();
        languageCodes.add("en");
        languageCodes.add("pt");
        languageCodes.add("es");
        languageCodes.add("fr");
        languageCodes.add("ru");
        languageCodes.add("zh");
        languageCodes.add("hi");
        languageCodes.add("de");
        languageCodes.add("ja");
        languageCodes.add("it");

        languageList.setAdapter(languageAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnContinue) {
            AppUtils.putStringPref(this, "pref_selected_language", selectedLanguageName);
            AppUtils.putStringPref(this, "pref_selected_language_code", selectedLanguageCode);
            startActivity(new Intent(this, NavigationActivity.class));

            // finishAffinity also closes the activities below this one in the task, so
            // NavigationActivity becomes the root and routes with the new code already saved.
            // Older versions close only this screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                finish();
            }
        }
    }

    /**
     * Reads the activity's lists and selection directly. getItem and getItemId return fixed
     * values, so the click listener works from the position instead.
     */
    BaseAdapter languageAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return languageNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, which the
            // SuppressLint annotation silences.
            View view = LayoutInflater.from(LanguageActivity.this).inflate(R.layout.activity_language_list_items, parent, false);
            TextView textViewLanguage = view.findViewById(R.id.textViewLanguage);

            ImageView imageViewSelected = view.findViewById(R.id.imageViewSelected);
            imageViewSelected.setColorFilter(ContextCompat.getColor(LanguageActivity.this, R.color.textColorOrange));

            textViewLanguage.setText(languageNames.get(position));

            // Matching uses the code, not the name, so translated labels do not affect the check.
            // A saved code outside the ten leaves every row unchecked.
            if ((selectedLanguageCode).equals(languageCodes.get(position))) {
                imageViewSelected.setVisibility(View.VISIBLE);
            } else {
                imageViewSelected.setVisibility(View.GONE);
            }
            return view;
        }
    };
}
