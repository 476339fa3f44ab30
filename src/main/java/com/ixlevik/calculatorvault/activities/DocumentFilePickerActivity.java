/*
 * A simple file browser that returns the absolute path of one chosen file to its caller. It starts
 * in external storage, or in the directory passed as "file_path". Tapping a folder descends into
 * it, and Back climbs to its parent. refreshList re-reads the current directory into a list that
 * is shared with the adapter. Entries are filtered by the optional extension list and by the
 * hidden-file flag, then sorted with folders first. The first listing happens in onResume, after
 * onCreate has read the intent extras.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DocumentFilePickerActivity extends BaseActivity {

    /**
     * The adapter holds this same list instance, so it must be refilled in place and never
     * reassigned.
     */
    private ArrayList<File> files = new ArrayList<>();
    private File currentDir;
    private FileListAdapter adapter;
    private TextView noFilesText;
    /**
     * An empty array, the default, means every file extension is accepted.
     */
    private String[] acceptedExtensions;
    private boolean showHiddenFiles = false;

    /**
     * Maps the stored number 0–24 to a theme before setContentView; any other value keeps the
     * default theme.
     */
    private void applyTheme() {
        int n = AppUtils.getIntPref(this, "pref_selected_app_number", 0);
        if (n == 0) {
            setTheme(R.style.AppThemeForAll);
        }


        if (n == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (n == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (n == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (n == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (n == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (n == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (n == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (n == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (n == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (n == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (n == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (n == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (n == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (n == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (n == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (n == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (n == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (n == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (n == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (n == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (n == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (n == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (n == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (n == 24) {
            setTheme(R.style.AppThemeForAll24);
        }

    }

    /**
     * Reloads content of current directory.
     * New content is read from filesystem, so it might be different from
     * content before calling this method.
     */
    protected void refreshList() {
        // The list is cleared, not replaced, so the adapter sees the new content.
        files.clear();
        ExtensionFilter filter = new ExtensionFilter(acceptedExtensions);
        // listFiles gives null for an unreadable path or a non-directory. The list then stays
        // empty and the "no files" text is shown.
        File[] listFiles = currentDir.listFiles(filter);
        if (listFiles != null && listFiles.length > 0) {
            for (File file : listFiles) {
                // Hidden entries are dropped unless the caller passed "show_hidden_files" as true.
                if (file.isHidden() && !showHiddenFiles) {
                    continue;
                }
                files.add(file);
            }
            Collections.sort(files, new FileComparator());
        }
        adapter.notifyDataSetChanged();
        noFilesText.setVisibility(files.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // At the filesystem root there is no parent, so Back leaves the picker without a result.
        if (currentDir.getParentFile() != null) {
            currentDir = currentDir.getParentFile();
            refreshList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        AppUtils.applyLanguage(this);

        setContentView(R.layout.document_file_picker_activity);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.strSelectFile));

        // Default starting folder; the "file_path" extra below replaces it when present.
        currentDir = Environment.getExternalStorageDirectory();
        noFilesText = findViewById(R.id.textViewNoFilesFound);
        adapter = new DocumentFilePickerActivity.FileListAdapter(this, files);
        ListView listView1 = findViewById(R.id.listView1);
        listView1.setAdapter(adapter);

        acceptedExtensions = new String[0];

        if (getIntent().hasExtra("file_path"))
            currentDir = new File(getIntent().getStringExtra("file_path"));

        if (getIntent().hasExtra("show_hidden_files"))
            showHiddenFiles = getIntent().getBooleanExtra("show_hidden_files", false);

        // Extensions are matched as raw suffixes by ExtensionFilter, for example ".pdf".
        if (getIntent().hasExtra("accepted_file_extensions"))
            acceptedExtensions =
                    getIntent().getStringArrayListExtra("accepted_file_extensions")
                            .toArray(new String[0]);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                File clickedFile;
                clickedFile = files.get(position);

                // A file ends the picker with RESULT_OK and its absolute path in "file_path"; a
                // folder becomes the new current directory.
                if (clickedFile.isFile()) {
                    Intent intent = new Intent();
                    intent.putExtra("file_path", clickedFile.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    currentDir = clickedFile;
                    refreshList();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) //Back
        {
            // Finishing without setResult returns RESULT_CANCELED to the caller.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Also re-reads the directory each time the activity returns, so files changed meanwhile
        // are picked up.
        refreshList();

        super.onResume();
    }

    class FileListAdapter extends BaseAdapter {

        ArrayList<File> files;

        FileListAdapter(Context context, ArrayList<File> files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int index) {
            return files.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A row is inflated only when none is recycled, and its views are cached in the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.document_file_picker_activity_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.fileName = convertView.findViewById(R.id.textViewFileName);
                viewHolder.dateTime = convertView.findViewById(R.id.textViewFileDateTime);
                viewHolder.icon = convertView.findViewById(R.id.imageViewIcon);
                viewHolder.menuIcon = convertView.findViewById(R.id.imageViewMenu);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The menu icon and date are hidden on every bind, so recycled rows never show them.
            viewHolder.menuIcon.setVisibility(View.GONE);

            File file = files.get(index);
            viewHolder.fileName.setText(file.getName());
            viewHolder.dateTime.setVisibility(View.GONE);
            viewHolder.icon.setImageResource(file.isFile() ? R.drawable.ic_file : R.drawable.ic_folder);

            return convertView;
        }

        class ViewHolder {
            ImageView icon, menuIcon;
            TextView fileName;
            TextView dateTime;
        }
    }

    private static class ExtensionFilter implements FilenameFilter {
        private String[] extensions;

        ExtensionFilter(String[] extensions) {
            this.extensions = extensions;
        }

        @Override
        public boolean accept(File dir, String name) {
            // Folders always pass, so the user can navigate through them whatever the extension
            // list holds.
            if ((new File(dir, name)).isDirectory()) {
                // Accept all directory names
                return true;
            }
            if (extensions != null && extensions.length > 0) {
                for (String extension : extensions) {
                    // The comparison is literal and case-sensitive: ".pdf" accepts "report.pdf"
                    // but not "report.PDF".
                    if (name.endsWith(extension)) {
                        // The filename ends with the extension
                        return true;
                    }
                }
                // The filename did not match any of the extensions
                return false;
            }
            // No extensions has been set. Accept all file extensions.
            return true;
        }
    }

    /**
     * Orders folders before files, then by name ignoring case. Example: folder "zeta" comes before
     * file "Alpha.txt", and "a.txt" comes before "B.txt".
     */
    private static class FileComparator implements Comparator<File> {

        @Override
        public int compare(File f1, File f2) {
            if (f1 == f2) {
                return 0;
            }
            if (f1.isDirectory() && f2.isFile()) {
                // Show directories above files
                return -1;
            }
            if (f1.isFile() && f2.isDirectory()) {
                // Show files below directories
                return 1;
            }
            // Sort by name, ignoring case
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }
}
