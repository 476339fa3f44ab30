package com.ixlevik.calculatorvault.vault.videos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;

import java.util.ArrayList;

/**
 * Shows the videos of LIST one at a time, starting at POSITION; each page plays its video. The
 * title is the name of the video shown, and share offers that video.
 */
public class VideosGalleryVideosSingleActivity extends Activity {
    /**
     * Static so VideoThumbnailPagerAdapter can show and hide the menus from a page tap. They are
     * set in onCreate and nulled in onDestroy, so they are null whenever this screen is gone.
     */
    public static RelativeLayout menuLayout, menuLayoutTop;
    ViewPager viewPager;
    TextView titleView;
    ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);
        setContentView(R.layout.image_viewer_activity_for_hidden);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        paths = getIntent().getStringArrayListExtra("LIST");
        menuLayoutTop = findViewById(R.id.menu_layoutTop);
        menuLayout = findViewById(R.id.menu_layout);
        titleView = findViewById(R.id.textView2);
        // Only share applies to these videos.
        findViewById(R.id.linearLayout1).setVisibility(View.GONE);
        findViewById(R.id.linearLayout3).setVisibility(View.GONE);
        findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.linearLayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> filePaths = new ArrayList<>();
                filePaths.add(paths.get(viewPager.getCurrentItem()));
                AppUtils.shareFiles(VideosGalleryVideosSingleActivity.this, filePaths);
            }
        });
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                titleView.setText(AppUtils.getFileName(paths.get(position)));
            }
        });
        viewPager.setAdapter(new VideoThumbnailPagerAdapter(this, paths));
        int position = getIntent().getIntExtra("POSITION", 0);
        viewPager.setCurrentItem(position);
        titleView.setText(AppUtils.getFileName(paths.get(position)));
    }

    @Override
    public void onDestroy() {
        menuLayoutTop = null;
        menuLayout = null;
        super.onDestroy();
    }
}
