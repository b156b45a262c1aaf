/*
 * Shows an alert dialog around a bounded NumberPicker and reports the chosen number to a listener
 * when the user confirms. The short constructor passes theme 3 to the full one, which inflates the
 * picker layout, sets its range and starting value and registers this dialog as the positive
 * button's click handler. The picker's current value is saved and restored under the "number" key,
 * so it survives recreation.
 */
package com.android.mms.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.miui.mmslite.R;

public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private static final String NUMBER = "number";

    public interface OnNumberSetListener {
        void onNumberSet(int number);
    }

    private final OnNumberSetListener mCallback;
    private final NumberPicker mNumberPicker;

    public NumberPickerDialog(Context context, OnNumberSetListener callBack, int defaultNumber, int minNumber, int maxNumber, int titleResId) {
        this(context, 3, callBack, defaultNumber, minNumber, maxNumber, titleResId);
    }

    public NumberPickerDialog(Context context, int theme, OnNumberSetListener callBack, int defaultNumber, int minNumber, int maxNumber, int titleResId) {
        super(context, theme);
        this.mCallback = callBack;
        setTitle(titleResId);
        // -1 and -2 are the positive and negative button ids; only the positive button reports a
        // value, and the negative one has no listener.
        setButton(-1, context.getText(R.string.set), this);
        setButton(-2, context.getText(R.string.no), (DialogInterface.OnClickListener) null);
        View contentView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.number_picker_dialog, null);
        setView(contentView);
        this.mNumberPicker = (NumberPicker) contentView.findViewById(R.id.number_picker);
        this.mNumberPicker.setMinValue(minNumber);
        this.mNumberPicker.setMaxValue(maxNumber);
        this.mNumberPicker.setValue(defaultNumber);
        // Holding an increment or decrement arrow steps the value every 100 ms.
        this.mNumberPicker.setOnLongPressUpdateInterval(100);
        // Without wrapping, scrolling stops at minNumber and maxNumber instead of cycling around.
        this.mNumberPicker.setWrapSelectorWheel(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.mCallback != null) {
            // Clearing focus first makes the picker commit any number typed into its text field,
            // so getValue returns it rather than the earlier value.
            this.mNumberPicker.clearFocus();
            this.mCallback.onNumberSet(this.mNumberPicker.getValue());
            dialog.dismiss();
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(NUMBER, this.mNumberPicker.getValue());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.mNumberPicker.setValue(savedInstanceState.getInt(NUMBER));
    }
}
