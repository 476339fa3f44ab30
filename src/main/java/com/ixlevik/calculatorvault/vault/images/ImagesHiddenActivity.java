/*
 * Shows the images hidden in one vault folder as a square grid and acts on a tapped image.
 * reloadImages queries the database on every resume and refills two parallel lists: HiddenFile
 * rows for the actions and plain paths for the thumbnails and the viewer. A tap opens a four-item
 * dialog. Each action works on the shared lists by position, then rebuilds them from the database,
 * so the grid always reflects the current rows. Grid cell size is computed once in onCreate from
 * the screen width and applied to every cell.
 */
package com.ixlevik.calculatorvault.vault.images;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;
import com.squareup.picasso.Picasso;
import com.vault.data.model.HiddenFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

/**
 * The images hidden in one vault folder (FOLDER_NAME) as a grid. A tap offers to open, unhide,
 * share or delete the image; the add button lists the device's image folders and opens the chosen
 * one in ImagesGalleryImagesActivity, which hides images into this folder.
 */
public class ImagesHiddenActivity extends BaseActivity {
    private GridView gridView;
    private String folderName = "";
    /**
     * Width and height in pixels of each grid cell. 100 applies only until onCreate computes the
     * real size.
     */
    private int itemSize = 100;
    private VaultDatabaseHelper vaultDatabase;
    /**
     * files and paths are filled in the same loop, so index i of each names the same image. The
     * dialog actions rely on this when they look up a tapped position in both lists.
     */
    private ArrayList<HiddenFile> files = new ArrayList<>();
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * getItem and getItemId return nothing useful, because the click listener uses only the
     * position.
     */
    private BaseAdapter imageAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled cell is reused as is. Only a missing one is inflated.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.plus_activity_images_hidden_list_items, parent, false);
            }
            // Every cell, new or recycled, is forced to itemSize by itemSize so the rows line up
            // with the column width set in onCreate.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = itemSize;
            lp.height = itemSize;
            view.setLayoutParams(lp);
            ImageView imageView = view.findViewById(R.id.imageView1);
            try {
                // Thumbnails are decoded at 256×256 and cropped to fill the square. A file that
                // fails to load shows the grey image icon.
                Picasso.get().load(new File(paths.get(position))).resize(256, 256).centerCrop().error(R.drawable.ic_image_grey_light).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    };

    /** Rebuilds the list from the database, in the order the rows come. */
    private void reloadImages() {
        // New lists are assigned to the fields, which the adapter reads on every call, so rows
        // from the previous load are gone before the grid is notified.
        files = new ArrayList<>();
        paths = new ArrayList<>();
        Cursor cursor = vaultDatabase.getHiddenFilesByTypeAndFolder(folderName, "Images");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String newName = cursor.getString(cursor.getColumnIndex("HiddenFilesNewName"));
                String oldName = cursor.getString(cursor.getColumnIndex("HiddenFilesOldName"));
                // The vault path (newName) is stored both as the display path and as the key later
                // used to delete the row. The fourth argument is the cursor's total row count,
                // which is the same for every row.
                files.add(new HiddenFile(cursor.getString(cursor.getColumnIndex("HiddenFilesColumnID")), AppUtils.getFileName(newName), newName,
                        String.valueOf(cursor.getCount()), oldName, cursor.getInt(cursor.getColumnIndex("HiddenFilesIsSync"))));
                paths.add(newName);
            }
            cursor.close();
        }
        // The first load attaches the adapter. Later loads, one per onResume, only tell the grid
        // that the data changed.
        if (gridView.getAdapter() == null) {
            gridView.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void showImageOptions(final int position) {
        // The order of this array fixes the meaning of which: 0 opens, 1 unhides, 2 shares, and
        // any other value deletes.
        String[] options = {getString(R.string.strOpen), getString(R.string.strUnlock), getString(R.string.media_share), getString(R.string.strDelete)};
        new AlertDialog.Builder(this).setTitle(getString(R.string.strOptions)).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(ImagesHiddenActivity.this, ImagesGalleryImagesSingleActivity.class);
                    // The viewer gets the whole folder list plus the tapped index, so it can swipe
                    // to neighbouring images.
                    intent.putStringArrayListExtra("LIST", paths);
                    intent.putExtra("POSITION", position);
                    startActivity(intent);
                } else if (which == 1) {
                    unhideImage(files.get(position));
                } else if (which == 2) {
                    ArrayList<String> filePaths = new ArrayList<>();
                    // Only the tapped image is shared, as a one-element list.
                    filePaths.add(paths.get(position));
                    AppUtils.shareFiles(ImagesHiddenActivity.this, filePaths);
                } else {
                    confirmDelete(files.get(position));
                }
            }
        }).show();
    }

    /**
     * Puts the image back at its original path, as VideosHiddenSingleActivity does for videos: a
     * rename on the shared storage, a copy through the granted tree on the memory card. The row is
     * removed only when the image is back.
     */
    private void unhideImage(HiddenFile file) {
        File hidden = new File(file.getPath());
        String original = file.getOriginalPath();
        boolean restored = false;
        // Storage type 0 takes the plain rename. Any other value goes through the document tree of
        // the folder that held the original.
        if (AppUtils.getStorageType(this, original) == 0) {
            restored = hidden.renameTo(new File(original));
        } else {
            try {
                // The parent folder is the original path up to its last slash. For example,
                // /card/DCIM/a.jpg gives /card/DCIM, and the new file is created there under the
                // name a.jpg.
                DocumentFile folder = AppUtils.getDocumentFile(original.substring(0, original.lastIndexOf("/")), this);
                InputStream in = new FileInputStream(hidden);
                OutputStream out = getContentResolver().openOutputStream(folder.createFile("", AppUtils.getFileName(original)).getUri());
                byte[] buf = new byte[8192];
                int len;
                // Copies in 8 KB chunks. read returns -1 at end of file, which stops the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                // The vault copy is deleted only after the whole stream is written, and restored
                // is the result of that delete. An exception anywhere leaves restored false.
                restored = hidden.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On success, the media store is told about the restored file and the row is removed by
        // vault path. On failure the row stays, so the image is still listed.
        if (restored) {
            AppUtils.scanMediaFile(this, original);
            vaultDatabase.deleteHiddenFileByNewName(file.getPath());
        } else {
            Toast.makeText(this, getString(R.string.strErrorPleaseTryAgain), Toast.LENGTH_SHORT).show();
        }
        // Runs on both outcomes, and then the grid is rebuilt from the database.
        AppUtils.notifyDataChanged(this);
        reloadImages();
    }

    private void confirmDelete(final HiddenFile file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.strDeleteImage));
        builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteSelectedImages));
        builder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is removed only if the file itself was deleted, so a failed delete keeps
                // the image listed.
                if (new File(file.getPath()).delete()) {
                    vaultDatabase.deleteHiddenFileByNewName(file.getPath());
                } else {
                    Toast.makeText(ImagesHiddenActivity.this, getString(R.string.strUnableToDelete), Toast.LENGTH_SHORT).show();
                }
                AppUtils.notifyDataChanged(ImagesHiddenActivity.this);
                reloadImages();
            }
        });
        // The negative button has no listener, so it only dismisses the dialog.
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);
        setContentView(R.layout.plus_fragment_images);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        folderName = getIntent().getStringExtra("FOLDER_NAME");
        setTitle(folderName);
        vaultDatabase = new VaultDatabaseHelper(this);

        gridView = findViewById(R.id.gridView1);
        // Three columns with 1 dp gaps, as in ImagesGalleryImagesActivity.
        itemSize = (ApplicationOwnGallery.displaySize.x - 4 * ApplicationOwnGallery.dpToPx(1)) / 3;
        gridView.setColumnWidth(itemSize);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImageOptions(position);
            }
        });
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lists the device folders that hold images. The chosen folder opens in
                // ImagesGalleryImagesActivity, with this vault folder's name as the target.
                AppUtils.showDeviceFolders(ImagesHiddenActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImagesGalleryImagesActivity.class, folderName);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up images hidden, unhidden or deleted while another
        // screen was in front.
        reloadImages();
    }
}
