/*
 * The delete handler and onBackPressed both work on the same photoList read from the extras, and
 * the adapter reads that list live through getCount and instantiateItem. Leaving with Back, or by
 * deleting the last photo, sets RESULT_OK with the current list.
 */
package com.valnetia.life;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;

/**
 * Full-screen pager over the photos picked for a new post, opened at the tapped one. Delete drops
 * the shown photo; Back hands the remaining list ("image_list") back to the caller.
 */
public class PhotosViewActivity extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<String> photoList;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_view);
        // Both extras must be present in the starting intent; a missing "position" makes getInt
        // return 0, the first photo.
        photoList = getIntent().getExtras().getStringArrayList("image_list");
        mViewPager = (ViewPager) findViewById(R.id.photos_view_viewPager);
        findViewById(R.id.photos_view_delete_textView).setOnClickListener(this);
        mViewPager.setAdapter(new PhotosPagerAdapter());
        mViewPager.setCurrentItem(getIntent().getExtras().getInt("position"));
    }

    @Override
    public void onClick(View v) {
        int position = mViewPager.getCurrentItem();
        // Removes by the pager's index, so the list and the shown page stay aligned.
        photoList.remove(position);
        if (photoList.isEmpty()) {
            // Deleting the only remaining photo returns an empty list through the same path as
            // Back.
            onBackPressed();
        } else {
            // A new adapter rebuilds every page; the pager stays on the same index.
            mViewPager.setAdapter(new PhotosPagerAdapter());
            // Example: with three photos, deleting index 2 leaves two, and the pager moves to
            // min(2, 1) = 1, the new last photo. Deleting index 0 stays on 0, which now shows the
            // photo that was second.
            mViewPager.setCurrentItem(Math.min(position, photoList.size() - 1));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("image_list", photoList);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class PhotosPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotosViewActivity.this);
            ImageLoader.getInstance().displayImage("file://" + photoList.get(position), imageView,
                    ImageLoaderDisplayOption.mDisplayImageOptions);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }
    }
}
