package com.ixlevik.calculatorvault.vault.images;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the images of LIST one at a time, starting at POSITION; a swipe goes to the next one.
 * The title is the name of the image shown, and share offers that image.
 */
public class ImagesGalleryImagesSingleActivity extends Activity {
    ViewPager viewPager;
    TextView titleView;
    ArrayList<String> paths = new ArrayList<>();

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagesGalleryImagesSingleActivity.this);
            try {
                Picasso.get().load(new File(paths.get(position))).fit().centerInside().into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);
        setContentView(R.layout.image_viewer_activity_for_hidden);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        paths = getIntent().getStringArrayListExtra("LIST");
        titleView = findViewById(R.id.textView2);
        // Only share applies to these images.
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
                AppUtils.shareFiles(ImagesGalleryImagesSingleActivity.this, filePaths);
            }
        });
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                titleView.setText(AppUtils.getFileName(paths.get(position)));
            }
        });
        viewPager.setAdapter(adapter);
        int position = getIntent().getIntExtra("POSITION", 0);
        viewPager.setCurrentItem(position);
        titleView.setText(AppUtils.getFileName(paths.get(position)));
    }
}
