/*
 * Hosts the settings screen, whose rows open the PIN, security-question and language screens, a
 * feedback mail chooser, a web page and an about dialog, switch device-admin status, and restore
 * every hidden file to a public folder. onCreate reads the theme number and colour from the
 * "preferences" store before inflating, then makes the activity the click listener of every row. A
 * restore runs in three steps over shared list fields: loadHiddenFiles fills the paired
 * newNames/oldNames lists from the database, collectExtraFiles adds untracked files found in the
 * vault folders, and RestoreTask moves or copies them all behind a progress dialog. Device-admin
 * state moves between the switch, a confirmation dialog and the system add-admin screen, and
 * onResume resyncs the switch and language label from stored preferences.
 */
package com.ixlevik.calculatorvault.activities;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AdminReceiver;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handle on the "preferences" store holding theme, colour and storage-path keys; RestoreTask
     * also reads it once the restore has finished.
     */
    private SharedPreferences prefs;
    /**
     * Used by loadHiddenFiles for its queries; RestoreTask deletes rows through its own helper
     * instead.
     */
    private VaultDatabaseHelper dbHelper;
    private SwitchCompat deviceAdminSwitch;

    /**
     * Stored paths of tracked hidden files, one per database row; entry i pairs with oldNames at
     * the same index. Rebuilt by loadHiddenFiles and emptied after each restore.
     */
    private ArrayList<String> newNames = new ArrayList<>();
    /**
     * Original paths of tracked files, used only to derive the name each restored file gets.
     */
    private ArrayList<String> oldNames = new ArrayList<>();
    /**
     * Entries present in the vault folders but absent from newNames, rebuilt by collectExtraFiles;
     * restored after the tracked files and given a .jpg or .mp4 extension.
     */
    private ArrayList<String> extraFilePaths = new ArrayList<>();
    /**
     * Tints the section headings and the text buttons of the dialogs.
     */
    private int selectedAppColor;
    /**
     * Theme number read from prefs; applyTheme maps 0 to 24 onto styles.
     */
    private int selectedAppNumber;
    private TextView selectedLanguageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before applyTheme, which needs selectedAppNumber before any view is inflated.
        prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        selectedAppNumber = prefs.getInt("pref_selected_app_number", 0);
        selectedAppColor = prefs.getInt("pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));
        // setTheme has to run before setContentView, otherwise views inflated from the layout keep
        // the previous theme.
        applyTheme();
        // Called before setContentView, so the layout and its strings are inflated only after the
        // language has been applied.
        AppUtils.applyLanguage(this);
        setContentView(R.layout.activity_settings);
        // Shows the up arrow, which onOptionsItemSelected turns into finish().
        if (getSupportActionBar() != null) {getSupportActionBar().setDisplayHomeAsUpEnabled(true);}
        setTitle(getString(R.string.strSettings));
        dbHelper = new VaultDatabaseHelper(this);
        prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        selectedLanguageText = findViewById(R.id.textViewSelectedLanguage);
        deviceAdminSwitch = findViewById(R.id.SwitchDeviceAdmin);
        TextView appVersion = findViewById(R.id.textViewAppVersion);
        appVersion.setText("1.0.6");
        LinearLayout layChangePIN = findViewById(R.id.layChangePIN);
        LinearLayout layQuestions = findViewById(R.id.layQuestions);
        LinearLayout layRestore = findViewById(R.id.layRestore);
        LinearLayout layFeedback = findViewById(R.id.layFeedback);
        LinearLayout layPrivacy = findViewById(R.id.layPrivacyPolicy);
        LinearLayout layAbout = findViewById(R.id.layAbout);
        LinearLayout layDeviceAdmin = findViewById(R.id.layDeviceAdmin);
        LinearLayout layChangeLanguage = findViewById(R.id.layLanguage);

        // Every row routes to onClick, which dispatches on the view id.
        layChangePIN.setOnClickListener(this);
        layQuestions.setOnClickListener(this);
        layRestore.setOnClickListener(this);
        layFeedback.setOnClickListener(this);
        layPrivacy.setOnClickListener(this);
        layAbout.setOnClickListener(this);
        layDeviceAdmin.setOnClickListener(this);
        layChangeLanguage.setOnClickListener(this);
        applyTextColors();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this activity, returning to whatever screen lies below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on return from LanguageActivity or the system admin screen, so the label and
        // switch show the stored values rather than whatever the switch was set to before leaving.
        selectedLanguageText.setText(AppUtils.getStringPref(this, "pref_selected_language", getString(R.string.english)));
        deviceAdminSwitch.setChecked(AppUtils.getBooleanPref(this, "device_admin", false));
    }

    /**
     * Shown before turning admin on. Only the move button goes ahead, ticking the switch and
     * calling toggleDeviceAdmin, which opens the system prompt while admin is inactive; cancel
     * just dismisses and leaves the switch unchanged.
     */
    private void showDeviceAdminDialog() {
        // Colour is read fresh from prefs here, falling back to colorPrimary when none is stored.
        int selectedColor = prefs.getInt("pref_selected_app_color", getResources().getColor(R.color.colorPrimary));
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_device_admin_permission);
        TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
        TextView textViewCancel = dialog.findViewById(R.id.textViewCancel);
        TextView textViewMove = dialog.findViewById(R.id.textViewMove);
        textViewTitle.setBackgroundColor(selectedColor);
        textViewCancel.setTextColor(selectedColor);
        textViewMove.setTextColor(selectedColor);
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        textViewMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceAdminSwitch.setChecked(true);
                toggleDeviceAdmin();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Chooses the action from what the system reports, not from the switch: inactive admin
     * launches the system prompt, active admin is removed at once. A null DevicePolicyManager
     * makes this a no-op.
     */
    private void toggleDeviceAdmin() {
        ComponentName componentName = new ComponentName(this, AdminReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        if (devicePolicyManager != null) {
            if (!devicePolicyManager.isAdminActive(componentName)) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
                // The explanation on the system prompt joins three strings with single spaces, the
                // app name in the middle.
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.strPrevent) + " " + getResources().getString(R.string.app_name)
                        + " " + getString(R.string.strFromBeingUninstalledByUnauthorizedUsers));
                startActivity(intent);
            } else {
                // Removal takes effect immediately, with no confirmation screen.
                devicePolicyManager.removeActiveAdmin(componentName);
            }
        }
    }

    /**
     * Tints the three section headings with the colour read in onCreate.
     */
    private void applyTextColors() {
        TextView textViewSecurity = findViewById(R.id.textViewSecurity);
        TextView textViewRestore = findViewById(R.id.textViewRestore);
        TextView textViewOther = findViewById(R.id.textViewOther);

        textViewSecurity.setTextColor(selectedAppColor);
        textViewRestore.setTextColor(selectedAppColor);
        textViewOther.setTextColor(selectedAppColor);
    }

    /**
     * Must run after loadHiddenFiles, since each entry is kept only if its absolute path is absent
     * from newNames. Example: the hidden folder holds a, b and c, with a and b tracked, so
     * extraFilePaths becomes [c]. The folder at pref_ext_storage_path is scanned the same way when
     * that preference is non-empty.
     */
    private void collectExtraFiles() {

        extraFilePaths = new ArrayList<>();
        String folderPath = Environment.getExternalStorageDirectory() + "/.CalculatorVault/.calculatorVault_DoNotDelete/.file";
        String sdCardFolderPath = prefs.getString("pref_ext_storage_path", "");

        File folder = new File(folderPath).getAbsoluteFile();
        // File.list returns null when the path is not a directory or cannot be read, and then this
        // folder is skipped.
        String[] fileNames = folder.list();

        if (fileNames != null) {
            fileNames = folder.list();
            for (String filename : fileNames) {
                File f = new File(folderPath + "/" + filename);
                if (f.exists() && !newNames.contains(f.getAbsolutePath())) {
                    extraFilePaths.add(f.getAbsolutePath());
                }
            }
        }

        // The empty-string default means no second location is configured, so only the primary
        // folder counts.
        if (sdCardFolderPath != null && !sdCardFolderPath.equals("")) {

            File sdCardFolder = new File(sdCardFolderPath).getAbsoluteFile();
            String[] sdCardFileNames = sdCardFolder.list();

            if (sdCardFileNames != null) {
                for (String filename : sdCardFileNames) {
                    File f = new File(sdCardFolderPath + "/" + filename);
                    if (f.exists() && !newNames.contains(f.getAbsolutePath())) {
                        extraFilePaths.add(f.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixel memory is allocated; BitmapFactory
     * leaves outWidth and outHeight at -1 when it cannot decode the file, so anything not
     * decodable as an image returns false.
     */
    private boolean isImageFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth != -1 && options.outHeight != -1;
    }

    /**
     * Both lists are reset first, so repeated restore taps don't pile up duplicates. Rows are
     * appended images, then videos, then documents, each row adding its new and old name together
     * so that indexes stay paired.
     */
    private void loadHiddenFiles() {
        newNames = new ArrayList<>();
        oldNames = new ArrayList<>();

        Cursor imageCursor = dbHelper.getHiddenFilesByType("Images");
        // moveToFirst returns false on an empty cursor, so the do-while body runs only when at
        // least one row exists.
        if (imageCursor != null && imageCursor.moveToFirst()) {
            do {
                String newName = imageCursor.getString(imageCursor.getColumnIndex("HiddenFilesNewName"));
                String oldName = imageCursor.getString(imageCursor.getColumnIndex("HiddenFilesOldName"));
                newNames.add(newName);
                oldNames.add(oldName);

            } while (imageCursor.moveToNext());
        }
        // Closed whether or not any rows were read.
        if (imageCursor != null) imageCursor.close();

        Cursor videoCursor = dbHelper.getHiddenFilesByType("Videos");
        if (videoCursor != null && videoCursor.moveToFirst()) {
            do {
                String newName = videoCursor.getString(videoCursor.getColumnIndex("HiddenFilesNewName"));
                String oldName = videoCursor.getString(videoCursor.getColumnIndex("HiddenFilesOldName"));
                newNames.add(newName);
                oldNames.add(oldName);
            } while (videoCursor.moveToNext());
        }
        if (videoCursor != null) videoCursor.close();

        // Documents come from a separate query with their own column names, but go into the same
        // two lists.
        Cursor fileCursor = dbHelper.getDocuments();
        if (fileCursor != null && fileCursor.moveToFirst()) {
            do {
                String newName = fileCursor.getString(fileCursor.getColumnIndex("DocumentNewName"));
                String oldName = fileCursor.getString(fileCursor.getColumnIndex("DocumentOldName"));
                newNames.add(newName);
                oldNames.add(oldName);
            } while (fileCursor.moveToNext());
        }
        if (fileCursor != null) fileCursor.close();
    }

    /**
     * Maps 0 to AppThemeForAll and n from 1 to 24 to AppThemeForAlln; any other number makes no
     * setTheme call, so the activity keeps the theme it already has.
     */
    private void applyTheme() {
        if (selectedAppNumber == 0) {
            setTheme(R.style.AppThemeForAll);
        }

        if (selectedAppNumber == 1) {
            setTheme(R.style.AppThemeForAll1);
        }

        if (selectedAppNumber == 2) {
            setTheme(R.style.AppThemeForAll2);
        }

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
    public void onClick(View view) {

        // Stays null for rows that show a dialog or run a task, so only navigation rows reach the
        // startActivity call at the end.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.layChangePIN:
                intent = new Intent(SettingsActivity.this, PINChangeActivity.class);
                break;
            case R.id.layQuestions:
                intent = new Intent(SettingsActivity.this, SecurityQuestionChangeActivity.class);
                break;
            case R.id.layRestore:
                // Order matters: collectExtraFiles filters against the newNames list this call has
                // just rebuilt.
                loadHiddenFiles();
                collectExtraFiles();
                AlertDialog.Builder dialogRestore;

                // With nothing tracked and nothing extra, only an OK message shows; otherwise the
                // title counts both groups, e.g. 3 tracked plus 2 extra gives "5" followed by the
                // files-found text.
                if (newNames.size() == 0 && extraFilePaths.size() == 0) {
                    dialogRestore = new AlertDialog.Builder(this);
                    dialogRestore.setMessage(getString(R.string.strNoHiddenFilesFound));
                    dialogRestore.setNegativeButton(getString(R.string.strOk), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                } else {
                    dialogRestore = new AlertDialog.Builder(this);
                    dialogRestore.setTitle((newNames.size() + extraFilePaths.size()) + " " + getString(R.string.strFilesFound));
                    dialogRestore.setMessage(getString(R.string.strAreYouSureYouWantToRestoreAllFiles));
                    dialogRestore.setPositiveButton(getString(R.string.strYes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh task per confirmation, since an AsyncTask instance can
                            // execute only once.
                            new RestoreTask().execute();
                        }
                    });
                    dialogRestore.setNegativeButton(getString(R.string.strNo), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                dialogRestore.show();
                break;
            case R.id.layFeedback:
                // A mailto Uri carrying the address from resources, wrapped in a chooser so the
                // user picks the mail app.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getResources().getString(R.string.feedbackEmailID), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mail to " + getResources().getString(R.string.app_name));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                intent = Intent.createChooser(emailIntent, "Send email...");
                break;
            case R.id.layPrivacyPolicy:
                String url = "https://vault-app.example/index.php/User/PrivacyPolicy";
                // ACTION_VIEW with an https Uri is handled by a browser.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                break;
            case R.id.layAbout:
                // About dialog without a title bar; its OK text is tinted with the app colour and
                // only dismisses.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_about);
                TextView appVersion = dialog.findViewById(R.id.textViewAppVersion);
                appVersion.setText("1.0.6");
                TextView textViewOk = dialog.findViewById(R.id.textView2);
                textViewOk.setTextColor(selectedAppColor);
                textViewOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.layDeviceAdmin:
                // A checked switch means admin is to be turned off: the switch is cleared first
                // and toggleDeviceAdmin removes admin if it is active. An unchecked switch goes
                // through the confirmation dialog, which ticks the switch only on confirmation.
                if (deviceAdminSwitch.isChecked()) {
                    deviceAdminSwitch.setChecked(false);
                    toggleDeviceAdmin();

                } else {
                    showDeviceAdminDialog();
                }
                break;
            case R.id.layLanguage:
                intent = new Intent(SettingsActivity.this, LanguageActivity.class);
                break;
        }

        // The single start point for every row that chose an intent; unknown ids leave it null and
        // do nothing.
        if (intent != null)
            startActivity(intent);
    }

    /**
     * onPreExecute builds the progress dialog and byte total on the UI thread, doInBackground
     * restores tracked then extra files and reports progress as strings (file index, total bytes,
     * copied bytes), and onPostExecute closes the dialog and shows the completion message. It
     * reads the activity's lists directly while it runs.
     */
    private class RestoreTask extends AsyncTask<String, String, Boolean> {

        Dialog dialog;
        /**
         * Bytes of all files to restore, fixed in onPreExecute and used as the divisor for the
         * percentage.
         */
        long total = 0;
        /**
         * Accumulates across every file in both loops, not per file.
         */
        long copiedBytes = 0;
        TextView title;
        DonutProgress progress;
        TextView subTitle, numberOfFiles;
        /**
         * Created in onPreExecute; every row deletion during the restore goes through this helper.
         */
        VaultDatabaseHelper dbHelper;
        /**
         * Starts at 0, so the first chunk copied always publishes.
         */
        private long lastUpdateTime = 0;

        @Override
        protected Boolean doInBackground(String[] objects) {

            for (int i = 0; i < newNames.size(); i++) {

                String oldFilePath = newNames.get(i);
                String rootPath = Environment.getExternalStorageDirectory() + "/CalculatorVault";
                // mkdirs returns false once the folder exists, which is harmless; it runs on every
                // iteration.
                new File(rootPath).mkdirs();
                // Files land flat in CalculatorVault under the name AppUtils.getFileName derives
                // from the original path, not from the stored one.
                String newPath = rootPath + "/" + AppUtils.getFileName(oldNames.get(i));

                // A storage type other than 0 or 1 skips the file, leaving both the file and its
                // database row in place, as does a file of the same name already in the folder.
                int directoryType = AppUtils.getStorageType(SettingsActivity.this, oldFilePath);

                // Type 0 moves the file by renaming, type 1 copies it and deletes the source
                if (directoryType == 0) {
                    File file = new File(oldFilePath);
                    // Bytes are added before the rename is tried, so a skipped file still advances
                    // the bar.
                    copiedBytes = copiedBytes + file.length();
                    publishProgress(String.valueOf(i + 1), String.valueOf(total), String.valueOf(copiedBytes));


                    // The exists check runs first, so a name clash leaves the file hidden. After a
                    // successful rename the new path is media-scanned and matching rows are
                    // deleted from both the hidden-file and document tables.
                    if (!new File(newPath).exists() && new File(oldFilePath).renameTo(new File(newPath))) {
                        AppUtils.scanMediaFile(SettingsActivity.this, newPath);
                        dbHelper.deleteHiddenFileByNewName(oldFilePath);
                        dbHelper.deleteDocumentByNewName(oldFilePath);
                    }
                } else if (directoryType == 1 && !new File(newPath).exists()) {
                    File file = new File(oldFilePath);
                    // try-with-resources closes both streams even when a read or write throws.
                    try (InputStream in = new FileInputStream(oldFilePath);
                         OutputStream out = new FileOutputStream(newPath)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                            copiedBytes = copiedBytes + read;

                            long currentTime = System.currentTimeMillis();

                            // Update progress every 500 ms
                            if (currentTime - lastUpdateTime > 500) {
                                // Example: after a publish at 1000 ms, a chunk at 1300 ms stays
                                // silent and one at 1600 ms publishes, so the last chunks of a
                                // file may show only at a later publish.
                                lastUpdateTime = currentTime;

                                publishProgress(String.valueOf(i + 1), String.valueOf(total), String.valueOf(copiedBytes));
                            }
                        }
                        in.close();
                        out.close();

                        // The source is deleted only after the whole copy succeeded; an
                        // IOException jumps to the catch, leaving the source and its rows in
                        // place.
                        file.delete();
                        dbHelper.deleteHiddenFileByNewName(oldFilePath);
                        dbHelper.deleteDocumentByNewName(oldFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Untracked files come after the tracked ones, so their displayed index continues from
            // newNames.size().
            for (int i = 0; i < extraFilePaths.size(); i++) {
                String oldFilePath = extraFilePaths.get(i);
                String rootPath = Environment.getExternalStorageDirectory() + "/CalculatorVault";

                File rootFile = new File(rootPath);
                boolean created = rootFile.mkdirs();
                Log.d("FOLDER", String.valueOf(created));


                String newPath = rootPath + "/" + AppUtils.getFileName(extraFilePaths.get(i));
                // The extension follows decodability: any file BitmapFactory can read becomes
                // .jpg, everything else .mp4.
                String newPathWithExtension = isImageFile(oldFilePath) ? newPath + ".jpg" : newPath + ".mp4";

                int directoryType = AppUtils.getStorageType(SettingsActivity.this, oldFilePath);

                if (directoryType == 0) {
                    File file = new File(oldFilePath);
                    copiedBytes = copiedBytes + file.length();
                    // Example: with 3 tracked and 2 extra files, the extras report as 4/5 and 5/5.
                    publishProgress(String.valueOf(newNames.size() + i + 1), String.valueOf(total), String.valueOf(copiedBytes));

                    // On success the new path is media-scanned, and the delete calls below run
                    // with the extra path.
                    if (new File(oldFilePath).renameTo(new File(newPathWithExtension))) {
                        AppUtils.scanMediaFile(SettingsActivity.this, newPathWithExtension);
                        dbHelper.deleteHiddenFileByNewName(oldFilePath);
                        dbHelper.deleteDocumentByNewName(oldFilePath);
                    }
                } else if (directoryType == 1) {
                    File file = new File(oldFilePath);
                    try (InputStream in = new FileInputStream(oldFilePath);
                         OutputStream out = new FileOutputStream(newPathWithExtension)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                            copiedBytes = copiedBytes + read;

                            long currentTime = System.currentTimeMillis();

                            // Update progress every 500 ms
                            if (currentTime - lastUpdateTime > 500) {
                                lastUpdateTime = currentTime;

                                publishProgress(String.valueOf(newNames.size() + i + 1), String.valueOf(total), String.valueOf(copiedBytes));
                            }
                        }
                        in.close();
                        out.close();

                        Log.d("FILE DELETED STATUS", String.valueOf(file.delete()));
                        dbHelper.deleteHiddenFileByNewName(oldFilePath);
                        dbHelper.deleteDocumentByNewName(oldFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Always true; onPostExecute ignores the value and shows the same message however many
            // files moved.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The tracked lists are emptied; extraFilePaths stays until the next collectExtraFiles
            // rebuilds it.
            newNames = new ArrayList<>();
            oldNames = new ArrayList<>();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The folder shown is built from pref_int_storage_name, with an empty default when
            // that key is unset.
            String rootPath = prefs.getString("pref_int_storage_name", "") + "/CalculatorVault";
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
            builder.setMessage(getString(R.string.strRestoreComplete) + " " + rootPath + ".");
            builder.setNegativeButton(getString(R.string.strOk), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            super.onProgressUpdate(values);
            try {
                String totalFileSize;
                String copiedFileSize;
                String index = values[0];
                totalFileSize = AppUtils.formatFileSize(Long.parseLong(values[1]));
                copiedFileSize = AppUtils.formatFileSize(Long.parseLong(values[2]));
                // Example: 5,242,880 of 20,971,520 bytes gives 524,288,000 / 20,971,520 = 25. A
                // total of 0 throws ArithmeticException, which the catch absorbs, leaving the
                // dialog unchanged.
                long percentage = Long.parseLong(values[2]) * 100 / Long.parseLong(values[1]);
                progress.setProgress(percentage);
                subTitle.setText(copiedFileSize + "/" + totalFileSize);
                // The denominator is read from the current list sizes.
                numberOfFiles.setText(index + "/" + (newNames.size() + extraFilePaths.size()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before doInBackground starts, so the background loops can
            // use it at once.
            this.dbHelper = new VaultDatabaseHelper(SettingsActivity.this);

            dialog = new Dialog(SettingsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_progress_dialog_custom);
            // Not cancelable, so back doesn't dismiss it while copying continues.
            dialog.setCancelable(false);
            progress = dialog.findViewById(R.id.donut_progress);

            title = dialog.findViewById(R.id.textViewTitle);
            title.setText(getString(R.string.strDecrypting));
            subTitle = dialog.findViewById(R.id.textViewSubText);
            numberOfFiles = dialog.findViewById(R.id.textViewNumberOfFiles);

            // The total counts tracked and untracked files. File.length() returns 0 for a missing
            // file.
            total = 0;
            for (int i = 0; i < newNames.size(); i++) {
                File file = new File(newNames.get(i));
                total = total + file.length();
            }
            for (String path : extraFilePaths) {
                total = total + new File(path).length();
            }

            // Max of 100 matches the percentage computed in onProgressUpdate.
            progress.setMax(100);
            subTitle.setText("0" + "/" + AppUtils.formatFileSize(total));
            // The file counter starts at 1 before the first file is handled.
            numberOfFiles.setText(1 + "/" + (newNames.size() + extraFilePaths.size()));
            progress.setProgress(0);
            dialog.show();
        }
    }
}
