/*
 * Shows a list of picture paths in a ViewPager built in code, one downsampled ImageView per page,
 * opening at the index passed to newInstance. The paths and start index travel in the fragment
 * arguments and are read back in onCreateView, where the pager is created. Page changes and taps
 * go to listeners that are looked up when each event fires, so they can be set or replaced at any
 * time. Callers can remove entries from the list getPaths returns and then notify the pager's
 * adapter; every page is then rebuilt.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravelor.recorder.screen.recorder.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through pictures, one full-screen image per page, starting at the given index. Each
 * page shown is reported; tapping a picture calls the image click listener. Paths removed from
 * getPaths() drop their page once the pager's adapter is notified.
 */
public class PreviewFragment extends Fragment {

    public interface OnPageSelectedListener {
        void onPageSelected(int index);
    }

    private ArrayList<String> paths;
    private ViewPager pager;
    private View.OnClickListener imageClickListener;
    private OnPageSelectedListener pageSelectedListener;

    /**
     * The list is copied into the Bundle, so later changes to the caller's list do not reach this
     * fragment.
     */
    public static PreviewFragment newInstance(List<String> paths, int currentIndex) {
        Bundle args = new Bundle();
        args.putStringArrayList("paths", new ArrayList<>(paths));
        args.putInt("current", currentIndex);
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnImageClickListener(View.OnClickListener listener) {
        imageClickListener = listener;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        pageSelectedListener = listener;
    }

    /** Leaving the preview: it has nothing to finish first, so it goes at once. */
    public void setOnBackListener(Runnable onBack) {
        // The callback runs right here, during this call, and is not stored.
        onBack.run();
    }

    public List<String> getPaths() {
        // The same list the adapter reads, so changes to it show up after the adapter is notified;
        // it is null until onCreateView has run.
        return paths;
    }

    public int getCurrentIndex() {
        // pager is only set once onCreateView has run, so this and getPager must not be called
        // before then.
        return pager.getCurrentItem();
    }

    public ViewPager getPager() {
        return pager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        paths = getArguments().getStringArrayList("paths");
        pager = new ViewPager(inflater.getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a plain
                // identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                // Reads only the image size first, so the sample size can be picked before any
                // pixels are decoded.
                BitmapFactory.Options options = ImageUtils.decodeBounds(paths.get(position));
                // ImageUtils chooses the downsampling factor from those bounds and a 1920*1080
                // pixel budget.
                options.inSampleSize = ImageUtils.computeSampleSize(options, -1, 1920 * 1080);
                // Cleared so that the decodeFile call below returns a bitmap instead of only
                // filling in sizes again.
                options.inJustDecodeBounds = false;
                image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is read at tap time, so a listener set after the page was
                        // built still gets the tap.
                        if (imageClickListener != null) {
                            imageClickListener.onClick(v);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // pages are rebuilt after a path is removed
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageSelectedListener != null) {
                    pageSelectedListener.onPageSelected(position);
                }
            }
        });
        // Caps a start index that is past the end at the last page; for example, index 5 with 3
        // paths opens page 2.
        int current = Math.min(getArguments().getInt("current"), paths.size() - 1);
        pager.setCurrentItem(current, false);
        // This reports the starting page even when the pager does not count it as a change from
        // its first page 0, but only to a listener set before the view was built.
        if (pageSelectedListener != null) {
            pageSelectedListener.onPageSelected(current);
        }
        return pager;
    }
}
