/*
 * Shows the image vault's folders as a grid of square tiles, each with a thumbnail, a name and an
 * item count. From these tiles the user can create, rename and delete folders, and move a folder's
 * contents to another folder. reloadFolders rebuilds the shared folders list from
 * VaultDatabaseHelper on every resume and after each change, and folderAdapter draws that list
 * into the grid. A tile's menu opens showFolderMenu, which leads to the create/rename dialog, the
 * delete confirmation or the move dialog. Deletion runs in DeleteFolderTask off the main thread
 * and reloads the grid when it finishes. Hidden image records are tied to folders by folder name
 * with the type "Images", so renames and moves rewrite that name in those records.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;
import com.ixlevik.calculatorvault.vault.images.ImagesHiddenActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

public class Fragment_Images extends BaseActivity {

    /**
     * Colour read from the "pref_selected_app_color" preference; it tints the floating button and
     * the title and buttons of each dialog built here.
     */
    private int themeColor;
    private AdView adView;
    private GridView gridView;
    /**
     * Side length in pixels of each square tile. It starts at 100 and onCreate replaces it with a
     * width computed from the screen and the column count; folderAdapter applies it to both width
     * and height.
     */
    private int itemSize = 100;
    private VaultDatabaseHelper vaultDatabase;
    /**
     * Current folder rows in database order. reloadFolders replaces the whole list, so positions
     * stored in view tags index into whichever list was current when the grid was last drawn.
     */
    private ArrayList<FolderModel> folders = new ArrayList<>();
    /**
     * Name picked in the move dialog; empty means nothing is picked yet, and it is reset each time
     * that dialog opens.
     */
    private String selectedFolder = "";
    /**
     * Destination choices for the move dialog: every folder name except the one whose contents are
     * being moved.
     */
    private ArrayList<String> folderNames = new ArrayList<>();
    /**
     * Grid adapter over folders; getItem and getItemId return fixed values because each tile's
     * listeners read the folder straight from the list by position.
     */
    private BaseAdapter folderAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return folders.size();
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
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled view is reused as it is and only a new one is inflated, so every field
            // below must be rebound on each call.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.plus_fragment_images_folder_list_items, parent, false);
            }
            // Forces the tile square at itemSize pixels; with the two-column phone layout and an
            // itemSize of 495, each tile is 495 by 495.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = itemSize;
            lp.height = itemSize;
            view.setLayoutParams(lp);

            TextView textViewFolderName = view.findViewById(R.id.textViewFolderName);
            TextView textViewFolderItemCount = view.findViewById(R.id.textViewFolderItemCount);
            ImageView imageViewMenu = view.findViewById(R.id.imageViewMenu);
            imageViewMenu.setImageResource(R.mipmap.ic_more_vert_white_24dp);
            ImageView imageView1 = view.findViewById(R.id.imageView1);

            // The position is stored on the tile, its name and its menu icon, so each click
            // listener looks up the folder from the view it receives.
            view.setTag(position);
            textViewFolderName.setTag(position);
            imageViewMenu.setTag(position);
            textViewFolderName.setText(folders.get(position).getFolderName());
            textViewFolderItemCount.setText(folders.get(position).getItemCount());

            try {
                String thumbnail = folders.get(position).getThumbnailPath();
                // An empty path means reloadFolders found no hidden images for the folder, and the
                // placeholder icon is set directly. Picasso is used only for a real file: it
                // decodes the file at 256 by 256 with a centre crop and falls back to the same
                // icon if loading fails.
                if (!thumbnail.equals("")) {
                    RequestCreator creator = Picasso.get().load(new File(thumbnail));
                    creator.resize(256, 256);
                    creator.centerCrop();
                    creator.error(R.drawable.ic_image_grey_light);
                    creator.into(imageView1);
                } else {
                    imageView1.setImageResource(R.drawable.ic_image_grey_light);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            textViewFolderName.setText(folders.get(position).getFolderName());

            // The three-dot icon opens the folder menu with this folder's id and name.
            imageViewMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFolderMenu(folders.get((int) view.getTag()).getFolderId(), folders.get((int) view.getTag()).getFolderName());
                }
            });

            // Tapping the tile or its name opens the folder's hidden images, passing only the
            // folder name under "FOLDER_NAME".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Fragment_Images.this, ImagesHiddenActivity.class);
                    intent.putExtra("FOLDER_NAME", folders.get((int) view.getTag()).getFolderName());
                    startActivity(intent);
                }
            });

            textViewFolderName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Fragment_Images.this, ImagesHiddenActivity.class);
                    intent.putExtra("FOLDER_NAME", folders.get((int) view.getTag()).getFolderName());
                    startActivity(intent);
                }
            });

            return view;
        }
    };
    /**
     * List adapter for the move dialog over folderNames; each row shows one name with a radio
     * button that is checked only when the name equals selectedFolder.
     */
    private BaseAdapter moveAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return folderNames.size();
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
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.dialog_move_to_list_items, parent, false);
            }
            TextView textView6 = view.findViewById(R.id.textView6);
            RadioButton radioButton = view.findViewById(R.id.radioButton);

            textView6.setText(folderNames.get(position));

            // Both branches are needed because rows are recycled, so a reused row that was checked
            // must be unchecked explicitly.
            if (folderNames.get(position).equals(selectedFolder)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            return view;
        }
    };

    /**
     * Builds the per-folder menu for the folder with this id and name; hidden files are matched by
     * the name.
     */
    private void showFolderMenu(final String folderId, final String folderName) {
        final Dialog dialog = new Dialog(Fragment_Images.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_folder_menu);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
        textViewTitle.setText(folderName);
        textViewTitle.setBackgroundColor(themeColor);

        LinearLayout layRename = dialog.findViewById(R.id.layRename);
        LinearLayout layDelete = dialog.findViewById(R.id.layDelete);
        LinearLayout layMove = dialog.findViewById(R.id.layMove);

        // When the folder table holds exactly one row, delete and move are hidden, so the last
        // remaining folder can only be renamed.
        Cursor cursorImages = vaultDatabase.getFolderImages();
        if (cursorImages != null) {
            if (cursorImages.getCount() == 1) {
                layDelete.setVisibility(View.GONE);
                layMove.setVisibility(View.GONE);
            }
            cursorImages.close();
        }

        // Move is hidden when this folder holds no hidden images, since there would be nothing to
        // move.
        Cursor cursorHiddenFiles = vaultDatabase.getHiddenFilesByTypeAndFolder(folderName, "Images");
        if (cursorHiddenFiles != null) {
            if (cursorHiddenFiles.getCount() == 0) {
                layMove.setVisibility(View.GONE);
            }
            cursorHiddenFiles.close();
        }

        layRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateFolderDialog(folderId, folderName);
                dialog.dismiss();
            }
        });

        layDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteFolder(folderId, folderName);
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
     * One dialog serves both create and rename: an empty folderId means create, otherwise the
     * folder with that id is renamed from folderName.
     */
    private void showCreateFolderDialog(final String folderId, final String folderName) {
        final Dialog dialog = new Dialog(Fragment_Images.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_folder);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        final EditText editTextFolderName = dialog.findViewById(R.id.editTextFolderName);
        LinearLayout layCancel = dialog.findViewById(R.id.layCancel);
        LinearLayout layCreate = dialog.findViewById(R.id.layCreate);

        TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
        textViewTitle.setBackgroundColor(themeColor);
        TextView textViewCreate = dialog.findViewById(R.id.textViewCreate);
        TextView textViewCancel = dialog.findViewById(R.id.textViewCancel);
        textViewCreate.setTextColor(themeColor);
        textViewCancel.setTextColor(themeColor);

        // Fills the field with the current name, which is empty when creating, and puts the cursor
        // at its end; a non-empty name also switches the title to the rename text.
        editTextFolderName.setText(folderName);
        editTextFolderName.setSelection(folderName.length());
        if (!folderName.equals("")) {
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
                String newFolderName = editTextFolderName.getText().toString();

                if (newFolderName.equals("")) {
                    Toast.makeText(Fragment_Images.this, getString(R.string.strFolderNameCanNotBeBlank), Toast.LENGTH_SHORT).show();
                } else {
                    // Names must be unique among image folders, and this check runs for both
                    // create and rename.
                    if (!vaultDatabase.folderImageExists(newFolderName)) {
                        if (folderId.equals("")) {
                            // An empty folderId means create; the new folder row is stored with
                            // the value held in the "password" preference alongside the name.
                            vaultDatabase.insertFolderImage(newFolderName, AppUtils.getStringPref(Fragment_Images.this, "password", ""));
                        } else {
                            // Rename first rewrites the folder name on the folder's hidden image
                            // records and then renames the folder row itself, so the name link
                            // between them stays intact.
                            vaultDatabase.updateHiddenFileFolder(folderName, newFolderName, "Images");
                            vaultDatabase.updateFolderImage(folderId, newFolderName);
                        }
                        // The grid is reloaded and the dialog closed only on success; for a blank
                        // or duplicate name a toast appears and the dialog stays open.
                        reloadFolders();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(Fragment_Images.this, getString(R.string.strFolderNameAlreadyExists), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Deletes from disk every hidden image file recorded for this folder, looked up by name and
     * the type "Images"; it runs on the DeleteFolderTask background thread.
     */
    private void deleteFolderFiles(String folderName) {
        Cursor cursorHiddenFiles = vaultDatabase.getHiddenFilesByTypeAndFolder(folderName, "Images");
        if (cursorHiddenFiles != null) {
            if (cursorHiddenFiles.moveToFirst()) {
                do {
                    String hiddenFilesNewName = cursorHiddenFiles.getString(cursorHiddenFiles.getColumnIndex("HiddenFilesNewName"));
                    File file = new File(hiddenFilesNewName);
                    // A record is removed only after its file is actually deleted, so a file that
                    // cannot be deleted keeps its record.
                    if (file.delete()) {
                        vaultDatabase.deleteHiddenFileByNewName(hiddenFilesNewName);
                    }
                } while (cursorHiddenFiles.moveToNext());
            }

            cursorHiddenFiles.close();
        }
    }

    /**
     * Asks for confirmation before deleting; only the positive button starts DeleteFolderTask, and
     * the negative button just closes the dialog.
     */
    private void confirmDeleteFolder(final String folderId, final String folderName) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(Fragment_Images.this);
        dialog.setTitle(getString(R.string.strDeleteFolder));
        dialog.setMessage(getString(R.string.strDeleteFolderText));
        dialog.setPositiveButton(getString(R.string.strDelete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Task expects the folder name first, then the folder id
                String[] param = {folderName, folderId};
                new DeleteFolderTask().execute(param);
            }
        });
        dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Treats the large and extra-large screen size classes as tablets by masking the size bits out
     * of screenLayout; normal and small screens give false.
     */
    private boolean isTabletLayout(final Context context) {
        boolean isLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean isXLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        return (isXLarge || isLarge);
    }

    private void showMoveFolderDialog(final String folderName) {
        final Dialog dialog = new Dialog(Fragment_Images.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_move_to);
        ListView listView1 = dialog.findViewById(R.id.listView1);
        LinearLayout layCancel = dialog.findViewById(R.id.layCancel);
        LinearLayout layMove = dialog.findViewById(R.id.layMove);

        TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
        textViewTitle.setBackgroundColor(themeColor);
        TextView textViewMove = dialog.findViewById(R.id.textViewMove);
        TextView textViewCancel = dialog.findViewById(R.id.textViewCancel);
        textViewMove.setTextColor(themeColor);
        textViewCancel.setTextColor(themeColor);

        // Each time the dialog opens, no destination is chosen and the list holds every other
        // folder name; with folders A, B and C and source B, the list is A then C.
        selectedFolder = "";
        folderNames = new ArrayList<>();
        for (int i = 0; i < folders.size(); i++) {
            if (!folders.get(i).getFolderName().equals(folderName)) {
                folderNames.add(folders.get(i).getFolderName());
            }
        }

        listView1.setAdapter(moveAdapter);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row records its name and redraws the list, so only that row's radio
                // button is checked.
                selectedFolder = folderNames.get(position);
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
                // Pressing move with no selection shows a toast and keeps the dialog open.
                if (selectedFolder.equals("")) {
                    Toast.makeText(Fragment_Images.this, getString(R.string.strPleaseSelectAFolderFirst), Toast.LENGTH_SHORT).show();
                } else {
                    // Reassigns the source folder's hidden image records to the chosen folder by
                    // rewriting their folder name; the source folder row is not deleted here.
                    vaultDatabase.updateHiddenFileFolder(folderName, selectedFolder, "Images");
                    reloadFolders();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds folders from the database. For each folder row it queries that folder's hidden
     * images, takes the path in the last returned row as the thumbnail and uses the row count as
     * the item count. A folder with no images, or with a null cursor, gets an empty thumbnail path
     * and a count of "0".
     */
    private void reloadFolders() {
        folders = new ArrayList<>();
        Cursor cursorImages = vaultDatabase.getFolderImages();
        if (cursorImages != null) {
            if (cursorImages.moveToFirst()) {
                do {
                    // Ids are read as ints and stored as strings, matching the string ids that the
                    // rename and delete paths pass on.
                    String id = String.valueOf(cursorImages.getInt(cursorImages.getColumnIndex("FoldersTableImagesColumnID")));
                    String name = cursorImages.getString(cursorImages.getColumnIndex("FoldersTableImagesName"));
                    String thumbnailPath = "";
                    Cursor cursorHiddenFiles = vaultDatabase.getHiddenFilesByTypeAndFolder(name, "Images");
                    if (cursorHiddenFiles != null) {
                        if (cursorHiddenFiles.moveToLast()) {
                            thumbnailPath = cursorHiddenFiles.getString(cursorHiddenFiles.getColumnIndex("HiddenFilesNewName"));
                            String count = String.valueOf(cursorHiddenFiles.getCount());
                            folders.add(new FolderModel(id, name, thumbnailPath, count));
                        } else {
                            folders.add(new FolderModel(id, name, thumbnailPath, "0"));
                        }
                        cursorHiddenFiles.close();
                    } else {
                        folders.add(new FolderModel(id, name, thumbnailPath, "0"));
                    }
                } while (cursorImages.moveToNext());
            }

            cursorImages.close();
        }

        // The adapter is attached only on the first load; later loads just notify it, since
        // folderAdapter reads the folders field that was just replaced.
        if (gridView.getAdapter() == null) {
            gridView.setAdapter(folderAdapter);
        } else {
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the "pref_selected_app_number" preference, default 0, to one of 25 styles,
     * AppThemeForAll through AppThemeForAll24; any other value calls no setTheme. It must run
     * before setContentView for the style to apply to the inflated views.
     */
    private void applySelectedTheme() {
        final int selectedTheme = AppUtils.getIntPref(Fragment_Images.this, "pref_selected_app_number", 0);
        if (selectedTheme == 0) {
            setTheme(R.style.AppThemeForAll);
        }

        if (selectedTheme == 1) {
            setTheme(R.style.AppThemeForAll1);
        }

        if (selectedTheme == 2) {
            setTheme(R.style.AppThemeForAll2);
        }

        if (selectedTheme == 3) {
            setTheme(R.style.AppThemeForAll3);
        }

        if (selectedTheme == 4) {
            setTheme(R.style.AppThemeForAll4);
        }

        if (selectedTheme == 5) {
            setTheme(R.style.AppThemeForAll5);
        }

        if (selectedTheme == 6) {
            setTheme(R.style.AppThemeForAll6);
        }

        if (selectedTheme == 7) {
            setTheme(R.style.AppThemeForAll7);
        }

        if (selectedTheme == 8) {
            setTheme(R.style.AppThemeForAll8);
        }

        if (selectedTheme == 9) {
            setTheme(R.style.AppThemeForAll9);
        }

        if (selectedTheme == 10) {
            setTheme(R.style.AppThemeForAll10);
        }

        if (selectedTheme == 11) {
            setTheme(R.style.AppThemeForAll11);
        }

        if (selectedTheme == 12) {
            setTheme(R.style.AppThemeForAll12);
        }

        if (selectedTheme == 13) {
            setTheme(R.style.AppThemeForAll13);
        }

        if (selectedTheme == 14) {
            setTheme(R.style.AppThemeForAll14);
        }

        if (selectedTheme == 15) {
            setTheme(R.style.AppThemeForAll15);
        }

        if (selectedTheme == 16) {
            setTheme(R.style.AppThemeForAll16);
        }

        if (selectedTheme == 17) {
            setTheme(R.style.AppThemeForAll17);
        }

        if (selectedTheme == 18) {
            setTheme(R.style.AppThemeForAll18);
        }

        if (selectedTheme == 19) {
            setTheme(R.style.AppThemeForAll19);
        }

        if (selectedTheme == 20) {
            setTheme(R.style.AppThemeForAll20);
        }

        if (selectedTheme == 21) {
            setTheme(R.style.AppThemeForAll21);
        }

        if (selectedTheme == 22) {
            setTheme(R.style.AppThemeForAll22);
        }

        if (selectedTheme == 23) {
            setTheme(R.style.AppThemeForAll23);
        }

        if (selectedTheme == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
    }

    /**
     * Requests a banner ad; the listener makes the view visible only once an ad has loaded.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme colour, the theme and the language are all set before setContentView, since
        // setTheme only affects views inflated after it.
        themeColor = AppUtils.getIntPref(Fragment_Images.this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));

        applySelectedTheme();

        AppUtils.applyLanguage(Fragment_Images.this);

        setContentView(R.layout.plus_fragment_images);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.setTitle(getString(R.string.strImages));

        gridView = findViewById(R.id.gridView1);
        FloatingActionButton floatingActionButton = findViewById(R.id.fab);

        vaultDatabase = new VaultDatabaseHelper(Fragment_Images.this);

        themeColor = AppUtils.getIntPref(Fragment_Images.this, "pref_selected_app_color", ContextCompat.getColor(this, R.color.colorPrimary));
        floatingActionButton.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{themeColor}));

        int columns;
        if (isTabletLayout(this)) {
            columns = 4;
        } else {
            columns = 2;
        }
        // The screen width minus a 10 dp gap on each side of every column (columns plus one gaps)
        // is split evenly across the columns. If displaySize.x is 1080 and dpToPx(10) gives 30, a
        // phone gets (1080 - 3*30) / 2 = 495 pixels and a tablet gets (1080 - 5*30) / 4 = 232
        // after integer division.
        itemSize = (ApplicationOwnGallery.displaySize.x - ((columns + 1) * ApplicationOwnGallery.dpToPx(10.0F))) / columns;
        gridView.setColumnWidth(itemSize);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button opens the dialog in create mode, with an empty id and an
                // empty name.
                showCreateFolderDialog("", "");
            }
        });

        // Ads load only when the pro purchase flag is false; otherwise adView stays null and
        // loadAd is never called.
        if (!AppUtils.getBooleanPref(Fragment_Images.this, "pref_pro_app_purchased", false)) {
            adView = findViewById(R.id.adView);
            loadAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads on every resume, which includes the first start right after onCreate and the return
     * from a folder's image screen, so counts and thumbnails stay current.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadFolders();
    }

    /**
     * Deletes a folder's files and its row off the main thread while a non-cancelable progress
     * dialog is shown.
     */
    private class DeleteFolderTask extends AsyncTask<String, String, Boolean> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Fragment_Images.this);
            pDialog.setTitle(getString(R.string.strDeleting));
            pDialog.setMessage(Fragment_Images.this.getString(R.string.strPleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            // File deletion runs first because it finds the images by folder name; the folder row
            // is then removed by id, and the task always reports true.
            deleteFolderFiles(param[0]);
            vaultDatabase.deleteFolderImage(param[1]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            // The progress dialog is dismissed only if it is still showing, and then the grid is
            // rebuilt on the main thread.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            reloadFolders();
        }
    }
}
