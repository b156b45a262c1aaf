/*
 * Row view for one phone number in the contact list, with a call icon and a message icon whose
 * image reflects the number's MxIdCache entry. init must run before updateNumber, because it finds
 * the child views that updateNumber writes to.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mms.data.MxIdCache;
import com.xiaomi.mms.data.MxIdCacheItem;

import mifx.miui.lockpattern.CallIntents;

public class ContactListItem extends FrameLayout {
    private TextView mNumberView;
    private ImageView mPhoneView;
    private ImageView mMsgView;

    String mNumber;

    public ContactListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given number and picks the message icon by its MX capability.
     *
     * @param number the phone number to show
     */
    public void updateNumber(String number) {
        mNumber = number;
        mNumberView.setText(mNumber);

        // A null cache entry or a capability of zero or less keeps the plain message icon; any
        // positive capability picks the blue one.
        MxIdCacheItem cacheItem = MxIdCache.query(getContext(), mNumber);
        boolean isMxMsg = false;
        if (cacheItem != null && cacheItem.getCapability() > 0L) {
            isMxMsg = true;
        }
        if (isMxMsg) {
            mMsgView.setImageDrawable(getResources().getDrawable(R.drawable.list_contact_msg_blue));
        } else {
            mMsgView.setImageDrawable(getResources().getDrawable(R.drawable.list_contact_msg));
        }
    }

    public String getNumber() {
        return mNumber;
    }

    public void init() {
        mNumberView = (TextView) findViewById(R.id.number);
        mPhoneView = (ImageView) findViewById(R.id.phone_view);
        mMsgView = (ImageView) findViewById(R.id.msg_view);

        mPhoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever number the row holds at click time, so rebinding the row changes
                // the target.
                Intent dialIntent = CallIntents.createCallIntent(
                        mContext, getNumber());
                getContext().startActivity(dialIntent);
            }
        });

        mMsgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an smsto URI for the row's number, limited to this app's own package so
                // its compose screen handles it.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("smsto", mNumber, null)).setPackage(getContext().getPackageName());
                getContext().startActivity(sendIntent);
            }
        });
    }
}
