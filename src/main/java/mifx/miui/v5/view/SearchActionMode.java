package mifx.miui.v5.view;

import android.content.Context;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;

import com.android.internal.view.StandaloneActionMode;
import com.android.internal.widget.ActionBarContextView;

import com.miui.mmslite.R;

/**
 * Action mode of the search bar: a text field on the bar takes the place of the anchor view (the
 * screen's own search box) until the mode finishes, when the result view hides and the animate
 * view shows again.
 */
public class SearchActionMode extends StandaloneActionMode {
    private final ActionBarContextView mBar;
    private final EditText mSearchView;
    private View mAnchorView;
    private View mAnimateView;
    private View mResultView;

    public SearchActionMode(Context context, ActionBarContextView bar, ActionMode.Callback callback) {
        super(context, bar, callback, true);
        mBar = bar;
        mSearchView = new EditText(context);
        mSearchView.setHint(R.string.search_hint);
        mSearchView.setSingleLine();
        setCustomView(mSearchView);
    }

    public EditText getSearchView() {
        return mSearchView;
    }

    public void setAnchorView(View view) {
        mAnchorView = view;
        view.setVisibility(View.GONE);
    }

    public void setAnimateView(View view) {
        mAnimateView = view;
    }

    public void setResultView(View view) {
        mResultView = view;
    }

    @Override
    public void finish() {
        super.finish();
        mBar.setVisibility(View.GONE);
        if (mAnchorView != null) {
            mAnchorView.setVisibility(View.VISIBLE);
        }
        if (mResultView != null) {
            mResultView.setVisibility(View.GONE);
        }
        if (mAnimateView != null) {
            mAnimateView.setVisibility(View.VISIBLE);
        }
    }
}
