/*
 * Asks the cloud client for each SIM slot's activation status on a worker thread and merges the
 * codes into one result. On the UI thread it then shows a reminder dialog for results 2 and 3, but
 * only while MmsTabActivity allows it. The dialog's button enables Mx. Showing the dialog stores
 * last_activation_reminder_time, so askEnableMx waits an hour before the next query, and the
 * dialog's tag lets MmsTabActivity.onStop dismiss it.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.mms.analytics.MmsAnalyticsUtils;
import com.android.mms.analytics.MmsEventConstants;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.mms.transaction.MxActivateService;

import java.io.IOException;

import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.CloudClient;
import mifx.miui.net.ResultFuture2;
import mifx.miui.net.exception.CloudServiceFailureException;
import mifx.miui.net.exception.NoActivateAccountException;
import mifx.miui.net.exception.OperationCancelledException;
import mifx.miui.widget.SimpleDialogFragment;

class QueryActivateStatusTask
  extends AsyncTask<Void, Void, Integer>
{
  MmsTabActivity mActivity;
  private CloudClient mCloudManager;
  
  public QueryActivateStatusTask(MmsTabActivity activity)
  {
    this.mActivity = activity;
    mCloudManager = CloudClient.getInstance(this.mActivity);
  }
  
  @Override
  protected Integer doInBackground(Void... params)
  {
    SimTelephonyApi simApi = TelephonyManagerFactory.getTelephonyManager(mActivity);
    int phoneCount = simApi.getPhoneCount();
    // -1 marks a slot with no known status. It stays -1 when the SIM id is empty or when any of
    // the four caught exceptions occurs.
    int[] statuses = new int[phoneCount];
    int i = 0;
    while (i < phoneCount)
    {
      statuses[i] = -1;
      i += 1;
    }
    i = 0;
    while (i < phoneCount)
    {
      if (!TextUtils.isEmpty(simApi.getSimId(i)))
      {
        ResultFuture2<Bundle> future = mCloudManager.getActivateInfo(i);
        try
        {
          statuses[i] = future.getResult().getInt("activate_status");
        }
        catch (NoActivateAccountException e)
        {
          Log.d("MmsTabActivity", "error when query activate status, NoActivateAccountException: " + e.getMessage());
        }
        catch (CloudServiceFailureException e)
        {
          Log.d("MmsTabActivity", "error when query activate status, CloudServiceFailureException: " + e.getMessage());
        }
        catch (IOException e)
        {
          Log.d("MmsTabActivity", "error when query activate status, IOException: " + e.getMessage());
        }
        catch (OperationCancelledException e)
        {
          Log.d("MmsTabActivity", "error when query activate status, OperationCancelledException: " + e.getMessage());
        }
      }
      i += 1;
    }
    // With two or more slots, only slots 0 and 1 are merged. A 2 in either slot wins. Otherwise
    // the result is 3 when at least one slot is 3 and the other is 3 or -1, and -1 in any other
    // case. For example, {3,-1} gives 3, {3,0} gives -1 and {-1,2} gives 2.
    if (phoneCount > 1)
    {
      if ((statuses[0] != 2) && (statuses[1] != 2))
      {
        if (((statuses[0] == 3) && (statuses[1] == 3))
            || ((statuses[0] == 3) && (statuses[1] == -1))
            || ((statuses[1] == 3) && (statuses[0] == -1))) {
          return Integer.valueOf(3);
        }
        return Integer.valueOf(-1);
      }
      return Integer.valueOf(2);
    }
    // A single slot passes 2 or 3 through and maps anything else to -1; with no slots the result
    // is -1.
    if (phoneCount > 0)
    {
      if (statuses[0] == 2) {
        return Integer.valueOf(2);
      } else if (statuses[0] == 3) {
        return Integer.valueOf(3);
      } else {
        return Integer.valueOf(-1);
      }
    }
    return Integer.valueOf(-1);
  }
  
  @Override
  protected void onPostExecute(Integer status)
  {
    // Only results 2 and 3 prompt. Any other result leaves the stored time alone, so the next
    // onStart may query again.
    if (((status.intValue() == 2) || (status.intValue() == 3)) && (mActivity.mShouldShowActivateDialog))
    {
      SimpleDialogFragment.AlertDialogFragmentBuilder builder = new SimpleDialogFragment.AlertDialogFragmentBuilder(1);
      builder.setTitle(mActivity.getString(R.string.mx_enable));
      final boolean needSendingMsg;
      // Result 2 uses the enable message. Result 3 picks one of two activation messages by account
      // kind and tags the analytics events as sending a message.
      if (status.intValue() == 2)
      {
        builder.setMessage(mActivity.getString(R.string.mx_enable_popup_msg));
        needSendingMsg = false;
      }
      else
      {
        int messageId;
        if (CloudClient.isMiuiAccount(mActivity)) {
          messageId = R.string.mx_activate_popup_msg;
        } else {
          messageId = R.string.mx_activate_int_popup_msg;
        }
        builder.setMessage(mActivity.getString(messageId));
        needSendingMsg = true;
      }
      SimpleDialogFragment fragment = builder.create();
      fragment.setPositiveButton(R.string.mx_btn_enable_now, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          MxActivateService.enableMx(mActivity, true);
          MmsAnalyticsUtils.trackEvent(mActivity, needSendingMsg
              ? MmsEventConstants.MX_ACTIVATION_REMINDER_ENABLE_WITH_SENDING_MESSAGE
              : MmsEventConstants.MX_ACTIVATION_REMINDER_ENABLE);
        }
      });
      fragment.setNegativeButton(android.R.string.cancel, null);
      fragment.show(mActivity.getFragmentManager(), "ACTIVATION_REMINDER_DIALOG");
      // The time is stored when the dialog is shown, not when a button is pressed, so cancelling
      // still delays the next reminder by an hour.
      MmsPreferenceManager.getMmsSharedPreferences(mActivity).edit().putLong("last_activation_reminder_time", System.currentTimeMillis()).commit();
      MmsAnalyticsUtils.trackEvent(mActivity, needSendingMsg
          ? MmsEventConstants.MX_ACTIVATION_REMINDER_WITH_SENDING_MESSAGE
          : MmsEventConstants.MX_ACTIVATION_REMINDER);
    }
  }
}
