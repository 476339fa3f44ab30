/*
 * Shows a three-page swipeable intro, each page an image with a title and a description, and then
 * sends the user to NavigationActivity. onCreate builds the item list, attaches the pager adapter
 * that inflates one page per item, and links a tab strip to the pager as page indicators. The Next
 * button moves forward one page at a time and, past the last page, starts the next screen and
 * closes this one. Skip goes there at once.
 */
package com.ixlevik.calculatorvault.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.core.app.models.TutorialItem;

import com.google.android.material.tabs.TabLayout;
import com.ixlevik.calculatorvault.R;
import com.ixlevik.calculatorvault.utils.AppUtils;

import java.util.ArrayList;

public class TutorialActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<TutorialItem> tutorialItems = new ArrayList<>();
    private ViewPager viewPager;

    /**
     * Each page's root view is its own key: instantiateItem adds the inflated view and returns it,
     * isViewFromObject matches by identity, and destroyItem removes that same view from the
     * container.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return (view == object);
        }

        @Override
        public int getCount() {
            // Reads the field at call time, so it reflects the list rebuilt in onCreate; that list
            // must be filled before setAdapter runs.
            return tutorialItems.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.activity_tutorial_pager_adapter_list_items, container, false);


            ImageView imageViewTutorial = view.findViewById(R.id.imageViewTutorial);
            TextView textViewTitle = view.findViewById(R.id.textViewTitle);
            TextView textViewDescription = view.findViewById(R.id.textViewDescription);

            // The image is set as the view's background, not as its image source.
            imageViewTutorial.setBackgroundResource(tutorialItems.get(position).getImageResId());
            textViewTitle.setText(tutorialItems.get(position).getTitle());
            textViewDescription.setText(tutorialItems.get(position).getDescription());

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((LinearLayout) object);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewNext:
                // Worked case: on page index 1 the next index is 2, so the pager moves on. On page
                // index 2 it becomes 3, equal to the three items added in onCreate, so the
                // tutorial ends instead.
                int nextItem = viewPager.getCurrentItem()+1;
                if(nextItem == 3){
                    //call next activity
                    Intent intent = new Intent(TutorialActivity.this, NavigationActivity.class);
                    startActivity(intent);
                    // Finishing removes the tutorial from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                }else {
                    viewPager.setCurrentItem(nextItem);
                }

                break;
            case R.id.textViewSkip:
                Intent intent = new Intent(TutorialActivity.this, NavigationActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language is applied before setContentView so the layout and the strings fetched below
        // use it.
        AppUtils.applyLanguage(TutorialActivity.this);
        setContentView(R.layout.activity_tutorial);


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        TextView textViewSkip = findViewById(R.id.textViewSkip);
        ImageView imageViewNext = findViewById(R.id.imageViewNext);
        textViewSkip.setOnClickListener(this);
        imageViewNext.setOnClickListener(this);

        tutorialItems = new ArrayList<>();
        tutorialItems.add(new TutorialItem(R.drawable.tutorial_d_1, getString(R.string.app_name),
                getString(R.string.strUseCalculatorAsACover)));
        tutorialItems.add(new TutorialItem(R.drawable.tutorial_d_2, getString(R.string.strCategoriseYourSecretMedia),
                getString(R.string.strCreateFoldersToCategoriseYourSecretMedia)));
        tutorialItems.add(new TutorialItem(R.drawable.tutorial_d_3, getString(R.string.strRemoveAds),
                getString(R.string.strPayToRemoveAdsForLifeTime)));
        viewPager.setAdapter(pagerAdapter);
        // The second argument keeps the tabs in step if the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);
    }
}
