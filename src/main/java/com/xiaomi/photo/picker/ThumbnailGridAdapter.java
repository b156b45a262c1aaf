/*
 * Binds a photo cursor as a grid with three cells per row. The overridden cell hooks map row
 * positions 1 to 3 onto three stubs in a gallery_item_viewgroup row and size each square thumb
 * from the screen width. bindItem ties every cell to ImageManager's shared selection through a
 * checkbox, a mask overlay and click listeners. getCount reports rows, not photos. openSurface
 * launches the full-screen viewer that returns the selection.
 */
package com.xiaomi.photo.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.mmslite.R;
import com.xiaomi.photo.image.ImageManager;
import com.xiaomi.photo.image.ImageQueryHelper;

import java.util.ArrayList;

public class ThumbnailGridAdapter extends AbsPhotoAdapter {

    private SelectionListener mListener;

    public ThumbnailGridAdapter(ImageManager manager, ImageQueryHelper thumbLoader, Activity context,
                              Cursor c, int mediaMask, boolean leadingPadding) {
        super(manager, thumbLoader, context, c, mediaMask, leadingPadding);
        // Despite its name, this field receives a pixel size, which clearCell and bindCell use as
        // the width and height of the thumb and mask.
        mColumnCount = computeItemSize(mDisplayMetrics);
    }

    public static int computeItemSize(DisplayMetrics metrics) {
        // The cast applies before the integer division. Example: width 1080 at density 3 gives
        // 1080 - 60 = 1020, then 340; width 720 at density 2 gives 680, then 226 with the
        // remainder dropped.
        return (int) (metrics.widthPixels - 20.0F * metrics.density) / 3;
    }

    public void setListener(SelectionListener listener) {
        mListener = listener;
    }

    @Override
    protected PhotoItem readItem(Cursor cursor) {
        return PhotoItem.fromCursor(cursor);
    }

    @Override
    protected POSITION getCellPosition(int position) {
        // Cell positions are 1-based within a row: 1 is left, 2 middle, 3 right, and any other
        // value throws.
        POSITION pos = POSITION.NONE;
        switch (position) {
            case 1:
                pos = POSITION.LEFT;
                break;
            case 2:
                pos = POSITION.MIDDLE;
                break;
            case 3:
                pos = POSITION.RIGHT;
                break;
            default:
                throw new IllegalArgumentException("position value is error");
        }
        return pos;
    }

    @Override
    protected View getCellView(View container, POSITION pos) {
        View result = null;
        // The left cell also hides the row's preview container. The chosen stub is made visible,
        // and if the lookup finds nothing, null is returned.
        if (pos == POSITION.LEFT) {
            FrameLayout vs_result = (FrameLayout) container.findViewById(R.id.preview_containerId);
            vs_result.setVisibility(View.GONE);
            result = container.findViewById(R.id.photo_item_list_stub_f);
        } else if (pos == POSITION.MIDDLE) {
            result = container.findViewById(R.id.photo_item_list_stub_s);
        } else if (pos == POSITION.RIGHT) {
            result = container.findViewById(R.id.photo_item_list_stub_t);
        } else if (pos == POSITION.NONE) {
            throw new IllegalArgumentException(
                    "prepare item view error, beause position value is error");
        }
        if (result != null)
            result.setVisibility(View.VISIBLE);
        return result;
    }

    @Override
    protected void clearCell(View result) {
        // Only restores the square size of the thumb and mask; it does not unbind the image or the
        // listeners.
        ImageView mask = (ImageView) result.findViewById(R.id.mask);
        ImageView thumb = (ImageView) result.findViewById(R.id.thumb);
        resizeViews(thumb, mask, mColumnCount);
    }

    @Override
    protected void bindCell(View result, PhotoItem item, int position) {
        ImageView mask = (ImageView) result.findViewById(R.id.mask);
        ImageView thumb = (ImageView) result.findViewById(R.id.thumb);
        CheckBox checkbox = (CheckBox) result.findViewById(R.id.select_checkbox);
        resizeViews(thumb, mask, mColumnCount);
        bindItem(mActivity, checkbox, mask, thumb, mImageManager, item, position, getCursor(), mListener);
    }

    public static void resizeViews(ImageView view, ImageView panel, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = size;
        params.width = size;
        view.setLayoutParams(params);

        params = panel.getLayoutParams();
        params.height = size;
        params.width = size;
        panel.setLayoutParams(params);
    }

    public static void bindItem(Activity activity, CheckBox checkBox, ImageView maskImgView, ImageView viewSelector,
            ImageManager manager, PhotoItem item,
            int pos, Cursor data,
            SelectionListener listener) {
        // Mask visibility is set directly from the selection state; the checked-change listener
        // that keeps it in step is attached only afterwards. New click listeners replace any left
        // on a recycled cell.
        manager.loadImage(viewSelector, ImageQueryHelper.toFileImage(item));

        boolean isSelected = ImageManager.isSelected(item);
        checkBox.setChecked(isSelected);
        if(isSelected){
            maskImgView.setVisibility(View.VISIBLE);
        }else{
            maskImgView.setVisibility(View.GONE);
        }
        checkBox.setOnCheckedChangeListener(new VisibilityListener(maskImgView));

        checkBox.setOnClickListener(new PhotoCheckClickListener(checkBox, item, activity, listener));

        viewSelector.setOnClickListener(new ItemClickListener(activity, pos, data));
    }
    
    /**
     * Starts PhotoSurfaceActivity for a result with request code 1002; position indexes items and
     * becomes the viewer's initial gallery selection.
     */
    public static void openSurface(Activity activity,final int position,ArrayList<PhotoItem> items) {
        Intent intent = new Intent(activity, PhotoSurfaceActivity.class);
        intent.putParcelableArrayListExtra("extra_key_fileiamges", items);
        intent.putExtra("extra_key_cur_fileimage_position", position);

        activity.startActivityForResult(intent, 1002); 
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each inflated row holds the three cell stubs that getCellView picks from.
        return inflater.inflate(R.layout.gallery_item_viewgroup, null);
    }

    @Override
    public int getCount() {
        // Turns the item count into rows of three, rounding up. With leading padding, 2 is
        // subtracted first and negatives become 0. Example: 10 items give 4 rows, or 3 rows with
        // padding (8 items); 0 or 1 item with padding gives 0.
        int c = super.getCount();
        // First line is empty
        if (mHasLeadingPadding) {
            c -= 2;
        }

        c = c < 0 ? 0 : c;

        if (c > 0) {
            c = c % 3 == 0 ? c / 3 :
                    c / 3 + 1;
        }

        return c;
    }
}
