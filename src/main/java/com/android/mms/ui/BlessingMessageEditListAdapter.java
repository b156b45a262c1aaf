/*
 * Shows an editable list of recipients, each row pairing a display name with a message field, and
 * keeps edits in a list of BlessingMessageDataItem objects. parseFromPickIntent fills that list
 * from the intent's parallel "numbers" and "names" arrays and starts a background load. Rows keep
 * their message field disabled until their item reports it is loaded. The load task's refresh
 * rebinds rows once loading is done. saveAsync saves every item in the background and then hands a
 * result back to the hosting BlessingMessageEditActivity.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class BlessingMessageEditListAdapter
    extends BaseAdapter
{
    /**
     * A row view that is tied to one position in mDataList through mIndex, so text typed into it
     * reaches the matching data item.
     */
    class BlessingMessageEditListItem
        extends LinearLayout
    {

        private BlessingMessageDataItem mBindItem;
        private EditText mBlessingMessageView;
        private TextView mNameView;
        /**
         * Stays at -1 until getView calls setIndex. While it is -1 the text watcher skips the
         * write-back.
         */
        int mIndex;

        public BlessingMessageEditListItem(Context context)
        {
            super(context);
            mIndex = -1;
            inflate(context, R.layout.blessing_message_edit_list_item, this);
            mNameView = (TextView)findViewById(R.id.name);
            mBlessingMessageView = (EditText)findViewById(R.id.message);
            // Copies every text change into the item at mIndex. The bounds check drops edits from
            // a row that is unbound or whose index is past the current list size.
            mBlessingMessageView.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable editable)
                {
                    if (mIndex >= 0 && mIndex < mDataList.size())
                    {
                        ((BlessingMessageDataItem)mDataList.get(mIndex)).setMessage(editable.toString());
                    }
                }

                public void beforeTextChanged(CharSequence charsequence, int j, int k, int l)
                {
                }

                public void onTextChanged(CharSequence charsequence, int j, int k, int l)
                {
                }

            });
            // Returning false leaves the touch unconsumed, so the EditText still handles focus and
            // cursor placement itself.
            mBlessingMessageView.setOnTouchListener(new android.view.View.OnTouchListener() {

                public boolean onTouch(View view, MotionEvent motionevent)
                {
                    // remember the row whose message was last touched
                    if (motionevent.getAction() == 1)
                        mPosition = mIndex;
                    return false;
                }

            });
        }

        /**
         * Turns editing on only for a loaded item. An unloaded row shows empty text and an empty
         * hint until a later refresh rebinds it.
         */
        public void bind(BlessingMessageDataItem blessingmessagedataitem)
        {
            mNameView.setText(blessingmessagedataitem.getDisplayName());
            mBlessingMessageView.setEnabled(blessingmessagedataitem.isLoaded());
            if (blessingmessagedataitem.isLoaded())
            {
                mBlessingMessageView.setText(blessingmessagedataitem.getMessage());
                return;
            } else
            {
                mBlessingMessageView.setText("");
                mBlessingMessageView.setHint("");
                return;
            }
        }

        public void setIndex(int i)
        {
            mIndex = i;
        }
    }


    Activity mActivity;
    ArrayList<BlessingMessageDataItem> mDataList;
    private AsyncTask<Void, Void, Void> mLoadTask;
    /**
     * Stays at -1 until any message field is touched. After that it holds that row's mIndex.
     */
    int mPosition;
    private AsyncTask<Void, Void, Void> mSaveTask;

    public BlessingMessageEditListAdapter(Activity activity)
    {
        mPosition = -1;
        mLoadTask = null;
        mSaveTask = null;
        mDataList = new ArrayList<BlessingMessageDataItem>();
        mActivity = activity;
    }

    /**
     * Calls load on every item off the UI thread. It then refreshes the list unless the activity
     * is finishing, and that refresh makes getView rebind each row with its loaded state and
     * message.
     */
    private void loadAsync()
    {
        mLoadTask = new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... avoid)
            {
                for (Iterator iterator = mDataList.iterator(); iterator.hasNext();)
                    ((BlessingMessageDataItem)iterator.next()).load();

                return null;
            }

            protected void onPostExecute(Void void1)
            {
                if (!mActivity.isFinishing())
                    notifyDataSetChanged();
                super.onPostExecute(void1);
            }

        };
        AsyncTaskUtils.executeOnPoolOne(mLoadTask, new Void[0]);
    }

    public int getCount()
    {
        if (mDataList == null)
            return 0;
        else
            return mDataList.size();
    }

    /**
     * Returns an array that lines up by position with getNumbers. For three items, index 1 of each
     * array holds the second recipient's message and number.
     */
    public String[] getBlessingMessages()
    {
        String as[] = new String[getCount()];
        for (int i = 0; i < getCount(); i++)
            as[i] = ((BlessingMessageDataItem)mDataList.get(i)).getMessage();

        return as;
    }

    public String[] getNumbers()
    {
        String as[] = new String[getCount()];
        for (int i = 0; i < getCount(); i++)
            as[i] = ((BlessingMessageDataItem)mDataList.get(i)).getNumber();

        return as;
    }

    /**
     * Gives null for any index outside the list, and getView relies on that.
     */
    public BlessingMessageDataItem getItem(int i)
    {
        if (i < mDataList.size() && i >= 0)
            return (BlessingMessageDataItem)mDataList.get(i);
        else
            return null;
    }

    /**
     * The position is the id, so ids are not stable across calls to parseFromPickIntent.
     */
    public long getItemId(int i)
    {
        return (long)i;
    }

    /**
     * setIndex must run before bind, because bind's setText fires the text watcher. In the other
     * order, text bound for position i would be written into the item at the row's previous index.
     * A position with no item returns the reused row unchanged.
     */
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        BlessingMessageEditListItem blessingmessageeditlistitem = (BlessingMessageEditListItem)view;
        if (blessingmessageeditlistitem == null)
            blessingmessageeditlistitem = new BlessingMessageEditListItem(mActivity);
        BlessingMessageDataItem blessingmessagedataitem = getItem(i);
        if (blessingmessagedataitem != null)
        {
            blessingmessageeditlistitem.setIndex(i);
            blessingmessageeditlistitem.bind(blessingmessagedataitem);
            return blessingmessageeditlistitem;
        } else
        {
            return blessingmessageeditlistitem;
        }
    }

    /**
     * The list is cleared first, so each call replaces the recipients instead of appending to
     * them. For example, numbers {a, b} and names {x, y} give two items, (a, x) and (b, y).
     */
    public void parseFromPickIntent(Intent intent)
    {
        String as[] = intent.getStringArrayExtra("numbers");
        String as1[] = intent.getStringArrayExtra("names");
        mDataList.clear();
        // Numbers and names pair up by index. A missing numbers or names array or a length mismatch
        // leaves the list empty. Loading still runs on the empty list.
        if (as != null && as1 != null && as.length == as1.length)
        {
            for (int i = 0; i < as.length; i++)
                mDataList.add(new BlessingMessageDataItem(mActivity, as[i], as1[i]));

        }
        loadAsync();
    }

    /**
     * Calls save on every item off the UI thread. Afterwards it reports success only when the
     * activity is still running and is a BlessingMessageEditActivity. Otherwise the task ends with
     * no callback.
     */
    public void saveAsync()
    {
        mSaveTask = new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... avoid)
            {
                for (Iterator iterator = mDataList.iterator(); iterator.hasNext();)
                    ((BlessingMessageDataItem)iterator.next()).save();

                return null;
            }

            protected void onPostExecute(Void void1)
            {
                if (!mActivity.isFinishing() && (mActivity instanceof BlessingMessageEditActivity))
                    ((BlessingMessageEditActivity)mActivity).returnPickerResult(true);
                super.onPostExecute(void1);
            }

        };
        AsyncTaskUtils.executeOnPoolOne(mSaveTask, new Void[0]);
    }

}
