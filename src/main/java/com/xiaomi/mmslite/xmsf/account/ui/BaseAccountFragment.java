package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.miui.mmslite.R;

import java.util.concurrent.Future;

/**
 * A step of the account flows: the step's own view with a bar of three buttons under it (back,
 * next, cancel), whose clicks go to the FragmentListener.
 */
public class BaseAccountFragment extends Fragment {
    FragmentListener listener;
    private Button firstButton;
    private Button secondButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View bar = LayoutInflater.from(getActivity()).inflate(R.layout.account_fragment_buttons, (ViewGroup) view, false);
        ((ViewGroup) view).addView(bar);
        firstButton = (Button) bar.findViewById(R.id.btn_back);
        secondButton = (Button) bar.findViewById(R.id.btn_next);
        Button thirdButton = (Button) bar.findViewById(R.id.btn_cancel);
        View.OnClickListener clicks = new ActionButtonsListener(this, firstButton, secondButton, thirdButton);
        firstButton.setOnClickListener(clicks);
        secondButton.setOnClickListener(clicks);
        thirdButton.setOnClickListener(clicks);
    }

    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

    /**
     * The first step of a flow has nowhere to go back to.
     */
    protected void setupBaseView(boolean firstStep) {
        setFirstButtonHidden(firstStep);
    }

    /**
     * Next starts a check on the server: it stays off until the step's input holds something.
     */
    protected void setAsyncCheckEnabled(boolean enabled) {
        final EditText input = findInput(getView());
        if (!enabled || input == null) {
            secondButton.setEnabled(true);
            return;
        }
        secondButton.setEnabled(input.length() > 0);
        input.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                secondButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
    }

    private static EditText findInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText input = findInput(group.getChildAt(i));
                if (input != null) {
                    return input;
                }
            }
        }
        return null;
    }

    protected void setFirstButtonText(int textId) {
        firstButton.setText(textId);
    }

    protected void setSecondButtonText(int textId) {
        secondButton.setText(textId);
    }

    protected void setFirstButtonHidden(boolean hidden) {
        firstButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    protected void setSecondButtonHidden(boolean hidden) {
        secondButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    protected void setSoftInputVisible(EditText input, boolean visible) {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            manager.showSoftInput(input, 0);
        } else {
            manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    /**
     * Takes input again after a check, with the keyboard shown or put away.
     */
    protected void enableInputs(View view, boolean softInputVisible) {
        setEnabled(view);
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (softInputVisible) {
            manager.showSoftInput(view, 0);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static void setEnabled(View view) {
        view.setEnabled(true);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i));
            }
        }
    }

    /**
     * The check the step's Next runs, answered in a Bundle ("result" -1 when it passed).
     */
    public Future<Bundle> createRegisterFuture() {
        throw new UnsupportedOperationException("no check for " + getClass().getSimpleName());
    }

    public Future<Bundle> submitEmailCheck() {
        throw new UnsupportedOperationException("no email check for " + getClass().getSimpleName());
    }

    /**
     * As a click on Next.
     */
    void performCheck() {
        if (listener != null) {
            listener.onFragmentNext(this);
        }
    }
}
