/*
 * Names a service kind and maps it to one of two host tables, chosen by whether wifi is connected
 * at the moment of the call.
 */
package com.xiaomi.mms.channel.common.network;

import android.content.Context;

import java.util.Map;

import mifx.miui.util.CommonUtils;

public enum HostType {
    XMPP(HostTypeAll.HOST_APP , HostTypeAll.HOST_APP_WAP),
    API(HostTypeAll.HOST_API , HostTypeAll.HOST_API_WAP),
    UPLOAD_FILE(HostTypeAll.HOST_UPLOAD , HostTypeAll.HOST_UPLOAD_WAP),
    DOWNLOAD_FILE(HostTypeAll.HOST_DOWNLOAD , HostTypeAll.HOST_DOWNLOAD_WAP),
    MIPUSH(HostTypeAll.HOST_MIPUSH , HostTypeAll.HOST_MIPUSH_WAP),
    MARKET(HostTypeAll.HOST_MARKET , HostTypeAll.HOST_MARKET_WAP),
    SMALL_FILES(HostTypeAll.HOST_SMALL_FILE , HostTypeAll.HOST_SMALL_FILE_WAP),
    BIG_FILES(HostTypeAll.HOST_BIG_FILE , HostTypeAll.HOST_BIG_FILE_WAP);

    HostTypeAll wifi;
    HostTypeAll wap;
    HostType(HostTypeAll wifi, HostTypeAll wap){
        this.wifi = wifi;
        this.wap = wap;
    }

    /**
     * Checks connectivity on every call, so the same constant can return different maps as the
     * network changes. Whenever CommonUtils.isWifiConnected is false, the wap map is returned.
     */
    final Map<String, Integer> resolveHosts(Context ctx){
        if(CommonUtils.isWifiConnected(ctx)){
            return wifi.getHosts();
        }else{
            return wap.getHosts();
        }
    }
}
