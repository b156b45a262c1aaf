/*
 * Each call returns a new GetRequest for one fixed endpoint, typed as HttpConnection so
 * ResponseParser methods can connect to it, read it and close it.
 */
package com.xiaomi.mms.net;

public class ApiRequests {
    public static HttpConnection getRandomKeywordRequest() {
        return new GetRequest("http://api.example/cts/randomkeyword");
    }

    public static HttpConnection getFestivalStartInfoRequest() {
        return new GetRequest("http://api.example/festivalstartinfo/");
    }

    public static HttpConnection getFestivalVersionRequest() {
        return new GetRequest("http://api.example/version?name=festivalstartinfo");
    }
    
    /**
     * The id is formatted as a decimal, so 3 yields id=3&op=record.
     */
    public static HttpConnection getPopularityRecordRequest(int festival) {
        return new GetRequest(
                String.format("http://api.example/sinceremessage/popularity?id=%d&op=record", festival));
    }
}
