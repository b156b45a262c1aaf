package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.MiCloudStatusService;
import com.xiaomi.mmslite.xmsf.account.MiCloudTaskService;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.model.QuotaParser;
import com.xiaomi.mmslite.xmsf.account.model.StorageQuota;

/**
 * The account's profile (names, email, phone, avatar) and its cloud storage, asked for anew when
 * shown and redrawn when the answers arrive.
 */
public class UserDetailFragment extends Fragment {
    private final BroadcastReceiver mReceiver = new AccountStatusReceiver2(this);
    private Account mAccount;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView nickNameView;
    private TextView emailView;
    private TextView phoneView;
    private TextView storageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.user_detail, container, false);
        avatarView = (ImageView) root.findViewById(R.id.avatar);
        userNameView = (TextView) root.findViewById(R.id.user_name);
        nickNameView = (TextView) root.findViewById(R.id.nick_name);
        emailView = (TextView) root.findViewById(R.id.email);
        phoneView = (TextView) root.findViewById(R.id.phone);
        storageView = (TextView) root.findViewById(R.id.storage);
        Bundle args = getArguments();
        mAccount = args == null ? null : (Account) args.getParcelable("extra_account");
        if (mAccount == null) {
            mAccount = MiCloudEntryRouterActivity.getXiaomiAccount(getActivity());
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAccount == null) {
            getActivity().finish();
            return;
        }
        IntentFilter filter = new IntentFilter("com.xiaomi.mmslite.xmsf.action.XIAOMI_USER_INFO_CHANGED");
        filter.addAction("com.xiaomi.mmslite.xmsf.action.MICLOUD_STATUS_INFO_CHANGED");
        getActivity().registerReceiver(mReceiver, filter);
        refreshUserInfo();
        refreshMiCloudStatus();
        MiCloudTaskService.requestUserInfoQuery(getActivity());
        MiCloudStatusService.startInfoQuery(getActivity(), mAccount.name);
    }

    @Override
    public void onPause() {
        if (mAccount != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onPause();
    }

    final void refreshUserInfo() {
        AccountManager accountManager = AccountManager.get(getActivity());
        String userName = accountManager.getUserData(mAccount, "acc_user_name");
        userNameView.setText(userName != null ? userName : mAccount.name);
        nickNameView.setText(accountManager.getUserData(mAccount, "acc_nick_name"));
        emailView.setText(accountManager.getUserData(mAccount, "acc_user_email"));
        phoneView.setText(accountManager.getUserData(mAccount, "acc_user_phone"));
        String avatarFile = accountManager.getUserData(mAccount, "acc_avatar_file_name");
        if (avatarFile != null) {
            avatarView.setImageBitmap(BitmapFactory.decodeFile(getActivity().getFileStreamPath(avatarFile).getPath()));
        }
    }

    final void refreshMiCloudStatus() {
        QuotaParser parser = new QuotaParser(mAccount.name);
        parser.loadFromJson(AccountManager.get(getActivity()).getUserData(mAccount, "extra_micloud_status_info_quota"));
        StorageQuota quota = parser.getQuotaInfo();
        storageView.setText(quota == null ? null : getString(R.string.micloud_storage_used,
                AccountUtils.formatFileSize(quota.getUsed()), AccountUtils.formatFileSize(quota.getTotal())));
    }
}
