/*
 * Shows the vault's video folders as a grid of square tiles, and lets the user create, rename,
 * delete and move them. Each tile shows the folder's name, its number of hidden video files, and a
 * thumbnail taken from the last file row. Tapping a tile opens VideosHiddenActivity for that
 * folder. The tile's menu icon opens a dialog whose actions change the database and then call
 * loadFolders, which rebuilds the shared folders list and refreshes the grid. onCreate sets the
 * theme, the tile size and the ads, and onResume reloads the folders each time the screen returns.
 */
package com.ixlevik.calculatorvault.vault;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.core.app.model.FolderModel;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;
import com.ixlevik.calculatorvault.vault.videos.VideosHiddenActivity;

import java.io.File;
import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

public class Fragment_Videos extends BaseActivity {
    /**
     * Found in onCreate and used by loadFolders to attach or refresh the adapter, so loadFolders
     * can only run after onCreate has assigned it.
     */
    private GridView gridView;

    /**
     * Colour chosen in preferences, falling back to colorPrimary; it tints the add button and the
     * titles and buttons of every dialog built here.
     */
    private int color;
    private VaultDatabaseHelper database;
    /**
     * Width and height in pixels of each tile. The default of 100 is replaced in onCreate before
     * onResume first attaches the adapter, so tiles are drawn at the computed size.
     */
    private int itemSize = 100;
    /**
     * Assigned only when the pro purchase flag is false, and used only by loadAds.
     */
    private AdView adView;

    /**
     * loadFolders replaces this with a new list each time. The adapter reads the field on every
     * call, so it always sees the latest list.
     */
    private ArrayList<FolderModel> folders = new ArrayList<>();
    /**
     * getItem returns null and getItemId returns 0, so callers read data from folders by position
     * rather than through the adapter.
     */
    private BaseAdapter folderAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A recycled tile is reused as it is, and a new one is inflated only when none is
            // passed in.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.plus_fragment_images_folder_list_items, viewGroup, false);
            }

            // Forces every tile to a square of itemSize pixels, matching the grid's column width
            // set in onCreate.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            view.setLayoutParams(params);

            TextView textViewFolderName = view.findViewById(R.id.textViewFolderName);
            TextView textViewFolderItemCount = view.findViewById(R.id.textViewFolderItemCount);
            ImageView imageViewMenu = view.findViewById(R.id.imageViewMenu);
            imageViewMenu.setImageResource(R.mipmap.ic_more_vert_white_24dp);

            ImageView imageView = view.findViewById(R.id.imageView1);
            imageView.setImageResource(R.drawable.ic_video_grey_light);
            // The position is stored as a tag on the tile, the name and the menu icon. Click
            // handlers read the tag when clicked, and because getView resets it, recycled views
            // point at their current row.
            view.setTag(i);
            textViewFolderName.setTag(i);
            imageViewMenu.setTag(i);

            textViewFolderName.setText(folders.get(i).getFolderName());
            // The count is the text built by loadFolders, for example "3" for a folder with three
            // hidden files, or "0" when it has none.
            textViewFolderItemCount.setText(folders.get(i).getItemCount());

            // An empty path means the folder has no files, so the placeholder icon stays. If the
            // file can't be loaded, Glide falls back to the same icon, and any exception is
            // printed without changing the tile.
            try {
                String thumbnailPath = folders.get(i).getThumbnailPath();
                if (!thumbnailPath.equals("")) {
                    Glide.with(view.getContext()).load(new File(thumbnailPath)).centerCrop().error(R.drawable.ic_video_grey_light).into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.ic_video_grey_light);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            imageViewMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the folder's id and name, which the menu and its follow-up dialogs
                    // use to find database rows.
                    showFolderMenu(folders.get((Integer) view.getTag()).getFolderId(), folders.get((Integer) view.getTag()).getFolderName());
                }
            });

            // A tap on the tile opens the hidden-video list, passing the folder name under the
            // "FOLDER_NAME" extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Fragment_Videos.this, VideosHiddenActivity.class);
                    intent.putExtra("FOLDER_NAME", folders.get((Integer) view.getTag()).getFolderName());
                    startActivity(intent);
                }
            });

            // The name text gets the same handler, so tapping it opens the folder just as tapping
            // the tile does.
            textViewFolderName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Fragment_Videos.this, VideosHiddenActivity.class);
                    intent.putExtra("FOLDER_NAME", folders.get((Integer) view.getTag()).getFolderName());
                    startActivity(intent);
                }
            });
            return view;
        }
    };

    /**
     * Builds the per-folder menu, showing options according to the database. With only one video
     * folder row, delete and move are hidden. A folder with zero video files hides move. For
     * example, with two folders where the first is empty, that folder shows rename and delete
     * only.
     */
    private void showFolderMenu(final String folderId, final String folderName) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_folder_menu);
        if (dialog.getWindow() != null) dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
        textViewTitle.setText(folderName);
        textViewTitle.setBackgroundColor(color);

        LinearLayout layRename = dialog.findViewById(R.id.layRename);
        LinearLayout layDelete = dialog.findViewById(R.id.layDelete);
        LinearLayout layMove = dialog.findViewById(R.id.layMove);

        // Each cursor is used only for its row count and is closed straight away.
        Cursor folderCursor = database.getFolderVideos();
        if (folderCursor != null) {
            if (folderCursor.getCount() == 1) {
                layDelete.setVisibility(View.GONE);
                layMove.setVisibility(View.GONE);
            }
            folderCursor.close();
        }

        Cursor fileCursor = database.getHiddenFilesByTypeAndFolder(folderName, "Videos");
        if (fileCursor != null) {
            if (fileCursor.getCount() == 0) {
                layMove.setVisibility(View.GONE);
            }
            fileCursor.close();
        }

        // Each option opens its own dialog first and then dismisses this menu.
        layRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewFolderDialog(folderId, folderName);
                dialog.dismiss();
            }
        });

        layDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirm(folderId, folderName);
                dialog.dismiss();
            }
        });

        layMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoveFolderDialog(folderName);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Serves both creating and renaming. An empty folderId means create, as from the add button
     * with ("", ""), and any other id means rename. When oldName is empty the layout's default
     * title is kept; otherwise the title reads Rename.
     */
    private void showNewFolderDialog(final String folderId, final String oldName) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_folder);
        if (dialog.getWindow() != null) dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final EditText editText = dialog.findViewById(R.id.editTextFolderName);
        LinearLayout layCancel = dialog.findViewById(R.id.layCancel);
        LinearLayout layCreate = dialog.findViewById(R.id.layCreate);

        final TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
        textViewTitle.setBackgroundColor(color);

        TextView textViewCreate = dialog.findViewById(R.id.textViewCreate);
        TextView textViewCancel = dialog.findViewById(R.id.textViewCancel);
        textViewCreate.setTextColor(color);
        textViewCancel.setTextColor(color);

        editText.setText(oldName);
        // Puts the cursor after the pre-filled name so typing continues at its end.
        editText.setSelection(oldName.length());

        if (!oldName.equals("")) {
            textViewTitle.setText(getString(R.string.strRename));
        }

        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        layCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String folderName = editText.getText().toString();
                // Only an exactly empty string is refused; a name made of spaces passes this
                // check. Next, a name that folderVideoExists reports is refused with a toast, and
                // the dialog stays open.
                if (folderName.equals("")) {
                    Toast.makeText(Fragment_Videos.this, getString(R.string.strFolderNameCanNotBeBlank), Toast.LENGTH_SHORT).show();
                } else if (database.folderVideoExists(folderName)) {
                    Toast.makeText(Fragment_Videos.this, getString(R.string.strFolderNameAlreadyExists), Toast.LENGTH_SHORT).show();
                } else {
                    if (folderId.equals("")) {
                        // A new folder row stores the password preference read at this moment,
                        // with "" when none is set.
                        database.insertFolderVideo(folderName, AppUtils.getStringPref(Fragment_Videos.this, "password", ""));
                    } else {
                        // Hidden file rows are re-pointed from the old name to the new one before
                        // the folder row is renamed, since files are linked to folders by name.
                        database.updateHiddenFileFolder(oldName, folderName, "Videos");
                        database.updateFolderVideo(folderId, folderName);
                    }
                    // Reloads from the database so the grid shows the new or renamed folder before
                    // the dialog closes.
                    loadFolders();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Walks every hidden video file row in the folder and deletes the file at its stored
     * HiddenFilesNewName path. The row is removed only when File.delete returns true, so rows for
     * files that could not be deleted stay. It is called from DeleteFolderTask's background
     * thread.
     */
    private void deleteFolderFiles(String folderName) {
        Cursor cursor = database.getHiddenFilesByTypeAndFolder(folderName, "Videos");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String newPath = cursor.getString(cursor.getColumnIndex("HiddenFilesNewName"));
                    File file = new File(newPath);
                    if (file.delete()) {
                        database.deleteHiddenFileByNewName(newPath);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Asks for confirmation and packs the name at index 0 and the id at index 1, the order
     * DeleteFolderTask reads them in. The negative button has an empty handler, so it only closes
     * the dialog.
     */
    private void showDeleteConfirm(final String folderId, final String folderName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.strDeleteFolder));
        builder.setMessage(getString(R.string.strDeleteFolderText));
        builder.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String[] object = new String[2];
                object[0] = folderName;
                object[1] = folderId;
                new DeleteFolderTask().execute(object);
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }

    /**
     * Runs the delete off the main thread. onPreExecute shows a non-cancelable progress dialog,
     * doInBackground deletes the files and then the folder row, and onPostExecute closes the
     * progress dialog and reloads the grid on the main thread.
     */
    private class DeleteFolderTask extends AsyncTask<String, String, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            deleteFolderFiles(strings[0]);
            // The folder row is deleted whether or not every file was removed, and the returned
            // true is never checked.
            database.deleteFolderVideo(strings[1]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // The progress dialog is closed only if it exists and is still showing.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            loadFolders();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Fragment_Videos.this);
            progressDialog.setTitle(getString(R.string.strDeleting));
            progressDialog.setMessage(getString(R.string.strPleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Returns true when the screen's size class is large or xlarge. onCreate uses this to choose 4
     * columns instead of 2.
     */
    private boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Names offered as move targets, rebuilt each time the move dialog opens.
     */
    private ArrayList<String> folderNames = new ArrayList<>();
    private BaseAdapter moveAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return folderNames.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.dialog_move_to_list_items, viewGroup, false);
            }

            TextView textView = view.findViewById(R.id.textView6);
            RadioButton radioButton = view.findViewById(R.id.radioButton);

            textView.setText(folderNames.get(i));

            // The radio button is set in both branches because rows are recycled, so only the row
            // matching selectedFolder shows as checked.
            if (folderNames.get(i).equals(selectedFolder)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            return view;
        }
    };

    /**
     * Target picked in the move dialog, where "" means nothing has been chosen yet.
     */
    private String selectedFolder = "";

    /**
     * Lists every other folder as a target. Tapping a row selects it and redraws the list so the
     * radio follows. Move re-points the source folder's video file rows to the target and reloads,
     * leaving the source folder row in place. For example, with folders A, B and C, moving from B
     * offers A and C.
     */
    private void showMoveFolderDialog(final String folderName) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_move_to);

        ListView listView = dialog.findViewById(R.id.listView1);
        LinearLayout layCancel = dialog.findViewById(R.id.layCancel);
        LinearLayout layMove = dialog.findViewById(R.id.layMove);

        TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
        textViewTitle.setBackgroundColor(color);

        TextView textViewMove = dialog.findViewById(R.id.textViewMove);
        TextView textViewCancel = dialog.findViewById(R.id.textViewCancel);
        textViewMove.setTextColor(color);
        textViewCancel.setTextColor(color);

        // Start without a target so a choice from an earlier dialog is not reused
        selectedFolder = "";
        folderNames = new ArrayList<>();
        // The source folder is left out by name, so files can't be moved onto themselves.
        for (int i = 0; i < folders.size(); i++) {
            if (!folders.get(i).getFolderName().equals(folderName)) {
                folderNames.add(folders.get(i).getFolderName());
            }
        }
        listView.setAdapter(moveAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedFolder = folderNames.get(i);
                // Redraws the rows so the radio buttons reflect the new selection.
                moveAdapter.notifyDataSetChanged();
            }
        });

        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        layMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refuses to move until a target is picked and keeps the dialog open.
                if (selectedFolder.equals("")) {
                    Toast.makeText(Fragment_Videos.this, getString(R.string.strPleaseSelectAFolderFirst), Toast.LENGTH_SHORT).show();
                } else {
                    database.updateHiddenFileFolder(folderName, selectedFolder, "Videos");
                    loadFolders();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds folders from the database. For each video folder row it queries that folder's
     * hidden video files; the last row gives the thumbnail path and the row count gives the item
     * count. For example, three file rows give count "3" and the third row's path. A null cursor
     * or no rows gives "" and "0".
     */
    private void loadFolders() {
        folders = new ArrayList<>();
        Cursor cursor = database.getFolderVideos();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // The numeric id column is turned into a string, the form passed to the update
                    // and delete methods.
                    String folderId = String.valueOf(cursor.getInt(cursor.getColumnIndex("FoldersTableVideosColumnID")));
                    String folderName = cursor.getString(cursor.getColumnIndex("FoldersTableVideosName"));

                    Cursor fileCursor = database.getHiddenFilesByTypeAndFolder(folderName, "Videos");
                    if (fileCursor != null) {

                        // moveToLast is false when there are no rows, which sends an empty folder
                        // to the "0" branch.
                        if (fileCursor.moveToLast()) {
                            String thumbnailPath = fileCursor.getString(fileCursor.getColumnIndex("HiddenFilesNewName"));
                            String folderItemCount = String.valueOf(fileCursor.getCount());
                            folders.add(new FolderModel(folderId, folderName, thumbnailPath, folderItemCount));
                        } else {
                            folders.add(new FolderModel(folderId, folderName, "", "0"));
                        }
                        fileCursor.close();
                    } else {
                        folders.add(new FolderModel(folderId, folderName, "", "0"));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The adapter is attached on the first load; later loads only notify it, since it already
        // reads the new folders field.
        if (gridView.getAdapter() == null) {
            gridView.setAdapter(folderAdapter);
        } else {
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the stored theme number 0 to 24 onto its style. Any other value matches no branch and
     * leaves the current theme. setTheme must run before setContentView, which onCreate keeps.
     */
    private void applyAppTheme() {
        int themeId = AppUtils.getIntPref(this, "pref_selected_app_number", 0);
        if (themeId == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (themeId == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (themeId == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (themeId == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (themeId == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (themeId == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (themeId == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (themeId == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (themeId == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (themeId == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (themeId == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (themeId == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (themeId == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (themeId == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (themeId == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (themeId == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (themeId == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (themeId == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (themeId == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (themeId == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (themeId == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (themeId == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (themeId == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (themeId == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (themeId == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the theme is applied; it is read again below before tinting the button.
        color = AppUtils.getIntPref(this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));

        // Theme and language are applied before the layout is inflated so the views pick them up.
        applyAppTheme();
        AppUtils.applyLanguage(this);
        setContentView(R.layout.plus_fragment_images);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.strVideos));

        gridView = findViewById(R.id.gridView1);
        FloatingActionButton fabAddFolder = findViewById(R.id.fab);

        // The database helper must exist before onResume calls loadFolders and before any dialog
        // queries it.
        database = new VaultDatabaseHelper(this);

        color = AppUtils.getIntPref(this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));
        // A one-entry state list with one colour tints the add button with the chosen colour.
        int[][] states = new int[][] {new int[] { 0 } };
        int[] colors = new int[] { color };
        ColorStateList myList = new ColorStateList(states, colors);
        fabAddFolder.setBackgroundTintList(myList);

        int columnCount = 2;
        if (isTablet(this)) {
            columnCount = 4;
        }
        // Cell size: screen width minus spacing on both sides of every column, split evenly
        int columnSpacing = ApplicationOwnGallery.dpToPx(10);
        int screenWidth = ApplicationOwnGallery.displaySize.x;
        // Worked example: if dpToPx(10) gives 30 px on a 1080 px wide screen with 2 columns, the
        // result is (1080 - 30 * 3) / 2 = 495 px. Integer division drops any remainder.
        int width = (screenWidth - (columnSpacing * (columnCount + 1))) / columnCount;

        itemSize = width;
        int columnWidth = itemSize;
        // The column width matches the tile size, so each square tile fills exactly one column.
        gridView.setColumnWidth(columnWidth);

        fabAddFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two empty strings put showNewFolderDialog into create mode.
                showNewFolderDialog("", "");
            }
        });

        // Ads are loaded only when the pro purchase preference is false.
        boolean purchase = AppUtils.getBooleanPref(this, "pref_pro_app_purchased", false);
        if (!purchase) {
            adView = findViewById(R.id.adView);
            loadAds();
        }
    }

    /**
     * Needs adView assigned first. The ad view is made visible only once an ad has loaded, in the
     * listener's onAdLoaded.
     */
    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow, enabled in onCreate, simply finishes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads on every return to the screen, so counts and thumbnails match the database at that
     * moment. On the first start this is where the grid gets its adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadFolders();
    }
}
