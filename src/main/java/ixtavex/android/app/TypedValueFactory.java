package ixtavex.android.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miui.mmslite.R;

import java.text.NumberFormat;

/**
 * Progress dialog: a spinner beside the message, or (STYLE_HORIZONTAL) a bar with its count and
 * percent, which ProgressHandler refreshes. Values set before the dialog shows are kept until then.
 */
public class TypedValueFactory extends AlertDialogBase {
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    ProgressBar progressBar;
    TextView progressNumber;
    TextView progressPercent;
    String progressNumberFormat = "%1$d/%2$d";
    NumberFormat progressPercentFormat = NumberFormat.getPercentInstance();

    private TextView mMessageView;
    private ProgressHandler mUpdateHandler;
    private int mProgressStyle = STYLE_SPINNER;
    private int mMax;
    private int mProgress;
    private boolean mIndeterminate;
    private CharSequence mMessage;

    public TypedValueFactory(Context context) {
        super(context);
        progressPercentFormat.setMaximumFractionDigits(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean horizontal = mProgressStyle == STYLE_HORIZONTAL;
        View view = LayoutInflater.from(mContext).inflate(
                horizontal ? R.layout.alert_dialog_progress : R.layout.progress_dialog, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        if (horizontal) {
            mUpdateHandler = new ProgressHandler(this);
            progressNumber = (TextView) view.findViewById(R.id.progress_number);
            progressPercent = (TextView) view.findViewById(R.id.progress_percent);
        } else {
            mMessageView = (TextView) view.findViewById(R.id.message);
        }
        setView(view);
        setMax(mMax);
        setProgress(mProgress);
        setIndeterminate(mIndeterminate);
        setMessage(mMessage);
        super.onCreate(savedInstanceState);
    }

    public void setProgressStyle(int style) {
        mProgressStyle = style;
    }

    public void setProgress(int value) {
        mProgress = value;
        if (progressBar != null) {
            progressBar.setProgress(value);
            onProgressChanged();
        }
    }

    public int getProgress() {
        return progressBar != null ? progressBar.getProgress() : mProgress;
    }

    public void setMax(int max) {
        mMax = max;
        if (progressBar != null) {
            progressBar.setMax(max);
            onProgressChanged();
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    /** The spinner shows the message beside it; the bar leaves it to the alert's message. */
    @Override
    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        } else if (mUpdateHandler != null) {
            super.setMessage(message);
        }
    }

    private void onProgressChanged() {
        if (mUpdateHandler != null && !mUpdateHandler.hasMessages(0)) {
            mUpdateHandler.sendEmptyMessage(0);
        }
    }
}
