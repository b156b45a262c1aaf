package com.android.contacts.preference;

import android.os.AsyncTask;
import android.util.Pair;

import java.util.HashMap;

/**
 * Reads the stored exception numbers off the UI thread, then shows them.
 */
class LoadNumbersTask extends AsyncTask<Void, Void, HashMap<String, Pair<String, String>>> {
    final MiuiAutoIpExceptionSetting setting;

    LoadNumbersTask(MiuiAutoIpExceptionSetting setting) {
        this.setting = setting;
    }

    protected HashMap<String, Pair<String, String>> doInBackground(Void... params) {
        return MiuiAutoIpExceptionSetting.loadNumbers(this.setting);
    }

    protected void onPostExecute(HashMap<String, Pair<String, String>> numbers) {
        this.setting.mNumbers = numbers;
        this.setting.updateAdapterData();
    }
}
