/*
 * Binds an array of AccountAmount entries to list rows, one row per element, showing each
 * account's name, number and amount. The position doubles as the item id, and a row view handed
 * back by the list is reused.
 */
package com.xiaomi.mms.utils.finance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miui.mmslite.R;

public class FinanceDetailAdapter extends BaseAdapter {
    private Context mContext;
    private AccountAmount[] items;

    public FinanceDetailAdapter(Context context, AccountAmount[] ams) {
        mContext = context;
        items = ams;
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int i) {
        return items[i];
    }

    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * A null view is inflated from finance_detail_item, while a reused one is rebound in place, so
     * all three text fields are reset on every call. The amount shows two decimals with a 元
     * suffix, so 12.5 becomes "12.50元".
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
       if (view == null) {
           view = View.inflate(mContext, R.layout.finance_detail_item, null);
       }

       ((TextView) view.findViewById(R.id.name)).setText(items[i].account.name);
       ((TextView) view.findViewById(R.id.brief)).setText(items[i].account.number);
       ((TextView) view.findViewById(R.id.data)).setText(String.format("%.2f元", Double.valueOf(items[i].amount)));
       return view;
    }
}
