/*
 * Dialog that hands its title, message, custom view, buttons, list and key handling to an
 * AlertController, which each constructor builds from the dialog's window. onCreate asks the
 * controller to install its content. show stretches the window to full width after showing.
 * dismiss hides the soft keyboard and notifies an optional visibility listener before and after
 * the dismissal.
 */
package ixtavex.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

public class AlertDialogBase extends Dialog implements DialogInterface {

	public CharSequence[] items;
	private ActionBarVisibilityListener visibilityListener;
	AlertController alertController;
	protected Context mContext;

	protected AlertDialogBase(Context context) {
		this(context, com.miui.mmslite.R.style.V5_AlertDialog);
	}

	protected AlertDialogBase(Context context, int theme) {
		super(context, theme);
		alertController = new AlertController(context, this, getWindow());
		mContext = context;
	}

	protected AlertDialogBase(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, com.miui.mmslite.R.style.V5_AlertDialog);
		this.setCancelable(cancelable);
		this.setOnCancelListener(cancelListener);
		alertController = new AlertController(context, this, getWindow());
		mContext = context;
	}

	public Button getButton(int whichButton) {
		return alertController.getButton(whichButton);
	}

	public ListView getListView() {
		return alertController.getListView();
	}

	public CharSequence[] getItems() {
		return items;
	}

	private void hideSoftInput() {
		// Only acts when the controller has a custom view, using that view's window token to close
		// the keyboard.
		if (alertController.getView() != null) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(alertController.getView().getWindowToken(), 0);
		}
	}

	public void dismiss() {
		// onActionBarShow fires before the dialog is removed and onActionBarHide after it, so the
		// listener sees both edges of the dismissal.
		if (visibilityListener != null) {
			visibilityListener.onActionBarShow();
		}
		hideSoftInput();
		super.dismiss();
		if (visibilityListener != null) {
			visibilityListener.onActionBarHide();
		}
	}

	public void setVisibilityListener(ActionBarVisibilityListener listener) {
		visibilityListener = listener;
	}

	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Updates both the Dialog's own title and the controller's title view.
		alertController.setTitle(title);
	}

	public void show() {
		// Does nothing when the owning context is an Activity that is finishing; any other context
		// always shows.
		if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
			super.show();
			// Width and height are set after super.show, so the shown window spans the full width
			// at content height.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(lp);
		}
	}

	public void setMessage(CharSequence message) {
		alertController.setMessage(message);
	}

	public void setView(View view) {
		alertController.setView(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		alertController.installContent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller gets each key first; only keys it does not handle reach the Dialog's
		// default handling.
		if (alertController.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (alertController.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

}
