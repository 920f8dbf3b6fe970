package com.valnetia.life.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;

/**
 * Shows a list of images in a {@link GridView}; selecting an image opens it in
 * {@link ImageDetailFragment}.
 */
public class ImageDetailGridFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Same value as ImageDetailFragment.KEY_IMAGE_DETAIL, so one key names the image list in both
     * fragments' arguments.
     */
    public static final String KEY_IMAGE_DETAIL = "anyimagedetail";
    public static final String KEY_TITLE = "title";
    View rootView;
    private GridView galleryGridView;
    private ArrayList<String> imageList;
    private ActionBar actionBar;
    private LoadingView loadingView;
    private MessageView mMessageView;
    private int extraSize=0;
    private String title="";

    public ImageDetailGridFragment() {
    }

    // inflate the layout for the fragment
    // get the grid view for the gallery
    // initialize the adapter with the image list from the bundle
    // set the adapter onto the grid view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.backbutton);
       // The inflated view is kept and reused when the view is recreated, such as on returning
       // from the detail screen. The list, grid and adapter are built only once. The action bar
       // settings above are reapplied every time.
       if (rootView == null) {
           rootView = inflater.inflate(R.layout.fragment_galleries_detail, container, false);
           if (getArguments().containsKey(KEY_IMAGE_DETAIL)) {
               imageList = getArguments().getStringArrayList(KEY_IMAGE_DETAIL);
               title = getArguments().getString(KEY_TITLE);
               actionBar.setTitle(title);

           }
           loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
           mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
           galleryGridView = (GridView) rootView.findViewById(R.id.galleryGridView);

           //calculate number of columns and size of them and update them in Grid View
           initializeGridView();

           //pass data to the adapter and set it to imageGridView imageList
           galleryGridView.setAdapter(new ImageAdapter(getActivity(), imageList));
           galleryGridView.setOnItemClickListener(this);

       }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                status = true;
                break;
            default:
                break;
        }
        return status;
    }

    public class ImageAdapter extends BaseAdapter {
        int commentId;
        int size = 0;
        ArrayList<String> list;
        Context context;

        public ImageAdapter(FragmentActivity activity, ArrayList<String> mCommentGalleryList) {
            list=mCommentGalleryList;
            context = activity;
            size = (int) context.getResources().getDimension(R.dimen.galley_grid_image_size);
            // extraSize must already be computed. onCreateView calls initializeGridView before
            // creating this adapter, and the constructor reads it only once.
            size += extraSize;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.fragment_gallery_grid_detail_layout, parent, false);
                holder = new ViewHolder();
                //get the image view from inflated layout
                holder.gridDetailImageView = (ImageView) convertView.findViewById(R.id.galleryGridDetailImageView);
                holder.gridDeleteImageView = (ImageView) convertView.findViewById(R.id.galleryGridDeleteImageView);
                //set the grid item size to the image size plus the extra space per column
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                holder.gridDetailImageView.setLayoutParams(params);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Clears a recycled cell so it does not show the previous image while the new one
            // loads.
            holder.gridDetailImageView.setImageDrawable(null);
            //get the image from the URL using Universal Image Loader
            mImageLoader.displayImage(Common.getImageUrl( list.get(position),size, size), holder.gridDetailImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithOutCacheForRoute);

            // The delete icon is always hidden in this read-only grid.
            holder.gridDeleteImageView.setVisibility(View.INVISIBLE);
            return convertView;
        }
    }

    public class ViewHolder {
        ImageView gridDetailImageView,gridDeleteImageView;
    }

    /**
     * Fits as many cells as the width allows and spreads the leftover pixels evenly across
     * columns. For example, width 1000 and cell-plus-spacing 310 give 3 columns with 70 pixels
     * left over. That is 23 extra pixels per column, so each column is 333 wide.
     */
    private void initializeGridView() {
        int columnCount = 0;
        //calculate the width of grid item by adding its width and padding
        int widthPadding = getResources().getDimensionPixelSize(R.dimen.galley_grid_image_size) + getResources().getDimensionPixelSize(R.dimen.galley_grid_detail_layout_spacing);
        //subtract the padding value from the total width
        int width = metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.galley_detail_layout_padding);
        //find the number of columns by dividing the total width by grid item size(grid image size + padding).
        columnCount = (int) Math.floor(width / widthPadding);
        //number of columns are set in the grid view.
        galleryGridView.setNumColumns(columnCount);
        //calculate the actual remaining space for grid item.
        float remainingSpace = width - (columnCount * widthPadding);
        //equally need to distribute the remaining size into each grid items.
        extraSize = (int) Math.floor(remainingSpace / columnCount);
        //set the column width by calculating the grid item size
        galleryGridView.setColumnWidth(extraSize + widthPadding);
    }

    /**
     * Hands the whole list and the tapped index to the detail pager, which opens on that image.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Fragment mImageDetailFragment = new ImageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ImageDetailFragment.KEY_IMAGE_DETAIL, imageList);
        bundle.putInt(ImageDetailFragment.KEY_POSITION, position);
        mImageDetailFragment.setArguments(bundle);
        activityCallback.pushFragments("", mImageDetailFragment, true ,true);
    }
}
