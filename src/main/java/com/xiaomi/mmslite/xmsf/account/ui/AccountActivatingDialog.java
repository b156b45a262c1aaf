package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import com.miui.mmslite.R;
import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mmslite.xmsf.account.SmsSentReceiver;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.CloudHelper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ixtavex.android.app.AlertDialogBuilder;

import mifx.miui.net.CloudClient;
import mifx.miui.net.exception.InvalidResponseException;

/**
 * Registers a phone account by SMS (argument "password"): once the user agrees, an SMS with two
 * random ids and the password goes to the gateway, and an unactivated account ("reg_sms") keeps
 * those ids and the password, encrypted, until MiCloudTaskService finds the number the SMS came
 * from and logs in. The StatusListener hears onComplete, or onProgress with an error (2 network,
 * 3 server, 5 SMS not sent).
 */
public class AccountActivatingDialog extends DialogFragment {
    StatusListener statusListener;

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialogBuilder(getActivity())
                .setTitle(R.string.micloud_active_alert_title)
                .setMessage(R.string.micloud_reg_by_sms_notice)
                .setPositiveButton(R.string.btn_activate, new PasswordClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    final void verifyPassword(String password) {
        new SmsRegistration(this, getActivity().getApplicationContext(), password)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class SmsRegistration extends AsyncTask<Void, Void, Integer> {
        private final AccountActivatingDialog dialog;
        private final Context context;
        private final String password;

        SmsRegistration(AccountActivatingDialog dialog, Context context, String password) {
            this.dialog = dialog;
            this.context = context;
            this.password = password;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            List<String> gateways = CloudClient.getSmsGateways(context, 0);
            if (gateways == null || gateways.isEmpty()) {
                try {
                    Settings.System.putString(context.getContentResolver(), "sms_gw_config",
                            CloudHelper.fetchSmsGateway());
                } catch (IOException e) {
                    return 2;
                } catch (InvalidResponseException e) {
                    return 3;
                }
                gateways = CloudClient.getSmsGateways(context, 0);
            }
            if (gateways == null || gateways.isEmpty()) {
                return 3;
            }
            String deviceId = CloudHelper.generateRandomHash();
            String simId = CloudHelper.generateRandomHash();
            CountDownLatch latch = new CountDownLatch(1);
            SmsSentReceiver receiver = new SmsSentReceiver();
            receiver.setLatch(latch);
            receiver.reset();
            String action = "com.xiaomi.mmslite.xmsf.action.ACTIVATE_SMS_SENT";
            PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_ONE_SHOT);
            context.registerReceiver(receiver, new IntentFilter(action));
            try {
                CloudHelper.sendRegSms(context, sentIntent, deviceId, simId, password, gateways.get(0));
                latch.await();
            } catch (InterruptedException e) {
                return 5;
            } finally {
                context.unregisterReceiver(receiver);
            }
            if (receiver.getResult() != -1) {
                LogHelper.w("AccountActivatingDialog", "registration sms not sent: " + receiver.getResult());
                return 5;
            }
            String dataKey = CloudHelper.generateRandomHash();
            Bundle data = new Bundle();
            data.putString("reg_type", "reg_sms");
            data.putString("acc_random_device_id", deviceId);
            data.putString("acc_random_sim_id", simId);
            data.putString("reg_pwd", AccountUtils.encodePassword(dataKey, password));
            data.putString("reg_data_key", dataKey);
            data.putString("acc_reged_time", String.valueOf(System.currentTimeMillis()));
            data.putString("extra_account_activated", String.valueOf(false));
            AccountManager accountManager = AccountManager.get(context);
            Account account = AccountUtils.getXiaomiAccount(context);
            if (account == null) {
                accountManager.addAccountExplicitly(new Account(deviceId, "com.xiaomi"), null, data);
            } else {
                for (String key : data.keySet()) {
                    accountManager.setUserData(account, key, data.getString(key));
                }
            }
            AccountUtils.requestActivationReset(context);
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            StatusListener listener = dialog.statusListener;
            if (listener == null) {
                return;
            }
            if (result == -1) {
                listener.onComplete();
            } else {
                listener.onProgress(result);
            }
        }
    }
}
