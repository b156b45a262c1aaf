/*
 * Queries the activation status off the UI thread through MiuiMxActivateService and acts on the
 * result on the UI thread, but only for codes 3 and 1 while the activity is not finishing. Code 3
 * enables Mx at once. Code 1 shows an activation prompt whose callback marks each phone slot as
 * activated. Both paths store last_activation_reminder_time, which askEnableMx in MmsTabActivity
 * reads to keep reminders an hour apart.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsPreferenceManager;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateServiceResponse;
import com.xiaomi.accountsdk.activate.IActivateServiceResponse;
import com.xiaomi.mms.transaction.MiuiMxActivateService;
import com.xiaomi.mms.transaction.MxActivateService;

import mifx.miui.msim.manager.TelephonyManagerFactory;

class MiuiQueryActivateStatusTask
  extends AsyncTask<Void, Void, Integer>
{
  private Activity mActivity;
  
  public MiuiQueryActivateStatusTask(Activity activity)
  {
    mActivity = activity;
  }
  
  @Override
  protected Integer doInBackground(Void... params)
  {
    return MiuiMxActivateService.queryActivateStatus(mActivity);
  }
  
  @Override
  protected void onPostExecute(Integer status)
  {
    // Any other code, or a finishing activity, leaves the stored time unchanged, so the next
    // onStart of MmsTabActivity may query again.
    if (((status.intValue() == 3) || (status.intValue() == 1)) && (!mActivity.isFinishing()))
    {
      if (status.intValue() == 3)
      {
        MxActivateService.enableMx(mActivity, true);
      }
      else
      {
        ActivateManager.promptActivate(mActivity, -1, 0, 0, "Mms_Reminder", new ActivateServiceResponse(new IActivateServiceResponse.Stub()
        {
          @Override
          public void onError(int errorCode, String errorMessage)
          {
            Log.e("MmsTabActivity", "IActivateServiceResponse error code" + errorCode + ": " + errorMessage);
          }
          
          @Override
          public void onResult(Bundle result)
          {
            // Any prompt result other than 1 marks slots 0 to phoneCount-1 as activated; a missing
            // key reads as 0 and so also counts.
            if (result.getInt("prompt_activate_result") != 1)
            {
              int phoneCount = TelephonyManagerFactory.getTelephonyManager(MmsApp.getApplication()).getPhoneCount();
              int i = 0;
              while (i < phoneCount)
              {
                MiuiMxActivateService.setActivated(i, true);
                i += 1;
              }
            }
          }
        }));
      }
      MmsPreferenceManager.getMmsSharedPreferences(mActivity).edit().putLong("last_activation_reminder_time", System.currentTimeMillis()).commit();
    }
  }
}
