/*
 * Builds the finance help card: an inflated layout showing a contact's photo and name plus a help
 * button. setup must run before getRootView, which returns null until then. refreshView, the
 * AbstractContactListener hook, re-reads the contact name for mNumber each time it is called.
 */
package com.xiaomi.mms.utils.finance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.data.Contact;
import com.miui.mmslite.R;

public class HelpView extends AbstractContactListener {
    private View mRootView;

    Context mContext;
    String mNumber;

    private ImageView mPhotoView;
    private TextView mNameView;
    private View helpButton;

    public void setup(Context context, Drawable drawable, String number) {
        this.mNumber = number;
        this.mContext = context;

        this.mRootView = View.inflate(this.mContext, R.layout.finance_help, null);

        mPhotoView = (ImageView) mRootView.findViewById(R.id.photo);
        mPhotoView.setImageDrawable(drawable);
        mPhotoView.setOnClickListener(new ContactDialClickListener(this));
        helpButton = mRootView.findViewById(R.id.help_btn);
        helpButton.setOnClickListener(new ForwardMessageClickListener(this));
        mNameView = (TextView) mRootView.findViewById(R.id.name);
        // Runs after mNameView is found, since refreshView writes into it.
        refreshView();
    }

    public View getRootView() {
        return this.mRootView;
    }

    @Override
    protected void refreshView() {
        Contact contact = Contact.get(this.mNumber);
        mNameView.setText(contact.getName());
    }
}
