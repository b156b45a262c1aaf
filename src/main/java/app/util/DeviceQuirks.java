/*
 * Identifies device families from Build.MODEL, Build.BRAND and Build.DISPLAY so callers can apply
 * per-device workarounds. Most checks are plain string matches evaluated on every call. Three
 * checks (special network, known legacy and the cached display check) compute once and store the
 * answer in a static Boolean, where null means not yet computed. Composite checks such as the
 * menu-key test and the display test build on the simpler model matches and on AndroidVersion.
 */
package app.util;

import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

public class DeviceQuirks {

    /**
     * Result of isSpecialNetworkDevice(), null until the first call.
     */
    private static Boolean cachedSpecialNetworkDevice = null;

    private static Boolean cachedLegacyDevice = null;
    /**
     * Models matched case-insensitively by isKnownLegacyDevice(), and only when the API level is
     * 18 or lower.
     */
    private static final String[] legacyModels = {
            "GT-I9308",
            "GT-I9300",
            "GT-I9200",
            "GT-N7100",
            "GT-N7102",
            "GT-I9500",
    };

    private static Boolean cachedFlymeModern = null;

    /**
     * Exact model strings, added once by the static initializer below.
     */
    private static Set<String> whitelistedModels = new HashSet<String>();

    static {
        whitelistedModels.add("Lenovo A860e");
        whitelistedModels.add("Lenovo K910");
        whitelistedModels.add("GT-N7102");
        whitelistedModels.add("SCH-N719");
        whitelistedModels.add("HUAWEI G750-T01");
    }

    public static boolean isMeizuMx() {
        return "MEIZU MX".equalsIgnoreCase(Build.MODEL);
    }

    @SuppressWarnings({"SimplifiableIfStatement"})
    public static boolean isGalaxyS2Ics() {
        // Requires both the exact model and a release string beginning "4.0", such as "4.0.4". A
        // release of "4.1" fails.
        if (Build.MODEL.equals("GT-I9100") && Build.VERSION.RELEASE.startsWith("4.0")) {
            return true;
        }
        return false;
    }

    public static boolean isSamsungGt() {
        // Matches any model with this prefix, so every entry in legacyModels also satisfies it.
        return Build.MODEL.startsWith("GT-");
    }

    /**
     * Sets the cache to false first, then to true if the brand check below or either model family
     * matches. Later calls return the stored value without checking again.
     */
    public static boolean isSpecialNetworkDevice() {
        if (cachedSpecialNetworkDevice == null) {
            cachedSpecialNetworkDevice = false;

            if (isHuaweiDevice()) {
                cachedSpecialNetworkDevice = true;
            }

            else if (isSamsungGt() || isGalaxyNote3()) {
                cachedSpecialNetworkDevice = true;
            }
        }

        return cachedSpecialNetworkDevice.booleanValue();
    }

    /**
     * Example: on SDK 18, model "gt-i9300" equals "GT-I9300" ignoring case and yields true. The
     * same model on SDK 19 yields false because the loop is skipped.
     */
    public static boolean isKnownLegacyDevice() {
        if (cachedLegacyDevice == null) {
            cachedLegacyDevice = false;

            if (Build.VERSION.SDK_INT <= 18) {
                for (String model : legacyModels) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        cachedLegacyDevice = true;
                        break;
                    }
                }
            }
        }

        return cachedLegacyDevice;
    }

    public static boolean isFlymeModern() {
        if (cachedFlymeModern == null) {
            // Caches the conjunction of the display/model check and API 19 or later. Build values
            // stay fixed while the process runs, so one evaluation is enough.
            cachedFlymeModern = isFlymeOs() && AndroidVersion.isApi19OrLater();
        }

        return cachedFlymeModern;
    }

    @SuppressWarnings({"SimplifiableIfStatement"})
    public static boolean isHuaweiDevice() {
        // True if the model contains the brand word, if the brand equals it ignoring case, or if
        // the model contains any listed code. Because contains() is used, a code also matches
        // longer model strings that include it.
        return Build.MODEL.contains("HUAWEI")
                || "Huawei".equalsIgnoreCase(Build.BRAND)
                || Build.MODEL.contains("U8860")
                || Build.MODEL.contains("U8818")
                || Build.MODEL.contains("U9200")
                || Build.MODEL.contains("U9500")
                || Build.MODEL.contains("U8836D")
                || Build.MODEL.contains("T9200")
                || Build.MODEL.contains("T8830")
                || Build.MODEL.contains("S8830")
                || Build.MODEL.contains("C8812")
                || Build.MODEL.contains("U8812")
                || Build.MODEL.contains("H30-T00")
                || Build.MODEL.contains("X1 7.0")
                || Build.MODEL.contains("H60-L02")
                ;
    }

    public static boolean isHuaweiP6OrD2() {
        return Build.MODEL.startsWith("HUAWEI P6") ||
                Build.MODEL.contains("HUAWEI D2-2010");
    }

    /**
     * True when the device has no key (on API 14 and later) and is not caught by the brand check.
     * It is also true for the models matched just above, whatever the key probe returns.
     */
    public static boolean needsMenuKeyFix() {
        return (lacksMenuKey() && !isHuaweiDevice()) || isHuaweiP6OrD2();
    }

    /**
     * Probes KEYCODE_HOME through KeyCharacterMap.deviceHasKey. It returns false on any level
     * below 14 without probing.
     */
    public static boolean lacksMenuKey() {
        return AndroidVersion.isApi14OrLater() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
    }

    public static boolean isM03Series() {
        return Build.MODEL.equals("M030") || Build.MODEL.equals("M031") || Build.MODEL.equals("M032");
    }

    public static boolean isM040(){
    	return Build.MODEL.equals("M040");
    }
    
    public static boolean isM35Series() {
        return Build.MODEL.equals("M351") || Build.MODEL.equals("M353") || Build.MODEL.equals("M356") || Build.MODEL.equals("M355");
    }

    public static boolean isMx4Series() {
        return Build.MODEL.startsWith("MX4");
    }

    /**
     * Covers the same models as the next method except the M030 to M032 series.
     */
    public static boolean isMeizuLegacy() {
        return isMeizuMx() || isM040() || isM35Series() || isMx4Series();
    }

    public static boolean isMeizuDevice() {
        return isMeizuMx() || isM03Series() || isM040() || isM35Series() || isMx4Series();
    }

    public static boolean isFlymeOs3(){
        return Build.DISPLAY.contains("Flyme OS 3.");
    }

    /**
     * True if the display string carries either version marker, or if the model matches one of the
     * device checks above regardless of the display string.
     */
    public static boolean isFlymeOs() {
        return isFlymeOs3() || Build.DISPLAY.contains("Flyme 2.") || isMeizuDevice() || isMx4Series();
    }

    public static boolean isCoolpad() {
        return Build.MODEL.contains("Coolpad");
    }

    public static boolean isGalaxyNote3(){
        return Build.MODEL.equals("SM-N9006") ||
                Build.MODEL.equals("NOTE3 N9008") ||
                Build.MODEL.equals("NOTE3 N9002") ||
                Build.MODEL.equals("NOTE3 N9009")
                ;
    }

    public static boolean isLenovoA860e() {
        return "Lenovo A860e".equals(Build.MODEL);
    }

    public static boolean isLenovoK910() {
        return "Lenovo K910".equals(Build.MODEL);
    }

    public static boolean isLenovoK910e() {
        return "Lenovo K910e".equals(Build.MODEL);
    }

    public static boolean isZteDevice() {
        // Uppercases with the default locale before searching, so "zte" in any letter case
        // matches.
        return Build.MODEL.toUpperCase().contains("ZTE");
    }
}
