/*
 * Shows a yearly message summary in the inherited web view. The summary JSON either comes in the
 * launch intent's extra_data or, if that is absent, fetchData hands the work to a LoadDataTask on
 * a thread pool. buildConclusion runs a ConclusionGenerator over the year's messages with a set of
 * filters and folds their results into one JSONObject. showConclusion turns that JSON into two
 * page URLs and share texts, puts them on the intent and calls ShareActivity.loadFromIntent.
 * getCachedData and cacheData keep the JSON string in the MMS shared preferences for half an hour.
 */
package com.xiaomi.mms.feature.conclusion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.common.library.codec.ByteEncoder;
import com.xiaomi.mms.gray.upgrade.BuildFlags;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mifx.miui.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ConclusionActivity extends ShareActivity {
    protected static final String TAG = ConclusionActivity.class.getSimpleName();
    static int sState = 0;
    private String mUrl;
    private JSONObject mData;
    private ProgressBar mProgressBar;
    private View mProgressView;
    /**
     * This is the progress observer given to the ConclusionGenerator in buildConclusion.
     */
    private ActivityProgressListener mProgressListener = new ActivityProgressListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init layout
        setContentView(R.layout.conclusion_activity);

        // fetch data
        String data = getIntent().getStringExtra("extra_data");
        // An empty or absent extra leaves mData null, which sends onCreate to fetchData below.
        if (!TextUtils.isEmpty(data)) {
            try {
                mData = new JSONObject(data);
            } catch (JSONException e) {
                LogHelper.error(TAG, "Params data error. data=" + data);
                Toast.makeText(this, R.string.year_conclusion_data_error, Toast.LENGTH_SHORT).show();
                // finish only schedules the close, so onCreate keeps running; since mData stays
                // null, the fetchData path is still taken.
                finish();
            }
        }

        // init progress view
        mProgressView = findViewById(R.id.progress);
        mProgressView.setVisibility(View.VISIBLE);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Progress starts at zero, and the progress view stays visible until showConclusion hides
        // it.
        mProgressBar.setProgress(0);

        if (BuildFlags.DEBUG) {
        }

        mUrl = getString(R.string.year_conclusion_url);

        // Passes true when the activity is being re-created with saved state.
        super.setupWebView(savedInstanceState != null);

        if (mData != null) {
            showConclusion(mData);
        } else {
            fetchData();
        }
    }

    private void fetchData() {
        // process data
        AsyncTaskUtils.executeOnPoolOne(new LoadDataTask(this), new Void[0]);
    }

    final String getCachedData() {
        SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(this);
        // A missing timestamp defaults to 0, so the age check below fails and null is returned
        // when nothing has been cached.
        long date = prefs.getLong("pref_year_conclusion_saved_date", 0L);
        String data = null;
        // cached data is valid for 30 minutes
        if (System.currentTimeMillis() - date <= 30 * 60 * 1000) {
            data = prefs.getString("pref_year_conclusion_data", null);
        }
        return data;
    }

    final void cacheData(String data) {
        long date = System.currentTimeMillis();
        SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(this);
        // The timestamp and data go in one edit, so they are written together; commit writes
        // synchronously.
        prefs.edit()
                .putLong("pref_year_conclusion_saved_date", date)
                .putString("pref_year_conclusion_data", data)
                .commit();
    }

    protected void showConclusion(JSONObject json) {
        mProgressView.setVisibility(View.GONE);

        // Both values stay 0 if the count object or its total is missing. ahead is read in its own
        // try, so a missing ahead keeps the total already read.
        int count = 0;
        int defeat = 0;
        try {
            JSONObject json2 = json.getJSONObject("count");
            count = json2.getInt("total");
            try {
                defeat = json2.getInt("ahead");
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        // The two formatted texts take count, then ahead; the third text takes no arguments and is
        // reused for two share targets.
        String weibo = getString(R.string.year_conclusion_share_weibo_content, count, defeat);
        String weixin = getString(R.string.year_conclusion_share_weixin_content, count, defeat);
        String other = getString(R.string.year_conclusion_share_miliao_content);

        Intent intent = getIntent();
        // Mode 1 carries the full data for display, and mode 2 a stripped copy for sharing.
        intent.putExtra("extra_url", buildUrl(mUrl, json, 1));
        intent.putExtra("extra_url_share", buildUrl(mUrl, json, 2));
        intent.putExtra("extra_weibo", weibo);
        intent.putExtra("extra_weixin", weixin);
        intent.putExtra("extra_miliao", other);
        intent.putExtra("extra_qzone", other);
        // The extras are set first so they are on the intent when loadFromIntent runs.
        super.loadFromIntent();
    }

    /**
     * Runs the whole scan on the calling thread and returns only after every message has gone
     * through every filter; each filter's results then fill one section of the JSON. Returns null
     * if any JSON step throws JSONException.
     */
    final JSONObject buildConclusion() {
        ConclusionGenerator gen = new ConclusionGenerator(mProgressListener);
        MessageDateRange period = new MessageDateRange(false);
        PatternCountFilter deliv = new PatternCountFilter("快递|快件|包裹");
        TravelSmsMatcher trav = new TravelSmsMatcher();
        ContactConclusion hehe = new ContactConclusion("呵呵|hehe");
        ContactConclusion love = new ContactConclusion("love you|爱你");
        ContactConclusion birthd = new ContactConclusion("生日快乐|生日祝福|生快|生日|happy birthday|bday");
        ContactConclusion cnt = new ContactConclusion();
        DateRangeMessageFilter middleNight = new DateRangeMessageFilter();
        // Both filters get the same addRange arguments; top is a DayOfYearRule, which overrides
        // extractKey to key matches by day of year.
        middleNight.addRange(11, 0, 6);
        DayOfYearRule top = new DayOfYearRule();
        top.addRange(11, 0, 6);

        // The order of add is the order in which each filter sees a message in doParse.
        gen.add(period);
        gen.add(cnt);
        gen.add(deliv);
        gen.add(trav);
        gen.add(birthd);
        gen.add(hehe);
        gen.add(love);
        gen.add(middleNight);
        gen.add(top);

        // A false result is only logged, and building goes on with whatever the filters counted.
        boolean ok = gen.doParse(this);
        LogHelper.verbose(TAG, "Finished to parse message with " + (ok ? "no error." : "errors."));
        Context context = getApplicationContext();
        JSONObject json = null;
        try {
            // Addresses from the person-keyed filters go into one set, which removes duplicates,
            // so names are looked up in a single buildNameMap call.
            Set<String> keys = new HashSet<String>();
            if (period.earliestMessage != null) {
                keys.add(period.earliestMessage.address);
            }
            keys.addAll(hehe.getCounts().keySet());
            keys.addAll(love.getCounts().keySet());
            keys.addAll(birthd.getCounts().keySet());
            keys.addAll(cnt.getCounts().keySet());
            keys.addAll(middleNight.getCounts().keySet());
            Map<String, String> nameMap = ConclusionUtils.buildNameMap(context, new ArrayList<String>(keys));

            json = new JSONObject();

            JSONObject subjson = ConclusionUtils.buildEarliestMessageJson(nameMap, period, context);
            json.put("first_msg", subjson);
            subjson = ConclusionUtils.buildFullSummary(nameMap, cnt);
            // ahead is derived from the overall count through getScoreForCount and stored next to
            // the summary.
            subjson.put("ahead", ConclusionUtils.getScoreForCount(cnt.count));
            json.put("count", subjson);
            json.put("delivery", deliv.count);
            subjson = ConclusionUtils.buildPlaceSummary(trav);
            json.put("tour", subjson);
            subjson = ConclusionUtils.buildFriendSummary(nameMap, birthd);
            json.put("birthday", subjson);
            subjson = ConclusionUtils.buildDaysSummary(nameMap, middleNight, top);
            json.put("middle_night", subjson);
            subjson = ConclusionUtils.buildReceivedSummary(nameMap, hehe);
            json.put("hehe", subjson);
            subjson = ConclusionUtils.buildRecvTopSummary(nameMap, love);
            json.put("love", subjson);
            subjson = WelfareUtils.buildBaseJson(this);
            json.put("welfare", subjson);
        } catch (JSONException e) {
            // Any JSON failure throws away the partly built object.
            json = null;
        }
        return json;
    }

    /**
     * Wraps {mode, data} in a JSON object, encodes its bytes with ByteEncoder and appends the
     * result to url as the param query argument.
     */
    private String buildUrl(String url, JSONObject data, int mode) {
        String param;
        JSONObject json = new JSONObject();
        try {
            // Mode 2 blanks the first message's content, phone and name, and removes the
            // per-contact top lists and the welfare uuid. If a section is missing, JSONException
            // skips both puts and an empty object is encoded.
            if (mode == 2) {
                // work on a copy so the original data keeps the private fields
                data = new JSONObject(data.toString());
                JSONObject subjson = data.getJSONObject("first_msg");
                subjson.put("content", "");
                subjson.put("phone", "");
                subjson.put("name", "");
                subjson = data.getJSONObject("hehe");
                subjson.remove("sent_top");
                subjson.remove("recv_top");
                subjson = data.getJSONObject("love");
                subjson.remove("top");
                subjson = data.getJSONObject("middle_night");
                subjson.remove("top");
                subjson = data.getJSONObject("count");
                subjson.remove("top");
                subjson = data.getJSONObject("birthday");
                subjson.remove("top");
                subjson = data.getJSONObject("welfare");
                subjson.remove("uuid");
            }

            json.put("mode", mode);
            json.put("data", data);
        } catch (JSONException e) {
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        param = ByteEncoder.encode(json.toString().getBytes());
        String result =  String.format("%s?param=%s", url, param);
        return result;
    }
}
