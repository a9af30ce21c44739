/*
 * Supplies a looping carousel of station pages. The page count is pagerSize times 1000, and each
 * page position is reduced modulo pagerSize before it is handed to a new StationItemFragment as
 * its "position" argument. The same object listens to scrolling. It finds the current and next
 * pages in the FragmentManager by tag and rescales their root layouts, so the page that is leaving
 * shrinks while the page that is arriving grows.
 */
package com.solmelin.f45powerandroid.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solmelin.f45powerandroid.R;
import com.solmelin.f45powerandroid.helper.Log;
import com.solmelin.f45powerandroid.view.fragment.StationItemFragment;
import com.solmelin.f45powerandroid.view.ui.CarouselLinearLayout;

public class CarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private FragmentManager fragmentManager;
    private Context context;
    private float scale;
    private int pagerSize;

    private static final int LOOPS = 1000;
    public static final float BIG_SCALE = 2.0f;
    public static final float SMALL_SCALE = 0.7f;
    public static final float DIFF_SCALE = 1.3f;

    public CarouselPagerAdapter(Context context, FragmentManager fm, int size) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        pagerSize = size;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            if (position == pagerSize) {
                scale = BIG_SCALE;
            } else {
                scale = SMALL_SCALE;
            }
            // Maps the looped position back to a station index; for example, with 8 stations,
            // position 19 gives 3. If pagerSize is 0, the modulo throws, the exception is caught,
            // and the position is passed on unreduced.
            position = position % pagerSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        StationItemFragment fragment = new StationItemFragment();
        Bundle args = new Bundle();
        args.putInt("position", position );
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        int pagerSizeInfinite = 0;
        try {
            // For example, 8 stations give 8000 pages, so the pager can keep moving through
            // repeats of the same stations.
            pagerSizeInfinite = pagerSize * LOOPS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pagerSizeInfinite;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Offsets outside 0 to 1 are ignored.
        if (positionOffset >= 0f && positionOffset <= 1f) {
            try {
                CarouselLinearLayout cur = getRootView(position);
                CarouselLinearLayout next = getRootView(position + 1);

                // Shrinks the current page from 2.0 at offset 0 to 0.7 at offset 1; at offset 0.5
                // the scale is 1.35.
                cur.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);

                // Grows the next page from SMALL_SCALE (0.7) at offset 0 to 2.0 at offset 1.
                next.setScaleBoth(SMALL_SCALE + positionOffset * DIFF_SCALE);

            } catch (Exception e) {
                // Any failure is caught here and that frame's rescale is skipped. This includes a
                // neighbour page whose fragment or view does not exist yet, or a root that is not
                // a CarouselLinearLayout.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Each getItem call builds a fresh, unattached fragment, and getItem(1) also overwrites
        // scale.
        Log.e("STATIONFRAGMENT", "!!!!!!!! : "+getItem(0).isInLayout()+"|"+getItem(1).isInLayout());
    }

    private CarouselLinearLayout getRootView(int position) {
        // Pages are looked up in the FragmentManager by the tag FragmentPagerAdapter gives them:
        // the station pager's id and the page position.
        String tag = getFragmentTag(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        View fragmentView = fragment.getView();
        // The root_container view must be a CarouselLinearLayout; otherwise this cast throws
        // inside onPageScrolled's catch.
        return (CarouselLinearLayout) fragmentView.findViewById(R.id.root_container);

    }

    private String getFragmentTag(int position) {
        // This only matches the pager's own tags when the pager's id is R.id.stationPager and
        // getItemId keeps its default of returning the position.
        return "android:switcher:" + R.id.stationPager + ":" + position;
    }

    /**
     * This overloads, rather than overrides, the library's getItemPosition(Object), and returns
     * its argument unchanged.
     */
    public int getItemPosition(int position) {
        return position;
    }

}
