/*
 * Builds a card for one contact showing a photo, a name and a row of heart views whose number
 * grows with the message count, and animates the first heart on request. init must be called
 * before showAnimation or getRootView, since it inflates the layout and fills the heart row. The
 * two scale animations are built once in the constructor and given listeners that receive this
 * view.
 */
package com.xiaomi.mms.utils.finance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.data.Contact;
import com.android.mms.data.ContactPhotoLoader;
import com.miui.mmslite.R;

public class RelationshipView extends AbstractContactListener {
    ViewGroup relationshipHearts;

    int heartCount;
    private int mMsgCount;

    String mNumber;
    ScaleAnimation showAnim;
    ScaleAnimation hideAnim;
    private View mRootView;
    Context mContext;
    private TextView mNameView;
    private ImageView mPhotoView;

    public RelationshipView() {
        // showAnim grows from nothing to double size about the centre, and hideAnim shrinks from
        // double to normal size. Both last 100 ms and keep their end state.
        showAnim = new ScaleAnimation(0, 2, 0, 2, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
        showAnim.setDuration(100);
        showAnim.setFillAfter(true);
        showAnim.setAnimationListener(new OwnerNextAnimationListener(this));

        hideAnim = new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
        hideAnim.setDuration(100);
        hideAnim.setFillAfter(true);
        hideAnim.setAnimationListener(new OwnerChildAnimationListener(this));
    }

    public void init(Context context, String number, int msgCount) {
        this.mNumber = number;
        this.mMsgCount = msgCount;
        this.mContext = context;

        mRootView = View.inflate(this.mContext, R.layout.finance_relationship_view, null);

        mPhotoView = (ImageView) mRootView.findViewById(R.id.photo);
        mPhotoView.setOnClickListener(new OwnerDialClickListener(this));
        mNameView = (TextView)mRootView.findViewById(R.id.name);

        refreshView();

        relationshipHearts = (ViewGroup) mRootView.findViewById(R.id.relationship_hearts);
        // one heart per five messages, between one and five hearts
        int heartCount = this.mMsgCount / 5;
        // For example, 12 messages give 2 hearts, 40 give 8 capped to 5, and 3 give 0 raised to 1.
        // The local heartCount receives this value, not the field of the same name.
        if (heartCount > 5) {
            heartCount = 5;
        } else if (heartCount == 0) {
            heartCount = 1;
        }

        for (int i = 0; i < heartCount; ++i) {
            View heart = View.inflate(mRootView.getContext(), R.layout.finance_relationship_heart, null);
            relationshipHearts.addView(heart);
        }
    }

    public void showAnimation() {
        // Only the first heart is started here. init always adds at least one heart, so child 0
        // exists once init has run.
        View heart = relationshipHearts.getChildAt(0);
        heart.setVisibility(View.VISIBLE);
        heart.startAnimation(showAnim);
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    protected void refreshView() {
        Contact contact = Contact.get(mNumber);
        mNameView.setText(contact.getName());
        // Contacts in the database get their own photo loaded; others get a background drawable
        // chosen by ContactPhotoLoader.
        if (contact.existsInDatabase()) {
            Contact.loadPhoto(mPhotoView, contact);
        } else {
            mPhotoView.setImageDrawable(mContext.getResources().getDrawable(ContactPhotoLoader.getBkgByContact(contact)));
        }
    }
}
