/*
 * Handler that refreshes the owner's progress number and percent labels from its progress bar
 * whenever any message arrives; a null format blanks that label.
 */
package ixtavex.android.app;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;

class ProgressHandler extends Handler {
	final TypedValueFactory owner;

	ProgressHandler(TypedValueFactory owner) {
		super();

		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int progress = this.owner.progressBar.getProgress();
		int max = owner.progressBar.getMax();
		if (this.owner.progressNumberFormat != null) {
			String format = this.owner.progressNumberFormat;
			// The format receives progress and max as two Integer arguments.
			this.owner.progressNumber.setText(String.format(format, Integer.valueOf(progress), Integer.valueOf(max)));
		} else
			this.owner.progressNumber.setText("");
		if (this.owner.progressPercentFormat != null) {
			// Example: progress 30 of max 100 gives 0.3 before formatting; a max of 0 yields NaN
			// or Infinity from the double division.
			double percent = (double) progress / max;
			String tmpfile = this.owner.progressPercentFormat.format(percent);
			SpannableString tempStr = new SpannableString(tmpfile);
			tempStr.setSpan(new StyleSpan(1), 0, tempStr.length(), 33);
			this.owner.progressPercent.setText(tempStr);
		} else
			this.owner.progressPercent.setText("");
	}

}
