/*
 * Preference row for one custom VIP entry. It shows a looked-up name with the number as summary,
 * or the number alone when no name is found. bind reads the row id from column 0 and the number
 * from column 1. onCreateView wires the row's delete button to an ItemClickProxy built in the
 * constructor, and setDeleteListener supplies the DeleteListener kept in mListener.
 */
package com.miui.antispam.firewall;

import android.content.Context;
import android.database.Cursor;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.mmslite.R;

class VipCallPreference extends Preference
{

    public VipCallPreference(VipCallSettings vipcallsettings, Context context)
    {
        super(context);
        mDeleteClickListener = new ItemClickProxy(this);
        mSettings = vipcallsettings;
        mContext = context;
        // The layout must contain R.id.delete_btn, which onCreateView looks up.
        setLayoutResource(R.xml.fw_custom_vip_item);
        // This FirewallSession is used only for lookupName in bind.
        mFormatter = new FirewallSession(mContext, false);
    }

    public void bind(Cursor cursor)
    {
        long l = cursor.getLong(0);
        String s = cursor.getString(1);
        mId = l;
        String s1 = mFormatter.lookupName(s);
        // For example, a number with no name match becomes the title and gets no summary.
        if(TextUtils.isEmpty(s1))
            setTitle(s);
        else
        {
            setTitle(s1);
            setSummary(s);
        }
    }

    @Override
    protected View onCreateView(ViewGroup viewgroup)
    {
        View view = super.onCreateView(viewgroup);
        mDeleteBtn = (ImageView)view.findViewById(R.id.delete_btn);
        // The listener is attached again each time a view is created for this preference.
        mDeleteBtn.setClickable(true);
        mDeleteBtn.setFocusable(true);
        mDeleteBtn.setOnClickListener(mDeleteClickListener);
        return view;
    }

    public void setDeleteListener(DeleteListener deletelistener)
    {
        mListener = deletelistener;
    }

    DeleteListener mListener;
    private ImageView mDeleteBtn;
    View.OnClickListener mDeleteClickListener;
    /**
     * Row id from column 0, set by bind.
     */
    long mId;
    final VipCallSettings mSettings;
    private Context mContext;
    private FirewallSession mFormatter;

}
