package com.xiaomi.mms.feature.conclusion;

/**
 * Counts travel messages (flight and train tickets) by their destination, the place the
 * message's pattern captures.
 */
public class TravelSmsMatcher extends ConclusionStats {
    private static final String[] PATTERNS = {
            "(?:航班|列车|车次|机票|火车票)[^，。,.]*?(?:到|至|飞往|前往|抵达)([\\u4e00-\\u9fa5]{2,6}?(?:站|机场)?)(?:[，。,.\\s]|$)",
            "(?:flight|train)[^,.]*? to ([A-Z][A-Za-z]+(?: [A-Z][A-Za-z]+)*)",
    };

    public TravelSmsMatcher() {
        super();
        setPatterns(PATTERNS);
    }

    @Override
    protected String extractKey(SmsRow row) throws Exception {
        return matcher.group(1);
    }

    /**
     * A place is a city unless it names a station or an airport.
     */
    public static boolean isCity(String name) {
        return !name.matches(".*(?:站|机场|Station|Airport)$");
    }
}
