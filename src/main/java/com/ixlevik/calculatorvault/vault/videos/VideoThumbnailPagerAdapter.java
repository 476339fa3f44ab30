/*
 * Shows one video per page in a ViewPager, each page a thumbnail built from a file path with a
 * play button over it. The host activity passes its path list, which the adapter keeps by
 * reference, so removing an entry there and then calling notifyDataSetChanged drops that page.
 * Tapping the play button starts VideoPlayerActivity with the path. Tapping elsewhere on the page
 * slides the host's static top and bottom menus closed or open through collapseView and
 * expandView.
 */
package com.ixlevik.calculatorvault.vault.videos;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.ixlevik.calculatorvault.R;

import java.util.ArrayList;

public class VideoThumbnailPagerAdapter extends PagerAdapter {
    /**
     * Held by reference, not copied; getCount and instantiateItem both index into this same list.
     */
    ArrayList<String> paths;
    Context context;
    LayoutInflater inflater;

    public VideoThumbnailPagerAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, so this cast relies on the item layout's root being
        // a RelativeLayout; destroyItem casts the same way.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.plus_activity_video_gallery_videos_single_list_item,
                container, false);

        itemView.setTag(paths.get(position));
        ImageView videoImageView = itemView.findViewById(R.id.imageView1);
        ImageView playImageView = itemView.findViewById(R.id.imageViewPlay);
        // The play listener reads the path back from this tag instead of capturing position.
        playImageView.setTag((paths.get(position)));
        // A failing thumbnail decode is only logged; the page is still added with its play button.
        try {
            videoImageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(
                    paths.get(position),
                    MediaStore.Images.Thumbnails.MINI_KIND));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(position + " ERROR", paths.get(position));
        }
        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("VIDEO_LINK", v.getTag().toString());
                context.startActivity(intent);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Chooses whose static menus to toggle: the gallery activity's when its top menu
                // is set, otherwise the hidden-videos activity's. The top menu's visibility
                // decides for both views, so they open and close together.
                if (VideosGalleryVideosSingleActivity.menuLayoutTop == null) {
                    if (VideosHiddenSingleActivity.menuLayoutTop
                            .getVisibility() == View.VISIBLE) {
                        collapseView(VideosHiddenSingleActivity.menuLayoutTop);
                        collapseView(VideosHiddenSingleActivity.menuLayout);
                    } else {
                        expandView(VideosHiddenSingleActivity.menuLayoutTop);
                        expandView(VideosHiddenSingleActivity.menuLayout);
                    }
                } else {
                    if (VideosGalleryVideosSingleActivity.menuLayoutTop
                            .getVisibility() == View.VISIBLE) {
                        collapseView(VideosGalleryVideosSingleActivity.menuLayoutTop);
                        collapseView(VideosGalleryVideosSingleActivity.menuLayout);
                    } else {
                        expandView(VideosGalleryVideosSingleActivity.menuLayoutTop);
                        expandView(VideosGalleryVideosSingleActivity.menuLayout);
                    }
                }

            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);

    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes ViewPager destroy and rebuild all pages on
        // notifyDataSetChanged, which is how a deleted or restored video's page disappears.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public void collapseView(final View v) {
        // Starts from the height measured at the current layout; each frame shrinks it linearly
        // toward zero.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden instead of set to height zero, so its
                // layout height keeps the last intermediate value.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.INVISIBLE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // One millisecond per dp of height: 300 px at density 2 gives 150 ms.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public void expandView(final View v) {
        // Measures at the parent's exact width with unbounded height to learn the full content
        // height before shrinking to 0 and revealing the view.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Ends at WRAP_CONTENT rather than the measured pixel height, so later content
                // changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Same timing rule as collapseView, based on the measured target height.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }
}
