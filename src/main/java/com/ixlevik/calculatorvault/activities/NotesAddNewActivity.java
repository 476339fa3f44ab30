/*
 * Creates or edits one note. Intent extras decide which: noteColumnId -1 means a new, empty note,
 * and any other value is the id of an existing note whose text is preloaded. Save inserts or
 * updates the note through VaultDatabaseHelper. Delete asks for confirmation first. Both paths
 * call AppUtils.notifyDataChanged and then finish. Banner ads load only when the pro purchase flag
 * is false.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import java.util.Date;

public class NotesAddNewActivity extends BaseActivity {

    /**
     * -1 marks a new note. Any other value is the database id being edited, and it selects both
     * the save path and whether the delete item is shown.
     */
    private int noteColumnId = -1;
    private EditText noteEditText;
    private VaultDatabaseHelper database;

    // Applies the app theme selected in preferences
    private void applyTheme() {

        // Stored values 0 to 24 each select the matching theme, for example 3 selects
        // AppThemeForAll3. Any other value matches no branch and leaves the activity's existing
        // theme.
        int selectedAppNo = AppUtils.getIntPref(this, "pref_selected_app_number", 0);

        if (selectedAppNo == 0) this.setTheme(R.style.AppThemeForAll);
        if (selectedAppNo == 1) this.setTheme(R.style.AppThemeForAll1);
        if (selectedAppNo == 2) this.setTheme(R.style.AppThemeForAll2);
        if (selectedAppNo == 3) this.setTheme(R.style.AppThemeForAll3);
        if (selectedAppNo == 4) this.setTheme(R.style.AppThemeForAll4);
        if (selectedAppNo == 5) this.setTheme(R.style.AppThemeForAll5);
        if (selectedAppNo == 6) this.setTheme(R.style.AppThemeForAll6);
        if (selectedAppNo == 7) this.setTheme(R.style.AppThemeForAll7);
        if (selectedAppNo == 8) this.setTheme(R.style.AppThemeForAll8);
        if (selectedAppNo == 9) this.setTheme(R.style.AppThemeForAll9);
        if (selectedAppNo == 10) this.setTheme(R.style.AppThemeForAll10);
        if (selectedAppNo == 11) this.setTheme(R.style.AppThemeForAll11);
        if (selectedAppNo == 12) this.setTheme(R.style.AppThemeForAll12);
        if (selectedAppNo == 13) this.setTheme(R.style.AppThemeForAll13);
        if (selectedAppNo == 14) this.setTheme(R.style.AppThemeForAll14);
        if (selectedAppNo == 15) this.setTheme(R.style.AppThemeForAll15);
         if (selectedAppNo == 16) this.setTheme(R.style.AppThemeForAll16);
        if (selectedAppNo == 17) this.setTheme(R.style.AppThemeForAll17);
        if (selectedAppNo == 18) this.setTheme(R.style.AppThemeForAll18);
        if (selectedAppNo == 19) this.setTheme(R.style.AppThemeForAll19);
        if (selectedAppNo == 20) this.setTheme(R.style.AppThemeForAll20);
        if (selectedAppNo == 21) this.setTheme(R.style.AppThemeForAll21);
        if (selectedAppNo == 22) this.setTheme(R.style.AppThemeForAll22);
        if (selectedAppNo == 23) this.setTheme(R.style.AppThemeForAll23);
        if (selectedAppNo == 24) this.setTheme(R.style.AppThemeForAll24);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the layout inflates with the chosen theme.
        applyTheme();

        AppUtils.applyLanguage(this);

        setContentView(R.layout.activity_notes_add_new);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setTitle(getString(R.string.strAddNewNote));
        }

        noteEditText = findViewById(R.id.editTextNote);



        database = new VaultDatabaseHelper(this);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // NotesListActivity passes -1 for a new note and the row's id otherwise. A missing key
            // makes Bundle.getInt return 0.
            noteColumnId = bundle.getInt("NOTE_COLUMN_ID");
            String noteText = bundle.getString("NOTE_TEXT");

            noteEditText.setText(noteText);
        }


        if (!AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false)) {
            // Show Ads
            adView = findViewById(R.id.adView);
            loadAd();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);

        // The item at index 1 of menu_save is hidden for a new note, because there is no stored
        // row to delete yet.
        MenuItem menuItem = menu.getItem(1);

        if (noteColumnId == -1) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        int id = item.getItemId();

        switch (id) {
            case R.id.action_save:
                handled = true;


                String noteText = noteEditText.getText().toString();
                // Only a completely empty note is rejected: the toast shows and the screen stays
                // open. Text made of spaces is still saved.
                if (noteText.isEmpty()) {
                    Toast.makeText(this, getString(R.string.strCanNotSaveEmptyNote), Toast.LENGTH_SHORT).show();
                } else {
                    // A new note is stored with the current time in epoch milliseconds; an
                    // existing note is updated by its id with the new text only.
                    if (noteColumnId == -1) database.insertNote(noteText, new Date().getTime());
                    else database.updateNote(noteColumnId, noteText);

                    AppUtils.notifyDataChanged(this);

                    finish();
                }


                break;

            case R.id.action_delete:
                handled = true;

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisNote));

                dialogBuilder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only reachable for existing notes, since the menu item is hidden when
                        // noteColumnId is -1.
                        database.deleteNote(NotesAddNewActivity.this.noteColumnId);
                        AppUtils.notifyDataChanged(NotesAddNewActivity.this);
                        NotesAddNewActivity.this.finish();
                    }
                });
                dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                dialogBuilder.show();

                break;

            case android.R.id.home:
                handled = true;

                // Up behaves like Back, so unsaved edits are dropped without a prompt.
                onBackPressed();
                break;


            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Assigned only when ads are shown, so it stays null for pro users and loadAd must not be
     * called then.
     */
    private AdView adView;

    /**
     * The banner is made visible only in onAdLoaded; until an ad arrives, the view keeps the
     * visibility set in the layout.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }
}
