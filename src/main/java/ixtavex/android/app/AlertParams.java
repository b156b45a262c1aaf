package ixtavex.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.miui.mmslite.R;

/**
 * What an AlertDialogBuilder collects, handed to the dialog's AlertController by apply.
 */
class AlertParams {
    final Context mContext;
    final LayoutInflater mInflater;
    int mIconId;
    CharSequence mTitle;
    CharSequence mMessage;
    CharSequence mPositiveButtonText;
    DialogInterface.OnClickListener mPositiveButtonListener;
    CharSequence mNegativeButtonText;
    DialogInterface.OnClickListener mNegativeButtonListener;
    boolean mCancelable = true;
    DialogInterface.OnCancelListener mOnCancelListener;
    DialogInterface.OnDismissListener mOnDismissListener;
    View mView;
    CharSequence[] mItems;
    DialogInterface.OnClickListener mOnClickListener;
    boolean mIsSingleChoice;
    int mCheckedItem = -1;
    // Multi-choice lists, read by AlertCheckedArrayAdapter, AlertCursorAdapter and
    // AlertCheckboxClickListener.
    boolean[] mCheckedItems;
    DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
    String mLabelColumn;
    String mIsCheckedColumn;

    AlertParams(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    void apply(AlertController dialog) {
        dialog.setTitle(mTitle);
        dialog.setIcon(mIconId);
        dialog.setMessage(mMessage);
        dialog.setView(mView);
        if (mPositiveButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener);
        }
        if (mNegativeButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText, mNegativeButtonListener);
        }
        if (mItems != null) {
            AlertController.RecycleListView listView =
                    (AlertController.RecycleListView) mInflater.inflate(R.layout.miui_select_dialog, null);
            int layout = mIsSingleChoice ? android.R.layout.select_dialog_singlechoice
                    : android.R.layout.select_dialog_item;
            dialog.mAdapter = new ArrayAdapter<CharSequence>(mContext, layout, android.R.id.text1, mItems);
            dialog.mCheckedItem = mCheckedItem;
            if (mIsSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            if (mOnClickListener != null) {
                listView.setOnItemClickListener(new AlertItemClickListener(this, dialog));
            }
            dialog.mListView = listView;
        }
    }
}
