/*
 * Builds the vault's home screen at runtime: for each row of the title-and-class table it adds a
 * button to the layout that starts the matching screen, so the buttons appear in the table's order
 * and a section is added or removed by editing that table alone.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.safepassword.SafePasswordActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.vault.Fragment_Images;
import com.ixlevik.calculatorvault.vault.Fragment_Videos;

/** The vault's home: one entry for each section of the vault, labelled with that screen's title. */
public class MainActivity extends BaseActivity {

    /** Each entry: the title string of a section and the screen that it opens. */
    private static final Object[][] ENTRIES = {
            {R.string.strImages, Fragment_Images.class},
            {R.string.strVideos, Fragment_Videos.class},
            {R.string.strDocuments, DocumentListActivity.class},
            {R.string.strNotes, NotesListActivity.class},
            {R.string.strSecretContact, ContactsActivity.class},
            {R.string.strBrowser, BrowserActivity.class},
            {R.string.strSafePassword, SafePasswordActivity.class},
            {R.string.strApps, AppLockActivity.class},
            {R.string.strCloudBackup, BackupActivityWithDriveRoot.class},
            {R.string.strSettings, SettingsActivity.class},
            {R.string.strHideAppIcon, HideAppIconActivity.class},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language must be applied before setTitle and setContentView, or the layout and
        // button labels would still resolve in the device's language.
        AppUtils.applyLanguage(this);
        setTitle(R.string.app_name);
        setContentView(R.layout.activity_main);

        LinearLayout entries = findViewById(R.id.layEntries);
        for (Object[] entry : ENTRIES) {
            final Class<?> screen = (Class<?>) entry[1];
            Button button = new Button(this);
            // Casting to Integer unboxes to an int, so this calls the resource-id overload of
            // setText and the label follows the applied language.
            button.setText((Integer) entry[0]);
            // Each listener captures the class of its own row, since screen is a fresh final local
            // on every pass of the loop.
            button.setOnClickListener(v -> startActivity(new Intent(this, screen)));
            entries.addView(button);
        }
    }
}
