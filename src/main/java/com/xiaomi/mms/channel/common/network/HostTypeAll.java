/*
 * Ties each shared host map in HostManager to its own private SharedPreferences file, so scores
 * can outlive the process. persistHosts writes a map out, initHostsHashMap reads it back into the
 * same map object, and clearHosts empties the file without touching memory. A reload replaces the
 * map's contents when a saved file exists, so any penalties made before initHostsHashMap runs are
 * lost.
 */
package com.xiaomi.mms.channel.common.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

enum HostTypeAll {
    HOST_APP(HostManager.xmppHosts, "xmpp_hosts"),
    HOST_API(HostManager.apiHosts , "api_hosts"),
    HOST_DOWNLOAD(HostManager.downloadHosts , "file_dl_hosts"),
    HOST_UPLOAD(HostManager.uploadHosts  ,"file_hosts"),
    HOST_MIPUSH(HostManager.mipushHosts ,"mipush_hosts"),
    HOST_MARKET(HostManager.marketHosts , "market_hosts"),
    HOST_SMALL_FILE(HostManager.smallFileHosts , "small_file_hosts"),
    HOST_BIG_FILE(HostManager.bigFileHosts , "big_file_hosts"),
    HOST_APP_WAP(HostManager.xmppWapHosts , "xmpp_hosts_wap"),
    HOST_API_WAP(HostManager.apiWapHosts , "api_hosts_wap"),
    HOST_DOWNLOAD_WAP(HostManager.downloadWapHosts , "file_dl_hosts_wap"),
    HOST_UPLOAD_WAP(HostManager.uploadWapHosts  ,"file_hosts_wap"),
    HOST_MIPUSH_WAP(HostManager.mipushWapHosts ,"mipush_hosts_wap"),
    HOST_MARKET_WAP(HostManager.marketWapHosts , "market_hosts_wap"),
    HOST_SMALL_FILE_WAP(HostManager.smallFileWapHosts , "small_file_hosts_wap"),
    HOST_BIG_FILE_WAP(HostManager.bigFileWapHosts , "big_file_hosts_wap");

    /**
     * The same object as the matching HostManager field, so changes made through either one are
     * shared.
     */
    Map<String, Integer> hosts ;
    String prefName;
    HostTypeAll(Map<String, Integer> hosts, String prefName){
        this.hosts = hosts;
        this.prefName = prefName;
    }

    Map<String, Integer> getHosts(){
        return hosts;
    }

    void persistHosts(Context ctx){
        SharedPreferences prefs  = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // ensure old pref got removed.
        SharedPreferences.Editor editor = prefs.edit();
        // The clear drops hosts that are no longer in the map. Android's editor applies the clear
        // before the puts of the same commit, and commit writes synchronously.
        editor.clear();
        for (Map.Entry<String, Integer> host : hosts.entrySet()){
            editor.putInt(host.getKey(), host.getValue());
        }
        editor.commit();
    }

    /**
     * Empties only the saved file; the in-memory map keeps its scores. A later initHostsHashMap
     * then leaves the map as it is, because the file is empty.
     */
    void clearHosts(Context ctx){
        SharedPreferences prefs  = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // ensure old pref got removed.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    void initHostsHashMap(Context ctx){

        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            Map<String, ?> all = prefs.getAll();
            // An empty or missing file keeps the current contents, such as the seeded defaults;
            // otherwise the saved set fully replaces them.
            if (all != null && all.size() > 0)
            {
                hosts.clear();
                // Each value is cast to Integer, which matches the putInt writes made by
                // persistHosts.
                for (Map.Entry<String, ?> entry : all.entrySet())
                    hosts.put(entry.getKey(), (Integer) entry.getValue());
            }
        }
    }
}
