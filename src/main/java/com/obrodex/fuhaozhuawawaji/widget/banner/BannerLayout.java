/*
 * A ViewPager is filled by an inline adapter that reads the shared urls list and loads one
 * ImageView per position through ImageLoader. setImageUrls replaces the list, notifies the adapter
 * and restarts a self-reposting Runnable that advances one page every INTERVAL_MS. The timer runs
 * only while the view is attached: attaching restarts it and detaching removes it.
 */
package com.obrodex.fuhaozhuawawaji.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import util.ImageLoader;

/** An image carousel: one page per image URL, turning every few seconds; a tap reports the page. */
public class BannerLayout extends FrameLayout {
    private static final long INTERVAL_MS = 3000;

    private final ViewPager pager;
    private final List<String> urls = new ArrayList<>();
    private BannerItemClickListener listener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Wraps round: with 3 images, page 2 goes to (2 + 1) % 3 = 0. With 0 or 1 image no
            // page change is made, but the runnable still reposts itself.
            if (urls.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size());
            }
            // Reposting makes the turn periodic; removeCallbacks in restartTurning and
            // onDetachedFromWindow is what stops it.
            postDelayed(this, INTERVAL_MS);
        }
    };

    public interface BannerItemClickListener {
        void onItemClick(int position);
    }

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the ImageView itself, so identity matches a view to its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                });
                ImageLoader.getInstance().load(getContext(), urls.get(position), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        urls.clear();
        urls.addAll(imageUrls);
        // The adapter's count reads urls, so notifying lets the pager learn the new number of
        // pages.
        pager.getAdapter().notifyDataSetChanged();
        restartTurning();
    }

    private void restartTurning() {
        // Removing first leaves a single pending turn, so repeated calls do not make the banner
        // turn faster.
        removeCallbacks(turn);
        postDelayed(turn, INTERVAL_MS);
    }

    public void setOnBannerItemClickListener(BannerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the turn before detaching, so no turn stays queued while the view is off the
        // window.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
