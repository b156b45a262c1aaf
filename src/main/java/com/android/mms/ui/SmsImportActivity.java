/*
 * Copies messages from the system SMS and MMS providers into the app's own sms, pdu, addr and part
 * tables while showing a progress screen. ImportSmsTask runs on a background pool. It counts the
 * source rows, seeds per-thread stats outside import mode, imports SMS and then MMS inside
 * transactions, and finally imports blocked threads once on MIUI ROMs. Each message gets its
 * thread id from a cache keyed by recipients string or from getOrCreateThreadId, and adds to
 * per-thread maps that storeThreadInfo then writes into the threads table. Progress travels from
 * the background thread through ImportObserver, which posts view updates to the main-thread
 * handler. When the task ends, onPostExecute or a later onResume shows the completion screen and
 * closes the activity 500 ms later.
 */
package com.android.mms.ui;

import app.util.DeviceQuirks;
import app.util.IoUtils;
import app.util.MessageInfo;
import app.util.MmsMessages;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ixtavex.android.app.AlertDialogBuilder;
import ixtavex.android.provider.MessageContract;
import com.xiaomi.mms.providers.MmsSmsContract;
import com.xiaomi.mms.providers.SmsProviderContract;

import com.android.mms.MmsApp;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;
import com.xiaomi.mms.providers.MmsProvider;
import com.xiaomi.mms.providers.MmsSmsDatabaseHelper;
import com.xiaomi.mms.providers.MmsSmsProvider;
import com.xiaomi.mms.providers.SelectionUtils;
import com.xiaomi.mms.utils.LocalSmsSyncer;
import com.xiaomi.mms.utils.LocalSyncer;
import com.xiaomi.mms.utils.MmsDatabaseInfoManager;
import com.xiaomi.mms.utils.MmsImportToLocalUtils;
import com.xiaomi.mms.utils.finance.FinanceUtils;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.MsimMiuiUtils;
import mifx.miui.msim.manager.SmsSenderFactory;
import mifx.miui.msim.util.DebugUtils;
import mifx.miui.telephony.ParsedNumber;
import mifx.miui.widget.ProgressBar;

/**
 * The activity holds all import state itself: the per-thread maps and the thread-id cache below
 * are filled by the background task and never cleared, so they describe one run of the import.
 */
public class SmsImportActivity extends Activity {
    /**
     * Separator between ids in the system provider's recipient_ids column; setSortedAddressFromIds
     * splits on the same literal.
     */
    public static final String ADDRESS_SPLITER_IN_CANONICAL = " ";
    /**
     * Separator between addresses in a joined thread address string; getAddressList and
     * setSortedAddressFromIds use the same literal.
     */
    public static final String ADDRESS_SPLITER_IN_SMS = ",";
    private static final String TAG = SmsImportActivity.class.getName();
    /**
     * Created in onCreate on the main thread. ImportObserver posts view changes through it, and
     * finishImportTask schedules the delayed finish on it.
     */
    Handler mHandler;
    private int importedItemsCount;
    ImportSmsTask mImportSmsTask;
    /**
     * Set by ImportSmsTask.onPostExecute. onResume uses it to show the completion screen when the
     * task ended while the activity was paused, and onBackPressed leaves without asking once it is
     * true.
     */
    boolean mIsCompleted = false;
    /**
     * True between onResume and onPause; onPostExecute calls finishImportTask only while it is
     * true.
     */
    boolean mIsShowing = true;
    /**
     * True when the launching intent has no action. In this mode the import starts at once,
     * messages are not checked against stored ones, and leaving opens the main message screen.
     * Otherwise existing thread stats are preloaded and each message is checked for an existing
     * copy.
     */
    boolean mIsImportMode = true;
    ImportObserver mObserver = new ImportObserver(this);
    ProgressBar mProgressBar;
    TextView mProgressTextView;
    private View mImportHintImageView;
    private View mImportHintTextView;
    private View mStartImportTextView;
    private int totalCount;
    /**
     * Per-thread counters, latest date and snippet, keyed by the new thread id. updateThreadInfo
     * adds to them for each imported message and storeThreadInfo writes them out. Outside import
     * mode, initThreadInfo first seeds them with the stored values, so additions build on those
     * values.
     */
    private HashMap<Long, Integer> sThreadIdDraftCountMap = new HashMap<Long, Integer>();
    private HashMap<Long, Long> sThreadIdDateMap = new HashMap<Long, Long>();
    private HashMap<Long, Integer> sThreadIdMsgCountMap = new HashMap<Long, Integer>();
    private HashMap<Long, String> sThreadIdSnippetMap = new HashMap<Long, String>();
    private HashMap<Long, Integer> sThreadIdUnreadCountMap = new HashMap<Long, Integer>();
    /**
     * Omitted plus imported messages so far, recomputed by updateProgress; onResume replays it to
     * bring the views up to date after a pause.
     */
    private int sCurrentCount = 0;
    private int sCurrentPercent = 0;
    private int sImportedCount = 0;
    /**
     * Maps a recipients string to its thread id, so getOrCreateThreadId runs once per distinct
     * string. The SMS and MMS passes share it, and MMS messages reuse thread ids cached during the
     * SMS pass.
     */
    private HashMap<String, Long> sRecipientsThreadIdMap = new HashMap<String, Long>();
    /**
     * Sum of the system SMS and MMS row counts, used as the progress denominator.
     */
    int sTotalMmsSmsCount = 0;
    private int sOmittedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_import_activity);
        // A null or empty action selects import mode; any other action waits for the user to tap
        // the start hint.
        mIsImportMode = TextUtils.isEmpty(getIntent().getAction());
        mHandler = new Handler();
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        Resources res = getResources();
        mProgressBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_import_sms));
        mProgressBar.setProgress(0);
        mProgressTextView = (TextView)findViewById(R.id.progress_textview);
        findViewById(R.id.space_hold_bottom).setVisibility(View.VISIBLE);
        mImportHintImageView = findViewById(R.id.import_hint_imageview);
        mImportHintTextView = findViewById(R.id.import_hint_textview);
        mStartImportTextView = findViewById(R.id.start_import_hint_textview);
        // importMode hides this hint, so once tapped it cannot start the import a second time.
        mStartImportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmsImportActivity.this.importMode();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmsImportActivity.this.onBackPressed();
            }
        });
        // In import mode the hint screen is skipped and the import begins right away.
        if (mIsImportMode) {
            importMode();
        }
    }

    /**
     * Switches the layout from the hints to the progress views, then starts the background task.
     * It touches views, so it must run on the main thread; both callers, onCreate and the
     * start-hint click, run there.
     */
    final void importMode() {
        mImportHintImageView.setVisibility(View.GONE);
        mImportHintTextView.setVisibility(View.GONE);
        mStartImportTextView.setVisibility(View.GONE);
        findViewById(R.id.space_hold_top).setVisibility(View.VISIBLE);
        findViewById(R.id.space_hold_bottom).setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressTextView.setVisibility(View.VISIBLE);
        findViewById(R.id.import_mitu_imageview).setVisibility(View.VISIBLE);

        startImport();
    }

    @Override
    public void onBackPressed() {
        // 0 is View.VISIBLE, so the abort dialog appears only after importMode has hidden the hint
        // image and before completion. Before the import starts, or after it ends, the activity
        // leaves at once.
        if (!this.mIsCompleted && this.mImportHintImageView.getVisibility() != 0) {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setTitle(R.string.abort_import_title);
            dialogBuilder.setMessage(R.string.abort_import_msg);
            dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (SmsImportActivity.this.mImportSmsTask != null) {
                        // terminate sets the task's flag and calls cancel(false), which does not
                        // interrupt work already running. Per AsyncTask, a cancelled task gets
                        // onCancelled instead of onPostExecute, so the completion screen is not
                        // shown.
                        SmsImportActivity.this.mImportSmsTask.terminate();
                    }
                    SmsImportActivity.this.finish();
                    // Each exit path runs the same steps: finish, schedule the finance update when
                    // its flag is on, and in import mode open the main message screen.
                    if (FinanceUtils.GRAY_ENABLED) {
                        FinanceUtils.scheduleDailyUpdate(SmsImportActivity.this);
                    }
                    if (mIsImportMode) {
                        MxLauncherActivity.startMmsActivity(SmsImportActivity.this);
                    }
                }
            });
            dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialogBuilder.create().show();
            return;
        }
        finish();
        if (FinanceUtils.GRAY_ENABLED) {
            FinanceUtils.scheduleDailyUpdate(this);
        }
        if (mIsImportMode) {
            MxLauncherActivity.startMmsActivity(SmsImportActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsShowing = true;
        // A nonzero count means progress may have been posted while paused; replaying it refreshes
        // the bar and text.
        if (!(mObserver == null || sCurrentCount <= 0)) {
            mObserver.update(sCurrentCount, sTotalMmsSmsCount);
        }
        // The task ended while the activity was paused and onPostExecute skipped the completion
        // screen, so it is shown now.
        if (mIsCompleted) {
            finishImportTask();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsShowing = false;
    }

    private void startImport() {
        // Each call makes a new task. The field keeps the latest one so the abort dialog can
        // terminate it.
        mImportSmsTask = new ImportSmsTask(this);
        AsyncTaskUtils.executeOnPoolOne(mImportSmsTask, new Void[0]);
    }

    /**
     * One system conversation: its addresses joined with commas, each address in addressArray, and
     * the conversation type as the provider reports it.
     */
    static class ThreadInfo {
        public String addresses;
        public final List<String> addressArray = new ArrayList<String>();
        public int type;
    }

    public interface IImportObserver {
        void update(int currentCount, int totalCount);
    }

    /**
     * Called from the background thread. It posts the view changes to mHandler, because views may
     * only be touched on the main thread.
     */
    static class ImportObserver implements IImportObserver {
        final SmsImportActivity activity;

        ImportObserver(SmsImportActivity activity) {
            this.activity = activity;
        }

        @Override
        public void update(final int currentCount, final int totalCount) {
            activity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Integer percent: with 37 of 150 done it is 3700 / 150 = 24. A total of 0
                    // shows full progress instead of dividing by zero.
                    int progress;
                    if (totalCount == 0) {
                        progress = 100;
                    } else {
                        progress = currentCount * 100 / totalCount;
                    }
                    activity.mProgressBar.setProgress(progress);
                    activity.mProgressTextView.setText(activity.getString(R.string.import_progress_hint, new Object[]{Integer.valueOf(currentCount), Integer.valueOf(totalCount)}));
                }
            });
        }
    }

    /**
     * Shows the completion state and closes the activity after 500 ms. Both callers, onPostExecute
     * and onResume, run on the main thread.
     */
    final void finishImportTask() {
        // Sets the bar to the full total, wherever the running count stopped.
        mObserver.update(sTotalMmsSmsCount, sTotalMmsSmsCount);
        mProgressBar.setVisibility(View.GONE);
        mProgressTextView.setVisibility(View.GONE);
        findViewById(R.id.import_mitu_imageview).setVisibility(View.GONE);
        findViewById(R.id.import_hit_complete).setVisibility(View.VISIBLE);
        findViewById(R.id.import_hint_imageview_complete).setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SmsImportActivity.this.finish();
                if (FinanceUtils.GRAY_ENABLED) {
                    FinanceUtils.scheduleDailyUpdate(SmsImportActivity.this);
                }
                if (mIsImportMode) {
                    MxLauncherActivity.startMmsActivity(SmsImportActivity.this);
                } else if (!MessageUtils.isPrivacyModeEnabled(SmsImportActivity.this) && mifx.miui.util.CommonUtils.isCloudServiceAbsent(SmsImportActivity.this)) {
                    Account account = mifx.miui.account.AccountHelper.findXiaomiAccount(SmsImportActivity.this);
                    if (account != null && ContentResolver.getIsSyncable(account, "com.xiaomi.mms.providers.SmsProvider") > 0) {
                        MessageUtils.forceSync(SmsImportActivity.this);
                    }
                }
            }
        }, 500L);
    }

    /**
     * Drops every character at or below the space character, which covers spaces and control
     * characters, and upper-cases the rest, so "a b\t1" becomes "AB1". importLocalSms applies it
     * to each SMS address before storing it.
     */
    public static String removeSpaceForAddress(String address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length(); i++) {
            char currentChar = address.charAt(i);
            if (currentChar > ' ') {
                sb.append(Character.toUpperCase(currentChar));
            }
        }
        return sb.toString();
    }

    /**
     * Splits on commas with no trimming. "A,B" gives [A, B] and "A,,B" keeps an empty middle
     * entry, while String.split drops trailing empty pieces. Null input returns null rather than
     * an empty list.
     */
    public static List<String> getAddressList(String srcString) {
        List<String> list = new ArrayList<String>();
        if (srcString == null) {
            list = null;
        } else {
            String[] str = srcString.split(",");
            for (int i = 0; i < str.length; i++) {
                String add = str[i];
                list.add(add);
            }
        }
        return list;
    }

    /**
     * Called on the background thread after each counted message; the observer moves the view
     * update to the main thread.
     */
    private void updateProgress() {
        this.sCurrentCount = this.sOmittedCount + this.sImportedCount;
        this.mObserver.update(this.sCurrentCount, this.sTotalMmsSmsCount);
    }

    /**
     * Adds one message to the per-thread maps. The snippet follows the latest date: it is replaced
     * only when this message's date is later, so rows arriving newest first keep the first body
     * seen. The isRead flag adds to the message count and isRecv adds to the unread count; callers
     * pass "counts as a message" and "unread incoming" for them.
     */
    private void updateThreadInfo(long threadId, long date, boolean isDraft, boolean isRead, boolean isRecv, String msgBody, int charset) {
        if (!this.sThreadIdDateMap.containsKey(threadId) || date > this.sThreadIdDateMap.get(threadId).longValue()) {
            this.sThreadIdDateMap.put(threadId, Long.valueOf(date));
            // decodeText returns the text unchanged for a charset of 0 or less, which is what the
            // SMS path passes.
            this.sThreadIdSnippetMap.put(threadId, decodeText(msgBody, charset));
        }
        if (isDraft) {
            Integer count = this.sThreadIdDraftCountMap.get(threadId);
            this.sThreadIdDraftCountMap.put(threadId, (count == null ? 1 : count.intValue() + 1));
        }
        if (isRead) {
            Integer count2 = this.sThreadIdMsgCountMap.get(threadId);
            this.sThreadIdMsgCountMap.put(threadId, (count2 == null ? 1 : count2.intValue() + 1));
        }
        if (isRecv) {
            Integer count3 = this.sThreadIdUnreadCountMap.get(threadId);
            this.sThreadIdUnreadCountMap.put(threadId, (count3 == null ? 1 : count3.intValue() + 1));
        }
    }

    /**
     * Writes one thread's accumulated stats with separate UPDATE statements. Each counter is
     * written only when it is above zero, so a thread with no counted unread messages keeps its
     * stored unread_count and read values.
     */
    private void storeThreadInfo(SQLiteDatabase db, long threadId) {
        Integer num = this.sThreadIdUnreadCountMap.get(threadId);
        if (num != null && num.intValue() > 0) {
            db.execSQL("  UPDATE threads SET unread_count = " + num + "  WHERE threads._id = " + threadId + ";");
            // Derives read from the unread_count just written. Since this runs only for a count
            // above zero, the result is read = 0; for example, 2 unread gives unread_count 2 and
            // read 0.
            db.execSQL("UPDATE threads SET read = CASE unread_count WHEN 0 THEN 1 ELSE 0 END  WHERE threads._id=" + threadId);
        }
        Integer count2 = this.sThreadIdDraftCountMap.get(threadId);
        if (count2 != null && count2.intValue() > 0) {
            db.execSQL("  UPDATE threads SET has_draft = " + count2 + "  WHERE threads._id = " + threadId + ";");
        }
        Integer count3 = this.sThreadIdMsgCountMap.get(threadId);
        if (count3 != null && count3.intValue() > 0) {
            db.execSQL("  UPDATE threads SET message_count = " + count3 + "  WHERE threads._id = " + threadId + ";");
        }
        Long date = this.sThreadIdDateMap.get(threadId);
        String snippet = this.sThreadIdSnippetMap.get(threadId);
        // Uses bound arguments. The date < ? condition keeps a stored snippet and date that are as
        // new or newer, so a thread last dated 500 is not rolled back by imported messages dated
        // 300.
        if (snippet != null && date != null && date.longValue() > 0) {
            db.execSQL("  UPDATE threads SET snippet = ?, date = ? WHERE threads._id = ? AND date < ?;", new Object[]{snippet, date, threadId, date});
        }
    }

    public static String normalizedAddress(String address) {
        // Normalizing through PhoneNumberUtils puts canonical addresses and thread recipients in
        // the same form for comparison.
        return PhoneNumberUtils.normalizeNumber(address);
    }

    /**
     * Returns, for each system thread id, that conversation's resolved addresses. importLocalSms
     * uses it so messages of a group conversation are keyed by all recipients rather than by the
     * single address on the row.
     */
    protected HashMap<Integer, ThreadInfo> getSmsOriginalThreadInfos(Context context) {
        HashMap<Integer, ThreadInfo> threadInfos = new HashMap<Integer, ThreadInfo>();
        Uri originalMessageListUri = Uri.parse("content://mms-sms/conversations").buildUpon().appendQueryParameter("simple", "true").build();
        Uri originalMessageAddrsUri = Uri.parse("content://mms-sms/canonical-addresses");
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        Cursor canonicalAddrCursor = null;
        try {
            HashMap<Integer, String> addrs = new HashMap<Integer, String>();
            canonicalAddrCursor = resolver.query(originalMessageAddrsUri, null, null, null, null);
            // First builds a map from canonical id to normalized number. Empty numbers and the
            // insert-address-token placeholder are left out, so ids pointing at them resolve to
            // nothing later.
            if (canonicalAddrCursor != null && canonicalAddrCursor.moveToFirst()) {
                int idIdx = canonicalAddrCursor.getColumnIndexOrThrow("_id");
                int numberIdx = canonicalAddrCursor.getColumnIndexOrThrow("address");
                do {
                    int id = canonicalAddrCursor.getInt(idIdx);
                    String number = canonicalAddrCursor.getString(numberIdx);
                    if (!TextUtils.isEmpty(number) && !number.equals("insert-address-token")) {
                        addrs.put(new Integer(id), normalizedAddress(number));
                    }
                } while (canonicalAddrCursor.moveToNext());
            }
            c = resolver.query(originalMessageListUri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idIdx2 = c.getColumnIndexOrThrow("_id");
                int ridsIdx = c.getColumnIndexOrThrow("recipient_ids");
                int typeIdx = c.getColumnIndexOrThrow("type");
                do {
                    String rids = c.getString(ridsIdx);
                    // Conversations without recipient ids get no entry, so their messages fall
                    // back to the row's own address.
                    if (!TextUtils.isEmpty(rids)) {
                        ThreadInfo threadInfo = new ThreadInfo();
                        int tid = c.getInt(idIdx2);
                        threadInfos.put(new Integer(tid), threadInfo);
                        threadInfo.type = c.getInt(typeIdx);
                        setSortedAddressFromIds(threadInfo, addrs, rids);
                    }
                } while (c.moveToNext());
            }
        } finally {
            // Both cursors are closed even when a query or column lookup throws.
            IoUtils.closeCursor(c);
            IoUtils.closeCursor(canonicalAddrCursor);
        }
        return threadInfos;
    }

    /**
     * Fills addressArray and addresses from a space-separated id list. A single id is looked up as
     * it stands. With several ids, each is trimmed, empty pieces and unknown ids are skipped, and
     * the rest are joined with commas in rids order. With addrs {3: A, 7: B}, "3 7" gives [A, B]
     * and "A,B", and "3 9" gives [A] and "A". Returns false only for a null argument.
     */
    protected boolean setSortedAddressFromIds(ThreadInfo setting, HashMap<Integer, String> addrs, String rids) {
        if (addrs == null || rids == null || setting == null) {
            LogHelper.warn("params error. ");
            return false;
        }
        setting.addressArray.clear();
        String[] splitedIds = rids.split(" ");
        if (splitedIds.length == 1) {
            // A non-numeric id makes new Integer throw NumberFormatException, which propagates out
            // of getSmsOriginalThreadInfos.
            setting.addresses = (String) addrs.get(new Integer(splitedIds[0]));
            if (TextUtils.isEmpty(setting.addresses)) {
                LogHelper.warn("failes to get address. id=" + splitedIds[0]);
            } else {
                setting.addressArray.add(setting.addresses);
            }
        } else {
            for (String sid : splitedIds) {
                String id = sid.trim();
                if (!id.isEmpty()) {
                    String addr = addrs.get(new Integer(id));
                    if (!TextUtils.isEmpty(addr)) {
                        setting.addressArray.add(addr);
                    }
                }
            }
            String[] temp = new String[setting.addressArray.size()];
            setting.addresses = TextUtils.join(",", (String[]) setting.addressArray.toArray(temp));
        }
        return true;
    }

    /**
     * Only outside import mode: seeds the per-thread maps with the app's current thread rows, so
     * updateThreadInfo adds to the stored counts and compares against the stored dates. In import
     * mode the maps start empty.
     */
    final void initThreadInfo(Context context) {
        if (!mIsImportMode) {
            Uri uri = MmsSmsContract.CONTENT_CONVERSATIONS_URI.buildUpon().appendQueryParameter("simple", "true").build();
            ContentResolver cr = context.getContentResolver();
            Cursor cu = null;
            try {
                cu = cr.query(uri, null, null, null, null);
                if (cu != null && cu.moveToFirst()) {
                    int idColumn = cu.getColumnIndexOrThrow("_id");
                    int msgCountColumn = cu.getColumnIndexOrThrow("message_count");
                    int unreadCountColumn = cu.getColumnIndexOrThrow("unread_count");
                    int timeColumn = cu.getColumnIndexOrThrow("date");
                    int draftColumn = cu.getColumnIndexOrThrow("has_draft");
                    int textColumn = cu.getColumnIndexOrThrow("snippet");
                    int textCsColumn2 = cu.getColumnIndexOrThrow("snippet_cs");
                    do {
                        long threadId = cu.getLong(idColumn);
                        this.sThreadIdMsgCountMap.put(threadId, cu.getInt(msgCountColumn));
                        this.sThreadIdUnreadCountMap.put(threadId, cu.getInt(unreadCountColumn));
                        this.sThreadIdDraftCountMap.put(threadId, cu.getInt(draftColumn));
                        this.sThreadIdDateMap.put(threadId, cu.getLong(timeColumn));
                        // snippet_cs holds the charset the stored snippet is decoded with.
                        this.sThreadIdSnippetMap.put(threadId, decodeText(cu.getString(textColumn), cu.getInt(textCsColumn2)));
                    } while (cu.moveToNext());
                }
            } finally {
                IoUtils.closeCursor(cu);
            }
        }
    }

    /**
     * Returns the text unchanged when the charset is 0 or less or the text is empty. Otherwise it
     * turns the text back into bytes with PduPersister.getBytes and decodes them in the given
     * charset through EncodedStringValue. Exceptions are rethrown unchanged.
     */
    private static String decodeText(String text, int charset) {
        String result;
        try {
            if (charset <= 0) {
                result = text;
            } else if (TextUtils.isEmpty(text)) {
                result = text;
            } else {
                result = new EncodedStringValue(charset, PduPersister.getBytes(text)).getString();
            }
            return result;
        } catch (Throwable ex) {
            throw ex;
        }
    }

    public void importLocalSms(Context context) {
        importLocalSms(context, Uri.parse("content://sms/"));
    }

    /**
     * Copies each row of the SMS source into the sms table inside one transaction, newest first.
     * For each row it chooses a thread key, resolves a thread id through the cache or
     * getOrCreateThreadId, records stats, inserts the row and reports progress. It then writes
     * stats for every cached thread. The transaction is marked successful only when the cursor had
     * at least one row.
     */
    public void importLocalSms(Context context, Uri originSmsUri) {
        SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
        ContentResolver cr = context.getContentResolver();
        // The date column name is device-dependent and comes from LocalSmsSyncer; rows are ordered
        // by it, newest first.
        String dateFiled = LocalSmsSyncer.getDateColumnName();
        Cursor cu = cr.query(originSmsUri, null, null, null, dateFiled + " DESC");
        LogHelper.debug(TAG, "import local Sms count : " + (cu != null ? cu.getCount() : 0));
        try {
            db.beginTransaction();
            HashMap<Integer, ThreadInfo> originalThreads = getSmsOriginalThreadInfos(context);
            if (cu != null && cu.moveToFirst()) {
                int bodyColumn = cu.getColumnIndex("body");
                int threadColumn = cu.getColumnIndex("thread_id");
                int addressColumn = cu.getColumnIndex("address");
                int typeColumn = cu.getColumnIndex("type");
                int statusColumn = cu.getColumnIndex("status");
                int dateColumn = cu.getColumnIndex(dateFiled);
                int dateSentColumn = cu.getColumnIndex("date_sent");
                int readColumn = cu.getColumnIndex("read");
                int mxStatusColumn = cu.getColumnIndex("mx_status");
                int deletedColumn = cu.getColumnIndex("deleted");
                int blockTypeColumn = cu.getColumnIndex("block_type");
                // -1 means no SIM column was found, and sim_id then stays 0.
                int simColumn = -1;
                String simName = null;
                if (DualSimModels.supportDualSimCards()) {
                    simName = SmsSenderFactory.getSmsSender(context).getSmsTag();
                    if (!TextUtils.isEmpty(simName)) {
                        simColumn = cu.getColumnIndex(simName);
                    }
                }
                boolean isMsim = DualSimModels.supportDualSimCards();
                do {
                    // Each row starts from empty values, so nothing of the row before carries over.
                    ContentValues values = new ContentValues();
                    // Columns absent on some devices read as 0.
                    int mxStatus = mxStatusColumn >= 0 ? cu.getInt(mxStatusColumn) : 0;
                    int deleted = deletedColumn >= 0 ? cu.getInt(deletedColumn) : 0;
                    int blockType = blockTypeColumn >= 0 ? cu.getInt(blockTypeColumn) : 0;
                    String body = cu.getString(bodyColumn);
                    int threadId = cu.getInt(threadColumn);
                    String address = cu.getString(addressColumn);
                    ThreadInfo threadInfo = originalThreads.get(new Integer(threadId));
                    // The thread key is the system conversation's joined addresses when they are
                    // known, else the row's own address, so all messages of one group conversation
                    // land in the same new thread.
                    String recipiets = null;
                    if (threadInfo != null && !TextUtils.isEmpty(threadInfo.addresses)) {
                        recipiets = threadInfo.addresses;
                    } else {
                        recipiets = address;
                    }
                    // Rows with an empty body or address are counted as omitted and are not
                    // inserted.
                    if (TextUtils.isEmpty(body) || TextUtils.isEmpty(address)) {
                        this.sOmittedCount++;
                        updateProgress();
                    } else {
                        // The stored address has spaces removed and letters upper-cased, while the
                        // thread key above was taken from the unchanged address.
                        address = removeSpaceForAddress(address);
                        int type = cu.getInt(typeColumn);
                        int status = cu.getInt(statusColumn);
                        long date = cu.getLong(dateColumn);
                        // Without a usable date_sent column, date_sent copies date.
                        long dateSent = dateSentColumn > 0 ? cu.getLong(dateSentColumn) : date;
                        int read = cu.getInt(readColumn);
                        int locked = getLocalDBLockedValue(cu);
                        boolean isImport = mIsImportMode;
                        // z is true for type 1 rows and is passed as a flag to the duplicate
                        // check.
                        boolean z = type == 1;
                        // Only outside import mode is each row checked against what LocalSmsSyncer
                        // finds already stored; a match is counted as omitted and not inserted.
                        if (!isImport && LocalSmsSyncer.isDuplicateSms(context, body, date, address, z, false)) {
                            this.sOmittedCount++;
                            updateProgress();
                        } else {

                            int simid = 0;
                            if (isMsim) {
                                if (simColumn != -1) {
                                    simid = MsimMiuiUtils.getInstance().getSimSlotForContext(context, cu.getInt(simColumn));
                                } else {
                                    // With no SIM column, the cursor is handed to
                                    // DebugUtils.cursorToIntMap and sim_id stays 0.
                                    DebugUtils.cursorToIntMap(cu);
                                }
                            }

                            values.put("block_type", blockType);
                            values.put("deleted", deleted);
                            values.put("type", type);
                            values.put("status", status);
                            values.put("date", date);
                            values.put("date_sent", dateSent);
                            values.put("body", body);
                            values.put("address", address);
                            values.put("read", read);
                            values.put("locked", locked);
                            values.put("sim_id", simid);
                            values.put("sync_state", 0);
                            // Read messages are also marked seen, with advanced_seen set to 3;
                            // unread ones leave both columns unset.
                            if (read == 1) {
                                values.put("seen", read);
                                values.put("advanced_seen", 3);
                            }
                            values.put("mx_status", mxStatus);
                            Long threadExistObj = this.sRecipientsThreadIdMap.get(recipiets);
                            boolean threadExist = false;
                            if (threadExistObj != null && threadExistObj.longValue() > 0) {
                                values.put("thread_id", threadExistObj);
                            } else {
                                // First message for this key: getOrCreateThreadId receives the
                                // addresses split from the key, plus the row's date and body, and
                                // returns the thread id in column 0. A non-positive id is neither
                                // cached nor stored, so the row is inserted without thread_id.
                                Cursor query = MmsSmsProvider.getOrCreateThreadId(context, getAddressList(recipiets), new String[]{"_id"}, 0, true, date, body, 0);
                                if (query != null) {
                                    try {
                                        if (query.moveToFirst()) {
                                            threadExistObj = new Long(query.getLong(0));
                                            if (threadExistObj.longValue() > 0) {
                                                this.sRecipientsThreadIdMap.put(recipiets, threadExistObj);
                                                values.put("thread_id", threadExistObj);
                                            }
                                        } else {
                                            LogHelper.error("getOrCreateThreadId returned no rows!");
                                        }
                                    } finally {
                                        query.close();
                                    }
                                }
                            }
                            // Stats are gathered only for rows with a positive thread id that are
                            // not marked deleted; deleted rows are still inserted.
                            if (threadExistObj != null && threadExistObj.longValue() > 0 && deleted == 0) {
                                threadExist = true;
                            }
                            if (threadExist) {
                                // Type 3 rows add to the draft count and all other rows to the
                                // message count; type 1 rows with read 0 add to the unread count.
                                // Charset 0 keeps the body as the snippet.
                                boolean isDraft = type == 3;
                                boolean isMsgItem = !isDraft;
                                boolean isUnRead = type == 1 && read == 0;
                                updateThreadInfo(threadExistObj.longValue(), date, isDraft, isMsgItem, isUnRead, body, 0);
                            }
                            db.insert("sms", null, values);
                            this.sImportedCount++;
                            updateProgress();
                        }
                    }
                } while (cu.moveToNext());
                // Writes stats once per cached key. Two keys resolving to the same thread repeat
                // identical updates.
                for (Long threadId2 : this.sRecipientsThreadIdMap.values()) {
                    storeThreadInfo(db, threadId2.longValue());
                }
                // This sits inside the row check, so for an empty cursor the transaction ends
                // without success and is rolled back.
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
            IoUtils.closeCursor(cu);
        }
    }

    public void importLocalMms(Context context) {
        importLocalMms(context, Uri.parse("content://mms"));
    }

    /**
     * Runs importOneMms for each row, newest first, inside one transaction. Each row counts as
     * imported for progress, even when importOneMms returns early. It then writes stats for the
     * threads importOneMms collected. Unlike the SMS pass, it marks the transaction successful
     * even for an empty cursor.
     */
    public void importLocalMms(Context context, Uri mmsUri) {
        SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase();
        String dateFiled = LocalSmsSyncer.getDateColumnName();
        Cursor cu = context.getContentResolver().query(mmsUri, null, null, null, dateFiled + " DESC");
        try {
            db.beginTransaction();
            if (cu != null && cu.moveToFirst()) {
                ArrayList<Long> validThreads = new ArrayList<Long>();
                do {
                    importOneMms(context, cu, db, validThreads);
                    this.sImportedCount++;
                    updateProgress();
                } while (cu.moveToNext());
                // validThreads can list a thread many times, and each repeat writes the same
                // values again.
                for (Long threadId2 : validThreads) {
                    storeThreadInfo(db, threadId2.longValue());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            IoUtils.closeCursor(cu);
        }
    }

    /**
     * Sums the row counts of the system MMS and SMS providers, counting a null cursor as 0. It
     * runs before any import, to set the progress total.
     */
    public static int getTotalMmsSmsCount(Context context) {
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        int count = 0;
        Cursor cursor = cr.query(Uri.parse("content://mms"), null, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        Cursor cursor2 = cr.query(Uri.parse("content://sms"), null, null, null, null);
        if (cursor2 != null) {
            int count2 = count + cursor2.getCount();
            cursor2.close();
            return count2;
        }
        return count;
    }

    /**
     * Copies one MMS row. It reads the columns, skips existing messages outside import mode,
     * builds the pdu values, resolves addresses and the thread, records stats, then inserts the
     * pdu, addr and part rows. It returns without inserting when the message already exists, has
     * no addresses, is an inbox message with more than one distinct number, or the pdu insert
     * fails.
     */
    private void importOneMms(Context context, Cursor cu, SQLiteDatabase db, ArrayList<Long> validThreads) {
        String str;
        boolean isMsgItem;
        ContentResolver cr = context.getContentResolver();
        int messageBox = cu.getInt(cu.getColumnIndex("msg_box"));
        int mmsType = cu.getInt(cu.getColumnIndex("m_type"));
        int dateColumn = cu.getColumnIndex(LocalSmsSyncer.getDateColumnName());
        // A missing date column gives 0.
        long date = dateColumn >= 0 ? cu.getLong(dateColumn) : 0;
        long dateSent = cu.getLong(cu.getColumnIndex("date_sent"));
        int mmsId = cu.getInt(cu.getColumnIndex("m_id"));
        int mmsSize = cu.getInt(cu.getColumnIndex("m_size"));
        Integer smil = null;
        // st stays null when the source value is null, and is stored as null.
        if (!cu.isNull(cu.getColumnIndex("st"))) {
            smil = Integer.valueOf(cu.getInt(cu.getColumnIndex("st")));
        }
        String subject = cu.getString(cu.getColumnIndex("sub"));
        int subCharSet = cu.getInt(cu.getColumnIndex("sub_cs"));
        int read = cu.getInt(cu.getColumnIndex("read"));
        int locked = getLocalDBLockedValue(cu);
        String tranId = cu.getString(cu.getColumnIndex("ct_t"));
        String contentLocation = cu.getString(cu.getColumnIndex("ct_l"));
        String orignMsgId = cu.getString(cu.getColumnIndex("_id"));
        String expeiry = cu.getString(cu.getColumnIndex("exp"));
        int mxStatusColumn = cu.getColumnIndex("mx_status");
        int mxStatus = mxStatusColumn >= 0 ? cu.getInt(mxStatusColumn) : 0;
        int i = cu.getColumnIndex("mx_type");
        int mxType = i >= 0 ? cu.getInt(i) : 0;
        int deletedColumn = cu.getColumnIndex("deleted");
        int deleted = deletedColumn >= 0 ? cu.getInt(deletedColumn) : 0;
        int blockTypeColumn = cu.getColumnIndex("block_type");
        int blockType = blockTypeColumn >= 0 ? cu.getInt(blockTypeColumn) : 0;
        int simColumn = -1;
        String simName = null;
        if (DualSimModels.supportDualSimCards()) {
            simName = SmsSenderFactory.getSmsSender(context).getSmsTag();
            if (!TextUtils.isEmpty(simName)) {
                simColumn = cu.getColumnIndex(simName);
            }
        }
        // Outside import mode, a message counts as existing when MmsMessages finds one with the
        // same date, type and presence of a subject.
        if (!mIsImportMode) {
            MessageInfo info = new MessageInfo();
            info.date = date;
            info.messageType = mmsType;
            info.hasSubject = !TextUtils.isEmpty(subject);
            if (MmsMessages.exists(context, info)) {
                return;
            }
        }

        String ctT = "ct_t";
        String cmL = "ct_l";

        ContentValues values = new ContentValues();
        values.put("msg_box", Integer.valueOf(messageBox));
        values.put("m_type", Integer.valueOf(mmsType));
        values.put("date", Long.valueOf(date));
        values.put("date_sent", Long.valueOf(dateSent));
        values.put("m_id", Integer.valueOf(mmsId));
        values.put("m_size", Integer.valueOf(mmsSize));
        values.put("exp", expeiry);
        values.put(cmL, contentLocation);
        values.put("read", Integer.valueOf(read));
        values.put("locked", Integer.valueOf(locked));
        values.put(ctT, tranId);
        values.put("st", smil);
        values.put("sync_state", Integer.valueOf(0));
        values.put("deleted", Integer.valueOf(deleted));
        values.put("block_type", Integer.valueOf(blockType));
        values.put("mx_status", Integer.valueOf(mxStatus));
        if (DualSimModels.supportDualSimCards()) {
            if (simColumn != -1) {
                values.put("sim_id", Integer.valueOf(MsimMiuiUtils.getInstance().getSimSlotForContext(context, cu.getInt(simColumn))));
            } else {
                DebugUtils.cursorToIntMap(cu);
            }
        }
        if (read == 1) {
            values.put("seen", Integer.valueOf(read));
            values.put("advanced_seen", Integer.valueOf(3));
        }
        // An empty subject is stored as an empty string with a null charset. Otherwise the subject
        // is decoded by MmsImportToLocalUtils.decodeString and stored with its original charset,
        // and str keeps it for the snippet and the thread lookup.
        if (TextUtils.isEmpty(subject)) {
            values.put("sub", "");
            values.put("sub_cs", (Integer) null);
            str = "";
        } else {
            String str2 = MmsImportToLocalUtils.decodeString(subject);
            values.put("sub", str2);
            values.put("sub_cs", Integer.valueOf(subCharSet));
            str = str2;
        }
        values.put("need_download", Boolean.valueOf(false));
        // The address type comes from m_type through MmsProvider.getAddressType. It is used both
        // to select the original addresses and to tag the new addr rows.
        int type = MmsProvider.getAddressType(mmsType);
        String addressesForMessage = LocalSyncer.getAddressesForMessage(cr, orignMsgId, false, type);
        // Without addresses the message cannot be placed in a thread, so it is skipped.
        if (TextUtils.isEmpty(addressesForMessage)) {
            return;
        }
        values.put("addresses", addressesForMessage);
        // extractAddressSet reads the addresses value back as a set, so repeated addresses
        // collapse.
        HashSet<String> addrs = SelectionUtils.extractAddressSet(values);
        // An inbox message (msg_box 1) is expected to have one sender. Several raw forms that
        // normalize to the same number still pass, but two different numbers skip the message with
        // an error log.
        if (addrs.size() > 1 && messageBox == 1) {
            HashSet<String> normalizedAddrs = new HashSet<String>();
            for (String addr : addrs) {
                normalizedAddrs.add(ParsedNumber.parse(addr).getNormalizedNumber());
            }
            if (normalizedAddrs.size() > 1) {
                LogHelper.error("There is dirty inbox mms address in orign database!msgId:" + orignMsgId);
                return;
            }
        }
        Long threadExistObj = this.sRecipientsThreadIdMap.get(addressesForMessage);
        boolean threadExist = false;
        if (threadExistObj != null && threadExistObj.longValue() > 0) {
            values.put("thread_id", threadExistObj);
        } else {
            // The Android MMS provider stores dates in seconds, so the date is multiplied by 1000
            // for thread creation and stats, while the pdu row keeps the original value.
            Cursor query = MmsSmsProvider.getOrCreateThreadId(context, SelectionUtils.getAddressList(values), new String[]{"_id"}, 0, true, date * 1000, str, subCharSet);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        threadExistObj = new Long(query.getLong(0));
                        if (threadExistObj.longValue() > 0) {
                            this.sRecipientsThreadIdMap.put(addressesForMessage, threadExistObj);
                            values.put("thread_id", threadExistObj);
                        }
                    } else {
                        Log.e(TAG, "getOrCreateThreadId returned no rows!");
                    }
                } finally {
                    query.close();
                }
            }
        }
        // Each positively resolved thread is collected for storeThreadInfo, including threads of
        // deleted messages; the stats themselves count only non-deleted ones.
        if (threadExistObj != null && threadExistObj.longValue() > 0) {
            validThreads.add(threadExistObj);
        }
        if (threadExistObj != null && threadExistObj.longValue() > 0 && deleted == 0) {
            threadExist = true;
        }
        if (threadExist) {
            boolean isDraft = messageBox == 3;
            // Drafts (msg_box 3), and m_type values other than 128, 132 and 130, are not counted
            // as messages. A message counts as unread only if it also counts as a message.
            if (isDraft || !(mmsType == 128 || mmsType == 132 || mmsType == 130)) {
                isMsgItem = false;
            } else {
                isMsgItem = true;
            }
            boolean isUnRead = isMsgItem && messageBox == 1 && read == 0;
            // getSnippet chooses the snippet text from mx_type, mx_status and the subject. The
            // subject charset is passed only when the snippet is the subject itself, so decodeText
            // decodes just that case; other snippets get 0 and stay as they are.
            String snipet = MmsSmsDatabaseHelper.getSnippet(mxType, mxStatus, str, subCharSet);
            updateThreadInfo(threadExistObj.longValue(), date * 1000, isDraft, isMsgItem, isUnRead, snipet, snipet.equals(str) ? subCharSet : 0);
        }
        // MmsDatabaseInfoManager may filter the values before the insert. The returned row id
        // becomes msg_id of the addr rows and mid of the parts.
        long newMmsUri = db.insert("pdu", null, MmsDatabaseInfoManager.INSTANCE.filterRawValuesIfNeeded(context, values, false));
        // SQLiteDatabase.insert returns -1 on failure, and then no addr or part rows are written.
        if (newMmsUri <= 0) {
            Log.i(TAG, "importMmsPdu   error   newMmsUri = " + newMmsUri);
            return;
        }
        if (addrs != null) {
            // One ContentValues is reused: msg_id, type and charset stay fixed while address is
            // replaced on each pass, giving one addr row per distinct address.
            ContentValues addrValues = new ContentValues();
            addrValues.put("msg_id", Long.valueOf(newMmsUri));
            addrValues.put("type", Integer.valueOf(type));
            addrValues.put("charset", 106);
            for (String addr2 : addrs) {
                addrValues.put("address", addr2);
                db.insert("addr", null, addrValues);
            }
        }
        importOneMmsParts(context, cr, db, orignMsgId, newMmsUri);
    }

    /**
     * Copies the parts of one original message into the part table under the new message id. Text
     * and SMIL parts carry their text inline. Other parts get an empty file, and their bytes are
     * streamed afterwards from the system part into the app's part through the two providers. Both
     * lists grow together only when a part insert succeeds, so index i in each refers to the same
     * part.
     */
    private static void importOneMmsParts(Context context, ContentResolver cr, SQLiteDatabase db, String orignMsgId, long mmsId) {
        Cursor cursor = cr.query(Uri.parse("content://mms").buildUpon().appendPath(orignMsgId).appendPath("part").build(), null, null, null, null);
        ArrayList<Long> mmsPartUris = new ArrayList<Long>();
        ArrayList<Integer> sharedDevicePartIds = new ArrayList<Integer>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String partType;
                    String CT = "ct";
                    do {
                        ContentValues values = new ContentValues();
                        partType = cursor.getString(cursor.getColumnIndex(CT));
                        values.put("mid", Long.valueOf(mmsId));
                        values.put("seq", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("seq"))));
                        values.put(CT, partType);
                        values.put("cid", cursor.getString(cursor.getColumnIndex("cid")));
                        values.put("cl", cursor.getString(cursor.getColumnIndex("cl")));
                        // Plain text parts are stored with charset 106, whatever the original part
                        // used.
                        if (partType.equals("text/plain")) {
                            values.put("chset", 106);
                        }
                        boolean isText = "text/plain".equals(partType);
                        boolean isSmil = "application/smil".equals(partType);
                        if (isText || isSmil) {
                            values.put("text", cursor.getString(cursor.getColumnIndex("text")));
                        }
                        if (!isText && !isSmil) {
                            // Binary parts get an empty file under the app's "parts" directory,
                            // named from the current time in milliseconds, the message id and the
                            // part position. The file is made readable by its owner.
                            String partDataPath = context.getDir("parts", 0).getPath() + "/PART_" + System.currentTimeMillis() + "_" + mmsId + "_" + cursor.getPosition();
                            values.put("_data", partDataPath);
                            File dataFile = new File(partDataPath);
                            if (!dataFile.exists()) {
                                try {
                                    dataFile.createNewFile();
                                } catch (IOException e) {
                                    Log.e(TAG, "createNewFile", e);
                                }
                            }
                            if (dataFile.exists()) {
                                dataFile.setReadable(true, true);
                            }
                        }
                        values.put("mid", Long.valueOf(mmsId));
                        long id = db.insert("part", null, values);
                        if (id > 0) {
                            mmsPartUris.add(new Long(id));
                            if (isText || isSmil) {
                                // A null entry marks a part whose content was stored inline and
                                // has nothing to stream.
                                sharedDevicePartIds.add((Integer)null);
                            } else {
                                sharedDevicePartIds.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                            }
                        }
                    } while (cursor.moveToNext());
                    // For each binary part, copies the system part's bytes into the new part's
                    // stream 256 bytes at a time, until read returns -1.
                    for (int i = 0; i < mmsPartUris.size(); i++) {
                        if (sharedDevicePartIds.get(i) != null) {
                            OutputStream os = null;
                            InputStream is = null;
                            try {
                                os = cr.openOutputStream(Uri.parse("content://com.xiaomi.mms.providers.MmsProvider/part/" + mmsPartUris.get(i)));
                                is = cr.openInputStream(Uri.parse("content://mms/part/" + sharedDevicePartIds.get(i)));
                                byte[] buf = new byte[256];
                                while (true) {
                                    int len = is.read(buf);
                                    if (len == -1) {
                                        break;
                                    }
                                    os.write(buf, 0, len);
                                }
                            } catch (FileNotFoundException e2) {
                                // A failure on one part is logged and the loop continues with the
                                // next; both streams are closed either way.
                                Log.e(TAG, e2.getMessage());
                            } catch (IOException e3) {
                                Log.e(TAG, e3.getMessage());
                            } finally {
                                IoUtils.closeQuietly(os);
                                IoUtils.closeQuietly(is);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                IoUtils.closeCursor(cursor);
                throw e;
            }
        }
        IoUtils.closeCursor(cursor);
    }

    /**
     * Reads the locked flag from the device-specific column name, falling back to a column named
     * lock. Neither lookup result is checked further, so the cursor must carry one of the two.
     */
    public static int getLocalDBLockedValue(Cursor c) {
        int lockedIndex;
        String lockName = getLocalDBLockedKey();
        lockedIndex = c.getColumnIndex(lockName);
        if (lockedIndex < 0) {
            lockedIndex = c.getColumnIndex("lock");
        }
        return c.getInt(lockedIndex);
    }

    public static String getLocalDBLockedKey() {
        // is_favorite on devices DeviceQuirks reports as modern Flyme, locked everywhere else.
        return DeviceQuirks.isFlymeModern() ? "is_favorite" : "locked";
    }

    /**
     * Runs the whole import off the main thread, calling the activity's import methods and, on
     * completion, its finish logic.
     */
    static class ImportSmsTask extends AsyncTask<Void, Void, Void> {
        final SmsImportActivity activity;
        /**
         * Volatile because terminate runs on the main thread while the merge loops read the flag
         * in the background.
         */
        private volatile boolean mIsTerminated = false;

        ImportSmsTask(SmsImportActivity activity) {
            this.activity = activity;
        }

        /**
         * The order matters. The total is counted first so progress has a denominator, thread
         * stats are seeded before any message adds to them, and SMS runs before MMS so MMS
         * messages can reuse thread ids cached by the SMS pass.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            this.activity.sTotalMmsSmsCount = getTotalMmsSmsCount(this.activity.getApplicationContext());
            this.activity.initThreadInfo(this.activity.getApplicationContext());
            this.activity.importLocalSms(this.activity.getApplicationContext());
            this.activity.importLocalMms(this.activity.getApplicationContext());
            if (MmsApp.isMiuiROM()) {
                Context context = this.activity.getApplicationContext();
                // The preference flag lets the blocked-thread import run once. The flag is set
                // only after importBlockedThreads returns, so a throw there leaves it unset.
                if (!ChannelPrefs.getBoolean(context, "pref_blocked_threads_import_flag", false)) {
                    BlockedMessageImportUtils.importBlockedThreads(context);
                    ChannelPrefs.putBoolean(context, "pref_blocked_threads_import_flag", true);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            this.activity.mIsCompleted = true;
            if (this.activity.mIsShowing) {
                this.activity.finishImportTask();
            }
        }

        /**
         * Sets the flag that stops the merge loops, then cancels without interrupting the running
         * thread.
         */
        public void terminate() {
            this.mIsTerminated = true;
            cancel(false);
        }

        /**
         * Merges two date-descending streams: system SMS against the app's SmsProviderContract
         * rows, then system MMS against MessageContract rows. Equal dates count as the same
         * message and both cursors advance. A newer local row is imported, and a newer app row is
         * passed over. For local dates 50, 40, 30 and app dates 40, 20: 50 is imported, 40 is
         * matched, 30 is imported and 20 is passed. Rows of type 4 are left out of both SMS
         * queries.
         */
        private void mergeSms(Context context) {
            String dateColumn = LocalSmsSyncer.getDateColumnName();
            ContentResolver cr = context.getContentResolver();
            Cursor localSmsCursor = null;
            Cursor internationalSmsCursor = null;
            Cursor localMmsCursor = null;
            int totalCount = 0;
            int currentCount = 0;
            try {
                localSmsCursor = cr.query(Uri.parse("content://sms"), null, " type <> 4 ", null, dateColumn + " DESC");
                internationalSmsCursor = cr.query(SmsProviderContract.CONTENT_URI, null, " type <> 4 ", null, "date DESC");
                localMmsCursor = cr.query(Uri.parse("content://mms"), null, null, null, dateColumn + " DESC");
                int localSmsCount = localSmsCursor != null ? localSmsCursor.getCount() : 0;
                // The total counts only local rows, while each step of either loop adds one to
                // currentCount.
                totalCount = (localMmsCursor != null ? localMmsCursor.getCount() : 0) + localSmsCount;
                if (localSmsCursor != null && internationalSmsCursor != null && localSmsCursor.moveToFirst()) {
                    internationalSmsCursor.moveToFirst();
                    currentCount = 0;
                    while (!this.mIsTerminated && (!localSmsCursor.isAfterLast() || !internationalSmsCursor.isAfterLast())) {
                        // An exhausted cursor reads as date 0 here, but the exhausted checks below
                        // catch those cases before the dates are compared.
                        long localDate = localSmsCursor.isAfterLast() ? 0 : localSmsCursor.getLong(localSmsCursor.getColumnIndex(dateColumn));
                        long internationalDate = internationalSmsCursor.isAfterLast() ? 0 : internationalSmsCursor.getLong(internationalSmsCursor.getColumnIndex("date"));
                        if (internationalSmsCursor.isAfterLast() && !localSmsCursor.isAfterLast()) {
                            LocalSmsSyncer.importSmsMessage(localSmsCursor, false, context, false, true);
                            localSmsCursor.moveToNext();
                        } else if (localSmsCursor.isAfterLast() && !internationalSmsCursor.isAfterLast()) {
                            internationalSmsCursor.moveToNext();
                        } else if (localDate == internationalDate) {
                            localSmsCursor.moveToNext();
                            internationalSmsCursor.moveToNext();
                        } else if (localDate > internationalDate) {
                            LocalSmsSyncer.importSmsMessage(localSmsCursor, false, context, false, true);
                            localSmsCursor.moveToNext();
                        } else if (localDate < internationalDate) {
                            internationalSmsCursor.moveToNext();
                        }
                        currentCount++;
                        this.activity.mObserver.update(currentCount, totalCount);
                    }
                } else {
                    currentCount = 0;
                }
            } catch (IllegalStateException e) {
                // Fall back to importing only the unread local messages
                if (LocalSmsSyncer.isLocalSyncEnabled()) {
                    // Only when local sync is enabled: every unread system SMS is imported without
                    // date comparison, and errors in this pass are ignored.
                    Cursor unreadSmsCursor = cr.query(Uri.parse("content://sms"), null, "read = 0", null, dateColumn + " DESC");
                    try {
                        if (unreadSmsCursor != null && unreadSmsCursor.moveToFirst()) {
                            do {
                                LocalSmsSyncer.importSmsMessage(unreadSmsCursor, false, context, false, true);
                            } while (unreadSmsCursor.moveToNext());
                        }
                    } catch (Exception ex) {
                    } finally {
                        IoUtils.closeCursor(unreadSmsCursor);
                    }
                }
            } finally {
                IoUtils.closeCursor(internationalSmsCursor);
                IoUtils.closeCursor(localSmsCursor);
            }
            // localMmsCursor was opened in the block above and left open for this merge; it is
            // closed at the end together with the app cursor. The MMS loop continues currentCount
            // from where the SMS loop left it.
            Cursor internationalMmsCursor = cr.query(MessageContract.CONTENT_URI, null, null, null, "date DESC");
            if (localMmsCursor != null && internationalMmsCursor != null && localMmsCursor.moveToFirst()) {
                internationalMmsCursor.moveToFirst();
                while (!this.mIsTerminated && (!localMmsCursor.isAfterLast() || !internationalMmsCursor.isAfterLast())) {
                    long localDate = localMmsCursor.isAfterLast() ? 0 : localMmsCursor.getLong(localMmsCursor.getColumnIndex(dateColumn));
                    long internationalDate = internationalMmsCursor.isAfterLast() ? 0 : internationalMmsCursor.getLong(internationalMmsCursor.getColumnIndex("date"));
                    if (internationalMmsCursor.isAfterLast() && !localMmsCursor.isAfterLast()) {
                        LocalSyncer.importMessageFromCursor(localMmsCursor, false, context, false);
                        localMmsCursor.moveToNext();
                    } else if (localMmsCursor.isAfterLast() && !internationalMmsCursor.isAfterLast()) {
                        internationalMmsCursor.moveToNext();
                    } else if (localDate == internationalDate) {
                        localMmsCursor.moveToNext();
                        internationalMmsCursor.moveToNext();
                    } else if (localDate > internationalDate) {
                        LocalSyncer.importMessageFromCursor(localMmsCursor, false, context, false);
                        localMmsCursor.moveToNext();
                    } else if (localDate < internationalDate) {
                        internationalMmsCursor.moveToNext();
                    }
                    currentCount++;
                    this.activity.mObserver.update(currentCount, totalCount);
                }
            }
            IoUtils.closeCursor(internationalMmsCursor);
            IoUtils.closeCursor(localMmsCursor);
        }
    }
}
