/*
 * Caches the views of one blocked-log row. They are looked up by id once from the row's root view,
 * so an adapter can reuse them without calling findViewById again.
 */
package com.miui.antispam.firewall;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.mmslite.R;

import mifx.miui.widget.EmojiTextView;

public class LogItemHolder {
  public final EmojiTextView body;
  public final TextView count;
  public final LinearLayout moreInfoLayout;
  public final TextView reason;
  public final TextView time;
  public final TextView title;
  public final TextView unreadCount;

  /**
   * A field is null when the row layout lacks its id, and a cast fails when an id names a view of
   * another type.
   */
  public LogItemHolder(View paramView) {
    title = ((TextView) paramView.findViewById(R.id.title));
    count = ((TextView) paramView.findViewById(R.id.count));
    unreadCount = ((TextView) paramView.findViewById(R.id.unread_count));
    time = ((TextView) paramView.findViewById(R.id.time));
    // The message body comes from the R.id.data1 view, which must be an EmojiTextView.
    body = ((EmojiTextView) paramView.findViewById(R.id.data1));
    reason = ((TextView) paramView.findViewById(R.id.reason));
    moreInfoLayout = ((LinearLayout) paramView.findViewById(R.id.moreInfoLayout));
  }
}
