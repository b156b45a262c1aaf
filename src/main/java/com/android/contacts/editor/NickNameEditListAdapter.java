/*
 * Builds an editable list of nicknames for picked contacts, one row per phone number and display
 * name passed in an Intent. parseFromPickIntent fills mDataList and starts a background load of
 * each item. Once the load finishes, the list is rebound, and each row view binds an item and
 * copies user edits back into it through a text watcher keyed by row index. setNicknameType
 * chooses how suggested nicknames are computed: from the item's own data, through a chain of title
 * and name rules over the static word tables, or as a surname plus a custom suffix. saveAsync then
 * writes each item in the background and reports back to the hosting activity, while the mode,
 * custom suffix and last touched row are adapter fields shared by all row views.
 */
package com.android.contacts.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.contacts.activities.NickNameEditActivity;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Rows stay in mDataList in the order of the picked arrays. The row position is also used as the
 * item id and as the index a row view writes its edits back to.
 */
public class NickNameEditListAdapter extends BaseAdapter{

    public final static int NON_SAVE = 1;
    public final static int SAVED = 2;
    public final static int FAILED_SAVE = 3;

    /**
     * Maps a job title or rank found in a display name or organization to the word placed after a
     * surname in a suggested nickname, for example "工程师" to "工". Several titles, such as "CEO" and
     * "老板", map to "总".
     */
    private final static HashMap<String, String> sTitleMap = new HashMap<String, String>();
    /**
     * Name endings, mostly kin terms, that make a display name usable as a nickname without
     * change.
     */
    private final static HashSet<String> sNameMap = new HashSet<String>();
    /**
     * Words that trimDisplayName strips from a display name.
     */
    private final static HashSet<String> sNicknameRemoved = new HashSet<String>();

    private Context mContext;

    /**
     * Decides how getNickName and bind treat each row. It starts as Restore, so rows show their
     * editing nickname until setNicknameType is called.
     */
    NicknameType mNicknameType = NicknameType.Restore;
    /**
     * Suffix appended by getCustomNickname in Custom mode. It stays null until setNicknameType
     * supplies one.
     */
    private String mCustomType = null;
    // 本次点击的条目位置
    int mPosition = -1;

    private AsyncTask<Void,Void,Void> mLoadTask = null;
    private AsyncTask<Void,Void,Void> mSaveTask = null;

    ArrayList<NickNameDataItem> mDataList = new ArrayList<NickNameDataItem>();
    Activity mActivity;
    static {
        sTitleMap.put("处长", "处长");
        sTitleMap.put("局长", "局长");
        sTitleMap.put("部长", "部长");
        sTitleMap.put("厅长", "厅长");
        sTitleMap.put("科长", "科长");
        sTitleMap.put("乡长", "乡长");
        sTitleMap.put("镇长", "镇长");
        sTitleMap.put("省长", "省长");
        sTitleMap.put("市长", "市长");
        sTitleMap.put("司长", "司长");
        sTitleMap.put("师傅", "师傅");
        sTitleMap.put("师父", "师父");
        sTitleMap.put("馆长", "馆长");
        sTitleMap.put("班长", "班长");
        sTitleMap.put("司机", "司机");
        sTitleMap.put("中介", "中介");
        sTitleMap.put("销售", "销售");
        sTitleMap.put("厂长", "厂长");
        sTitleMap.put("编辑", "编辑");
        sTitleMap.put("记者", "记者");
        sTitleMap.put("总监", "总监");
        sTitleMap.put("总裁", "总裁");
        sTitleMap.put("总经理", "总");
        sTitleMap.put("经理", "经理");
        sTitleMap.put("猎头", "猎头");
        sTitleMap.put("秘书", "秘书");
        sTitleMap.put("律师", "律师");
        sTitleMap.put("编导", "编导");
        sTitleMap.put("财务", "财务");
        sTitleMap.put("VP", "总");
        sTitleMap.put("CEO", "总");
        sTitleMap.put("董事长", "总");
        sTitleMap.put("书记", "书记");
        sTitleMap.put("法官", "法官");
        sTitleMap.put("律师", "律师");
        sTitleMap.put("顾问", "顾问");
        sTitleMap.put("主管", "主管");
        sTitleMap.put("会计", "会计");
        sTitleMap.put("忽视", "忽视");
        sTitleMap.put("医生", "医生");
        sTitleMap.put("教师", "老师");
        sTitleMap.put("老师", "老师");
        sTitleMap.put("警官", "警官");
        sTitleMap.put("猎头", "猎头");
        sTitleMap.put("策划", "策划");
        sTitleMap.put("主任", "主任");
        sTitleMap.put("警察", "警官");
        sTitleMap.put("教练", "教练");
        sTitleMap.put("工程师", "工");
        sTitleMap.put("负责人", "总");
        sTitleMap.put("老板", "总");

        sNameMap.add("太太");
        sNameMap.add("先生");
        sNameMap.add("伯");
        sNameMap.add("哥");
        sNameMap.add("姐");
        sNameMap.add("弟");
        sNameMap.add("妹");
        sNameMap.add("舅");
        sNameMap.add("姑");
        sNameMap.add("爷");
        sNameMap.add("奶");
        sNameMap.add("兄");
        sNameMap.add("总");
        sNameMap.add("姨");
        sNameMap.add("叔");
        sNameMap.add("董");

        sNicknameRemoved.add("单位");
        sNicknameRemoved.add("移动");
        sNicknameRemoved.add("联通");
        sNicknameRemoved.add("座机");
        sNicknameRemoved.add("手机");
        sNicknameRemoved.add("公司");
    }

        public NickNameEditListAdapter(Activity ctx) {
        mActivity = ctx;
    }

    /**
     * Expects the parallel string arrays "numbers" and "names", and row i pairs number[i] with
     * name[i]. If either array is missing or their lengths differ, the list stays empty, but
     * loadAsync still runs and only refreshes the empty list.
     */
    public void parseFromPickIntent(Intent data) {
        mDataList.clear();
        String[] number =  data.getStringArrayExtra("numbers");
        String[] displayname =  data.getStringArrayExtra("names");
        if(number != null) {
            if(displayname != null && number.length == displayname.length) {
                for(int i = 0; i < number.length; i ++) {
                    NickNameDataItem item = new NickNameDataItem(mActivity,number[i],displayname[i]);
                    mDataList.add(item);
                }
            }
        }

        loadAsync();
    }

    /**
     * Loads every row off the main thread. bind keeps rows disabled until their item reports
     * loaded, and notifyDataSetChanged in onPostExecute rebinds all rows once the loop ends.
     */
    private void loadAsync() {
        mLoadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                for(NickNameDataItem item:mDataList) {
                    item.load();  // 执行耗时操作
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The refresh is skipped when the activity is finishing, so views of a screen
                // being torn down are not rebound.
                if(!mActivity.isFinishing())
                    notifyDataSetChanged();
                super.onPostExecute(result);
            }
            
        };
        AsyncTaskUtils.executeOnPoolOne(mLoadTask, new Void[0]);
    }
    
    /**
     * Saves every row in the background, one after another, then hands a result of true back to
     * the hosting NickNameEditActivity on the main thread. No result is returned if the activity
     * is finishing or is of another type.
     */
    public void saveAsync() {
        mSaveTask = new AsyncTask<Void,Void,Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                for(NickNameDataItem item:mDataList) {
                    item.save2();  //执行耗时操作
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if(!mActivity.isFinishing()) {
                    if(mActivity instanceof NickNameEditActivity)
                        ((NickNameEditActivity)mActivity).returnPickerResult(true);
                }
                
                super.onPostExecute(result);
            }
            
        };
        AsyncTaskUtils.executeOnPoolOne(mSaveTask, new Void[0]);
    }

    public NicknameType getNicknameType() {
        return mNicknameType;
    }

    /**
     * Switches the mode and recomputes each row. restoreEditingNickname runs first, so in Restore
     * mode getNickName reads the value that call leaves. The computed name then becomes the
     * editing nickname, and the list is rebound.
     */
    public void setNicknameType(NicknameType type, String str) {
        mNicknameType = type;
        mCustomType = str;
        if(mDataList != null) {
            for(int i = 0 ; i < mDataList.size(); i++) {
                NickNameDataItem item = mDataList.get(i);
                item.restoreEditingNickname();
                item.setEditingNickname(getNickName(item));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mDataList == null)?0:mDataList.size();
    }

    /**
     * Returns null for a position outside the list, and getView then leaves that row view unbound.
     */
    @Override
    public NickNameDataItem getItem(int position) {
        if(position < mDataList.size() && position >= 0) {
            return mDataList.get(position);
        }
        return null;
    }

    /**
     * Collects each row's stored nickname through getNickname, in list order, so index i matches
     * getNumbers()[i].
     */
    public String[] getNickNames() {
        String[] names = new String[getCount()];
        for(int i = 0; i < getCount(); i ++) {
            names[i] = mDataList.get(i).getNickname();
        }
        return names;
    }

    public String[] getNumbers() {
        String[] names = new String[getCount()];
        for(int i = 0; i < getCount(); i ++) {
            names[i] = mDataList.get(i).getNumber();
        }
        return names;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView as a row view from this adapter. The index is set before bind because
     * bind's setText fires the row's text watcher, which writes into mDataList at mIndex. With a
     * stale index, a recycled view would copy its text into the wrong row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NickNameEditListItem item = (NickNameEditListItem)convertView;
        if(item == null) {
            item = new NickNameEditListItem(mActivity);
        }

        NickNameDataItem dataItem = getItem(position);
        if(dataItem != null) {
            item.setIndex(position);
            item.bind(dataItem);
        }

        return item;
    }

    /**
     * Row view with a name label and an editable nickname field. The row it edits is tracked by
     * index, not by the bound item.
     */
    class NickNameEditListItem extends LinearLayout{

        private NickNameDataItem mBindItem;
        private TextView mNameView;
        EditText mNickNameView;
        int mIndex = -1;
        public NickNameEditListItem(Context context) {
            super(context);
            inflate(context, R.layout.nickname_edit_list_item, this);
            mNameView = (TextView)findViewById(R.id.name);
            mNickNameView = (EditText)findViewById(R.id.nick_name);

            mNickNameView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Edits are copied back only for a valid index and a loaded item. Because of
                    // this, the text that bind clears for unloaded rows never overwrites their
                    // data.
                    if(mIndex >= 0 && mIndex < mDataList.size()) {
                        NickNameDataItem item = mDataList.get(mIndex);
                        if(item.isLoaded()) {
                            boolean bedited = item.setEditingNickname(s);
                            // When the user empties the field and the item accepts the edit, the
                            // display name is shown as the hint.
                            if(bedited && (TextUtils.isEmpty(s))) {
                        		mNickNameView.setHint(item.getDisplayname());
                        	}
                        }
                    }
                }
            });
            
            // Records the touched row in mPosition so bind can restore focus after the next
            // rebind.
            mNickNameView.setOnTouchListener(new NickNameEditListItemTouchListener(this));

        }

        public void setIndex(int index) {
            mIndex = index;
        }


        /**
         * Disables the field until the item is loaded. In Auto mode the text takes the highlight
         * color when it differs from the stored nickname, or from the display name when no
         * nickname is stored. In Custom mode it is highlighted when it differs from the display
         * name, and in Restore mode it keeps the normal color.
         */
        public void bind(NickNameDataItem item) {
            mNameView.setText(item.getDisplayname());
            mNickNameView.setEnabled(item.isLoaded());
            if(item.isLoaded()) {
                String editingNickname = item.getEditingNickname();
                if(mNicknameType == NicknameType.Auto) {
                    mNickNameView.setText(editingNickname);
                    mNickNameView.setHint(item.getDisplayname());
                    if(TextUtils.equals(editingNickname,
                            (item.getNickname() == null)
                                    ? item.getDisplayname() : item
                                            .getNickname())) {
                        mNickNameView
                                .setTextColor(getResources()
                                        .getColor(
                                                R.color.nickname_editor_textView));
                    } else {
                        mNickNameView
                                .setTextColor(getResources()
                                        .getColor(
                                                R.color.high_light_text));
                    }
                } else if(mNicknameType == NicknameType.Restore) {
                    if(TextUtils.isEmpty(editingNickname)) {
                        mNickNameView.setText("");
                        mNickNameView.setHint(item.getDisplayname());
                    } else {
                        mNickNameView.setText(editingNickname);
                    }
                    mNickNameView
                            .setTextColor(getResources()
                                    .getColor(R.color.nickname_editor_textView));
                } else if(mNicknameType == NicknameType.Custom) {
                    if(TextUtils.equals(editingNickname,
                            item.getDisplayname())) {
                        mNickNameView
                                .setTextColor(getResources()
                                        .getColor(
                                                R.color.nickname_editor_textView));
                    } else {
                        mNickNameView
                                .setTextColor(getResources()
                                        .getColor(
                                                R.color.high_light_text));
                    }
                    mNickNameView.setText(editingNickname);
                    mNickNameView.setHint(item.getDisplayname());
                }
                // Only the last touched row regains focus, with the caret placed after its text. A
                // rebind after a load or a mode change therefore leaves the user in the field they
                // were editing.
                if((mPosition != -1) && mPosition == mIndex) {
                    mNickNameView.setSelection(mNickNameView.getText().length());
                    mNickNameView.requestFocus();
                }
            } else { // 数据尚未加载
                mNickNameView.setText("");
                mNickNameView.setHint("");
            }
        }
    }

    /**
     * Remembers the row whose nickname was last touched, so that its field keeps the focus when
     * the list is rebound.
     */
    class NickNameEditListItemTouchListener implements View.OnTouchListener {
        private final NickNameEditListItem mItem;

        NickNameEditListItemTouchListener(NickNameEditListItem item) {
            mItem = item;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only when the finger lifts. Returning false leaves the touch to the EditText,
            // so it still takes focus and places the cursor.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mPosition = mItem.mIndex;
            }
            return false;
        }
    }

    /**
     * Strips the first word from sNicknameRemoved that the name contains and trims surrounding
     * spaces; for example, "公司张三" becomes "张三". Only one word is removed, though every occurrence
     * of it goes. When several words match, HashSet order decides which one, and a null name
     * passes through.
     */
    public static String trimDisplayName(String displayname) {
        if(displayname != null) {
            for(String str:sNicknameRemoved) {
                if(displayname.contains(str)) {
                    displayname = displayname.trim().replace(str, "");
                    break;
                }
            }
        }
        return displayname;
    }

    /**
     * 根据当前类型获取备注名(自动顺序:已有备注-->显示名-->组织-->去姓名字)
     * @param data
     * @return
     */
    public String getNickName(NickNameDataItem data) {
        String newName = null;
        // Auto mode tries each source only while the result so far is empty, so the first
        // non-empty source wins. Restore returns the editing nickname unchanged, and a mode not
        // matched here gives null.
        if(mNicknameType == NicknameType.Auto){
            if(TextUtils.isEmpty(newName))
                newName = data.getNickname();
            if(TextUtils.isEmpty(newName))
                newName = getNicknameByDispalyName(data);
            if(TextUtils.isEmpty(newName))
                newName = getNicknameByOrganization(data); 
            if(TextUtils.isEmpty(newName)) 
                newName = getNameWithoutLastname(data);
        }else if(mNicknameType == NicknameType.Restore){
            newName = data.getEditingNickname();
        }else if(mNicknameType == NicknameType.Custom){
            newName = getCustomNickname(data);
        }
        return newName;
    }

    /**
     * Replaces the first matching title in the trimmed display name with its mapped value, so
     * "王工程师" becomes "王工". When several keys match, such as "经理" and "总经理", HashMap order decides
     * which is used. With no title, a name ending in an sNameMap word is returned whole; otherwise
     * the result is null, and getNickName moves on.
     */
    private String getNicknameByDispalyName(NickNameDataItem data) {
        String name = data.getTrimmedDisplayname();
        if(!TextUtils.isEmpty(name)) {
            for(String key:sTitleMap.keySet()) {
                if(name.contains(key)) {
                    return name.replace(key, sTitleMap.get(key));
                }
            }
            for(String key:sNameMap) {
                if(name.endsWith(key)) {
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * Searches the company followed by the title for a known title and puts its mapped value after
     * the last name. For example, last name "张" with title "工程师" gives "张工". The result is null
     * when the last name or the joined text is empty, or when no title matches.
     */
    private String getNicknameByOrganization(NickNameDataItem data) {
        String org = data.getCompany() + data.getTitle();
        String lam = data.getLastName();
        if(TextUtils.isEmpty(lam) || TextUtils.isEmpty(org)) {
            return null;
        }
        String key = null;
        for(String temp: sTitleMap.keySet()){
            if(org.contains(temp)){
                key = temp;
                break;
            }
        }

        return (key != null)?lam + sTitleMap.get(key):null;
    }

    /**
     * Drops the surname from a three- or four-character name that starts or ends with it and is
     * longer than it; "张小明" with "张" gives "小明". replace removes every occurrence of the surname,
     * not only the leading one. Other names come back trimmed but whole, so Auto mode falls back
     * to the trimmed display name.
     */
    private String getNameWithoutLastname(NickNameDataItem data) {
        String name = data.getTrimmedDisplayname();
        String lam = data.getLastName();
        
        if(name != null && lam != null && name.length()-lam.length()>0 &&
                (name.length() == 4 || name.length() == 3 ) && (name.startsWith(lam) || name.endsWith(lam))) {
            return name.replace(lam, "");
        } else {
            return name;
        }
    }

    /**
     * Names of up to four characters become surname plus suffix, so "张小明" with "老师" gives "张老师".
     * Longer names keep the whole name before the suffix. Without both a name and a surname, the
     * trimmed display name is returned unchanged, and it may be null.
     */
    private String getCustomNickname(NickNameDataItem data) {
        String name = data.getTrimmedDisplayname();
        String lam = data.getLastName();
        if(name != null && lam != null) {
            if(name.length() <= 4) {
                name = lam + mCustomType;
            } else {
                name = name + mCustomType;
            }
        }
        return name;
    }


}
