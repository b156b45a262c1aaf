/*
 * Keeps, per service kind and per network type, a shared table of candidate hosts with integer
 * scores, where a lower score marks a preferred host. Callers get a table through getHosts, which
 * lets HostType choose the wifi or the wap map. They then choose a host with pickBestHost and
 * report failed hosts with penalizeHosts, so that later picks move away from those hosts. The maps
 * are static and live, so every change is seen by all callers and by HostTypeAll, which saves and
 * reloads these same map objects. getHostStatus renders the current picks and all scores as text.
 */
package com.xiaomi.mms.channel.common.network;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostManager {
    private static String currentXmppHost;
    /**
     * Set only by pickBestHost, for the API, download and upload maps. Each stays null until its
     * first such pick, and string concatenation in getHostStatus prints that as "null".
     */
    private static String currentApiHost ;
    private static String currentDownloadHost ;
    private static String currentUploadHost ;
    public static final String[] hostSegments = new String[]{"app" , "api", "download", "upload", "mipush", "shop.example", "smallfiles", "bigfiles"};
    /**
     * Score per host, where the lower score wins in pickBestHost. ConcurrentHashMap allows
     * concurrent reads and puts but rejects null keys and values.
     */
    static Map<String , Integer> xmppHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String , Integer> apiHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> downloadHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> uploadHosts = new ConcurrentHashMap<String, Integer>();
    /**
     * The wap maps are separate objects seeded with the same hosts, so penalties earned on one
     * network type leave the other type's scores alone.
     */
    static Map<String, Integer> xmppWapHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> apiWapHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> downloadWapHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String, Integer> uploadWapHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String , Integer> mipushHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String , Integer> mipushWapHosts = new ConcurrentHashMap<String, Integer>();
    /**
     * The market, big-file and small-file maps get no seed in the static block, so they stay empty
     * unless HostTypeAll fills them from saved preferences.
     */
    static Map<String , Integer> marketHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String , Integer> marketWapHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String , Integer> bigFileHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String , Integer> bigFileWapHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String , Integer> smallFileHosts = new ConcurrentHashMap<String, Integer>();
    static Map<String , Integer> smallFileWapHosts = new ConcurrentHashMap<String, Integer>();
    /**
     * Holds all sixteen maps: the eight wifi maps first, then the eight wap maps.
     */
    public static Map[] allHostMaps;

    static {
        xmppHosts.put("edge.messaging.example" , 0);
        xmppHosts.put("messaging.example" , 1);
        xmppHosts.put("203.0.113.10", 2);

        apiHosts.put("edge.service.example", 0);
        apiHosts.put("service.example", 1);

        downloadHosts.put("edge.fetch.example" , 0);
        downloadHosts.put("fetch.example" , 1);

        uploadHosts.put("edge.store.example" , 0);
        uploadHosts.put("store.example" , 1);


        xmppWapHosts.put("edge.messaging.example" , 0);
        xmppWapHosts.put("messaging.example" , 1);
        xmppWapHosts.put("203.0.113.10", 2);

        apiWapHosts.put("edge.service.example", 0);
        apiWapHosts.put("service.example", 1);

        downloadWapHosts.put("edge.fetch.example" , 0);
        downloadWapHosts.put("fetch.example" , 1);

        uploadWapHosts.put("edge.store.example" , 0);
        uploadWapHosts.put("store.example" , 1);

        mipushHosts.put("203.0.113.20" , 0);
        mipushWapHosts.put("203.0.113.20" , 0);

        allHostMaps = new Map[]{
                xmppHosts,
                apiHosts,
                downloadHosts,
                uploadHosts,
                mipushHosts,
                marketHosts,
                bigFileHosts,
                smallFileHosts,

                xmppWapHosts,
                apiWapHosts,
                downloadWapHosts,
                uploadWapHosts,
                mipushWapHosts,
                marketWapHosts,
                smallFileWapHosts,
                bigFileWapHosts

        };
    }

    /**
     * Returns the live shared map, not a copy, so penalizing the result changes what every later
     * caller sees.
     */
    public static Map<String, Integer> getHosts(Context ctx , HostType hostType){
        return hostType.resolveHosts(ctx);
    }

    // Returns the host with the lowest score that is not excluded and remembers it as the current host of its kind.
    public static String pickBestHost(Map<String, Integer> hosts, List<String> excludeHosts){
        // max holds the lowest score seen so far. Because the test is strict, a tie keeps
        // whichever host the loop meets first, and map iteration order is not defined. Example:
        // with edge.service.example at 0, service.example at 1 and edge excluded, the result is
        // service.example.
        int max = Integer.MAX_VALUE;
        // Stays an empty string when the map is empty or every host is excluded, and that result
        // is still stored as the current host below.
        String bestHost = "";
        for(Map.Entry<String, Integer> entry : hosts.entrySet()){
            if(excludeHosts == null || !excludeHosts.contains(entry.getKey())) {
                if (max > entry.getValue()){
                    max = entry.getValue();
                    bestHost = entry.getKey();
                }
            }
        }

        // These are identity checks, not equals. Only the exact static API, download and upload
        // maps update a current host; any other map just returns its pick.
        if(hosts == HostManager.apiWapHosts || hosts == HostManager.apiHosts ){
            currentApiHost = bestHost;
        }else if(hosts == HostManager.downloadWapHosts || hosts == HostManager.downloadHosts ){
            currentDownloadHost = bestHost;
        }else if(hosts == HostManager.uploadWapHosts || hosts == HostManager.uploadHosts ){
            currentUploadHost = bestHost;
        }
        return bestHost;
    }


    // hosts: set of hosts to use
    // pickedHosts:   one or more of picked host
    public static void penalizeHosts(Map<String, Integer> hosts, List<String> pickedHosts){
        // Returns with nothing to do when either argument is null or empty.
        if(hosts == null || hosts.size() == 0 || pickedHosts == null || pickedHosts.size() == 0){
            return;
        }
        // Hosts not in the map are ignored, and a host listed twice is penalized twice. Example:
        // edge.messaging.example at 0 becomes 1 and ties with messaging.example.
        for(String host : pickedHosts){
            if(hosts.containsKey(host)){
                //ensure max is not bigger than max int
                if(hosts.get(host) < (Integer.MAX_VALUE -1)){
                    // A score already at Integer.MAX_VALUE - 1 is left unchanged, so that is the
                    // highest value a penalty can reach.
                    hosts.put(host, 1 + hosts.get(host));
                }
            }
        }
    }

    /**
     * Builds multi-line debug text. It holds a header, the four current-host fields, then every
     * host and score of the XMPP, API, download and upload maps, with the wifi map under "wifi"
     * and the wap map under "gprs".
     */
    public static String getHostStatus(){
        String cur = "\u5f53\u524d\u57df\u540d\uff1a\n";
        String xmppStatus = "XMPP:" + currentXmppHost;
        String apiStatus  = " API:" + currentApiHost;
        String fileDown  = " FileDL:" + currentDownloadHost;
        String fileUp = " FileUL:" + currentUploadHost;
        String bucket = "Bucket List:\n";
        String xmpp = "XMPP:\n wifi:\n" + formatHostMap(HostManager.xmppHosts) +" gprs:\n" + formatHostMap(HostManager.xmppWapHosts);
        String api = "API:\n wifi:\n" + formatHostMap(HostManager.apiHosts) +" gprs:\n" + formatHostMap(HostManager.apiWapHosts);
        String downloadFile = "File Download:\n wifi:\n" + formatHostMap(HostManager.downloadHosts) +" gprs:\n" + formatHostMap(HostManager.downloadWapHosts);
        String uploadFile = "File Upload:\n wifi:\n" + formatHostMap(HostManager.uploadHosts) +" gprs:\n" + formatHostMap(HostManager.uploadWapHosts);


        return cur + xmppStatus + apiStatus + fileDown + fileUp + "\n" + bucket + xmpp + api + downloadFile +uploadFile ;
    }

    /**
     * Writes one indented "host:score" line per entry, in map iteration order; an empty map gives
     * an empty string.
     */
    private static String formatHostMap(Map<String, Integer> hosts){
        StringBuilder str = new StringBuilder();
        for(Map.Entry<String, Integer> entry : hosts.entrySet()){
            str.append("  " + entry.getKey() + ":" + entry.getValue() + "\n");
        }
        return str.toString();
    }
}
