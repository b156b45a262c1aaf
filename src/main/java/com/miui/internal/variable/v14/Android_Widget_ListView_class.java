/*
 * Extends the base ListView hook with addHeaderView, which is attached after whatever the base
 * class attaches. The handler builds a FixedViewInfo and appends it to ListView's private header
 * list through ReflectionUtil. If an adapter is set, it wraps that adapter in a
 * HeaderViewListAdapter built from the header and footer lists unless it is wrapped already. It
 * then calls onChanged on the list's data set observer.
 */
package com.miui.internal.variable.v14;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import app.util.ReflectionUtil;

import java.util.ArrayList;

public class Android_Widget_ListView_class extends
		com.miui.internal.variable.Android_Widget_ListView_class {
	
	@Override
	public void buildProxy() {
	    super.buildProxy();
		attachMethod("addHeaderView", "(Landroid/view/View;Ljava/lang/Object;Z)V");
	}
	
	@Override
	protected void handle() {
	    super.handle();
	    handleAddHeaderView(0, null, null, null, false);
	}

	protected void handleAddHeaderView(long handle, ListView thiz,
            View v, Object data, boolean isSelectable) {

	    // FixedViewInfo is an inner class of ListView, so it is created through the list instance.
	    ListView.FixedViewInfo info = thiz.new FixedViewInfo();
	    info.view = v;
        info.data = data;
        info.isSelectable = isSelectable;

        ArrayList<ListView.FixedViewInfo> mHeaderViewInfos = (ArrayList<ListView.FixedViewInfo>) ReflectionUtil.getFieldValue("android.widget.ListView", "mHeaderViewInfos", thiz);
        ArrayList<ListView.FixedViewInfo> mFooterViewInfos = (ArrayList<ListView.FixedViewInfo>) ReflectionUtil.getFieldValue("android.widget.ListView", "mFooterViewInfos", thiz);
        mHeaderViewInfos.add(info);

        // Wrap the adapter if it wasn't already wrapped.
        if (thiz.getAdapter() != null) {
            if (!(thiz.getAdapter() instanceof HeaderViewListAdapter)) {
                // The wrapper is written straight into AbsListView's mAdapter field, without going
                // through setAdapter.
                ReflectionUtil.setFieldValue("android.widget.AbsListView", "mAdapter", thiz, new HeaderViewListAdapter(mHeaderViewInfos, mFooterViewInfos, thiz.getAdapter()));
            }

            // Notify the data set observer of the change.
            Object mDataSetObserver = ReflectionUtil.getFieldValue("android.widget.AbsListView", "mDataSetObserver", thiz);
            if (mDataSetObserver != null) {
                // onChanged is invoked reflectively on the observer so that the list picks up the
                // added header row.
                ReflectionUtil.invokeMethod("android.widget.AbsListView$AdapterDataSetObserver", "onChanged", mDataSetObserver);
            }
        }
	}

	protected native void originalAddHeaderView(long handle, ListView thiz, View v, Object data, boolean isSelectable);
}
