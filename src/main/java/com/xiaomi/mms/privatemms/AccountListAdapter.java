/*
 * Supplies list rows for the accounts held by the outer fragment. Each row shows the fragment's
 * shared account icon and the account's name, read by position from its accounts list. A recycled
 * row keeps its view holder in its tag, so only a new row inflates the layout and looks up its
 * icon and name views.
 */
package com.xiaomi.mms.privatemms;

import android.accounts.Account;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;

class AccountListAdapter extends BaseAdapter {
    final AntiSpamBaseFragment outer;

    AccountListAdapter(AntiSpamBaseFragment f) {
        outer = f;
    }

    // Returns the number of accounts in the outer fragment's list.
    public int getCount() {
        return outer.accounts.size();
    }

    // Always returns null.
    public Object getItem(int i) {
        return null;
    }

    // Always returns 0.
    public long getItemId(int i) {
        return 0L;
    }

    // Builds or reuses a list row showing the account icon and the account name.
    public View getView(int i, View view, ViewGroup viewgroup) {
        AccountViewHolder accountviewholder;
        if (view == null) {
            accountviewholder = new AccountViewHolder(outer);
            view = LayoutInflater.from(outer.mContext).inflate(R.layout.keyguard_screen_glogin_unlock_list_item, null);
            accountviewholder.iconView = (ImageView) view.findViewById(R.id.account_icon);
            accountviewholder.nameView = (TextView) view.findViewById(R.id.account_id);
            accountviewholder.nameView.setTextColor(outer.mContext.getResources().getColor(R.color.v5_list_text_color_light));
            view.setTag(accountviewholder);
        } else {
            accountviewholder = (AccountViewHolder) view.getTag();
        }
        // Every row gets the same icon, and only the name varies with position i. The position
        // must lie inside the accounts list, or get throws.
        accountviewholder.iconView.setImageDrawable(outer.accountIcon);
        accountviewholder.nameView.setText(((Account) outer.accounts.get(i)).name);
        return view;
    }
}
