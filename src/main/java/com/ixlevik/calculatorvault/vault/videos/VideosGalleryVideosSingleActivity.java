/*
 * Pages through a list of video files given by path. VideoThumbnailPagerAdapter builds each page
 * from the same paths list. onCreate passes the list and the adapter to AppUtils.showPagedFiles.
 * It then looks up the top and bottom menu bars in the screen's content and publishes them through
 * static fields, which onDestroy clears.
 */
package com.ixlevik.calculatorvault.vault.videos;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;

import java.util.ArrayList;

/**
 * Shows the videos of LIST one at a time, starting at POSITION; each page plays its video. The
 * title is the name of the video shown.
 */
public class VideosGalleryVideosSingleActivity extends Activity {
    /**
     * Static so VideoThumbnailPagerAdapter can show and hide the menus from a page tap. They are
     * set in onCreate and nulled in onDestroy, so they are null whenever this screen is gone.
     */
    public static RelativeLayout menuLayout, menuLayoutTop;
    ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);
        // The same list object goes to both showPagedFiles and the adapter, so both see the same
        // paths in the same order.
        paths = getIntent().getStringArrayListExtra("LIST");
        AppUtils.showPagedFiles(this, paths, new VideoThumbnailPagerAdapter(this, paths));
        menuLayoutTop = findViewById(R.id.menu_layoutTop);
        menuLayout = findViewById(R.id.menu_layout);
    }

    @Override
    public void onDestroy() {
        // Clearing before super.onDestroy keeps the static fields from holding on to views of a
        // screen that is gone.
        menuLayoutTop = null;
        menuLayout = null;
        super.onDestroy();
    }
}
