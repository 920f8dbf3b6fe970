/*
 * Shows the device's external-storage images in a grid and lets the user pick one or several of
 * them. onCreateView reads the arguments, sizes the grid columns and attaches an adapter that
 * shares mGallerySavedDataList. onResume then refills that list newest first and rebuilds the
 * per-position checked flags that getView reads. In multiple mode, taps toggle a selection capped
 * at maxCount, and the Done menu item stores the selected paths in GalleryDataManager before
 * popping. In single mode, a tap either returns that one path or opens
 * GallerySavedPhotoBigFragment with it.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.GsonBuilder;
import com.mitalio.pick.Action;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.valnetia.life.R;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.datamodel.GalleryCategoryData;
import com.valnetia.life.datamodel.GallerySavedData;

import java.util.ArrayList;

public class GalleriesSavedPhotosFragment extends BaseFragment  implements AdapterView.OnItemClickListener {
    public static String KEY_SELECTOR_TYPE = "SelectorType";
    /**
     * Only the presence of this key is checked in onCreateView, not its value.
     */
    public static String KEY_PROCEED_TO_NEXT_FRAGMENT = "proceedtonextfragment";

    public static int SELECTOR_TYPE_SINGLE = 1;
    /**
     * Any selector value other than SELECTOR_TYPE_MULTIPLE, including a missing key, leaves the
     * fragment in single mode.
     */
    public static int SELECTOR_TYPE_MULTIPLE = 2;
    ImageView deleteImageView;
    /**
     * Bundle key under which the tapped image path is handed to GallerySavedPhotoBigFragment.
     */
    private String KEY_SINGLE_IMAGE_BIG_URL = "singleimagebigurl";
    private boolean isSingleSelector = true;
    private boolean proceedToNext = false;
    /**
     * Selection limit for multiple mode, replaced by the Action.ACTION_MAX argument when present.
     */
    private int maxCount = Integer.MAX_VALUE;
    private ImageAdapter mGalleryDetailImageAdapter;
    private GalleryCategoryData[] mGalleryData;
    private GridView gallerySavedPhotosGridView;
    /**
     * Paths of the selected images, in the order they were tapped; the Done item hands them out in
     * this order.
     */
    private ArrayList<String> mGalleryCheckedPhotosList;
    private LoadingView loadingView;
    private MessageView mMessageView;
    private String photoCategortyId;
    private GalleryDataManager mGalleryDataManager;
    /**
     * File paths in grid order; the adapter holds the same list instance, so onResume refills it
     * in place rather than replacing it.
     */
    private ArrayList<String> mGallerySavedDataList = new ArrayList<String>();
    /**
     * Leftover width per column from initializeGridView; the adapter adds it to its cell size, so
     * it must be computed before the adapter is constructed.
     */
    private int extraSize = 0;
    /**
     * One checked flag per grid position, parallel to mGallerySavedDataList; it stays null until
     * onResume builds it.
     */
    private ArrayList<GallerySavedData> mGalleryCheckedPhotoData;
    private String menuHide = "HideMenu";
    /**
     * Passed to PauseOnScrollListener: image loading continues during a normal scroll but pauses
     * during a fling.
     */
    boolean pauseOnScroll = false;
    boolean pauseOnFling = true;
    private MenuItem showDeleteIcon;
    private ActionBar actionBar;
    private String albumId;
    private GallerySavedData gallerySavedData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu, where the Done item is added in
        // multiple mode.
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Saved Photos");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.backbutton);
        actionBar.show();
        View rootView = inflater.inflate(R.layout.fragment_galleries_saved_photos, container, false);
        mGalleryDataManager = GalleryDataManager.getInstance();
        new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
        // Created here rather than in onResume, so a selection survives leaving and returning;
        // onResume only prunes it.
        mGalleryCheckedPhotosList = new ArrayList<String>();

        if (getArguments() != null && getArguments().containsKey(KEY_SELECTOR_TYPE)) {
            int selectorType = getArguments().getInt(KEY_SELECTOR_TYPE);

            isSingleSelector = selectorType != SELECTOR_TYPE_MULTIPLE;
        }
        if (getArguments() != null && getArguments().containsKey(KEY_PROCEED_TO_NEXT_FRAGMENT)) {
            proceedToNext = true;
        }
        if (getArguments() != null && getArguments().containsKey("album_id")) {
            albumId = getArguments().getString("album_id");
        }
        if (getArguments() != null && getArguments().containsKey(Action.ACTION_MAX)) {
            maxCount = getArguments().getInt(Action.ACTION_MAX);
        }

        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        // The adapter created below wraps this exact instance, so it must not be reassigned after
        // that point.
        mGallerySavedDataList = new ArrayList<String>();

        // Initializing layout UI elements
        gallerySavedPhotosGridView = (GridView) rootView.findViewById(R.id.gallerySavedPhotosGridView);

        // Must run before the ImageAdapter constructor, which reads extraSize to size each cell.
        initializeGridView();
        // This will set adapter on gridview
        mGalleryDetailImageAdapter = new ImageAdapter(getActivity(), mGallerySavedDataList);
        gallerySavedPhotosGridView.setAdapter(mGalleryDetailImageAdapter);
        gallerySavedPhotosGridView.setOnItemClickListener(this);
        PauseOnScrollListener listener = new PauseOnScrollListener(mImageLoader, pauseOnScroll, pauseOnFling);
        gallerySavedPhotosGridView.setOnScrollListener(listener);
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

        // Queries every external image's path and id, newest taken first; managedQuery ties the
        // cursor to the activity lifecycle, so it is not closed here.
        Cursor imagecursor = getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "datetaken DESC");
        // Cleared in place because the adapter shares this list.
        mGallerySavedDataList.clear();
        for (int i = 0; i < imagecursor.getCount(); i++) {
            imagecursor.moveToPosition(i);
            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            mGallerySavedDataList.add(imagecursor.getString(dataColumnIndex));
        }

        // Drops selections whose file is no longer listed, for example one deleted while away, so
        // Done cannot return a missing path and the maxCount check counts only present files.
        mGalleryCheckedPhotosList.retainAll(mGallerySavedDataList);
        // Flags are rebuilt by position: with selection {b} and paths [a, b, c], the flags become
        // [false, true, false].
        mGalleryCheckedPhotoData = new ArrayList<GallerySavedData>(mGallerySavedDataList.size());
        for (int i = 0; i < mGallerySavedDataList.size(); i++) {
            GallerySavedData savedData = new GallerySavedData();
            savedData.setIsCheckedBoolean(mGalleryCheckedPhotosList.contains(mGallerySavedDataList.get(i)));
            mGalleryCheckedPhotoData.add(savedData);
        }

        // Called only after both the paths and the flags are rebuilt, because getView looks up the
        // flag by the same position.
        mGalleryDetailImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    /**
     * The Up arrow pops this fragment; other items return false so the framework keeps dispatching
     * them.
     */
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                break;
            default:
                result = false;
        }
        return result;
    }

    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        // The Done item exists only in multiple mode; single mode finishes on the tap itself.
        if (!isSingleSelector) {
            menu.add("Submit").setTitle("Done").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Convert to string array
                    final String[] tempStrings = new String[mGalleryCheckedPhotosList.size()];
                    // Snapshot of the selection as an array, in tap order, for setSelectedImages.
                    mGalleryCheckedPhotosList.toArray(tempStrings);
                    // Saving selected images in manager
                    GalleryDataManager.getInstance().setSelectedImages(tempStrings);
                    // Pop to last fragment
                    activityCallback.popFragments();
                    return false;
                }
            }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        }
        // Called after the Done item is added, so the superclass sees the menu with it.
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Just computing here number of columns for grid view to make it adjustable on all devices
     */
    private void initializeGridView() {
        // Grid cell size: image size plus spacing
        int normalImageSize = getResources().getDimensionPixelSize(R.dimen.galley_grid_saved_photos_image_size) + getResources().getDimensionPixelSize(R.dimen.galley_grid_detail_layout_spacing);
        // Subtracting padding from screen width
        int totalAvailableWidth = metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.galley_detail_layout_padding);
        // Computing number of columns for grid view
        int numberOfColumns = (int) Math.floor(totalAvailableWidth / normalImageSize);
        // Integer division already floors the column count: a 100 px image plus 10 px spacing
        // gives 110 px cells, and 1080 px width minus 20 px padding leaves 1060 px, so 9 columns.
        gallerySavedPhotosGridView.setNumColumns(numberOfColumns);
        // Computing extra size for grid image (if width is extra left in screen)
        float remainingSize = totalAvailableWidth - (normalImageSize * numberOfColumns);
        // Shares the leftover width evenly: 1060 − 9×110 = 70 px, so floor(70/9) = 7 extra px per
        // column and a column width of 117 px.
        extraSize = (int) Math.floor(remainingSize / numberOfColumns);
        gallerySavedPhotosGridView.setColumnWidth(normalImageSize + extraSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
        // Checking if its single selector or not
        if (!isSingleSelector) {
            // Getting holder of grid item and checking for checked logic
            RelativeLayout containerLayout = (RelativeLayout) container;
            // Depends on the cell layout's child order, with the hover overlay at index 1 and the
            // delete icon at index 2; the delete icon's visibility is the cell's on-screen checked
            // state.
            ImageView deleteImageView = (ImageView) containerLayout.getChildAt(2);
            ImageView hoverImageView = (ImageView) containerLayout.getChildAt(1);

            // A visible delete icon means this image is already selected, so the tap deselects it.
            if (deleteImageView.isShown()) {
                // Deletion the Checked Photo as it's already added
                GallerySavedData checkedPhotoData = mGalleryCheckedPhotoData.get(position);
                checkedPhotoData.setIsCheckedBoolean(false);
                deleteImageView.setVisibility(View.INVISIBLE);
                hoverImageView.setVisibility(View.INVISIBLE);
                // Remove from selected images
                mGalleryCheckedPhotosList.remove(mGallerySavedDataList.get(position));

            } else if (mGalleryCheckedPhotosList.size() >= maxCount) {
                // The limit is reached, so an alert is shown and neither the flags nor the
                // selection change.
                commonObj.showAlertDialog("Please select max " + maxCount);
            } else {
                // If its not selected then we show as selected and add to selected images
                GallerySavedData checkedPhotoData = mGalleryCheckedPhotoData.get(position);
                checkedPhotoData.setIsCheckedBoolean(true);
                deleteImageView.setVisibility(View.VISIBLE);
                hoverImageView.setVisibility(View.VISIBLE);
                // Add in selected images
                mGalleryCheckedPhotosList.add(mGallerySavedDataList.get(position));
            }
        } else if (isSingleSelector && proceedToNext == false) {
            // Single mode without the proceed argument: the tapped path is returned as a
            // one-element selection and the fragment is popped.
            final String[] tempStrings = {mGallerySavedDataList.get(position)};
            // Saving selected image in manager
            GalleryDataManager.getInstance().setSelectedImages(tempStrings);
            activityCallback.popFragments();
        }
        else {
            final String[] tempStrings = {mGallerySavedDataList.get(position)};
            // The proceed argument was given, so the tapped path and albumId are passed to a
            // full-size view instead of being returned.
            GallerySavedPhotoBigFragment fragment = new GallerySavedPhotoBigFragment();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SINGLE_IMAGE_BIG_URL, tempStrings[0]);
            bundle.putString("album_id", albumId);
            fragment.setArguments(bundle);
            activityCallback.pushFragments("", fragment, true, true);

        }

    }

    /**
     * <pre>
     * grid view	image view adapter bean
     * </pre>
     */
    public class ViewHolder {
        /**
         * Holds a cell's three child views so findViewById runs only when a cell is inflated, not
         * each time a recycled cell is bound.
         */
        ImageView gridSavedPhotosImageView;
        ImageView gridSavedPhotosDeleteImageView;
        ImageView gridSavedPhotosHoverImageView;

    }

    /**
     * <pre>
     * grid view	image view adapter
     * </pre>
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * The fragment's own mGallerySavedDataList instance, so the count follows onResume's
         * refill.
         */
        ArrayList<String> list;
        Context context;
        int backPosition = 0;
        int commentId;
        /**
         * Side of the square cell: the image dimension plus the fragment's extraSize.
         */
        int size = 0;
        DisplayImageOptions newDisplayImageOptions;

        public ImageAdapter(FragmentActivity activity, ArrayList<String> mGalleryList) {
            this.list = mGalleryList;
            context = activity;
            size = (int) context.getResources().getDimension(R.dimen.galley_grid_saved_photos_image_size);
            size = size + extraSize;
            BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
            // Decodes files at reduced resolution to limit memory, before checkBMP scales them to
            // the cell size.
            resizeOptions.inSampleSize = 3;
            resizeOptions.inScaled = true;

            // Shows a placeholder while loading, for an empty URI and on failure, caches on disk
            // but not in memory, applies EXIF orientation, and passes each decoded bitmap through
            // checkBMP.
            newDisplayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_profile_image)
                    .showImageForEmptyUri(R.drawable.default_profile_image)
                    .showImageOnFail(R.drawable.default_profile_image).cacheInMemory(false)
                    .cacheOnDisc(true).considerExifParams(true).decodingOptions(resizeOptions)
                    .bitmapConfig(Bitmap.Config.RGB_565).postProcessor(new BitmapProcessor() {

                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            return checkBMP(bitmap);
                        }
                    })
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        /**
         * Scales the bitmap so its longer side equals size, keeping the aspect ratio. With size
         * 117, a 400×300 bitmap has ratio 1.33 > 1, so the factor is 117/400 = 0.2925, the height
         * becomes (int)87.75 = 87 and the width becomes 117. A bitmap already within size on both
         * sides keeps its dimensions but is still copied by createScaledBitmap.
         */
        private Bitmap checkBMP(Bitmap bmp) {

            Bitmap convertView = bmp;

            float actualWidth = convertView.getWidth();
            float actualHeight = convertView.getHeight();
            float maxHeight = size;
            float maxWidth = size;
            float imgRatio = actualWidth / actualHeight;
            float maxRatio = 1f;

            // Only bitmaps exceeding the cell on either side are resized; square ones go straight
            // to size × size.
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < maxRatio) {
                    imgRatio = maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > maxRatio) {
                    imgRatio = maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;

                }
            }
            // Filtering is off, so the scaling uses nearest-neighbour sampling.
            bmp = Bitmap.createScaledBitmap(convertView, (int) actualWidth, (int) actualHeight,
                    false);
            return bmp;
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
            // The position doubles as the id, since paths carry no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflates only when the grid offers no recycled cell; otherwise the cached holder
                // is reused.
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_gallery_grid_saved_photos_layout, parent, false);
                holder = new ViewHolder();
                holder.gridSavedPhotosImageView = (ImageView) convertView.findViewById(R.id.galleryGridSavedPhotosImageView);
                holder.gridSavedPhotosDeleteImageView = (ImageView) convertView.findViewById(R.id.galleryGridSavedPhotosDeleteImageView);
                holder.gridSavedPhotosHoverImageView = (ImageView) convertView.findViewById(R.id.galleryGridHoverShadowImageView);
                // Setting image height same as width to maintain square view
                holder.gridSavedPhotosImageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                holder.gridSavedPhotosHoverImageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Uses the flags built in onResume, read at the same position as the path.
            GallerySavedData checkedPhotoData = mGalleryCheckedPhotoData.get(position);


            // Prefixes the stored filesystem path with the file scheme so the image loader reads
            // it as a local URI.
            mImageLoader.displayImage("file://" + list.get(position), holder.gridSavedPhotosImageView, newDisplayImageOptions);

            // Both visibilities are set on every bind so a recycled cell never keeps the previous
            // item's checked look.
            if (checkedPhotoData.getIsCheckedBoolean()) {
                holder.gridSavedPhotosDeleteImageView.setVisibility(View.VISIBLE);
                holder.gridSavedPhotosHoverImageView.setVisibility(View.VISIBLE);
            } else {
                holder.gridSavedPhotosDeleteImageView.setVisibility(View.INVISIBLE);
                holder.gridSavedPhotosHoverImageView.setVisibility(View.INVISIBLE);
            }


            // Hides the loading indicator once any cell has been bound.
            loadingView.hide();

            return convertView;
        }
    }
}
