package com.android.contacts.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.contacts.msim.MSimCardUtils;
import com.miui.mmslite.R;

import ixtavex.android.app.AlertDialogBuilder;

import mifx.miui.msim.MsimMiuiUtils;

/**
 * Asks which SIM card places the call that started it, then places the call on that card.
 */
public class MiuiCallSimPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int[] slots = {MSimCardUtils.getInstance().getSimSlotId1(), MSimCardUtils.getInstance().getSimSlotId2()};
        CharSequence[] names = new CharSequence[slots.length];
        for (int i = 0; i < slots.length; i++) {
            String operator = MsimMiuiUtils.getInstance().getOperatorNameBySlot(slots[i]);
            names[i] = TextUtils.isEmpty(operator) ? getString(R.string.call_sim_picker_sim, i + 1) : operator;
        }
        new AlertDialogBuilder(this).setTitle(R.string.call_sim_picker_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent call = new Intent(Intent.ACTION_CALL, getIntent().getData());
                        call.setPackage(getIntent().getPackage());
                        MsimMiuiUtils.getInstance().putCallIntentExtra(call, slots[which]);
                        startActivity(call);
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }
}
