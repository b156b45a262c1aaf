/*
 * Lays out photo albums two per list row. The count reports half the albums, rounded up, and each
 * row view has a left and a right cell stub. For each cell the adapter reads a PhotoItem with the
 * album flag and sizes the cover as a square. It then starts the thumbnail load through the
 * ImageManager, writes a title with the name and count, and attaches a click listener that opens
 * the album.
 */
package com.xiaomi.photo.picker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mms.mx.bitmap.image.AlbumCoverImage;
import com.xiaomi.photo.image.ImageManager;
import com.xiaomi.photo.image.ImageQueryHelper;

public class AlbumGridAdapter extends AbsPhotoAdapter {

    public AlbumGridAdapter(ImageManager imageManager, ImageQueryHelper loader, Activity activity, Cursor c, int columResId) {
        super(imageManager, loader, activity, c, columResId, false);
        // The cover side in pixels is half of the screen width minus 90 dp. For a 1080 px wide
        // screen at density 3 this gives (1080 - 270) / 2 = 405.
        mColumnCount = (int) (mDisplayMetrics.widthPixels - 90 * mDisplayMetrics.density) / 2;
    }

    @Override
    protected PhotoItem readItem(Cursor cursor) {
        // The album flag makes the file count come from the cursor's first column instead of
        // defaulting to 1.
        return PhotoItem.fromCursorWithFlag(cursor, true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.gallery_grid_groupview, null);
    }

    @Override
    protected POSITION getCellPosition(int index) {
        POSITION position = POSITION.NONE;
        // Only cell indexes 1 and 2 are valid, mapping to the left and right cell; anything else
        // throws.
        switch (index) {
            case 1:
                position = POSITION.LEFT;
                break;
            case 2:
                position = POSITION.RIGHT;
                break;
            default:
                throw new IllegalArgumentException("position value is error");
        }
        return position;
    }
    
    @Override
    protected View getCellView(View view, POSITION cellPosition) {
        View itemView = null;

        if (POSITION.LEFT == cellPosition) {
            itemView = ((View) view.findViewById(R.id.album_item_list_stub_l));
        } else if (POSITION.RIGHT == cellPosition) {
            itemView = ((View) view.findViewById(R.id.album_item_list_stub_r));
        } else {
            throw new IllegalArgumentException("you are preparing to use value to find view");
        }

        // A found cell is forced visible; an id missing from the row layout returns null without
        // throwing.
        if (null != itemView) {
            itemView.setVisibility(View.VISIBLE);
        }

        return itemView;
    }

    /**
     * Sets the cover image's width and height to the same mColumnCount value, so every cover is a
     * square of one size; the title view is left unchanged.
     */
    protected void resizeCover(ImageView thumbView, TextView title) {
        ViewGroup.LayoutParams layout = thumbView.getLayoutParams();
        layout.height = mColumnCount;
        layout.width = mColumnCount;

        thumbView.setLayoutParams(layout);

        layout = thumbView.getLayoutParams();
        layout.height = mColumnCount;
        layout.width = mColumnCount;

        thumbView.setLayoutParams(layout);
    }

    @Override
    protected void clearCell(View view) {
        TextView title = (TextView) view.findViewById(R.id.album_cover_titleId);
        ImageView thumbView = (ImageView) view.findViewById(R.id.album_coverId);
        // Clearing a cell only restores the cover size; the old image and title text stay until
        // the cell is bound again.
        resizeCover(thumbView, title);
    }

    @Override
    protected void bindCell(View view, PhotoItem item, int idx) {
        TextView albumTitle = (TextView) view.findViewById(R.id.album_cover_titleId);
        ImageView thumbView = (ImageView) view.findViewById(R.id.album_coverId);

        AlbumCoverImage albumImage = ImageQueryHelper.toAlbumCoverImage(item);

        LinearLayout row = (LinearLayout) view;

        resizeCover(thumbView, albumTitle);

        mImageManager.loadImage(thumbView, albumImage);

        // The title is the folder name, a bar and the file count, for example "Camera | 12".
        albumTitle.setText(item.getFolderName() + " | " + item.getFileCount());
        // A new listener is created on each bind, so a click opens the album bound last.
        view.setOnClickListener(new AlbumClickListener(this, item));
    }

    // two albums per row
    @Override
    public int getCount() {
        // Example: 5 albums give 2 full rows plus one half row, so 3.
        int itemCount = super.getCount();
        return itemCount % 2 == 0 ? itemCount / 2 : (itemCount / 2 + 1);
    }
}
