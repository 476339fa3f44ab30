/*
 * Static helpers the screens call directly: typed access to one preferences file, language and
 * keyboard handling, path and size formatting, media-folder lookup and paging, sharing and Dropbox
 * upload. The chosen language, the card's tree grant and the Dropbox token are all read through
 * the preference helpers. startBackup walks the database's unsynced images and videos on a
 * background thread, marks each successful upload, and only then uploads the database file itself.
 */
package com.ixlevik.calculatorvault.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BackupActivityDropbox;
import com.ixlevik.calculatorvault.backup.BackupToCloudService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the screens. Every preference lives in the SharedPreferences file
 * "preferences", the same file the screens read and write directly.
 */
public class AppUtils {

    private static final String PREFS = "preferences";

    // ---- preferences ----

    public static String getStringPref(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putStringPref(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value but a crash just after may lose it.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    // ---- screens ----

    /**
     * Applies the chosen language ("pref_selected_language_code") to the activity's resources before
     * its layout is inflated. An empty code means none was chosen yet: the device language stays.
     */
    public static void applyLanguage(Activity activity) {
        // The empty default stands for "never chosen"; any stored code is passed to Locale as a
        // language only, with no country.
        String code = getStringPref(activity, "pref_selected_language_code", "");
        if (code.isEmpty()) {
            return;
        }
        Locale locale = new Locale(code);
        // Setting the process default also changes the locale of String.format and similar calls
        // that take none, which is why formatFileSize pins Locale.US.
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Called after the vault's data or files changed: starts the automatic backup, which checks its
     * own settings (auto-backup, network, Wi-Fi, account).
     */
    public static void notifyDataChanged(Activity activity) {
        // On Android 8 and later a service started this way must call startForeground soon after,
        // or the system stops the app.
        ContextCompat.startForegroundService(activity, new Intent(activity, BackupToCloudService.class));
    }

    public static void hideKeyboard(Context context, Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline; a network that is present but
        // still connecting also returns false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- files ----

    /** The last segment of a path. */
    public static String getFileName(String path) {
        // lastIndexOf gives -1 when there is no slash, so the whole string comes back;
        // "/a/b/c.jpg" gives "c.jpg" and a trailing slash gives an empty name.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /** 0 when the path is on the primary shared storage (a rename moves it), 1 on a removable card. */
    public static int getStorageType(Context context, String path) {
        // A plain prefix test: with a primary root of /storage/emulated/0,
        // "/storage/emulated/0/DCIM/x.jpg" gives 0 and "/storage/1234-5678/DCIM/x.jpg" gives 1.
        return path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()) ? 0 : 1;
    }

    /** Tells the media store that a path was added or removed. */
    public static void scanMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
    }

    public static String formatFileSize(long size) {
        // Below 1 MiB the size shows in KB, above in MB, both to two decimals: 1536 gives "1.50
        // KB", 0 gives "0.00 KB", 1572864 gives "1.50 MB". Locale.US keeps the decimal point
        // whatever language is applied.
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2f KB", size / 1024.0);
        }
        return String.format(Locale.US, "%.2f MB", size / (1024.0 * 1024.0));
    }

    // ---- images and videos ----

    /**
     * The name a file gets in the vault's flat hidden folder: unique, and without the original's
     * extension, so that no gallery lists it.
     */
    public static String getHiddenFileName(String path) {
        // Each call returns a new random UUID in its 36-character hex-and-hyphen form; nothing
        // checks the folder for a clash, so uniqueness rests on the randomness.
        return UUID.randomUUID().toString();
    }

    /**
     * The folder at this path on the removable card, found below the card's root tree that the
     * user granted ("pref_ext_uri_tree"), e.g. /storage/1234-5678/DCIM/Camera. Null when no tree
     * was granted or the folder is not there.
     */
    public static DocumentFile getDocumentFile(String path, Context context) {
        String tree = getStringPref(context, "pref_ext_uri_tree", "");
        // No granted tree gives null, the same result as a folder that is not there.
        if (tree.equals("")) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(tree));
        String[] parts = path.split("/");
        // Index 3 skips the leading empty part, "storage" and the volume id:
        // "/storage/1234-5678/DCIM/Camera" splits into "", "storage", "1234-5678", "DCIM",
        // "Camera", so the walk finds DCIM, then Camera. A missing child makes findFile return
        // null, which ends the loop.
        for (int i = 3; i < parts.length && document != null; i++) {
            document = document.findFile(parts[i]);
        }
        return document;
    }

    /** The device folders that hold media of this kind (e.g. Images.Media.EXTERNAL_CONTENT_URI). */
    public static ArrayList<String> getMediaFolders(Context context, Uri mediaUri) {
        ArrayList<String> folders = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(mediaUri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // The folder is everything before the last slash, so "/x/DCIM/a.jpg" adds
                // "/x/DCIM"; the contains check keeps each folder once, in first-seen order.
                String folder = path.substring(0, path.lastIndexOf("/"));
                if (!folders.contains(folder)) {
                    folders.add(folder);
                }
            }
            cursor.close();
        }
        return folders;
    }

    /**
     * Lists the device's folders of this media; the chosen one opens in the gallery screen, which
     * hides into the vault folder.
     */
    public static void showDeviceFolders(final Activity activity, Uri mediaUri, final Class<?> gallery, final String folderName) {
        final ArrayList<String> folders = getMediaFolders(activity, mediaUri);
        // The dialog lists the full paths in the same order as folders, so which indexes straight
        // back into that list; an empty list opens a dialog with no rows.
        new AlertDialog.Builder(activity).setItems(folders.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, gallery);
                intent.putExtra("FOLDER_NAME", folderName);
                intent.putExtra("FOLDER_PATH", folders.get(which));
                activity.startActivity(intent);
            }
        }).show();
    }

    /**
     * The gallery viewers' screen: the files one at a time in this adapter, starting at POSITION,
     * titled with the name of the file shown; back closes it. No action of the bar applies to them.
     */
    public static void showPagedFiles(final Activity activity, final ArrayList<String> paths, PagerAdapter adapter) {
        activity.setContentView(R.layout.image_viewer_activity_for_hidden);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final TextView titleView = activity.findViewById(R.id.textView2);
        activity.findViewById(R.id.linearLayout1).setVisibility(View.GONE);
        activity.findViewById(R.id.linearLayout2).setVisibility(View.GONE);
        activity.findViewById(R.id.linearLayout3).setVisibility(View.GONE);
        activity.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ViewPager viewPager = activity.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                titleView.setText(getFileName(paths.get(position)));
            }
        });
        viewPager.setAdapter(adapter);
        // POSITION must index into paths, which must be in the adapter's page order; an index past
        // the end throws in paths.get.
        int position = activity.getIntent().getIntExtra("POSITION", 0);
        viewPager.setCurrentItem(position);
        // Set by hand because moving to the page already shown, such as 0, does not fire
        // onPageSelected.
        titleView.setText(getFileName(paths.get(position)));
    }

    /** Offers the files to other apps through the app's FileProvider. */
    public static void shareFiles(Context context, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // The authority must match the FileProvider declared for the app, and getUriForFile
            // throws IllegalArgumentException for a file outside its configured paths.
            uris.add(FileProvider.getUriForFile(context, "com.ixlevik.calculatorvault.provider", new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // A wildcard type because the list may mix images, videos and documents; the read-grant
        // flag lets the receiving app open the content URIs.
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    // ---- cloud backup ----

    /** The size of the file at a path, as formatFileSize writes it. */
    public static String getFileSize(String path) {
        // File.length gives 0 for a missing file, so that shows as "0.00 KB" rather than failing.
        return formatFileSize(new File(path).length());
    }

    // ---- dropbox backup ----

    /**
     * Uploads to the Dropbox app folder in the layout BackupActivityDropbox lists and restores: each
     * unsynced hidden image or video under its path with "/" written as "><><" and a "jpg" or "mp4"
     * suffix, then the database copy.
     */
    public static void startBackup(Context context, boolean manual) {
        String token = getStringPref(context, BackupActivityDropbox.accessTokenPrefKey, "");
        // With no saved Dropbox token there is nothing to sign in with, so nothing is uploaded.
        if (token.equals("")) {
            return;
        }
        // The application context outlives the calling screen, so the background task never keeps
        // an activity alive.
        Context app = context.getApplicationContext();
        AsyncTask.execute(() -> {
            DbxClientV2 client = new DbxClientV2(DbxRequestConfig
                    .newBuilder(BackupActivityDropbox.appKey).build(), token);
            VaultDatabaseHelper db = new VaultDatabaseHelper(app);
            for (String type : new String[] { "Images", "Videos" }) {
                Cursor c = db.getUnsyncedHiddenFiles(type);
                while (c.moveToNext()) {
                    String path = c.getString(c.getColumnIndex("HiddenFilesNewName"));
                    // The remote name encodes the whole local path: "/a/b" becomes "><><a><><b",
                    // then "jpg" or "mp4" is appended with no dot, giving "/><><a><><bjpg" in the
                    // app folder.
                    if (upload(client, new File(path), path.replace("/", "><><") + (type.equals("Images") ? "jpg" : "mp4"))) {
                        // Only a successful upload is marked synced, so a failed file stays
                        // unsynced and is tried again by the next backup.
                        db.updateHiddenFileSyncById(c.getString(c.getColumnIndex("HiddenFilesColumnID")), 1);
                    }
                }
                c.close();
            }
            // The database goes last so the uploaded copy already records this run's files as
            // synced.
            upload(client, app.getDatabasePath("CalculatorVaultDB"), BackupToCloudService.backupFileName);
        });
    }

    /** Uploads a file to the app folder under the given name, replacing any there; false when it failed. */
    private static boolean upload(DbxClientV2 client, File file, String name) {
        try (InputStream in = new FileInputStream(file)) {
            // OVERWRITE replaces a file of the same name, so re-running a backup updates it rather
            // than adding a duplicate.
            client.files().uploadBuilder("/" + name).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
            return true;
        } catch (IOException | DbxException e) {
            e.printStackTrace();
            return false;
        }
    }
}
