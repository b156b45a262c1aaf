/*
 * Supplies the fixed finance contact's number, name and photo from app resources. Each value is
 * loaded on first request through the application instance and then reused from its static field;
 * isFinanceNumber compares against the cached number.
 */
package com.xiaomi.mms.utils;

import android.graphics.drawable.Drawable;

import com.android.mms.MmsApp;
import com.miui.mmslite.R;

public class FinanceAccount{
    
    private static String financeNumber;
    private static String financeName;
    private static Drawable financePhoto;

    /**
     * Exact string match: a null argument gives false, and a number formatted differently from the
     * resource string does not match.
     */
    public static boolean isFinanceNumber(String phoneNumber){
        return getNumber().equals(phoneNumber);
    }
    
    public static String getNumber(){
        if(financeNumber == null) {
            financeNumber = MmsApp.getApplication().getString(R.string.finance_number);
        }
        return financeNumber;
    }

    public static String getName(){
        if (financeName == null) {
            financeName = MmsApp.getApplication().getString(R.string.finance_name);
        }
        return financeName;
    }

    public static Drawable getPhoto() {
        if (financePhoto == null) {
            financePhoto = MmsApp.getApplication().getResources().getDrawable(R.drawable.finance_photo);
        }
        return financePhoto;
    }

}
