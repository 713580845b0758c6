/*
 * Shows a list of photos full screen, one per page, in a swipeable pager. Callers pack the photo
 * list and starting index with getIntentExtras; onCreate reads them back, sets an adapter that
 * builds a PhotoView per page and loads it with Picasso, then makes the toolbar transparent with
 * an empty title and no shadow view.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.views.HackyViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerActivity extends BaseActivity {
    private static final String EXTRAS_PHOTOS = "photos";
    private static final String EXTRAS_FIRST_ITEM = "first_item";

    public static Bundle getIntentExtras(List<String> photos, int firstItem) {
        // A null or empty list fails here at the caller, before any activity starts; firstItem is
        // not checked against the list size.
        Assert.assertNotNull(photos);
        Assert.assertFalse(photos.isEmpty());

        Bundle extras = new Bundle();
        // Copied into an ArrayList because putStringArrayList accepts only that type.
        extras.putStringArrayList(EXTRAS_PHOTOS, new ArrayList<String>(photos));
        extras.putInt(EXTRAS_FIRST_ITEM, firstItem);
        return extras;
    }

    /**
     * Must be set by the time super.onCreate returns, since onCreate uses it right after.
     */
    HackyViewPager mPager;

    private List<String> mPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_photo_pager, NavigationFragment.NavigationItem.NONE, false);
        mPhotos = getIntent().getStringArrayListExtra(EXTRAS_PHOTOS);
        mPager.setAdapter(new PhotoPagerAdapter());
        mPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.photo_pager_spacing));

        // Applied only on first creation; after recreation the pager restores its own saved page,
        // and setting the start index again would jump back to it.
        if (savedInstanceState == null) {
            mPager.setCurrentItem(getIntent().getExtras().getInt(EXTRAS_FIRST_ITEM));
        }
        setTitle("");
        getToolbar().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected boolean hasShadowView() {
        return false;
    }

    class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Picasso loads asynchronously, so the page is added and returned before its image
            // appears.
            Picasso.with(PhotoPagerActivity.this).load(mPhotos.get(position)).into(photoView);

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned by instantiateItem, so an identity check
            // matches each view to its page.
            return view == object;
        }
    }
}
