/*
 * Cursor adapter for multi-choice alert lists, where each row's label and checked state come from
 * two named cursor columns given in the params.
 */
package ixtavex.android.app;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;

import com.miui.mmslite.R;

class AlertCursorAdapter extends CursorAdapter {
    private final int labelColumnIndex;
    private final int checkedColumnIndex;
    final AlertParams params;
    final AlertController.RecycleListView listView;
    final AlertController alertController;

    AlertCursorAdapter(final AlertParams params, Context context, Cursor cursor,
            boolean autoRequery, AlertController.RecycleListView listView, AlertController alertController) {
        super(context, cursor, autoRequery);
        this.params = params;
        this.listView = listView;
        this.alertController = alertController;
        final Cursor cursor2 = getCursor();
        // Both column indices are resolved once, here; a missing column name throws
        // IllegalArgumentException from getColumnIndexOrThrow.
        labelColumnIndex = cursor2.getColumnIndexOrThrow(params.mLabelColumn);
        checkedColumnIndex = cursor2.getColumnIndexOrThrow(params.mIsCheckedColumn);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CheckedTextView text = (CheckedTextView) view
                .findViewById(R.id.text1);
        text.setText(cursor.getString(labelColumnIndex));
        // A row is checked only when the column value is exactly 1, so 0 or 2 leave it unchecked.
        listView.setItemChecked(cursor.getPosition(), cursor.getInt(
                checkedColumnIndex) == 1);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Rows come from the controller's multi-choice layout, which must contain a
        // CheckedTextView with id text1 for bindView to find.
        return params.mInflater.inflate(alertController.mMultiChoiceItemLayout,
                parent, false);
    }
}
