/*
 * Full-screen swipeable viewer for a list of photos passed in the launching intent, where each
 * photo can be toggled in ImageManager's shared selection. onCreate reads the screen metrics,
 * builds a PhotoSurfaceAdapter and the ImageNavigatorView gallery from the intent extras, then
 * wires the custom title bar, the select and origin check boxes and the send button. Every
 * selection change goes through ImageManager and is shown again in the title, button text and
 * origin-size text. Send returns the selection with the origin flag and finishes. The menu key
 * flips a two-state mode, and a touch down leaves mode 1.
 */
package com.xiaomi.photo.picker;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.channel.common.controls.ImageViewer.ImageNavigatorView;
import com.xiaomi.channel.common.controls.ImageViewer.OnTouchDownListener;
import com.xiaomi.channel.common.controls.ImageViewer.ViewerImageView;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mms.mx.bitmap.image.RawFileImage;
import com.xiaomi.photo.image.FloatingCheckBox;
import com.xiaomi.photo.image.ImageManager;

import ixtavex.android.app.ActionBarActivity;
import mifx.miui.v5.app.MiuiActionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Full-screen photo view with multi-select.
 */
public class PhotoSurfaceActivity extends ActionBarActivity implements View.OnClickListener,
        OnTouchDownListener {

    private MiuiActionBar mActionBar;
    private final DisplayMetrics mMetrics = new DisplayMetrics();
    FloatingCheckBox mSelectCheckBox = null;

    private FloatingCheckBox mOriginCheckBox = null;
    private TextView mOriginText = null;
    /**
     * Index of the current gallery item, -1 until set; the select-checkbox branch of onClick adds
     * a photo only when it is above -1.
     */
    int mCurPosition = -1;

    /**
     * Weak references never keep a tracked view alive; loadImage and onDestroy skip entries whose
     * view has already been collected.
     */
    HashSet<WeakReference<ViewerImageView>> mViewSet = new HashSet<WeakReference<ViewerImageView>>();
    private PickerPlaceholder mSurfaceHelper = null;
    private PickerModeCallback mModeCallback = new SurfaceActivityHolder(this);

    /**
     * Walks a view tree depth first and clears drawable callbacks: backgrounds on every view and
     * layered images in ViewerImageView. Each ViewGroup is emptied after its children, so a
     * drawable that outlives its view no longer points back to it.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewerImageView) {
            Drawable drawable = ((ViewerImageView) view)
                    .getDrawable();
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layer = (LayerDrawable) drawable;
                if (layer != null) {
                    layer.setCallback(null);
                }
            }
        }
        // Children are unbound before removeAllViews, because after removal getChildCount is zero
        // and they could no longer be reached.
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
        // Only views still reachable through their references are unbound; the set is then
        // emptied, and the gc call is only a request to the VM.
        for (WeakReference<ViewerImageView> ref : mViewSet) {
            if (ref.get() != null) {
                unbindDrawables(ref.get());
            }
        }
        mViewSet.clear();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a 32-bit window surface before the content view is set.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        setContentView(R.layout.surface_activity);

        // Metrics must be filled before any image loads, because loadImage passes the screen
        // width and height to RawFileImage.
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        initImageDataAdapter();

        // initViews runs after the gallery exists; the title, button and origin text it fills read
        // only ImageManager's shared selection state.
        initViews();
    }

    private void initViews() {
        mOriginCheckBox = (FloatingCheckBox) findViewById(R.id.select_origin_checkboxId);
        mOriginText = (TextView) findViewById(R.id.originId);
        
        mActionBar = getMiuiActionBar();
        Drawable background = DisplayConfig.getApplication().getResources().getDrawable(R.drawable.conversation_titlebar_bg);
        mActionBar.setBackgroundDrawable(background);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.surface_title_bar, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        mActionBar.setCustomView(customView, params);
        mActionBar.setDisplayShowCustomEnabled(true);
        
        mSelectCheckBox = (FloatingCheckBox) customView.findViewById(R.id.select_checkbox);
        mTitleText = (TextView) customView.findViewById(android.R.id.title);
        ImageView mLeftBtn = (ImageView) customView.findViewById(R.id.backId);
        mOkBtn = (Button) findViewById(R.id.sendImage);
        
        mLeftBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        mOkBtn.setEnabled(true);
        mOkBtn.setTextColor(DisplayConfig.getApplication().getResources().getColor(R.color.v5_edit_mode_btn_default_text_color_light));
        mSelectCheckBox.setOnClickListener(this);

        // Listeners are attached after updateTitleAndButton, so its possible reset of the origin
        // box reaches no listener; only the later setChecked call can reach PhotoCheckListener.
        updateTitleAndButton();
        mOriginCheckBox.setOnCheckedChangeListener(new PhotoCheckListener(this));
        mSelectCheckBox.setOnCheckedChangeListener(new ModeCheckListener(this));
        mOriginCheckBox.setChecked(ImageManager.isSelectionDirty());

        updateOriginSize();
    }

    private Button mOkBtn;
    private TextView mTitleText;

    /**
     * With a selection, the title and the send button both show the count; for example, 3 selected
     * fills both format strings with 3. With no selection, the dirty flag is reset and the origin
     * box unchecked, so an empty selection never keeps the send-original choice.
     */
    private void updateTitleAndButton() {
        if (ImageManager.hasSelected()) {
            String string = String.format(getString(R.string.photo_picker_select_photo_cnt),
                    ImageManager.selectedCount());
            mTitleText.setText(string);

            String btnStr = String
                    .format(getString(R.string.send_image), ImageManager.selectedCount());
            mOkBtn.setText(btnStr);
        } else {
            mTitleText.setText(getResources().getString(R.string.zero_items_selected));
            ImageManager.setSelectionDirty(false);
            mOriginCheckBox.setChecked(ImageManager.isSelectionDirty());

            mOkBtn.setText(R.string.send);
        }
    }

    final void updateSelectionState() {
        updateTitleAndButton();
        updateOriginSize();
    }

    /**
     * Shows the plain tips text unless the dirty flag is set and something is selected; in that
     * case the text shows the selection's total size as formatted by ImageManager.formatSize.
     */
    final void updateOriginSize() {
        String result = getString(R.string.origin_tips);
        if (ImageManager.isSelectionDirty()
                && ImageManager.hasSelected()) {

            double size = ImageManager.getSelectedTotalSize();
            String sizeStr = ImageManager.formatSize(size);
            result = String.format(getString(R.string.origin_bitmap), sizeStr);
        }
        mOriginText.setText(result);
    }

    /**
     * Returns the whole shared selection under photo_selected_args and the origin box state under
     * photo_send_origin with RESULT_OK, then closes; the caller receives both in onActivityResult.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("photo_selected_args", ImageManager.getSelectedItems());
        intent.putExtra("photo_send_origin", mOriginCheckBox.isChecked());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Dispatches by view id to the back arrow, send button or select checkbox. After any branch,
     * even for an unknown id, it refreshes the title and button, and it refreshes the origin size
     * only while the dirty flag is set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.backId == id) {
            finish();
        } else if (R.id.sendImage == id) {

            // Sending with nothing selected makes the photo currently shown the selection, so when
            // mCurPosition is valid the result is never empty.
            if (!ImageManager.hasSelected()) {
                mSelectCheckBox.setChecked(true);
                // use current image as a selected image
                ImageManager.addSelected(mImageAdapter.getItem(mCurPosition));
            }
            returnResult();
        } else if (R.id.select_checkbox == id) {
            PhotoItem fileImage = mImageAdapter.getItem(mCurPosition);
            // A checked box with a valid position adds the current photo unless the selection
            // limit is reached, in which case the box is unchecked again; every other case removes
            // the photo.
            if (mSelectCheckBox.isChecked() && mCurPosition > -1) {
                if (!ImageManager.canSelectMore(this)) {
                    mSelectCheckBox.setChecked(false);
                } else {
                    ImageManager.addSelected(fileImage);
                }
            } else {
                ImageManager.removeSelected(fileImage);
            }
        }
        updateTitleAndButton();

        if (ImageManager.isSelectionDirty()) {
            updateOriginSize();
        }
    }

    private ImageManager mImageManager;

    PhotoSurfaceAdapter mImageAdapter;

    private void initImageDataAdapter() {
        Intent intent = getIntent();
        // These keys must match the ones ThumbnailGridAdapter.openSurface writes, character for
        // character.
        ArrayList<PhotoItem> fileimages = intent.getParcelableArrayListExtra(
                "extra_key_fileiamges");
        int currentItem = intent.getIntExtra("extra_key_cur_fileimage_position", 0);
        // finish does not leave this method, so the adapter and the gallery below are still built
        // after it is called.
        if (fileimages == null || fileimages.size() == 0 || currentItem < 0) {
            finish();
        }
        mImageManager = new ImageManager();
        mImageManager.setLoadingImage(R.drawable.pic_loading_bg);

        mImageAdapter = new PhotoSurfaceAdapter(this, this, fileimages);

        setupGallery(currentItem);
    }

    private ImageNavigatorView mFullImageGallery;

    private void setupGallery(int currentItem) {
        mFullImageGallery = (ImageNavigatorView) findViewById(R.id.full_image_gallery);
        mFullImageGallery.setVisibility(View.VISIBLE);
        mFullImageGallery.setAdapter(mImageAdapter);
        mFullImageGallery.setOnTouchDownListener(this);
        // The gallery opens on the position the caller passed in the intent, 0 when that extra is
        // missing.
        mFullImageGallery.setSelection(currentItem);

        mFullImageGallery.setOnItemClickListener(new ModeSwitchClickListener(this));
        mFullImageGallery.setOnItemSelectedListener(new ItemSelectListener(this));
    }

    /**
     * Stretches the view to fill its gallery slot and drops the bitmaps of all tracked views,
     * which can include this view. It then loads the file scaled to the screen size captured in
     * onCreate.
     */
    final void loadImage(ViewerImageView view, String file, int orientation) {
        view.setLayoutParams(new Gallery.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Clear bitmap for memory optimization.
        for (WeakReference<ViewerImageView> ref : mViewSet) {
            if (ref.get() != null) {
                ref.get().setImageBitmap(null);
            }
        }

        mImageManager.loadImage(view,
                new RawFileImage(file, 0, mMetrics.widthPixels, mMetrics.heightPixels));

    }

    /**
     * mMode starts at 0 and only changes here, so 1 - mMode flips it between the two states: 0
     * becomes 1 and 1 becomes 0.
     */
    public void switchMode() {
        setMode(1 - this.mMode);
    }

    private void setMode(int mode) {
        this.mMode = mode;
    }

    private int mMode;

    @Override
    public boolean onKeyDown(int k, KeyEvent e) {
        // The menu key is consumed to flip the mode; every other key gets the default handling.
        switch (k) {
            case KeyEvent.KEYCODE_MENU:
                switchMode();
                return true;
            default:
                break;
        }
        return super.onKeyDown(k, e);
    }

    @Override
    public boolean onTouchDown() {
        if (mMode == 1) {
            switchMode();
            return true;
        }
        return false;
    }

}
