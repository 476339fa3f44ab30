/*
 * Tests the settings screen and the screens it opens: the security question, the rows that start
 * other activities, feedback, the privacy policy and the about dialog, the device-admin switch,
 * and restoring hidden files. Each test seeds or reads the shared "preferences" file and opens
 * settings through Vault.openSection. Every click runs through Screens.click, so the main looper
 * has run before each assertion. setUp makes AsyncTask background work run inline, so a restore
 * has finished once its posted results are idled through.
 */
package com.ixlevik.calculatorvault.settings;

import static com.ixlevik.calculatorvault.Vault.openSection;
import static com.ixlevik.calculatorvault.settings.Screens.click;
import static com.ixlevik.calculatorvault.settings.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.Vault;
import com.ixlevik.calculatorvault.activities.LanguageActivity;
import com.ixlevik.calculatorvault.activities.PINChangeActivity;
import com.ixlevik.calculatorvault.activities.SecurityQuestionChangeActivity;
import com.ixlevik.calculatorvault.activities.SettingsActivity;
import com.ixlevik.calculatorvault.utils.AdminReceiver;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same file the screens read, so values written here before openSection shows up on
        // the screens.
        prefs = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Runs each AsyncTask's background work at once on the calling thread. Only the results
        // posted to the main looper are then left for an idle to run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private SettingsActivity openSettings() {
        return openSection(R.string.strSettings, SettingsActivity.class).get();
    }

    @Test
    public void changeSecurityQuestionFromSettings() {
        // The stored question matches none of the fixed choices, so the change screen has to treat
        // it as custom.
        prefs.edit().putString("question", "Name of my first pet?").putString("answer", "Rex").apply();
        SettingsActivity settings = openSettings();
        click(settings, R.id.layQuestions);
        SecurityQuestionChangeActivity change = Vault.next(settings, SecurityQuestionChangeActivity.class);

        // A question not in the list is shown as the custom one, prefilled.
        Spinner spinner = change.findViewById(R.id.spChooseQuestion);
        EditText custom = change.findViewById(R.id.editTextCustomQuestion);
        EditText answer = change.findViewById(R.id.editTextAnswer);
        // Position 6 is the custom-question entry, selected because the stored text matched no
        // other entry.
        assertEquals(6, spinner.getSelectedItemPosition());
        assertEquals("Name of my first pet?", custom.getText().toString());
        assertEquals("Rex", answer.getText().toString());

        // A blank answer is refused and nothing is saved.
        spinner.setSelection(1);
        answer.setText("");
        click(change, R.id.btnSave);
        // The refusal comes back as the latest toast, and the screen stays open.
        assertEquals(change.getString(R.string.strAnswerMustNotBeBlank), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        answer.setText("June");
        click(change, R.id.btnSave);
        // Position 1 saves the text of the birth-month question resource, not an index, and the
        // answer is saved as typed.
        assertEquals(change.getString(R.string.strQuestioWhatIsYourBirthMonth), prefs.getString("question", ""));
        assertEquals("June", prefs.getString("answer", ""));
        assertTrue(change.isFinishing());
    }

    @Test
    public void rowsOpenTheirScreens() {
        // The stored language name is shown on the settings row unchanged.
        prefs.edit().putString("pref_selected_language", "Deutsch").apply();
        SettingsActivity settings = openSettings();
        assertEquals("Deutsch", ((TextView) settings.findViewById(R.id.textViewSelectedLanguage)).getText().toString());

        // Each started call takes the next queued intent, so the three checks see the three starts
        // in click order.
        click(settings, R.id.layChangePIN);
        assertEquals(PINChangeActivity.class.getName(), started(settings).getComponent().getClassName());
        click(settings, R.id.layQuestions);
        assertEquals(SecurityQuestionChangeActivity.class.getName(), started(settings).getComponent().getClassName());
        click(settings, R.id.layLanguage);
        assertEquals(LanguageActivity.class.getName(), started(settings).getComponent().getClassName());
    }

    @Test
    public void feedbackPrivacyPolicyAndAbout() {
        SettingsActivity settings = openSettings();
        click(settings, R.id.layFeedback);
        // Feedback goes through a chooser; the mail intent itself is carried in the chooser's
        // EXTRA_INTENT.
        Intent chooser = started(settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The address is the scheme-specific part of the mailto URI, e.g. "mailto:x" gives "x",
        // and it must equal the feedbackEmailID string.
        assertEquals(settings.getString(R.string.feedbackEmailID), mail.getData().getSchemeSpecificPart());

        click(settings, R.id.layPrivacyPolicy);
        Intent privacy = started(settings);
        // The privacy-policy row opens a fixed web address with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://vault-app.example/index.php/User/PrivacyPolicy", privacy.getDataString());

        click(settings, R.id.layAbout);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("1.0.6", ((TextView) about.findViewById(R.id.textViewAppVersion)).getText().toString());
        // Clicking textView2 inside the about dialog must dismiss it.
        about.findViewById(R.id.textView2).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void deviceAdminSwitchFollowsTheAdminReceiver() {
        // The controller is kept so that the activity can be paused and resumed later in this
        // test.
        ActivityController<SettingsActivity> controller = openSection(R.string.strSettings, SettingsActivity.class);
        SettingsActivity settings = controller.get();
        SwitchCompat adminSwitch = settings.findViewById(R.id.SwitchDeviceAdmin);
        ComponentName admin = new ComponentName(settings, AdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) settings.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // No admin has been activated or recorded yet, so the switch starts off.
        assertFalse(adminSwitch.isChecked());

        // Turning on: the explanation dialog, then the system's add-admin screen for AdminReceiver.
        click(settings, R.id.layDeviceAdmin);
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewMove).performClick();
        Intent add = started(settings);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        // EXTRA_DEVICE_ADMIN names AdminReceiver, the component the system is asked to activate.
        assertEquals(admin, add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // The system activates the admin and tells the receiver, which records it for the switch.
        shadowOf(dpm).setActiveAdmin(admin);
        // The broadcast reaches AdminReceiver only because it names the receiver's component
        // explicitly. Idling the looper then delivers it.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming gives the screen a chance to refresh the switch from the recorded
        // state.
        controller.pause().resume();
        assertTrue(adminSwitch.isChecked());

        // Turning off removes the admin at once.
        click(settings, R.id.layDeviceAdmin);
        assertFalse(adminSwitch.isChecked());
        assertFalse(dpm.isAdminActive(admin));
        // The test sends the disabled broadcast itself. After it, "device_admin" must read false;
        // the default of true makes a missing key fail.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("device_admin", true));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the files as a device does
    public void restoreMovesTrackedFilesBackAndDeletesTheirRows() throws IOException {
        // The vault's hidden store on external storage. Hidden files there carry bare numeric
        // names with no extension.
        File hidden = new File(Environment.getExternalStorageDirectory(), ".CalculatorVault/.calculatorVault_DoNotDelete/.file");
        File image = write(new File(hidden, "1700000000001"), "image");
        File document = write(new File(hidden, "1700000000002"), "document");
        VaultDatabaseHelper db = new VaultDatabaseHelper(app);
        // Each row ties a hidden file to its original path, and the restore names the file after
        // that original, here beach.jpg and report.pdf.
        db.insertHiddenFile("/storage/emulated/0/DCIM/beach.jpg", image.getAbsolutePath(), "Holiday", "Images", 0);
        db.insertDocument("/storage/emulated/0/Download/report.pdf", document.getAbsolutePath(), 1700000000000L, 0);
        // files with no record keep their hidden names: a photo as .jpg, anything else as .mp4
        write(new File(hidden, "1700000000004"), "video");
        // The image is encoded as a real PNG so that it decodes under NATIVE graphics, while the
        // text file "1700000000004" does not decode.
        try (FileOutputStream out = new FileOutputStream(new File(hidden, "1700000000003"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Nothing below runs until restoreAll has confirmed the restore and idled the looper.
        SettingsActivity settings = restoreAll();

        // Restored files land in the visible CalculatorVault folder, under their original names
        // where a row gives one.
        File restored = new File(Environment.getExternalStorageDirectory(), "CalculatorVault");
        assertTrue(new File(restored, "beach.jpg").exists());
        assertTrue(new File(restored, "report.pdf").exists());
        assertTrue(new File(restored, "1700000000003.jpg").exists());
        assertTrue(new File(restored, "1700000000004.mp4").exists());
        // Only the start of the completion message is checked; any text after strRestoreComplete
        // may vary.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith(settings.getString(R.string.strRestoreComplete)));
        // The hidden copies are gone and their rows deleted, so the files were moved, not copied.
        assertFalse(image.exists());
        assertFalse(document.exists());
        assertEquals(0, db.getHiddenFilesByType("Images").getCount());
        assertEquals(0, db.getDocuments().getCount());

        // With nothing hidden any more, restore says so.
        click(settings, R.id.layRestore);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(settings.getString(R.string.strNoHiddenFilesFound),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void restoreKeepsARestoredFileThatAnotherHasTheNameOf() throws IOException {
        File hidden = new File(Environment.getExternalStorageDirectory(), ".CalculatorVault/.calculatorVault_DoNotDelete/.file");
        VaultDatabaseHelper db = new VaultDatabaseHelper(app);
        // Two rows whose originals share the name beach.jpg. Each hidden file holds its folder
        // name as content, which shows which one was restored.
        for (String folder : new String[] { "DCIM", "Download" }) {
            String path = write(new File(hidden, folder), folder).getAbsolutePath();
            db.insertHiddenFile("/storage/emulated/0/" + folder + "/beach.jpg", path, folder, "Images", 0);
        }

        restoreAll();

        File restored = new File(Environment.getExternalStorageDirectory(), "CalculatorVault/beach.jpg");
        // The DCIM row, inserted first, gets the name, and the restored file is not overwritten by
        // the second one.
        assertEquals("DCIM", new String(Files.readAllBytes(restored.toPath())));
        // The Download file stays hidden and keeps its row, so one of the two rows remains.
        assertTrue(new File(hidden, "Download").exists());
        assertEquals(1, db.getHiddenFilesByType("Images").getCount());
    }

    /**
     * The confirm button is clicked directly, not through Screens.click, so the looper is idled
     * here to run what the restore task posted.
     */
    private SettingsActivity restoreAll() {
        SettingsActivity settings = openSettings();
        click(settings, R.id.layRestore);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * Creates missing parent folders first; getBytes encodes the text with the platform's default
     * charset.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }
}
