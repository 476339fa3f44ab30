/*
 * Pages through a list of image files given by path, one image per page. onCreate reads the paths
 * from the intent into the paths field, which the adapter reads both for its page count and for
 * each page. It then hands the adapter to AppUtils.showPagedFiles. Each page is a plain ImageView,
 * created when the pager asks for it and removed when the pager drops it.
 */
package com.ixlevik.calculatorvault.vault.images;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixlevik.calculatorvault.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the images of LIST one at a time, starting at POSITION; a swipe goes to the next one.
 * The title is the name of the image shown.
 */
public class ImagesGalleryImagesSingleActivity extends Activity {
    ArrayList<String> paths = new ArrayList<>();

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key that instantiateItem returns, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagesGalleryImagesSingleActivity.this);
            try {
                // fit() decodes the image to the view's size rather than at full resolution. An
                // exception thrown here is only logged, and the page is still added, but empty.
                Picasso.get().load(new File(paths.get(position))).fit().centerInside().into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the view, so it can be cast back and removed
            // directly.
            container.removeView((View) object);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);
        paths = getIntent().getStringArrayListExtra("LIST");
        AppUtils.showPagedFiles(this, paths, adapter);
    }
}
