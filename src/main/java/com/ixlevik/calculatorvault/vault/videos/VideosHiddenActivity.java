/*
 * Shows the videos hidden in one vault folder as a square grid of thumbnails with a play mark.
 * loadVideos queries the database on every resume and keeps only the vault paths, which the
 * adapter reads by position. A tap passes only the folder name and the index to
 * VideosHiddenSingleActivity, which runs its own query. The add button starts the device-folder
 * picker for videos. Cell size comes from the screen width, computed once in onCreate.
 */
package com.ixlevik.calculatorvault.vault.videos;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.activities.BaseActivity;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.ixlevik.calculatorvault.utils.VaultDatabaseHelper;

import java.io.File;
import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

/**
 * The videos hidden in one vault folder (FOLDER_NAME) as a grid. A tap opens the video in
 * VideosHiddenSingleActivity, which plays, unhides, shares and deletes it; the add button lists
 * the device's video folders and opens the chosen one in VideosGalleryVideosActivity.
 */
public class VideosHiddenActivity extends BaseActivity {
    private GridView gridView;
    private String folderName = "";
    /**
     * Cell width and height in pixels. 100 applies only until onCreate computes the real size.
     */
    private int itemSize = 100;
    private VaultDatabaseHelper database;
    /**
     * The only data the grid holds. A tapped position is passed on as an index, not as a path.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * getItem and getItemId return nothing useful, because the click listener uses only the
     * position.
     */
    private BaseAdapter videoAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return paths.size();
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
                view = inflater.inflate(R.layout.plus_activity_images_hidden_list_items, viewGroup, false);
            }
            // Every cell, new or recycled, is forced square at itemSize so it matches the column
            // width.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            view.setLayoutParams(params);
            // The cell layout is shared with the image grid, which never touches this icon. Here
            // it is made visible on every cell to mark it as a video.
            view.findViewById(R.id.imageViewPlay).setVisibility(View.VISIBLE);
            ImageView imageView = view.findViewById(R.id.imageView1);
            try {
                // Glide draws a frame of the local video file as the thumbnail, cropped to fill
                // the square. A file it cannot read shows the grey video icon.
                Glide.with(view.getContext()).load(new File(paths.get(i))).centerCrop().error(R.drawable.ic_video_grey_light).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    };

    /**
     * Lists the folder's videos with the same query as VideosHiddenSingleActivity, so a position
     * here is the same video there.
     */
    private void loadVideos() {
        // A new list replaces the old one, so the adapter sees only this load's rows.
        paths = new ArrayList<>();
        Cursor cursor = database.getHiddenFilesByTypeAndFolder(folderName, "Videos");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(cursor.getColumnIndex("HiddenFilesNewName")));
            }
            cursor.close();
        }
        // The first load attaches the adapter. Later loads only notify the grid.
        if (gridView.getAdapter() == null) {
            gridView.setAdapter(videoAdapter);
        } else {
            videoAdapter.notifyDataSetChanged();
        }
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
        database = new VaultDatabaseHelper(this);

        gridView = findViewById(R.id.gridView1);
        // Three columns with 1 dp gaps, as in VideosGalleryVideosActivity.
        itemSize = (ApplicationOwnGallery.displaySize.x - 4 * ApplicationOwnGallery.dpToPx(1)) / 3;
        gridView.setColumnWidth(itemSize);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VideosHiddenActivity.this, VideosHiddenSingleActivity.class);
                intent.putExtra("FOLDER_NAME", folderName);
                // The index means the same video only while both screens read the same rows in the
                // same order.
                intent.putExtra("POSITION", position);
                startActivity(intent);
            }
        });
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lists the device folders that hold videos. The chosen one opens in
                // VideosGalleryVideosActivity, with this folder's name as the target.
                AppUtils.showDeviceFolders(VideosHiddenActivity.this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideosGalleryVideosActivity.class, folderName);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up videos hidden, unhidden or deleted while another screen was in
        // front.
        loadVideos();
    }
}
