package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ixtavex.android.app.ActionBarActivity;

import com.android.mms.data.FestivalDatabase;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.net.ApiRequests;
import com.xiaomi.mms.net.ResponseParser;
import com.xiaomi.mms.utils.festival.FestivalStartUtils;
import com.xiaomi.mms.utils.festival.FestivalStyle;
import com.xiaomi.mms.utils.log.LogHelper;

import mifx.miui.util.CommonUtils;

/**
 * Keyword greetings: poems whose lines carry the characters of a keyword in turn, at the head, the
 * middle or the tail of lines of five or seven characters. A poem comes at random from the festival
 * database, which LoadMoreCtsTask fills from the server. Under ACTION_PICK the chosen poem goes back
 * to the caller; otherwise it opens NewMessageActivity.
 */
public class FestivalCtsActivity extends ActionBarActivity implements View.OnClickListener {
    private static final String TAG = "FestivalCtsActivity";
    /** The labels of the CtsPositionType codes. */
    static final int[] sFestivalCtsPostions = {
            R.string.cts_position_head, R.string.cts_position_middle, R.string.cts_position_tail
    };
    /** The labels of the CtsCharacterType codes. */
    private static final int[] sFestivalCtsCharacters = {
            R.string.cts_character_auto, R.string.cts_character_five, R.string.cts_character_seven
    };

    /** The keyword of the shown search; the tasks read it and the options below. */
    String mCtsKeyword;
    int mCtsType;
    int mCtsPos;
    int mCtsPositionType = CtsPositionType.CTS_POSITION_TYPE_HEAD;
    int mCtsCharacterType = CtsCharacterType.CTS_CHARCTER_TYPE_AUTO;
    /** How many loads from the server the last search has had. */
    int mLastCount;
    private String mLastSearch;
    boolean mIsCtsLoadRuning;
    boolean mIsCtsLoadMoreRuning;
    private boolean mPickerMode;

    private EditText mKeywordView;
    TextView mCtsPositionTextView;
    private TextView mCtsCharacterTextView;
    private TextView mCtsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.festival_cts_activity);
        getActionBar().setTitle(R.string.festival_cts);
        mPickerMode = Intent.ACTION_PICK.equals(getIntent().getAction());
        mKeywordView = (EditText) findViewById(R.id.cts_keyword);
        mCtsPositionTextView = (TextView) findViewById(R.id.cts_position);
        mCtsCharacterTextView = (TextView) findViewById(R.id.cts_character);
        mCtsTextView = (TextView) findViewById(R.id.cts_body);
        mCtsPositionTextView.setText(sFestivalCtsPostions[mCtsPositionType]);
        mCtsCharacterTextView.setText(sFestivalCtsCharacters[mCtsCharacterType]);
        mCtsPositionTextView.setOnClickListener(this);
        mCtsCharacterTextView.setOnClickListener(this);
        findViewById(R.id.cts_generate).setOnClickListener(this);
        findViewById(R.id.select_current_message).setOnClickListener(this);
        FestivalStyle style = FestivalStartUtils.getDefaultStyle();
        mCtsPositionTextView.setBackgroundResource(style.ctsOptionButtonRes);
        mCtsCharacterTextView.setBackgroundResource(style.ctsOptionButtonRes);
        loadRandomKeywordAsync();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cts_position:
                new AlertDialog.Builder(this).setItems(labels(sFestivalCtsPostions),
                        new CtsPositionClickListener(this)).show();
                break;
            case R.id.cts_character:
                new AlertDialog.Builder(this).setItems(labels(sFestivalCtsCharacters),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCtsCharacterType = which;
                                mCtsCharacterTextView.setText(sFestivalCtsCharacters[which]);
                            }
                        }).show();
                break;
            case R.id.cts_generate:
                mCtsKeyword = getFinalCtsKeyword(mKeywordView.getText().toString());
                loadOneCtsFromDBAsync();
                break;
            case R.id.select_current_message:
                if (!TextUtils.isEmpty(getCurrentCtsBody())) {
                    setReturnResult(getCurrentCtsBody());
                }
                break;
            default:
                break;
        }
    }

    private CharSequence[] labels(int[] ids) {
        CharSequence[] labels = new CharSequence[ids.length];
        for (int i = 0; i < ids.length; i++) {
            labels[i] = getText(ids[i]);
        }
        return labels;
    }

    /** Takes the chosen options for the next load. */
    final void updateCtsOption() {
        mCtsType = mCtsCharacterType;
        mCtsPos = mCtsPositionType;
    }

    /** The keyword as the server and the database know it: without spaces. */
    final String getFinalCtsKeyword(String keyword) {
        return keyword.replaceAll("\\s", "");
    }

    /** Counts the loads of one search, so that LoadMoreCtsTask asks the server a few times only. */
    final void recordLastSearch() {
        String search = mCtsKeyword + "|" + mCtsType + "|" + mCtsPos;
        mLastCount = search.equals(mLastSearch) ? mLastCount + 1 : 1;
        mLastSearch = search;
    }

    final String getCurrentCtsBody() {
        return mCtsTextView.getText().toString();
    }

    /** Shows the poem with the keyword's characters highlighted; null clears it. */
    final void setCtsMessage(FestivalDatabase.CtsItem cts) {
        if (cts == null) {
            mCtsTextView.setText("");
            return;
        }
        SpannableString text = new SpannableString(cts.text);
        int color = getResources().getColor(FestivalStartUtils.getDefaultStyle().highlightTextColor);
        String[] lines = cts.text.split("\n");
        int start = 0;
        for (int i = 0; i < lines.length && i < cts.keyword.length(); i++) {
            int length = lines[i].length();
            int at = cts.position == CtsPositionType.CTS_POSITION_TYPE_HEAD ? 0
                    : cts.position == CtsPositionType.CTS_POSITION_TYPE_MIDDLE ? length / 2 : length - 1;
            if (at >= 0 && lines[i].charAt(at) == cts.keyword.charAt(i)) {
                text.setSpan(new ForegroundColorSpan(color), start + at, start + at + 1, 0);
            }
            start += length + 1;
        }
        mCtsTextView.setText(text);
    }

    final void loadOneCtsFromDBAsync() {
        if (!mIsCtsLoadRuning) {
            mIsCtsLoadRuning = true;
            AsyncTaskUtils.executeOnPoolOne(new LoadRandomCtsTask(this));
        }
    }

    final void loadMoreCtsMessagesFromServerAsync() {
        if (!mIsCtsLoadMoreRuning && CommonUtils.isNetworkAvailable(this)) {
            mIsCtsLoadMoreRuning = true;
            AsyncTaskUtils.executeOnPoolOne(new LoadMoreCtsTask(this));
        }
    }

    /** Offers a keyword from the server while none is typed. */
    private void loadRandomKeywordAsync() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }
        AsyncTaskUtils.executeOnPoolOne(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return ResponseParser.parseStringData(ApiRequests.getRandomKeywordRequest());
                } catch (Exception e) {
                    LogHelper.error(TAG, "no random keyword", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String keyword) {
                if (!isFinishing() && !TextUtils.isEmpty(keyword) && mKeywordView.length() == 0) {
                    mKeywordView.setText(keyword);
                }
            }
        });
    }

    final void setReturnResult(String body) {
        if (mPickerMode) {
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, body);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, NewMessageActivity.class);
            intent.putExtra("sms_body", body);
            intent.putExtra("forwarded_message", true);
            intent.putExtra("is_festival_message", true);
            startActivity(intent);
        }
    }
}
