/*
 * Clickable text span that draws as an underlined link in the hyperlink colour. When tapped, it
 * opens the license screen through the MIUI_LICENSE intent action and passes its URL along.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.miui.mmslite.R;

import mifx.com.miui.internal.app.MiuiLicenseActivity;

public class LicenseLinkSpan extends ClickableSpan {
	  private Context mContext;
	  private String mUrl;
	  public LicenseLinkSpan(Context context, String url) {
	      this.mContext = context;
	      this.mUrl = url;
	  }
	  
	  @Override
	  public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
        ds.setColor(this.mContext.getResources().getColor(R.color.hyperlink_text_color));
   }
	@Override
	public void onClick(View widget) {
		Intent intent = new Intent("android.intent.action.MIUI_LICENSE");
		// The URL is sent under the key MiuiLicenseActivity.aix, so the receiving screen has to
		// read that same key.
		intent.putExtra(MiuiLicenseActivity.aix, mUrl);
		mContext.startActivity(intent);
	}
}
