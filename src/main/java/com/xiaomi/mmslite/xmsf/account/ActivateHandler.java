/*
 * Turns messages posted to ActivateService's handler into background AsyncTasks, choosing the work
 * by msg.what: starting and stopping per-SIM activation, querying the SMS gateway, fetching a user
 * service token, binding a SIM, fetching a SIM user, querying activation status, and showing a
 * toast. Each start path first checks a task slot kept on the service, either a per-SIM list or
 * array indexed by simIndex or a single field. It builds and runs a new task only when that slot
 * is empty or its task is FINISHED, because an AsyncTask instance can run only once. All cases run
 * on this handler's looper thread, so these check-then-start steps never interleave with each
 * other. Unlisted codes such as 7 and 9 fall to default and are ignored.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.mms.utils.log.LogHelper;

import mifx.miui.util.CommonUtils;

class ActivateHandler extends Handler {
    final ActivateService activateService;

    ActivateHandler(ActivateService activateService) {
        this.activateService = activateService;
    }

    @Override
    public void handleMessage(Message msg) {
        boolean activationBusy = false;
        Bundle data;
        int simIndex;
        ActivatePhoneTask task;
        SimBindTask bindTask;
        SimUserFetchTask simUserFetchTask;
        ActivateStatusTask statusTask;
        switch (msg.what) {
            case 1:
                data = msg.getData();
                // The start request arrives in a Bundle. activateAll is later passed inverted to
                // sendActivateAllMiServices, and allowSend is handed to queryPhoneBySms.
                simIndex = data.getInt("extra_sim_index");
                boolean activateAll = data.getBoolean("extra_activate_others");
                boolean allowSend = data.getBoolean("extra_force_send");
                LogHelper.verbose("ActivateService", "mHandler handles MSG_START_ACTIVATE_TASK simIndex=" + simIndex + " activateAll=" + activateAll + " allowSend=" + allowSend);
                task = (ActivatePhoneTask) this.activateService.activateTasks.get(simIndex);
                // A task for this SIM that is still pending or running is left alone, so a
                // repeated start request only logs.
                if (task == null || AsyncTask.Status.FINISHED == task.getStatus()) {
                    task = new ActivatePhoneTask(this.activateService, simIndex, activateAll, allowSend);
                    this.activateService.activateTasks.set(simIndex, task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    LogHelper.debug("ActivateService", "activate phone task started for sim " + simIndex);
                } else {
                    LogHelper.debug("ActivateService", "activate phone task is running for sim " + simIndex);
                }
                // The pending flag is cleared whether a task was started or one was already
                // running. The bind case reads this flag to decide whether an activation is still
                // outstanding.
                ActivateService.pendingActivations.set(simIndex, Boolean.valueOf(false));
                break;
            case 2:
                simIndex = msg.getData().getInt("extra_sim_index");
                LogHelper.verbose("ActivateService", "mHandler handles MSG_STOP_ACTIVATE_TASK for " + simIndex);
                ActivatePhoneTask task2 = (ActivatePhoneTask) this.activateService.activateTasks.get(simIndex);
                if (task2 != null) {
                    // cancel(true) may interrupt the worker thread, and the task then reports
                    // through onCancelled instead of onPostExecute.
                    task2.cancel(true);
                }
                // The slot is cleared even when it held no task, so the next start request builds
                // a fresh task instead of finding the cancelled one.
                this.activateService.activateTasks.set(simIndex, null);
                break;
            case 3:
                LogHelper.verbose("ActivateService", "mHandler handles MSG_QUERY_SMS_GW");
                // The gateway query uses the single shared activateTask field, not a per-SIM slot,
                // so at most one such query runs at a time across all SIMs.
                if (this.activateService.activateTask == null || AsyncTask.Status.FINISHED.equals(this.activateService.activateTask.getStatus())) {
                    this.activateService.activateTask = new SmsGatewayFetchTask(this.activateService);
                    this.activateService.activateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                }
                break;
            case 4:
                LogHelper.verbose("ActivateService", "mHandler handles MSG_GET_USER_SERVICE_TOKEN");
                if (this.activateService.phoneQueryTask == null || AsyncTask.Status.FINISHED.equals(this.activateService.phoneQueryTask.getStatus())) {
                    this.activateService.phoneQueryTask = new GetUserSecurityTask(this.activateService);
                    // msg.obj must hold an Account, which becomes the only argument of
                    // GetUserSecurityTask; any other non-null object makes this cast throw
                    // ClassCastException.
                    this.activateService.phoneQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Account[]{(Account) msg.obj});
                } else {
                    LogHelper.info2("ActivateService", "relogin task is running");
                }
                break;
            case 5:
                simIndex = msg.arg1;
                LogHelper.verbose("ActivateService", "mHandler handles MSG_BIND_SIM for sim " + simIndex);
                task = (ActivatePhoneTask) this.activateService.activateTasks.get(simIndex);
                bindTask = this.activateService.queryTasks[simIndex];
                // an activation is still pending unless binding was requested and no phone ticket is known yet
                if (((Boolean) ActivateService.pendingActivations.get(simIndex)).booleanValue() && (!((Boolean) this.activateService.simActivateFlags.get(simIndex)).booleanValue() || !TextUtils.isEmpty((CharSequence) ActivateService.phoneTickets.get(simIndex)))) {
                    activationBusy = true;
                }
                // Worked cases for the busy check above: pending true with the bind flag false is
                // busy; pending true, flag true and an empty ticket is not busy; pending false is
                // never busy. When the SIM is busy or its activation task is still running,
                // simActivateFlags is kept, so ActivatePhoneTask.onPostExecute can post this
                // message again after a successful activation.
                if (!activationBusy && (task == null || AsyncTask.Status.FINISHED == task.getStatus())) {
                    if (bindTask == null || AsyncTask.Status.FINISHED == bindTask.getStatus()) {
                        // A SimBindTask starts only when CommonUtils.isCloudServiceAbsent returns
                        // true. Otherwise nothing runs, but the bind flag is still cleared on the
                        // next line.
                        if (CommonUtils.isCloudServiceAbsent(this.activateService)) {
                            bindTask = new SimBindTask(this.activateService, simIndex);
                            this.activateService.queryTasks[simIndex] = bindTask;
                            bindTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                        }
                        this.activateService.simActivateFlags.set(simIndex, Boolean.valueOf(false));
                    } else {
                        // Clearing the flag here too means a later successful activation will not
                        // post another bind for this SIM while the current bind task runs.
                        this.activateService.simActivateFlags.set(simIndex, Boolean.valueOf(false));
                        LogHelper.verbose("ActivateService", "bind activateTask is already running for sim " + simIndex);
                    }
                } else {
                    LogHelper.info2("ActivateService", "activating is in progress for sim " + simIndex + ", wait for complete");
                }
                break;
            case 6:
                simIndex = msg.arg1;
                LogHelper.verbose("ActivateService", "mHandler handles MSG_GET_SIM_USER for sim " + simIndex);
                // SimUserFetchTask slots live in the smsTasks array, indexed by SIM like the other
                // per-SIM slots.
                simUserFetchTask = this.activateService.smsTasks[simIndex];
                if (simUserFetchTask == null || AsyncTask.Status.FINISHED == simUserFetchTask.getStatus()) {
                    simUserFetchTask = new SimUserFetchTask(this.activateService, simIndex);
                    this.activateService.smsTasks[simIndex] = simUserFetchTask;
                    simUserFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                }
                break;
            case 8:
                // arg1 is a string resource id.
                Toast.makeText(this.activateService, msg.arg1, Toast.LENGTH_SHORT).show();
                break;
            case 10:
                simIndex = msg.arg1;
                LogHelper.debug("ActivateService", "mHandler handles MSG_GET_ACTIVATE_STATUS for sim " + simIndex);
                // Status tasks are kept per SIM in gatewayTasks. A second request while one is
                // running is dropped without a log line.
                statusTask = this.activateService.gatewayTasks[simIndex];
                if (statusTask == null || AsyncTask.Status.FINISHED == statusTask.getStatus()) {
                    statusTask = new ActivateStatusTask(this.activateService, simIndex);
                    this.activateService.gatewayTasks[simIndex] = statusTask;
                    statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                }
                break;
            default:
                break;
        }
    }
}
