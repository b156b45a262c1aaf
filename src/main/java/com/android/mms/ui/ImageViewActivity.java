/*
 * Full-screen image viewer. It reads a serialized ImageViewDataAdapter from the launching intent,
 * shows its images in a swipeable gallery, and offers save, share and info actions on the selected
 * image through that image's disk-cache file. FullImageAdapter creates each gallery view and calls
 * bindView, which records the view's BaseImage and loads its bitmap on background pools, starting
 * a DownloadTask when the image is not cached. Selecting an item sets mImage from that record, and
 * every toolbar action reads it. Tapping an item, pressing menu, or touching down while the bars
 * show toggles the title and operation bars unless a download is running.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import app.log.StorageUtils;

import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.channel.common.controls.ImageViewer.ImageNavigatorView;
import com.xiaomi.channel.common.controls.ImageViewer.ImageViewData;
import com.xiaomi.channel.common.controls.ImageViewer.ImageViewDataAdapter;
import com.xiaomi.channel.common.controls.ImageViewer.OnTouchDownListener;
import com.xiaomi.channel.common.controls.ImageViewer.ViewerImageView;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mms.mx.bitmap.image.BaseImage;
import com.xiaomi.mms.mx.bitmap.image.ImageUtils;
import com.xiaomi.mms.mx.cache.DiskCache;
import com.xiaomi.mms.mx.cache.ImageCache;
import com.xiaomi.mms.mx.cache.ImageCacheRegistry;
import com.xiaomi.mms.mx.cache.IoUtils;
import com.xiaomi.mms.utils.FileUtils;
import com.xiaomi.photo.image.ImageManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.WeakHashMap;

public class ImageViewActivity extends Activity implements OnTouchDownListener{
    
    public static final String EXTRA_KEY_IMAGEVIEW_DATA_ADAPTER = "ext_data_adapter";
    private static final String TAG = "ImageViewActivity";

    /**
     * mMode starts at the int default 0, MODE_FULL_SCREEN; switchMode flips it with 1 - mMode, so
     * only 0 and 1 are expected.
     */
    private final static int MODE_FULL_SCREEN = 0;

    private final static int MODE_SHOW_OPERATION_BAR = 1;
    private final DisplayMetrics mMetrics = new DisplayMetrics();
    private ImageNavigatorView mFullImageGallery;
    
    FullImageAdapter mFullImageAdapter;
    
    private int mMode;
    
    private View mOperationView;
    private View mTitleBar;
    /**
     * Image of the currently selected gallery item, taken from mBoundImages on selection. It is
     * null until an item is selected, or when the selected view was bound with no image.
     */
    BaseImage mImage;
    
    /**
     * True from a DownloadTask's onPreExecute until its onPostExecute; switchMode drops requests
     * while it is set.
     */
    boolean mIsLoadingOriPic = false;
    HashSet<WeakReference<ViewerImageView>> mViewSet = new HashSet<WeakReference<ViewerImageView>>();
    /**
     * Maps each bound view to its image; weak keys let entries vanish once the gallery drops a
     * view.
     */
    private final WeakHashMap<View, BaseImage> mBoundImages = new WeakHashMap<View, BaseImage>();
    View mImageInfoView;
    ImageCache mImageCache;
    final DiskCache mDiskLruCache;
    {
        // Instance initializer: it runs before any constructor body, so both caches are ready
        // before onCreate. The named cache is fetched from the registry by name.
        mImageCache = ImageCacheRegistry.getNamedCache(DisplayConfig.getApplication(), "common_image_cache");
        mDiskLruCache = mImageCache.getDiskLruCache();
    }

    /**
     * Clears drawable callbacks so drawables stop pointing back at views after destroy. Only
     * backgrounds and a LayerDrawable inside a ViewerImageView are detached.
     */
    private void unbindDrawables(View view) {
        // Backgrounds are detached on every view in the tree, not only on image views.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewerImageView) {
            final Drawable drawable = ((ViewerImageView) view).getDrawable();
            if (drawable instanceof LayerDrawable) {
                final LayerDrawable layerDrawable = (LayerDrawable) drawable;
                if (layerDrawable != null) {
                    layerDrawable.setCallback(null);
                }
            }
        }

        // Children are unbound first and removed afterwards, so the child count stays fixed while
        // the loop runs.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // References the garbage collector has already cleared are skipped.
        for (final WeakReference<ViewerImageView> ref : mViewSet) {
            if (ref.get() != null) {
                unbindDrawables(ref.get());
            }
        }
        mViewSet.clear();

        // Only a request for a collection so that released bitmaps can be reclaimed; the VM may
        // ignore it.
        Runtime.getRuntime().gc();
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        setContentView(R.layout.view_download_image);
        
        initImageDataAdapter();
        setupClickEvents();
        
    }

    private void initImageDataAdapter() {
        // The extra must hold an ImageViewDataAdapter. If it is missing, dataAdapter is null and
        // the FullImageAdapter constructor throws when it registers its listener.
        final ImageViewDataAdapter dataAdapter =
                (ImageViewDataAdapter) getIntent().
                    getSerializableExtra(EXTRA_KEY_IMAGEVIEW_DATA_ADAPTER);
        
        mFullImageAdapter = new FullImageAdapter(this, this, dataAdapter);
        setupFullImageGallery();
        
        // Loading starts only after setupFullImageGallery has assigned mFullImageGallery, because
        // the dataset-change callback calls setSelection on it.
        mFullImageAdapter.loadDataAsync();
    }

    /**
     * Called from the dataset listener. An empty dataset closes the viewer; otherwise the gallery
     * jumps to the data adapter's default selection. Nothing happens once the activity is
     * finishing.
     */
    final void onDatasetChange() {
        if (!isFinishing()){
            if(mFullImageAdapter.getCount() <= 0){
                finish();
            } else {
                // switch to the selected position
               mFullImageGallery.setSelection(mFullImageAdapter.getDefaultSelection());
            }
        }
    }

    private void setupClickEvents() {
        ((ViewStub) findViewById(R.id.title_bar_stub)).inflate();
        ((ViewStub) findViewById(R.id.operation_bar_stub)).inflate();
        
        // These lookups come after the stubs are inflated, because a stub's content is not in the
        // view hierarchy until inflate() runs.
        mTitleBar = findViewById(R.id.title_bar);
        mOperationView = findViewById(R.id.operation_bar);
        mImageInfoView = findViewById(R.id.image_info);
                
        findViewById(R.id.image_info_iv).setOnClickListener(mClickListener);
        findViewById(R.id.save_btn).setOnClickListener(mClickListener);
        findViewById(R.id.share_iv).setOnClickListener(mClickListener);
        findViewById(R.id.back_btn).setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Every button, including back, does nothing until a selected item has set mImage.
            if(mImage == null){
                return;
            }
            // mImage is the image of the currently selected item.
            final String cachePath = mDiskLruCache.getFilePath(mImage.getDiskCacheKey());
            // A null or empty cache path gives a null file, and each action below checks that
            // before using it.
            final File file = !TextUtils.isEmpty(cachePath) ? new File(cachePath) : null;
            switch (view.getId()) {
                case R.id.save_btn:
                    // Save copies the cached file to the SD card and reports one of three
                    // outcomes: the saved path, no usable storage, or a generic failure. No dialog
                    // appears when the cached file is absent.
                    if ((file != null) && file.exists()) {
                        final String path = FileUtils.saveToSdcard(ImageViewActivity.this, file);

                        final ixtavex.android.app.AlertDialogBuilder dialog = new ixtavex.android.app.AlertDialogBuilder(
                                ImageViewActivity.this);
                        dialog.setTitle(R.string.copy_to_sdcard);
                        dialog.setPositiveButton(android.R.string.ok, null);
                        dialog.setIconAttribute(android.R.attr.alertDialogIcon);

                        if (!TextUtils.isEmpty(path)) {
                            dialog.setMessage(getString(R.string.copy_to_sdcard_success, path));
                        } else if (!StorageUtils.isUsable()) {
                            dialog.setMessage(R.string.sd_not_available);
                        } else {
                            dialog.setMessage(R.string.copy_to_sdcard_fail);
                        }

                        dialog.show();
                    }
                    break;
                case R.id.share_iv:
                    if ((file != null) && file.exists()) {
                        // Shares a copy with a .jpg suffix as a file Uri, not the cache file
                        // itself. Nothing happens if the copy cannot be made.
                        final File cacheFile = FileUtils.copyWithSuffix(file, ".jpg");
                        if ((cacheFile != null) && cacheFile.exists()) {
                            Intent imageIntent = new Intent(Intent.ACTION_SEND);
                            imageIntent.setDataAndType(null, "image/*");
                            imageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cacheFile));
                            startActivity(Intent.createChooser(imageIntent,
                                    getResources().getText(R.string.share_img)));
                        }
                    }
                    break;
                case R.id.image_info_iv:
                    if ((file != null) && file.exists()) {
                        // When the panel is about to show, its text is refreshed first; when it is
                        // visible, the same button hides it.
                        mImageInfoView = findViewById(R.id.image_info);
                        if (mImageInfoView.getVisibility() == View.GONE) {
                            refreshImageInfo();
                            mImageInfoView.setVisibility(View.VISIBLE);
                        } else {
                            mImageInfoView.setVisibility(View.GONE);
                        }
                    }
                    break;
                // After finish() the case falls through to default, which only breaks.
                case R.id.back_btn:
                    finish();
                default:
                    break;
            }
        }
    };

    private void setupFullImageGallery() {
        mFullImageGallery = (ImageNavigatorView)findViewById(R.id.full_image_gallery);
        mFullImageGallery.setVisibility(View.VISIBLE);
        mFullImageGallery.setAdapter(mFullImageAdapter);
        // The initial selection is taken before any async load; onDatasetChange applies it again
        // when the data changes.
        mFullImageGallery.setSelection(mFullImageAdapter.getDefaultSelection());
        mFullImageGallery.setOnTouchDownListener(this);
        mFullImageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchMode();
            }
        });
        
        mFullImageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mFullImageAdapter.setCurrentPosition(position);
                // mImage is whatever bindView recorded for the selected view, so the toolbar
                // actions always act on the image that is on screen.
                mImage = mBoundImages.get(view);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
            
        });
    }

    /**
     * Fills the four info rows from the cached file: its name, its last-modified time, its pixel
     * size read through UriImage, and its byte length formatted by ImageManager. An empty cache
     * path leaves the rows unchanged.
     */
    final void refreshImageInfo() {
        if (mImage == null) {
            return;
        }
        final String cachePath = mDiskLruCache.getFilePath(mImage.getDiskCacheKey());
        if(!TextUtils.isEmpty(cachePath)){
            File file = new File(cachePath);
            TextView titleTxtView = (TextView) findViewById(R.id.image_title);
            titleTxtView.setText((String)getResources().getText(R.string.file_title) + file.getName());

            TextView createTimeTxtView = (TextView) findViewById(R.id.image_create_time);
            Date date = new Date(file.lastModified());
            // Formats with the default locale and time zone, for example 2:05 PM on the 3rd of
            // March as yyyy-MM-dd 14:05.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            createTimeTxtView.setText((String)getResources().getText(R.string.file_create_time)
                    + simpleDateFormat.format(date));

            TextView dimenTxtView = (TextView) findViewById(R.id.image_width_height);
            UriImage uriImg = new UriImage(getApplicationContext(), Uri.fromFile(file));
            dimenTxtView.setText((String)getResources().getText(R.string.file_width_height) +
                    String.format("%dx%d", uriImg.getWidth(), uriImg.getHeight()));

            TextView sizeTextView = (TextView) findViewById(R.id.image_size);
            sizeTextView.setText(getString(R.string.file_size) + ImageManager.formatSize(file.length()));
        }
    }
    
    /**
     * Called for every gallery item view. The view fills the gallery and its image is recorded for
     * selection. Any cached bitmap is loaded on pool 1; if the image is not cached, a download runs on
     * pool 2.
     */
    final void bindView(final ViewerImageView view, final ImageViewData data) {
        // Each item fills the whole gallery, so one image shows at a time.
        view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        final BaseImage image = data.getImage();
        // Recorded even when image is null, so selecting this view sets mImage to null and the
        // toolbar actions do nothing.
        mBoundImages.put(view, image);
        
        if(image != null){
            final String diskCacheKey = image.getDiskCacheKey();
            if (!TextUtils.isEmpty(diskCacheKey)) {
                AsyncTaskUtils.executeOnPool(1 ,new AsyncTask<Void, Void, Bitmap>(){
                    
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        // Tries the keyed load first, and falls back to a plain load by the same
                        // key when that returns null.
                        final Bitmap bitmap = ImageUtils.loadBitmapByKey(mImageCache, diskCacheKey, 0, 0);
                        return bitmap == null ? ImageUtils.loadBitmap(mImageCache, diskCacheKey) : bitmap;
                    }
    
                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        
                        // The activity may finish while the disk load runs; in that case neither
                        // the view nor a download is touched.
                        if (!isFinishing()) {
                            if (bitmap != null) {
                                // load bitmap in disk
                                view.setBitmap(bitmap);
                            }
                            // The download starts whenever isCached reports false, whether or not
                            // a bitmap was loaded above.
                            if (!IoUtils.isCached(mImageCache, diskCacheKey)) {
                                    // download image in background
                                    AsyncTaskUtils.executeOnPool(
                                            2,
                                            new DownloadTask(ImageViewActivity.this, view), new Void[0]);
                            }
                        }
                    }
    
                }, new Void[]{});
            }
        }
    }

    /**
     * 1 - mMode turns 0 into 1 and 1 into 0; requests are dropped while a DownloadTask is loading.
     */
    public void switchMode() {
        if (!mIsLoadingOriPic) {
            setMode(1 - mMode);
        }
    }

    /**
     * Any value other than the two modes throws before mMode changes.
     */
    private void setMode(int mode) {
        switch (mode) {
            case MODE_FULL_SCREEN:
                mTitleBar.setVisibility(View.GONE);
                mOperationView.setVisibility(View.GONE);
                break;
            case MODE_SHOW_OPERATION_BAR:
                mTitleBar.setVisibility(View.VISIBLE);
                mOperationView.setVisibility(View.VISIBLE);
                break;
            default:
                throw new IllegalArgumentException("the mode " + mode + " is invalid.");
        }

        mMode = mode;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the bars and is always consumed, even when switchMode ignores it;
        // other keys get the default handling.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                switchMode();
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }


    /**
     * While the bars show, a touch-down asks to hide them and returns true, even if a running
     * download makes switchMode ignore the request. In full-screen mode it returns false.
     */
    public boolean onTouchDown(){
        boolean ret = true;
        if(mMode == MODE_SHOW_OPERATION_BAR){
            switchMode();
        } else {
            ret = false;
        }
        return ret;
    }
}
