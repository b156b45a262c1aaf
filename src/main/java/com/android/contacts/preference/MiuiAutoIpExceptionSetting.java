/*
 * Keeps a list of phone numbers in a private SharedPreferences file, stored as raw number mapped
 * to display name, and shows it in an editable list. In memory, mNumbers is keyed by each number's
 * normalized form, so numbers that normalize alike collapse to one entry. loadNumbers builds such
 * a map from the file, and saveNumbers rewrites the whole file from mNumbers. Numbers are added
 * through a picker activity whose result goes to PickedNumbersTask, which fills mNumbers, saves it
 * and calls updateAdapterData; ModeCallback deletes checked rows using getCheckedItemIds. The
 * static contains and getSummary let other code query the stored list without this activity.
 */
package com.android.contacts.preference;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SimpleAdapter;

import ixtavex.android.app.ActionBarActivity;

import com.miui.mmslite.R;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mifx.miui.telephony.ParsedNumber;
import mifx.miui.util.UiThemeHelper;
import mifx.miui.v5.widget.EditableListView;

public class MiuiAutoIpExceptionSetting extends ActionBarActivity {
    private static final int MENU_ADD_NUMBERS = 1;
    private static final String UP_ACTIVITY_PACKAGE = "com.miui.selterix";
    private static final String UP_ACTIVITY_CLASS = "com.android.contacts.preference.ContactsPreferenceActivity";
    private static final String DATA_NUMBER = "number";
    private static final String DATA_NAME = "name";
    private static final int CONTACT_NAME_COLUMN = 1;
    private static final int PHONE_NUMBER_COLUMN = 0;
    /**
     * Column order matters: PickedNumbersTask reads the number at index 0 and the name at index 1,
     * matching PHONE_NUMBER_COLUMN and CONTACT_NAME_COLUMN.
     */
    static final String[] CALLER_ID_PROJECTION = new String[] {
        Phone.NUMBER,          // 0
        Phone.DISPLAY_NAME,    // 1
    };
    private EditableListView mList;
    private SimpleAdapter mAdapter;
    /**
     * Package-private so PickedNumbersTask can write to it. The key is the normalized number, and
     * the value is the pair (number as entered, name).
     */
    HashMap<String, Pair<String, String>> mNumbers = new HashMap<String, Pair<String, String>>();
    private ModeCallback mModeCallBack;

    /**
     * Returns false for null. Each stored key is first compared exactly, then by its normalized
     * form, using the same getNormalizedNumber(false,true) call that keys mNumbers. The loop stops
     * at the first match.
     */
    public static boolean contains(Context aContext, String str) {
        boolean z = false;
        if (str != null) {
            ParsedNumber number = ParsedNumber.parse(str);
            String norm = number.getNormalizedNumber(false,true);
            number.recycle();
            for (String x : getSharedPreferences(aContext).getAll().keySet()) {
                String normX;
                if(str.equals(x)){
                    z = true;
                    break;
                }
                // The variable is reused for each key, and each parsed number is recycled right
                // after its normalized form is read.
                number = ParsedNumber.parse(x);
                normX = number.getNormalizedNumber(false,true);
                number.recycle();
                if (norm.equals(normX)) {
                    z = true;
                    break;
                }
            }
        }
        return z;
    }

    /**
     * Joins at most three names, then appends a count string. For example, with 5 numbers, three
     * names are joined and the "more" string gets 5; with 2 numbers, both names are joined and the
     * plain string gets 2. Which names appear follows HashMap iteration order.
     */
    public static String getSummary(Context aContext) {
        HashMap<String, Pair<String, String>> numbers = loadNumbers(aContext);
        if (numbers.size() == 0) {
            return aContext.getString(R.string.undefined_miui);
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Pair<String, String> pair : numbers.values()) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(pair.second);
            i++;
            if (i == 3) {
                break;
            }
        }
        // i equals the size only when every name fit within the three-name limit.
        if (i == numbers.size()) {
            sb.append(aContext.getString(R.string.auto_ip_exception_summary_miui, Integer.valueOf(numbers.size())));
        } else {
            sb.append(aContext.getString(R.string.auto_ip_exception_summary_more_miui, Integer.valueOf(numbers.size())));
        }
        return sb.toString();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_ip_exception_setting_miui);

        mList = (EditableListView) findViewById(android.R.id.list);
        mList.setEmptyView(findViewById(android.R.id.empty));
        // Mode 3 is CHOICE_MODE_MULTIPLE_MODAL, so checking items starts the action mode handled
        // by mModeCallBack.
        mList.setChoiceMode(3);
        mModeCallBack = new ModeCallback(this);
        mList.setMultiChoiceModeListener(mModeCallBack);
        new LoadNumbersTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        Drawable drawable = UiThemeHelper.getDrawable(this, R.attr.v5_bottom_bar_new_icon);
        // Item id 1 is MENU_ADD_NUMBERS, and show-as-action 1 places it in the bar if there is
        // room.
        menu.add(0, 1, 0, R.string.auto_ip_add_exception_numbers_miui).setIcon(drawable).setShowAsAction(1);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Consumed with no action taken.
            case android.R.id.home:
                break;
            case MENU_ADD_NUMBERS /*1*/:
                Intent i = new Intent("com.miui.mmslite.contacts.action.GET_MULTIPLE_PHONES");
                i.addCategory("android.intent.category.DEFAULT");
                i.setType("vnd.android.cursor.dir/phone_v2");
                i.putExtra("android.intent.extra.initial_picker_tab", 1);
                i.putExtra("android.intent.extra.include_unknown_numbers", true);
                i.setPackage(getPackageName());
                // Request code 10000 must match the case in onActivityResult.
                startActivityForResult(i, 10000);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // resultCode is not checked; only a non-null data Intent is processed.
            case 10000:
                if (data != null) {
                    processPickResult(data);
                    break;
                }
                break;
        }
    }

    private void processPickResult(Intent intent) {
        Parcelable[] uris = intent.getParcelableArrayExtra("com.android.contacts.extra.PHONE_URIS");
        if (uris != null && uris.length > 0) {
            // The URIs are resolved off the UI thread; an empty or absent array starts no task.
            new PickedNumbersTask(this, uris).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    /**
     * A new adapter is built on every call, with rows in HashMap iteration order, so row order can
     * change after each add. Each row maps name to R.id.name and number to R.id.number.
     */
    final void updateAdapterData() {
        List<Map<String, ?>> data = new ArrayList();
        for (Pair<String, String> pair : mNumbers.values()) {
            HashMap<String, Object> item = new HashMap();
            item.put(DATA_NUMBER, pair.first);
            item.put(DATA_NAME, pair.second);
            data.add(item);
        }
        mAdapter = new ExceptionAdapter(this, this, data, R.layout.auto_ip_exception_setting_list_item_miui, new String[]{DATA_NAME, DATA_NUMBER}, new int[]{R.id.name, R.id.number});
        mList.setAdapter(mAdapter);
    }

    /**
     * A pair whose number normalizes to an existing key replaces that entry, so two spellings of
     * one number keep only the later pair.
     */
    static void insertIntoNumbers(HashMap<String, Pair<String, String>> aNumbers, Pair<String, String> pair) {
        ParsedNumber number = ParsedNumber.parse(pair.first);
        String norm = number.getNormalizedNumber(false,true);
        number.recycle();
        aNumbers.put(norm, pair);
    }

    /**
     * Only String values are loaded. Each stored key becomes the raw number, and each value
     * becomes the name.
     */
    static HashMap<String, Pair<String, String>> loadNumbers(Context aContext) {
        HashMap<String, Pair<String, String>> numbers = new HashMap();
        for (Map.Entry<String, ?> entry : getSharedPreferences(aContext).getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                insertIntoNumbers(numbers, new Pair(entry.getKey(), (String)entry.getValue()));
            }
        }
        return numbers;
    }

    final void saveNumbers() {
        SharedPreferences.Editor editor = getSharedPreferences(this).edit();
        // Clearing first removes entries no longer in mNumbers. commit writes synchronously before
        // returning.
        editor.clear();
        for (Pair<String, String> pair : mNumbers.values()) {
            editor.putString(pair.first, pair.second);
        }
        editor.commit();
    }

    private static SharedPreferences getSharedPreferences(Context aContext) {
        // Mode 0 is MODE_PRIVATE. The file name is derived from the package name, so all callers
        // share one file.
        return aContext.getSharedPreferences(aContext.getPackageName() + "_preference_autoip_exceptions", 0);
    }

    /**
     * Returns null until both the list and the adapter exist. Otherwise it returns the ids the
     * adapter reports for each checked position, possibly an empty array.
     */
    final Long[] getCheckedItemIds() {
        Long[] retVal = null;
        if (mList != null && mAdapter != null) {
            List<Long> ids = new ArrayList();
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                if (mList.isItemChecked(i)) {
                    ids.add(Long.valueOf(mList.getItemIdAtPosition(i)));
                }
            }
            retVal = ids.toArray(new Long[0]);
        }
        return retVal;
    }

    public static void goBackToFirstSettingPage(Activity activity) {
        // Uses the String overload with the fixed package and class constants.
        goBackToParent(activity, UP_ACTIVITY_PACKAGE, UP_ACTIVITY_CLASS);
    }

    public static void goBackToParent(Activity activity, Class<?> upActivityClazz) {
        try {
            Intent upIntent = new Intent(activity, upActivityClazz);
            upIntent.setAction(Intent.ACTION_MAIN);
            // REORDER_TO_FRONT brings an existing instance of the target forward instead of
            // clearing what lies above it.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(upIntent);
        } catch (ActivityNotFoundException e) {
            LogHelper.warn("MiuiAutoIpExceptionSetting", "can not go back to parent ", e);
        } finally {
            // Runs in finally, so the caller is finished whether or not the launch failed.
            activity.finish();
        }
    }

    public static void goBackToParent(Activity activity, String upActivityPkg, String upActivityClz) {
        try {
            Intent upIntent = new Intent();
            upIntent.setClassName(upActivityPkg, upActivityClz);
            upIntent.setAction(Intent.ACTION_MAIN);
            // The caller is finished even if no activity matches.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(upIntent);
        } catch (ActivityNotFoundException e) {
            LogHelper.warn("MiuiAutoIpExceptionSetting", "can not go back to parent ", e);
        } finally {
            activity.finish();
        }
    }
}
