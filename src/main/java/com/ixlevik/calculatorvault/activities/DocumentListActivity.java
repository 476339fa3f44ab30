/*
 * Shows the documents kept in a hidden vault folder as a list and lets the user add, open, restore
 * or delete them. The add button asks for storage permission if it is missing, otherwise it starts
 * a picker activity with request code 1. onActivityResult passes the returned path to
 * MoveToHiddenTask, which renames the file into the hidden folder and inserts a database row, then
 * calls onResume so LoadDocumentsTask rebuilds the list. The documents list is shared by the
 * adapter, the item dialogs and the load task. Restore and delete each remove the database row and
 * the list entry at the same position, then refresh the adapter and the empty-state text. An ad
 * banner loads unless the pro flag is set.
 */
package com.ixlevik.calculatorvault.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.vault.data.model.DocumentItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DocumentListActivity extends BaseActivity {

    private ProgressBar progressBar;
    private ListView listView;
    private TextView emptyView;
    /**
     * Holds database rows whose hidden file still exists, in cursor order. LoadDocumentsTask
     * replaces the whole list, and its positions are the ones the list view and the item dialogs
     * use.
     */
    private ArrayList<DocumentItem> documents = new ArrayList<>();
    /**
     * Created in onCreate, before onResume can start a task. It is then used from the UI thread
     * and from the background threads of both tasks.
     */
    private VaultDatabaseHelper database;
    /**
     * Reads the documents field on every call, so assigning a new list and calling
     * notifyDataSetChanged is enough to show it.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return DocumentListActivity.this.documents.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated on each call and the recycled view is ignored, which is why
            // the ViewHolder lint warning is suppressed.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_document_list_list_items, viewGroup, false);

            TextView textViewNote = view.findViewById(R.id.textViewNote);
            TextView textViewTimeStamp = view.findViewById(R.id.textViewTimeStamp);
            ImageView imageViewCloud = view.findViewById(R.id.imageViewCloud);
            imageViewCloud.setColorFilter(ContextCompat.getColor(DocumentListActivity.this, R.color.textColorGrey));
            // The cloud icon shows for any nonzero sync value. MoveToHiddenTask stores 0, so newly
            // hidden files appear without it.
            imageViewCloud.setVisibility(DocumentListActivity.this.documents.get(i).getIsSync() == 0 ? View.GONE : View.VISIBLE);
            File file = new File(DocumentListActivity.this.documents.get(i).getNewName());
            // Only the last path segment of the hidden path is shown, so a file renamed on
            // collision appears as, for example, 123_a.pdf.
            textViewNote.setText(file.getName());
            textViewTimeStamp.setText(formatTimestamp(DocumentListActivity.this.documents.get(i).getTimestamp()));
            return view;
        }
    };

    /**
     * Turns epoch milliseconds into day/month/year with a 24-hour time in the device time zone.
     * Locale.ENGLISH keeps Western digits whatever language applyLanguage has set.
     */
    private String formatTimestamp(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * Set in onActivityResult just before MoveToHiddenTask starts, and read on that task's
     * background thread. renameTo does not change this File object, so its path remains the
     * original location.
     */
    private File pickedFile;

    private void openFilePicker() {
        Intent intent = new Intent(this, DocumentFilePickerActivity.class);
        // Request code 1 is the only code onActivityResult acts on.
        this.startActivityForResult(intent, 1);
    }

    private AdView adView;

    /**
     * On API 23 and later, a missing WRITE_EXTERNAL_STORAGE grant triggers a request with code 2
     * and the picker is not opened. Below API 23 the permission comes with the install, so the
     * picker opens directly.
     */
    public void checkPermissionAndPickFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            } else {
                openFilePicker();
            }
        } else {
            openFilePicker();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a "file_path" extra all do
        // nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data.hasExtra("file_path")) {
                    pickedFile = new File(data.getStringExtra("file_path"));
                    new MoveToHiddenTask().execute();
                }
            }
        }
    }

    /**
     * Maps the stored number 0 to 24 onto a matching style. Any other value leaves the theme
     * declared for the activity.
     */
    private void applyTheme() {
        int appNumber = AppUtils.getIntPref(this, "pref_selected_app_number", 0);

        if (appNumber == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (appNumber == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (appNumber == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (appNumber == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (appNumber == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (appNumber == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (appNumber == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (appNumber == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (appNumber == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (appNumber == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (appNumber == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (appNumber == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (appNumber == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (appNumber == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (appNumber == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (appNumber == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (appNumber == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (appNumber == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (appNumber == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (appNumber == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (appNumber == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (appNumber == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (appNumber == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (appNumber == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (appNumber == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, because setTheme only affects views
        // inflated after it.
        applyTheme();

        AppUtils.applyLanguage(DocumentListActivity.this);

        setContentView(R.layout.activity_document_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.strDocuments));
        }

        this.listView = findViewById(R.id.listView1);
        this.progressBar = findViewById(R.id.progressBar1);
        this.emptyView = findViewById(R.id.textViewNoDocumentsFound);

        this.database = new VaultDatabaseHelper(this);

        FloatingActionButton fabAddNewDocument = findViewById(R.id.fabAddNewDocument);
        fabAddNewDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissionAndPickFile();
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The array order fixes the meaning of the index checks below: 0 opens, 1
                // restores, 2 deletes.
                final String[] options = new String[3];
                options[0] = getString(R.string.strOpen);
                options[1] = getString(R.string.strUnlock);
                options[2] = getString(R.string.strDelete);
                AlertDialog.Builder builder = new AlertDialog.Builder(DocumentListActivity.this);
                builder.setTitle(getString(R.string.strOptions));
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This is the hidden copy of the document at the tapped position; every
                        // option acts on it.
                        final File file = new File(DocumentListActivity.this.documents.get(position).getNewName());
                        if (i == 0) {
                            try {
                                // The authority string must match the FileProvider declared for
                                // the app, or no content URI can be built for the file.
                                Uri contentUri = FileProvider.getUriForFile(DocumentListActivity.this, "com.ixlevik.calculatorvault.provider", file);
                                Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
                                // The viewing app needs read access to the provider URI
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                DocumentListActivity.this.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(DocumentListActivity.this, getString(R.string.strNoApplicationFoundToOpenThisFile), Toast.LENGTH_SHORT).show();
                            }
                        } else if (i == 1) {

                            // Move the file back to where it was before it was hidden
                            File old = new File(DocumentListActivity.this.documents.get(position).getOldName());

                            // The original folder is recreated if it has been removed since
                            // hiding, because renameTo will not create missing folders.
                            File parentDir = old.getParentFile();
                            if (parentDir == null) {
                                parentDir = new File(old.getPath().substring(0, old.getPath().lastIndexOf("/")));
                            }

                            if (!parentDir.exists()) {
                                boolean isCreated = parentDir.mkdirs();
                                // Only logs whether mkdirs succeeded; a failure shows up as a
                                // failed rename below.
                                Log.d("DIRECTORIES", String.valueOf(isCreated));
                            }

                            // A false return leaves the file, the database row and the list
                            // unchanged and shows an error toast. A file that now holds the old
                            // name is not replaced.
                            boolean isMoved = !old.exists() && file.renameTo(old);
                            if (isMoved) {
                                // The id is read before the list entry is removed, because
                                // remove(position) shifts later entries down by one.
                                DocumentListActivity.this.database.deleteDocument(DocumentListActivity.this.documents.get(position).getId());
                                AppUtils.notifyDataChanged(DocumentListActivity.this);
                                DocumentListActivity.this.documents.remove(position);
                                DocumentListActivity.this.adapter.notifyDataSetChanged();

                                // Shows the empty-state text once the last document is gone and
                                // hides it otherwise.
                                if (DocumentListActivity.this.documents.size() == 0) {
                                    DocumentListActivity.this.emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    DocumentListActivity.this.emptyView.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(DocumentListActivity.this, getString(R.string.strErrorPleaseTryAgain), Toast.LENGTH_SHORT).show();
                            }
                        } else if (i == 2) {
                            // Asks again before deleting; only the positive button deletes, and
                            // the negative button just closes the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(DocumentListActivity.this);
                            builder.setMessage(DocumentListActivity.this.getString(R.string.strAreYouSureYouWantToDeleteThisDocument));
                            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Deletes the hidden copy for good. If delete returns false,
                                    // the row and list entry stay and an error toast is shown.
                                    boolean isDeleted = file.delete();
                                    if (isDeleted) {
                                        DocumentListActivity.this.database.deleteDocument(DocumentListActivity.this.documents.get(position).getId());
                                        AppUtils.notifyDataChanged(DocumentListActivity.this);
                                        DocumentListActivity.this.documents.remove(position);
                                        DocumentListActivity.this.adapter.notifyDataSetChanged();

                                        if (DocumentListActivity.this.documents.size() == 0) {
                                            DocumentListActivity.this.emptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            DocumentListActivity.this.emptyView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        Toast.makeText(DocumentListActivity.this, getString(R.string.strErrorPleaseTryAgain), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            builder.setNegativeButton(android.R.string.no, null);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.show();
                        }
                    }
                });
                builder.show();
            }
        });

        // The flag defaults to false, so ads load unless a purchase has set it; otherwise adView
        // stays null.
        boolean isProVersion = AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false);
        if (!isProVersion) {
            this.adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow enabled in onCreate simply closes this screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after the picker returns and after MoveToHiddenTask, so
        // the list always reflects the database and the files on disk.
        new LoadDocumentsTask().execute();
    }

    // Moves the picked file into the hidden vault folder and records it in the database
    private class MoveToHiddenTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Not cancelable, so the user cannot dismiss it while the move runs.
         */
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            String fileName = DocumentListActivity.this.pickedFile.getName();
            // Files keep their name and land in this fixed folder under external storage, e.g.
            // a.pdf becomes .../.CalculatorVault/.calculatorVault_DoNotDelete/.file/a.pdf. A name
            // that a hidden file already has gets the time in front, so no hidden file is replaced.
            String hiddenPath = Environment.getExternalStorageDirectory() + "/.CalculatorVault/.calculatorVault_DoNotDelete/.file";
            String dstPath = hiddenPath + "/" + fileName;
            if (new File(dstPath).exists()) {
                dstPath = hiddenPath + "/" + new Date().getTime() + "_" + fileName;
            }
            File dst = new File(dstPath);

            // renameTo creates no folders, so the hidden folder is made first; it returns false
            // when it cannot move, in which case nothing is recorded.
            new File(hiddenPath).mkdirs();
            boolean isSuccess = DocumentListActivity.this.pickedFile.renameTo(dst);

            if (isSuccess) {
                // Passes the original path, which holds no file after the rename.
                AppUtils.scanMediaFile(DocumentListActivity.this, DocumentListActivity.this.pickedFile.getPath());
                // Old name is the original path and new name is the hidden path. The timestamp is
                // the current time in milliseconds and the sync value starts at 0.
                DocumentListActivity.this.database.insertDocument(DocumentListActivity.this.pickedFile.getPath(), dstPath, new Date().getTime(), 0);
                AppUtils.notifyDataChanged(DocumentListActivity.this);
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Calls onResume directly to start a fresh LoadDocumentsTask, whether or not the move
            // succeeded.
            DocumentListActivity.this.onResume();
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(DocumentListActivity.this);
            this.progressDialog.setMessage(DocumentListActivity.this.getString(R.string.strPleaseWait));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    /**
     * Reads every document row and keeps only those whose hidden file still exists. Rows for
     * missing files are skipped but left in the database.
     */
    private class LoadDocumentsTask extends AsyncTask<String, Void, Boolean> {
        // A fresh list for each load, filled off the UI thread and handed to the adapter in
        // onPostExecute, so two loads in a row neither mix their rows nor change the list the view
        // reads.
        private final ArrayList<DocumentItem> loadedDocuments = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... strings) {
            Cursor cursor = DocumentListActivity.this.database.getDocuments();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // These column names must match the helper's schema, since getColumnIndex
                        // returns -1 for a name it does not find.
                        int id = cursor.getInt(cursor.getColumnIndex("DocumentColumnID"));
                        String oldName = cursor.getString(cursor.getColumnIndex("DocumentOldName"));
                        String newName = cursor.getString(cursor.getColumnIndex("DocumentNewName"));
                        long timestamp = cursor.getLong(cursor.getColumnIndex("DocumentCreatedTimeStamp"));
                        int isSync = cursor.getInt(cursor.getColumnIndex("DocumentFilesIsSync"));

                        File file = new File(newName);
                        if (file.exists()) {
                            loadedDocuments.add(new DocumentItem(id, oldName, newName, timestamp, isSync));
                        }
                    } while (cursor.moveToNext());
                }
                // The cursor is closed whether or not it had rows.
                cursor.close();
            }
            // The result is always true, and onPostExecute does not read it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The list is swapped on the UI thread. The adapter is attached on the first load and
            // only notified on later loads.
            DocumentListActivity.this.documents = loadedDocuments;
            if (listView.getAdapter() != null) {
                adapter.notifyDataSetChanged();
            } else {
                listView.setAdapter(adapter);
            }

            if (documents.size() == 0) {
                DocumentListActivity.this.emptyView.setVisibility(View.VISIBLE);
            } else {
                DocumentListActivity.this.emptyView.setVisibility(View.GONE);
            }

            // Hides the spinner that onPreExecute showed.
            DocumentListActivity.this.progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            DocumentListActivity.this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The banner is made visible only in onAdLoaded, so a failed load leaves it with the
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
