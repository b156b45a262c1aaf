package ixtavex.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miui.mmslite.R;

/**
 * Fills an AlertDialogBase window from the miui_alert_dialog layout: title with icon, message or
 * list, custom view and up to three buttons. A button click reaches its listener through mHandler
 * and then dismisses the dialog.
 */
class AlertController {
    final DialogInterface mDialogInterface;
    private final Window mWindow;

    private CharSequence mTitle;
    private TextView mTitleView;
    private CharSequence mMessage;
    private TextView mMessageView;
    private ScrollView mScrollView;
    private View mView;
    private int mIconId;
    private Drawable mIcon;

    ListView mListView;
    ListAdapter mAdapter;
    int mCheckedItem = -1;
    int mMultiChoiceItemLayout = R.layout.select_dialog_multichoice;

    Button positiveButton;
    private CharSequence positiveText;
    Message positiveMessage;
    Button negativeButton;
    private CharSequence negativeText;
    Message negativeMessage;
    Button neutralButton;
    private CharSequence neutralText;
    Message neutralMessage;
    /** After a button's listener runs, the dialog is dismissed while this is set. */
    boolean shouldDismiss = true;

    final Handler mHandler;

    AlertController(Context context, DialogInterface di, Window window) {
        mDialogInterface = di;
        mWindow = window;
        mHandler = new ButtonHandler(di);
    }

    /** Message 1 dismisses its dialog; a button message calls its listener with the button id. */
    private static final class ButtonHandler extends Handler {
        private final DialogInterface dialog;

        ButtonHandler(DialogInterface dialog) {
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ((DialogInterface) msg.obj).dismiss();
            } else {
                ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
            }
        }
    }

    void installContent() {
        mWindow.setContentView(R.layout.miui_alert_dialog);

        View topPanel = mWindow.findViewById(R.id.topPanel);
        ImageView icon = (ImageView) mWindow.findViewById(R.id.icon);
        mTitleView = (TextView) mWindow.findViewById(R.id.alertTitle);
        mTitleView.setText(mTitle);
        if (TextUtils.isEmpty(mTitle)) {
            topPanel.setVisibility(View.GONE);
        } else if (mIconId > 0) {
            icon.setImageResource(mIconId);
        } else if (mIcon != null) {
            icon.setImageDrawable(mIcon);
        } else {
            icon.setVisibility(View.GONE);
        }

        // Without a message the scroll view makes way for the list, or the panel is hidden.
        LinearLayout contentPanel = (LinearLayout) mWindow.findViewById(R.id.contentPanel);
        mScrollView = (ScrollView) mWindow.findViewById(R.id.scrollView);
        mMessageView = (TextView) mWindow.findViewById(R.id.message);
        if (mMessage != null) {
            mMessageView.setText(mMessage);
        } else {
            contentPanel.removeView(mScrollView);
            if (mListView != null) {
                contentPanel.addView(mListView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                contentPanel.setVisibility(View.GONE);
            }
        }

        if (mView != null) {
            ((FrameLayout) mWindow.findViewById(R.id.custom)).addView(mView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mWindow.findViewById(R.id.customPanel).setVisibility(View.GONE);
        }

        positiveButton = setupButton(R.id.button1, positiveText);
        negativeButton = setupButton(R.id.button2, negativeText);
        neutralButton = setupButton(R.id.button3, neutralText);
        if (positiveText == null && negativeText == null && neutralText == null) {
            mWindow.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
        }

        if (mListView != null && mAdapter != null) {
            mListView.setAdapter(mAdapter);
            if (mCheckedItem > -1) {
                mListView.setItemChecked(mCheckedItem, true);
                mListView.setSelection(mCheckedItem);
            }
        }
    }

    private Button setupButton(int id, CharSequence text) {
        Button button = (Button) mWindow.findViewById(id);
        button.setOnClickListener(new ObjectFactory(this));
        if (text == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
        }
        return button;
    }

    /**
     * Takes one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; a null
     * listener leaves a button that only dismisses.
     */
    void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        Message msg = listener == null ? null : mHandler.obtainMessage(whichButton, listener);
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveText = text;
                positiveMessage = msg;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeText = text;
                negativeMessage = msg;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralText = text;
                neutralMessage = msg;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButton;
            default:
                return null;
        }
    }

    void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    void setIcon(int resId) {
        mIconId = resId;
    }

    void setIcon(Drawable icon) {
        mIcon = icon;
    }

    void setView(View view) {
        mView = view;
    }

    View getView() {
        return mView;
    }

    ListView getListView() {
        return mListView;
    }

    boolean onKeyDown(int keyCode, KeyEvent event) {
        return mScrollView != null && mScrollView.executeKeyEvent(event);
    }

    boolean onKeyUp(int keyCode, KeyEvent event) {
        return mScrollView != null && mScrollView.executeKeyEvent(event);
    }

    /** The list view that miui_select_dialog inflates. */
    public static class RecycleListView extends ListView {
        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
