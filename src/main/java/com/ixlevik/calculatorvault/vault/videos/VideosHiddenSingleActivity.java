/*
 * Full-screen pager over one folder's hidden videos, loaded from the vault database, with actions
 * to restore, share or delete the current one. onResume reloads items and newNames as parallel
 * lists and builds a fresh VideoThumbnailPagerAdapter over newNames, so a pager index is also an
 * index into both lists. Restore and delete run as AsyncTasks that capture the current page in
 * onPreExecute, work on the file and its database row in the background, then drop that index and
 * refresh the adapter, closing the screen once nothing is left.
 */
package com.ixlevik.calculatorvault.vault.videos;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import androidx.documentfile.provider.DocumentFile;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;
import com.vault.data.model.HiddenFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class VideosHiddenSingleActivity extends Activity implements View.OnClickListener {
    /**
     * Static so VideoThumbnailPagerAdapter can slide them in and out; set in onCreate and cleared
     * in onDestroy.
     */
    public static RelativeLayout menuLayout, menuLayoutTop;
    ViewPager viewPager;
    ArrayList<HiddenFile> items = new ArrayList<HiddenFile>();
    /**
     * Kept in step with items: entry i is the stored path of items[i], and this is the list the
     * pager adapter reads.
     */
    ArrayList<String> newNames = new ArrayList<String>();
    VaultDatabaseHelper dbHelper;
    /**
     * Current page index; starts from the POSITION extra and follows the pager through
     * onPageScrolled.
     */
    int position = 0;
    VideoThumbnailPagerAdapter adapter;
    TextView titleView;
    File currentFile;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    String folderName = "";
    SharedPreferences preferences;

    private void loadHiddenVideos() {
        // Fresh lists on each call, so the previous adapter's list is left alone; onResume builds
        // a new adapter right after.
        items = new ArrayList<HiddenFile>();
        newNames = new ArrayList<String>();
        Cursor hiddenFiles = dbHelper.getHiddenFilesByTypeAndFolder(folderName, "Videos");
        if (hiddenFiles != null && hiddenFiles.moveToFirst()) {
            do {
                String id = String.valueOf(hiddenFiles.getInt(hiddenFiles.getColumnIndex("HiddenFilesColumnID")));
                String newName = (hiddenFiles.getString(hiddenFiles.getColumnIndex("HiddenFilesNewName")));
                String oldName = (hiddenFiles.getString(hiddenFiles.getColumnIndex("HiddenFilesOldName")));
                int isSync = (hiddenFiles.getInt(hiddenFiles.getColumnIndex("HiddenFilesIsSync")));
                // The cursor's total row count, so every HiddenFile from one load gets the same
                // value.
                String numberOfFiles = String.valueOf(hiddenFiles.getCount());
                items.add(new HiddenFile(id, AppUtils.getFileName(newName), newName, numberOfFiles, oldName, isSync));
                newNames.add(newName);
            } while (hiddenFiles.moveToNext());
        }
        // The cursor is closed whether or not it had rows.
        if (hiddenFiles != null) {
            hiddenFiles.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void confirmDelete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.strDeleteVideo));
        alert.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisVideo));
        // Deletion starts only from the confirm button; the negative button just dismisses.
        alert.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new DeleteVideoTask().execute();
            }
        });
        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    public void decryptVideo() {
        new DecryptVideosTask().execute();
    }

    public void shareVideo() {
        ArrayList<String> filePaths = new ArrayList<String>();
        // Shares only the file on the current page, by its stored path in newNames.
        filePaths.add(newNames.get(position));
        AppUtils.shareFiles(VideosHiddenSingleActivity.this, filePaths);
    }

    public void onClick(View v) {
        // The three bottom-menu items map to restore, share and delete in that order.
        switch (v.getId()) {
            case R.id.linearLayout1:
                decryptVideo();
                break;
            case R.id.linearLayout2
                    :
                shareVideo();
                break;
            case R.id.linearLayout3
                    :
                confirmDelete();
                break;
            default:
                break;
        }
    }

    /**
     * Restores the current page's video to its original location and removes its hidden-file row.
     * Progress goes to a custom donut dialog, published as strings: a constant, the total bytes
     * and the bytes done so far.
     */
    private class DecryptVideosTask extends AsyncTask<String, String, Boolean> {
        Dialog progressDialog;
        DonutProgress donutProgress;
        TextView titleView, subTextView, numberOfFilesView;
        long totalSize = 0l;
        long progressSize = 0l;
        long lastTime = 0l;
        /**
         * Set in onPreExecute from the pager, which runs on the UI thread before doInBackground,
         * so the background work uses the page shown at launch.
         */
        int index = 0;

        @Override
        protected Boolean doInBackground(String... params) {
            String selectedItemName = items.get(index).getPath();
            File fileToCopy = new File(selectedItemName);
            totalSize = fileToCopy.length();
            String originalName = items.get(index).getOriginalPath();
            String fileName = AppUtils.getFileName(items.get(index).getOriginalPath());
            int storageType = AppUtils.getStorageType(VideosHiddenSingleActivity.this, originalName);


            // Storage type 0 is handled by a rename, so progress jumps to the full size in one
            // update; for any value other than 0 or 1 neither branch runs.
            if (storageType == 0) {
                progressSize = progressSize + fileToCopy.length();
                publishProgress("1", String.valueOf(totalSize), String.valueOf(progressSize));
                // The media scan and the row removal happen only if the rename succeeds; otherwise
                // the file and its row stay as they were.
                if (fileToCopy.renameTo(new File(originalName))) {
                    AppUtils.scanMediaFile(VideosHiddenSingleActivity.this, originalName);
                    dbHelper.deleteHiddenFileByNewName(selectedItemName);
                }
            } else if (storageType == 1) {
                boolean moveFileSuccess = true;
                // With a saved tree URI the copy goes through a document file in the original
                // folder. Otherwise it goes to the app's public folder, as Settings' restore does.
                if (!preferences.getString("pref_ext_uri_tree", "").equals("")) {
                    // Directory part of the original path: /a/b/clip.mp4 gives /a/b.
                    String baseFolder = originalName.substring(0, originalName.lastIndexOf("/"));
                    DocumentFile dirFile = AppUtils.getDocumentFile(baseFolder, VideosHiddenSingleActivity.this);
                    DocumentFile newFile = dirFile == null ? null : dirFile.createFile("", fileName);
                    try (InputStream in = new FileInputStream(fileToCopy.getPath());
                            OutputStream out = newFile == null ? null : VideosHiddenSingleActivity.this.getContentResolver().openOutputStream(newFile.getUri())) {
                        moveFileSuccess = out != null;
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            if (out != null)
                                out.write(buf, 0, len);
                            progressSize = progressSize + len;
                            long curTime = System.currentTimeMillis();

                            // Throttles updates to at most one per 500 ms; lastTime starts at 0,
                            // so the first chunk always publishes.
                            if (curTime - lastTime > 500) {
                                lastTime = curTime;
                                publishProgress("1", String.valueOf(totalSize), String.valueOf(progressSize));
                            }
                        }
                        in.close();
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        moveFileSuccess = false;
                    }
                } else {
                    // Folder under the stored internal-storage root, created if missing; the file
                    // keeps its original name inside it.
                    String appFolder = preferences.getString("pref_int_storage_name", "") + "/CalculatorVault";
                    new File(appFolder).mkdirs();
                    String restoredPath = appFolder + "/" + fileName;
                    // The file is restored into the app folder, so that path is the one scanned afterwards
                    originalName = restoredPath;
                    try (InputStream in = new FileInputStream(fileToCopy.getPath());
                            OutputStream out = new FileOutputStream(restoredPath)) {
                        // Transfer bytes from in to out
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                            progressSize = progressSize + len;
                            long curTime = System.currentTimeMillis();

                            if (curTime - lastTime > 500) {
                                lastTime = curTime;
                                publishProgress("1", String.valueOf(totalSize), String.valueOf(progressSize));
                            }

                        }
                        in.close();
                        out.close();
                    } catch (IOException e) {
                        moveFileSuccess = false;
                        e.printStackTrace();
                    }
                }
                // The hidden source is deleted only after a successful copy, and the scan and row
                // removal only after that delete, so a failed copy leaves both file and row in
                // place.
                if (moveFileSuccess && fileToCopy.delete()) {
                    AppUtils.scanMediaFile(VideosHiddenSingleActivity.this, originalName);
                    dbHelper.deleteHiddenFileByNewName(selectedItemName);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AppUtils.notifyDataChanged(VideosHiddenSingleActivity.this);
            // Removing the same index from both lists keeps them parallel; the adapter reads
            // newNames, so notifyDataSetChanged drops the page.
            items.remove(index);
            newNames.remove(index);
            adapter.notifyDataSetChanged();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (items.size() == 0) {
                VideosHiddenSingleActivity.this.finish();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                String totalSizeString = AppUtils.formatFileSize(Long.parseLong(values[1]));
                String progressSizeString = AppUtils.formatFileSize(Long.parseLong(values[2]));
                // Integer percent computed before the float conversion: 512 of 2048 bytes gives
                // 25. A total of 0 throws inside the try and that update is skipped.
                float progress = (Long.parseLong(values[2]) * 100) / (Long.parseLong(values[1]));
                donutProgress.setProgress(progress);
                subTextView.setText(progressSizeString + "/" + totalSizeString);
                // Each run handles exactly one file, hence the fixed 1/1.
                numberOfFilesView.setText("1/1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Create a progressdialog
            progressDialog = new Dialog(VideosHiddenSingleActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress_dialog_custom);
            progressDialog.setCancelable(false);
            donutProgress = progressDialog.findViewById(R.id.donut_progress);
            titleView = progressDialog.findViewById(R.id.textViewTitle);
            titleView.setText(getString(R.string.strDecrypting));
            subTextView = progressDialog.findViewById(R.id.textViewSubText);
            numberOfFilesView = progressDialog.findViewById(R.id.textViewNumberOfFiles);
            donutProgress.setMax(100);
            // totalSize is still 0 here because doInBackground sets it, so the dialog opens at 0
            // of 0 until the first update.
            subTextView.setText("0 KB/" + AppUtils.formatFileSize(Long.parseLong(String.valueOf(totalSize))));
            numberOfFilesView.setText("1/1");
            donutProgress.setProgress(0);
            progressDialog.show();
            index = viewPager.getCurrentItem();
        }
    }

    private class DeleteVideoTask extends AsyncTask<String, String, Boolean> {
        ProgressDialog progressDialog;
        int index = 0;

        @Override
        protected Boolean doInBackground(String... params) {

            String selectedItemName = items.get(index).getPath();
            File fileToDelete = new File(selectedItemName);
            // The row is removed only when the file delete succeeds, and that result decides in
            // onPostExecute whether the page goes away or a toast shows.
            boolean deleted = fileToDelete.delete();

            if (deleted) {
                dbHelper.deleteHiddenFileByNewName(selectedItemName);
            }

            return deleted;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AppUtils.notifyDataChanged(VideosHiddenSingleActivity.this);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // On failure the lists and pager stay unchanged.
            if (result) {
                items.remove(index);
                newNames.remove(index);
                adapter.notifyDataSetChanged();
                if (items.size() == 0) {
                    VideosHiddenSingleActivity.this.finish();
                }
            } else {
                Toast.makeText(VideosHiddenSingleActivity.this,
                        getString(R.string.strUnableToDeleteVideo),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Create a progressdialog
            progressDialog = new ProgressDialog(VideosHiddenSingleActivity.this);
            progressDialog.setTitle(getString(R.string.strDeletingVideo));
            progressDialog.setMessage(getString(R.string.strPleaseWait));
            progressDialog.setCancelable(false);
            // Show progressdialog
            progressDialog.show();

            index = viewPager.getCurrentItem();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);
        setContentView(R.layout.image_viewer_activity_for_hidden);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayImageOptions.Builder option = new DisplayImageOptions.Builder();
        option.showImageOnLoading(R.drawable.nophotos);
        option.showImageForEmptyUri(R.drawable.nophotos);
        option.showImageOnFail(R.drawable.nophotos);
        option.cacheInMemory(true);
        option.cacheOnDisk(true);
        option.considerExifParams(true);
        option.build();
        // Initialises the shared ImageLoader with the default configuration on every onCreate.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        Bundle bundle = getIntent().getExtras();
        // Without extras, folderName keeps its initial value and the pager starts at page 0.
        if (bundle != null) {
            folderName = bundle.getString("FOLDER_NAME");
            position = bundle.getInt("POSITION");
        }
        dbHelper = new VaultDatabaseHelper(this);
        preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Published through the static fields so the pager adapter's page taps can toggle these
        // menus.
        menuLayoutTop = findViewById(R.id.menu_layoutTop);
        menuLayout = findViewById(R.id.menu_layout);
        viewPager = findViewById(R.id.viewpager);
        ImageView imageViewShare = findViewById(R.id.imageView2);
        ImageView imageViewReset = findViewById(R.id.ImageView01);
        imageViewShare.setColorFilter(Color.parseColor("#FFFFFF"));
        imageViewReset.setColorFilter(Color.parseColor("#FFFFFF"));
        ImageView back = findViewById(R.id.imageView1);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int page) {

            }

            @Override
            public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {
                // Runs on every scroll frame, keeping position, the current file and the title in
                // step with the page; the title is the part after the last slash, so /a/b/clip.mp4
                // shows clip.mp4.
                currentFile = new File(items.get(page).getPath());
                position = page;
                titleView.setText(
                        items.get(position).getPath()
                                .substring(items.get(position).getPath()
                                                .lastIndexOf("/") + 1,
                                        items.get(position).getPath().length())
                );
            }
        });
        LinearLayout layout1 = findViewById(R.id.linearLayout1);
        LinearLayout layout2 = findViewById(R.id.linearLayout2);
        LinearLayout layout3 = findViewById(R.id.linearLayout3);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Clears the static references so they stop holding this destroyed activity's views.
        menuLayoutTop = null;
        menuLayout = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up changes made while the screen was away; a new adapter is needed
        // because loadHiddenVideos replaces newNames.
        loadHiddenVideos();
        adapter = new VideoThumbnailPagerAdapter(VideosHiddenSingleActivity.this, newNames);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        titleView = findViewById(R.id.textView2);
        // Guards the title against a position past the end, such as when fewer videos remain than
        // the saved index.
        if (items.size() > position)
            titleView.setText(items.get(position).getPath().substring(items.get(position).getPath().lastIndexOf("/") + 1, items.get(position).getPath().length()));
    }
}
