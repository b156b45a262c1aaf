/*
 * Entry screen for MiCloud that inflates the entrance layout, picks its description texts by
 * carrier and region, and sends the user either to WelcomeActivity or to
 * MiCloudIntroductionActivity. Both child screens use request code 1, and a RESULT_OK from either
 * one finishes the host activity with RESULT_OK. Each time the fragment resumes while a Xiaomi
 * account already exists, the host is finished, so the screen stays up only while no such account
 * is found.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.mmslite.R;

import mifx.miui.account.AccountHelper;
import mifx.miui.device.DeviceInfo;
import mifx.miui.net.CloudClient;

public class MiCloudEntranceFragment extends PreferenceFragment implements
		View.OnClickListener {
	private TextView smsAlert;
	private Button btnEnable;
	private Button btnMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.micloud_entrance, container, false);
		btnEnable = (Button) view.findViewById(R.id.btn_enable);
		btnMore = (Button) view.findViewById(R.id.btn_more);
		smsAlert = (TextView) view.findViewById(R.id.sms_alert);
		
		// On CM carrier devices the default description is replaced with the carrier-specific
		// text.
		if (DeviceInfo.isCmCarrier) {
			TextView discription = (TextView) view.findViewById(R.id.micloud_dspt);
			discription.setText(R.string.cmcc_micloud_dspt);
		}
		
		btnEnable.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		// The domestic region shows sync_sub_dspt; any other region shows sync_sub_int_dspt.
		int subDspt = CloudClient.isDomesticRegion(getActivity()) ? R.string.sync_sub_dspt : R.string.sync_sub_int_dspt;
		smsAlert.setText(subDspt);
		return view;
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		
		if(btnEnable == v){
			// 1. jump to Welcome Activity.
			Intent intent = new Intent(activity, WelcomeActivity.class);
			// Both flags default to true when the launching intent lacks them, so WelcomeActivity
			// always receives explicit values for them.
			boolean showDetail = getActivity().getIntent().getBooleanExtra("show_detail", true);
			boolean autoEnableSync = getActivity().getIntent().getBooleanExtra("extra_auto_enable_sync", true);
			// Forward the activation flag only when the caller supplied it.
			if(getActivity().getIntent().hasExtra("extra_need_activate"))
				intent.putExtra("extra_need_activate",
						getActivity().getIntent().getBooleanExtra("extra_need_activate", false));
			intent.putExtra("show_detail", showDetail);
			intent.putExtra("extra_auto_enable_sync", autoEnableSync);
			startActivityForResult(intent, 1);
		}else if(btnMore == v){
			// 1. jump to MiCloud introduction page.
			startActivityForResult(new Intent(activity,
					MiCloudIntroductionActivity.class), 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as backing out of a child screen, keeps this
		// screen open.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Finishing here covers a return from the child screens after an account was added.
		if (AccountHelper.findXiaomiAccount(getActivity()) != null) {
			getActivity().finish();
		}
	}
}
