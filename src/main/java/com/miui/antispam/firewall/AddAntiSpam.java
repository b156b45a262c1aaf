/*
 * Adds phone numbers to the firewall's blacklist or whitelist, and can mark or delete the messages
 * stored for given numbers. onCreate reads the mode from the launching intent. Modes 0 and 2 take
 * a numbers array and either import it at once or first ask for confirmation; any other mode shows
 * a single-number entry dialog. importNumbers runs ImportNumbersTask on the thread pool behind a
 * progress dialog, which is titled for the blacklist in modes 0 and 1 and for the whitelist
 * otherwise. Blacklist and whitelist inserts share one BatchOperation, and each insert is skipped
 * when its normalized number is already stored.
 */
package com.miui.antispam.firewall;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util.IoUtils;

import android.widget.EditText;

import com.miui.mmslite.R;
import com.xiaomi.mms.utils.MmsImportToLocalUtils;

import mifx.miui.provider.BatchOperation;
import mifx.miui.provider.Blacklist;
import mifx.miui.provider.WhitelistProvider;
import mifx.miui.telephony.PhoneNumberUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AddAntiSpam extends Activity {
    /**
     * Intent extra key for the mode; a missing extra reads as 0, which is one of the blacklist
     * modes.
     */
    public static String MODE = "mode";
    public static String extraIsAddComplete = "isaddcomplete";
    private ixtavex.android.app.AlertDialogBase mDialog;
    /**
     * Created in onCreate with the name mmslite_firewall and shared by addBlacklistNumber and
     * addWhitelistNumber, so both kinds of insert go into the same batch.
     */
    BatchOperation mFirewallProvider;
    boolean mIsLenovoDevice;
    /**
     * Read once in onCreate; importNumbers reads it again to choose the progress title.
     */
    int mMode;
    boolean mImporting;
    /**
     * Set only in modes 0 and 2 from the numbers extra, and null when that extra is absent.
     */
    String[] mNumbers;
    EditText mNumberEdit;
    private TextView mNumberView;
    private HashMap<String, Long> mBlacklistNumberIds = new HashMap<>();
    private HashMap<String, Long> mWhitelistNumberIds = new HashMap<>();

    public AddAntiSpam() {
        this.mIsLenovoDevice = false;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.mIsLenovoDevice = isLenovoDevice();
        this.mFirewallProvider = new BatchOperation(getContentResolver(), "mmslite_firewall");
        Intent i = getIntent();
        this.mMode = i.getIntExtra(MODE, 0);
        if (this.mMode == 0 || this.mMode == 2) {
            this.mNumbers = i.getStringArrayExtra("numbers");
            // Without needConfirm, which defaults to false, the import starts straight away and
            // the return keeps the confirmation dialog from being built.
            if (!i.getBooleanExtra("needConfirm", false)) {
                importNumbers(this.mNumbers);
                return;
            }
            ixtavex.android.app.AlertDialogBuilder builder = new ixtavex.android.app.AlertDialogBuilder(this);
            builder.setTitle(R.string.dlg_add_blacklist);
            builder.setPositiveButton(android.R.string.ok, new ConfirmAddClickListener(this));
            builder.setNegativeButton(android.R.string.cancel, new AddAntiSpamCancelListener(this));
            builder.setOnDismissListener(new ConfirmDialogDismissListener(this));
            builder.create().show();
            return;
        }
        // Every mode other than 0 and 2, including unknown values, falls through to this dialog
        // built from the fw_add_firewall_member layout.
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.fw_add_firewall_member, null);
        ixtavex.android.app.AlertDialogBuilder builder2 = new ixtavex.android.app.AlertDialogBuilder(this);
        builder2.setView(v);
        this.mNumberView = (TextView) v.findViewById(R.id.number);
        this.mNumberEdit = (EditText) v.findViewById(R.id.number_edit);
        // Only mode 1 sets a title and shows the edit field.
        switch (this.mMode) {
            case 1:
                builder2.setTitle(R.string.dlg_bl_add_manual);
                this.mNumberEdit.setVisibility(View.VISIBLE);
                break;
        }
        builder2.setPositiveButton(R.string.dlg_add_manual_ok, new AddAntiSpamClickListener(this));
        builder2.setNegativeButton(android.R.string.cancel, new AddAntiSpamCancelListener(this));
        builder2.setOnDismissListener(new AddDialogDismissListener(this));
        // Only this entry dialog is kept in mDialog; the confirmation dialog above is shown
        // without being stored.
        this.mDialog = builder2.create();
        this.mDialog.show();
    }

    /**
     * Builds one update per number that sets block_type to 5 and disable_merge_local_key to true
     * on the messages URI for the normalized number, then applies all of them in one batch to the
     * MmsSms provider. Null or empty input does nothing. A remote or batch failure is only logged,
     * so the caller cannot tell whether any update took effect.
     */
    final void markNumbersBlocked(String[] numbers, long threadId) {
        if (numbers != null && numbers.length != 0) {
            ArrayList<String> list = new ArrayList();
            ArrayList<ContentProviderOperation> mOperationList = new ArrayList();
            for (String num : numbers) {
                String number = PhoneNumberUtils2.normalizeNumber(num);
                ContentValues values = new ContentValues();
                values.put("block_type", Integer.valueOf(5));
                values.put("disable_merge_local_key", Boolean.valueOf(true));
                mOperationList.add(ContentProviderOperation.newUpdate(MessageTextUtils.getMessagesUriByNumber(number)).withValues(values).build());
            }
            try {
                getContentResolver().applyBatch("com.xiaomi.mms.providers.MmsSmsProvider", mOperationList);
            } catch (RemoteException e2) {
                Log.d("AddAntiSpam", e2.toString());
            } catch (OperationApplicationException e) {
                Log.d("AddAntiSpam", e.toString());
            }
        }
    }

    /**
     * For each number, looks up its thread id and queues deletes of that thread's SMS rows with
     * type 1 and MMS rows with msg_box 1, plus a delete on the obsolete-conversations URI. The
     * three lists are applied as separate batches in sms, mms, mms-sms order. If one batch throws,
     * the later ones are not run and the error is only logged.
     */
    final void deleteMessagesForThreads(ArrayList<String> numbers) {
        ArrayList<ContentProviderOperation> smsProviderList = new ArrayList();
        ArrayList<ContentProviderOperation> mmsProviderList = new ArrayList();
        ArrayList<ContentProviderOperation> mmsSmsProviderList = new ArrayList();
        Iterator i = numbers.iterator();
        while (i.hasNext()) {
            long threadId = MmsImportToLocalUtils.getThreadIdForAddress(this, (String) i.next());
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(Uri.parse("content://sms"));
            builder.withSelection("thread_id = ? and type = ?", new String[]{String.valueOf(threadId), String.valueOf(1)});
            smsProviderList.add(builder.build());
            builder = ContentProviderOperation.newDelete(Uri.parse("content://mms"));
            builder.withSelection("thread_id = ? and msg_box = ?", new String[]{String.valueOf(threadId), String.valueOf(1)});
            mmsProviderList.add(builder.build());
            mmsSmsProviderList.add(ContentProviderOperation.newDelete(Uri.parse("content://mms-sms/conversations/obsolete/")).build());
        }
        try {
            getContentResolver().applyBatch("sms", smsProviderList);
            getContentResolver().applyBatch("mms", mmsProviderList);
            getContentResolver().applyBatch("mms-sms", mmsSmsProviderList);
        } catch (RemoteException e2) {
            Log.e("AddAntiSpam", e2.toString());
        } catch (OperationApplicationException e) {
            Log.e("AddAntiSpam", e.toString());
        }
    }

    /**
     * The number is normalized once. The activity closes without importing when the number is
     * already in the blacklist, and this check uses the blacklist whatever the mode. Otherwise the
     * number goes through the same progress-task path as a one-element array.
     */
    public void addNumber(String number) {
        String normalizedNumber = PhoneNumberUtils2.normalizeNumber(number);
        if (existsInBlacklist(normalizedNumber)) {
            finish();
            return;
        }
        importNumbers(new String[]{normalizedNumber});
    }

    /**
     * True only when Build.MODEL is exactly equal to the single model name in the list.
     */
    private boolean isLenovoDevice() {
        List<String> supportModel = new ArrayList();
        supportModel.add("Lenovo K900");
        return supportModel.contains(Build.MODEL);
    }

    /**
     * numbers must not be null, because its length is read first. The progress bar's maximum is
     * the count, so three numbers give a bar from 0 to 3. The dialog cannot be cancelled, and
     * startTime is handed to the task.
     */
    final void importNumbers(String[] numbers) {
        int numSize = numbers.length;
        ixtavex.android.app.TypedValueFactory progressDialog = new ixtavex.android.app.TypedValueFactory(this);
        long startTime = System.currentTimeMillis();
        if (this.mMode == 0 || this.mMode == 1) {
            progressDialog.setTitle(getString(R.string.dlg_import_blacklist));
        } else {
            progressDialog.setTitle(getString(R.string.dlg_import_whitelist));
        }
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setMax(numSize);
        // Using THREAD_POOL_EXECUTOR instead of the default serial executor lets this task run
        // alongside other AsyncTasks.
        new ImportNumbersTask(this, progressDialog, numbers, startTime).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Returns false for empty input or a number already in the blacklist, and true once an insert
     * has been added to the shared batch.
     */
    final boolean addBlacklistNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        String normalizedNumber = PhoneNumberUtils2.normalizeNumber(number);
        if (existsInBlacklist(normalizedNumber)) {
            return false;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Blacklist.CONTENT_URI);
        builder.withValue("number", normalizedNumber);
        this.mFirewallProvider.add(builder.build());
        // The batch is executed only once more than 100 operations are pending. For example, the
        // 101st add triggers it, so up to 100 may still be waiting when a run of adds ends.
        if (this.mFirewallProvider.size() > 100) {
            this.mFirewallProvider.execute();
        }
        return true;
    }

    final void addWhitelistNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            String normalizedNumber = PhoneNumberUtils2.normalizeNumber(number);
            if (!existsInWhitelist(normalizedNumber)) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(WhitelistProvider.CONTENT_URI);
                builder.withValue("number", normalizedNumber);
                this.mFirewallProvider.add(builder.build());
                // Unlike the blacklist path, execute is called after every single whitelist add
                // rather than after 100.
                this.mFirewallProvider.execute();
            }
        }
    }

    /**
     * Same exact-match lookup as existsInBlacklist, but run against the whitelist URI.
     */
    private boolean existsInWhitelist(String number) {
        String selection = " number = ?";
        Cursor cursor = SqliteWrapper.query(this, getContentResolver(), WhitelistProvider.CONTENT_URI, new String[]{" number"}, selection, new String[]{number}, null);
        boolean result = cursor != null && cursor.moveToFirst() && cursor.getCount() > 0;
        IoUtils.closeCursor(cursor);
        return result;
    }

    /**
     * True when the query returns at least one row whose number equals the given string. A null
     * cursor counts as absent, and the cursor is closed before returning.
     */
    private boolean existsInBlacklist(String number) {
        String selection = " number = ?";
        Cursor cursor = SqliteWrapper.query(this, getContentResolver(), Blacklist.CONTENT_URI, new String[]{"number"}, selection, new String[]{number}, null);
        boolean result = cursor != null && cursor.moveToFirst() && cursor.getCount() > 0;
        IoUtils.closeCursor(cursor);
        return result;
    }
}
