/*
 * Shows cloud storage usage for the Xiaomi account: a title with total, used and free space, and a
 * list of usage entries for chosen items. The quota JSON is read from the account's user data and
 * parsed by QuotaParser, and refreshStatus rebuilds the title and list from it. While resumed, the
 * fragment registers a receiver for the status-changed broadcast and asks MiCloudStatusService for
 * fresh info; the receiver is unregistered in onPause. A button opens FullStatusActivity.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.MiCloudStatusService;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.model.QuotaParser;
import com.xiaomi.mmslite.xmsf.account.model.StorageItem;
import com.xiaomi.mmslite.xmsf.account.model.StorageQuota;

import java.util.ArrayList;

import mifx.miui.account.AccountHelper;
import mifx.miui.preference.ValuePreference;

public class MiCloudStatusFragment extends PreferenceFragment implements android.view.View.OnClickListener {
    private Account mAccount;
    private Context mContext;
    private IntentFilter mIntentFilter;
    /**
     * Created once with the fragment and reused for each register and unregister pair.
     */
    private BroadcastReceiver mReceiver = new StatusChangeReceiver(this);
    private TextView mTitleView;
    private Button fullButton;
    private PreferenceCategory infoCategory;
    private QuotaParser statusHelper;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preference file name has to be set before addPreferencesFromResource so the inflated
        // preferences use that file.
        getPreferenceManager().setSharedPreferencesName("com.miui.mmslite_account_preferences");
        View view = inflater.inflate(R.layout.micloud_status, container, false);
        addPreferencesFromResource(R.xml.micloud_status_info_preference);
        this.mContext = getActivity();
        this.mAccount = AccountHelper.findXiaomiAccount(this.mContext);
        // Without an account the activity is finished, but the view is still returned and
        // statusHelper stays null, which refreshStatus checks.
        if (this.mAccount == null) {
            getActivity().finish();
        } else {
            this.statusHelper = new QuotaParser(this.mAccount.name);
            this.infoCategory = (PreferenceCategory) findPreference("pref_micloud_status_infos");
            this.mTitleView = (TextView) view.findViewById(R.id.title);
            this.fullButton = (Button) view.findViewById(R.id.full_btn);
            // The button is only made visible once a listed item is found.
            this.fullButton.setVisibility(View.GONE);
            this.fullButton.setOnClickListener(this);
            refreshStatus();
        }
        return view;
    }

    public void onResume() {
        super.onResume();
        this.mIntentFilter = new IntentFilter();
        this.mIntentFilter.addAction("com.xiaomi.mmslite.xmsf.action.MICLOUD_STATUS_INFO_CHANGED");
        // Registered on every resume and unregistered in onPause, so the two calls must stay
        // paired.
        this.mContext.registerReceiver(this.mReceiver, this.mIntentFilter);
        // Without an account the query is skipped, though the receiver is still registered.
        if (this.mAccount != null) {
            MiCloudStatusService.startInfoQuery(this.mContext, this.mAccount.name);
        }
    }

    public void onPause() {
        this.mContext.unregisterReceiver(this.mReceiver);
        super.onPause();
    }

    public void onClick(View v) {
        if (this.fullButton == v) {
            startActivity(new Intent(this.mContext, FullStatusActivity.class));
        }
    }

    private void updateTitle() {
        StorageQuota info = this.statusHelper.getQuotaInfo();
        if (info != null) {
            // A "full" warning replaces the used and free breakdown with a highlighted total-only
            // title; with no quota info the title shows zero total and zero used.
            if ("full".equals(info.getWarn())) {
                this.mTitleView.setText(buildFullTitle(info.getTotal()));
            } else {
                this.mTitleView.setText(buildTitle(info.getTotal(), info.getUsed()));
            }
        } else {
            this.mTitleView.setText(buildTitle(0, 0));
        }
    }

    private void populateInfoList() {
        StorageQuota info = this.statusHelper.getQuotaInfo();
        if (info != null) {
            ArrayList<StorageItem> items = info.getItems();
            // An empty item list leaves the earlier entries and button state in place, because
            // removeAll only runs when there are items.
            if (items.size() > 0) {
                this.infoCategory.removeAll();
                boolean shouldShowFullButton = false;
                for (StorageItem item : items) {
                    if (item != null) {
                        String itemName = item.getName();
                        // Only these four item names are listed and any other item is skipped; the
                        // button is shown once any of them is listed and is not hidden again here.
                        if ("GalleryImage".equals(itemName) || "GalleryVideo".equals(itemName) || "AppData".equals(itemName) || "Duokan".equals(itemName)) {
                            ValuePreference preference = new ValuePreference(this.mContext);
                            preference.setTitle(item.getLocalizedName());
                            preference.setValue(AccountUtils.formatFileSize(item.getUsed()));
                            this.infoCategory.addPreference(preference);
                            shouldShowFullButton = true;
                        }
                    }
                }
                if (shouldShowFullButton) {
                    this.fullButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private SpannableString buildFullTitle(long total) {
        String str = this.mContext.getString(R.string.micloud_title_full_dspt, new Object[]{AccountUtils.formatFileSize(total)});
        SpannableString text = new SpannableString(str);
        text.setSpan(new TextAppearanceSpan(this.mContext, R.style.TitleDsptText_Highlight), 0, str.length(), 33);
        return text;
    }

    private SpannableString buildTitle(long total, long used) {
        // Example: total 100 and used 95 give 5 available and a percent of 5.00, which is at or
        // below 10, so the free part is highlighted.
        long available = total - used;
        float percent = 0.0f;
        // A zero or negative total keeps percent at 0, which avoids the division and also skips
        // the highlight below.
        if (total > 0) {
            percent = (float) available / total * 100.0f;
        }
        String free_sz = AccountUtils.formatFileSize(available) + " (" + String.format("%1$.2f", Float.valueOf(percent)) + "%)";
        String str = this.mContext.getString(R.string.micloud_title_dspt, new Object[]{AccountUtils.formatFileSize(total), AccountUtils.formatFileSize(used), free_sz});
        SpannableString text = new SpannableString(str);
        if (total > 0 && percent <= 10.0f) {
            // The span covers the last free_sz.length() characters of the formatted string.
            text.setSpan(new TextAppearanceSpan(this.mContext, R.style.TitleDsptText_Highlight), str.length() - free_sz.length(), str.length(), 33);
        }
        return text;
    }

    /**
     * Package-visible so other classes in the package can trigger a reload; it does nothing until
     * both the account and the parser are set.
     */
    final void refreshStatus() {
        Account account = this.mAccount;
        if (account != null && this.statusHelper != null) {
            // getUserData returns null when the key is unset, and that null is passed to
            // loadFromJson as is.
            String info = ((AccountManager) this.mContext.getSystemService("account")).getUserData(account, "extra_micloud_status_info_quota");
            this.statusHelper.loadFromJson(info);
            updateTitle();
            populateInfoList();
        }
    }
}
