/*
 * Classifies the running device into final boolean flags, all computed once when the class loads,
 * from Build's inherited BOARD, DEVICE, MODEL and TYPE fields and from system properties. Basic
 * flags each match one name. Later flags combine earlier ones, and a few add a modem or chip
 * property check through the private helpers. Callers only read the flags, which never change
 * afterwards.
 */
package mifx.miui.device;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * Extending Build lets the initializers name BOARD, DEVICE, MODEL and TYPE without a class prefix.
 */
public class DeviceInfo extends Build {

    public static final boolean isJordanBoard = "jordan".equals(BOARD);
    public static final boolean isBravoDevice = "bravo".equals(DEVICE);
    public static final boolean isGalaxyS2Device = "galaxys2".equals(DEVICE);
    public static final boolean isHtcLeoDevice = "htcleo".equals(DEVICE) || "leo".equals(DEVICE);
    
    public static final boolean isAriesBoard = "aries".equals(BOARD);
    public static final boolean isUmtsSholesDevice = "umts_sholes".equals(DEVICE);
    public static final boolean isPassionDevice = "passion".equals(DEVICE);
    public static final boolean isCrespoDevice = "crespo".equals(DEVICE);
    public static final boolean isGrouperDevice = "grouper".equals(DEVICE);
    public static final boolean isMaguroDevice = "maguro".equals(DEVICE);
    public static final boolean isP990Device = "p990".equals(DEVICE);
    /**
     * Unlike its neighbours this uses a prefix test, so any device name that starts with "vibrant"
     * counts.
     */
    public static final boolean isVibrantDevice = DEVICE.startsWith("vibrant");
    public static final boolean isHwu8860Device = "hwu8860".equals(DEVICE);
    public static final boolean isHwu9200Device = "hwu9200".equals(DEVICE);
    public static final boolean isMioneDevice = "mione".equals(DEVICE) || "mione_plus".equals(DEVICE);
    public static final boolean isAriesOrTaurusDevice = "aries".equals(DEVICE) || "taurus".equals(DEVICE) || "taurus_td".equals(DEVICE);
    public static final boolean isPiscesOrCancroDevice = "pisces".equals(DEVICE) || "cancro".equals(DEVICE);
    public static final boolean isCancroDevice = "cancro".equals(DEVICE);
    
    public static final boolean isMi1sModel = "MI 1S".equals(MODEL) || "MI 1SC".equals(MODEL);
    public static final boolean isMi2aModel = "MI 2A".equals(MODEL) || "MI 2A TD".equals(MODEL);
    /**
     * Static fields initialize in the order written, so a combined flag must sit below every flag
     * it reads; placed above them, it would see false for each.
     */
    public static final boolean isMsmFamilyDevice = isMioneDevice || isAriesOrTaurusDevice || isPiscesOrCancroDevice;
    
    public static final boolean isLenovoA750Model = "Lenovo A750".equals(MODEL);
    public static final boolean isLgP990Model = "LG-P990".equals(MODEL);
    public static final boolean isMb865Model = "MB865".equals(MODEL);
    
    public static final boolean isArmaniDevice = "armani".equals(DEVICE);
    
    public static final boolean isHm2013Family = "HM2013022".equals(DEVICE) || "HM2013023".equals(DEVICE) || isArmaniDevice;
	public static final boolean isW8850Family = "W8850".equals(DEVICE) || "T8850".equals(DEVICE);

    public static final boolean isHmOrW8850Device = isHm2013Family || isW8850Family;

    /**
     * These flags call the property helpers during class initialization; methods are usable here
     * even though they are declared further down.
     */
    public static final boolean isMioneMsm8660Device = isMioneDevice && isMsm8660Soc();
    public static final boolean isTaurusCdmaDevice = isAriesOrTaurusDevice && isCdmaModem();
    public static final boolean isTaurusTdDevice = isAriesOrTaurusDevice && isTdModem();
    
    public static final boolean isPiscesTdDevice = isPiscesOrCancroDevice && isTdModem();
    public static final boolean isHm2013022OrT8850Device = "HM2013022".equals(DEVICE) || "T8850".equals(DEVICE);
    public static final boolean isCdmaRadioDevice = isMioneMsm8660Device || isTaurusCdmaDevice;
    public static final boolean isTdRadioDevice = isPiscesTdDevice || isHm2013022OrT8850Device || isTaurusTdDevice; 

    public static final boolean isMioneMsmDevice = isMioneMsm8660Device;
    public static final boolean isCdmaDevice = isCdmaRadioDevice;
    public static final boolean isMioneOrGalaxyDevice = isMioneDevice || isGalaxyS2Device;
    public static final boolean isUmtsDevice = isUmtsSholesDevice;

    public static final boolean isLegacyDevice = isMioneDevice || isAriesBoard || isP990Device || isCrespoDevice
            || isGalaxyS2Device
            || isLenovoA750Model || isLgP990Model || isMb865Model;
    public static final boolean isOldDevice = isUmtsSholesDevice || isCrespoDevice || isAriesBoard || isJordanBoard
            || isGalaxyS2Device || isP990Device;
    public static final boolean isSpecialTarget = isMsmFamilyDevice || isMaguroDevice || isCrespoDevice || isGrouperDevice;

    /**
     * Returns true when ro.soc.name is exactly "msm8660" or "unkown"; any other value, including
     * an empty one, gives false.
     */
    public static boolean isMsm8660Soc() {
        String soc = SystemProperties.get("ro.soc.name");
        return TextUtils.equals(soc, "msm8660") || TextUtils.equals(soc, "unkown");
    }

    /**
     * The read has no default, so an unset modem property comes back empty and the method returns
     * false.
     */
    private static boolean isCdmaModem() {
        String modem = SystemProperties.get("persist.radio.modem");
        return !TextUtils.isEmpty(modem) && "CDMA".equals(modem);
    }

    /**
     * The "unknown" default means an unset property can never match "TD".
     */
    private static boolean isTdModem() {
        return "TD".equals(SystemProperties.get("persist.radio.modem", "unknown"));
    }

    public static final boolean isExtendedDevice = isMsmFamilyDevice || isHmOrW8850Device
            || isMaguroDevice || isCrespoDevice || isGrouperDevice;

    /**
     * INCREMENTAL must be non-empty and must match the whole pattern of three digit groups with an
     * optional "-internal" suffix, e.g. "7.3.15" or "7.3.15-internal".
     */
    public static final boolean isInternalBuild = !TextUtils.isEmpty(Build.VERSION.INCREMENTAL)
            && Build.VERSION.INCREMENTAL.matches("\\d+.\\d+.\\d+(-internal)?");
    
    /**
     * True only for a "user" TYPE whose INCREMENTAL is three or seven capital letters followed by
     * digits, one separator character and more digits, e.g. "ABC12.3", and which is not an
     * internal build.
     */
    public static final boolean isUserRelease = "user".equals(TYPE) && Build.VERSION.INCREMENTAL.matches("([A-Z]{3}|[A-Z]{7})\\d+.\\d+") && !isInternalBuild;
    /**
     * Each region flag tests the suffix of ro.product.mod_device; the empty default makes an unset
     * property match none of them.
     */
    public static final boolean isTwRegion = SystemProperties.get("ro.product.mod_device", "").endsWith("_tw");
    public static final boolean isHkRegion = SystemProperties.get("ro.product.mod_device", "").endsWith("_hk");
    public static final boolean isSgRegion = SystemProperties.get("ro.product.mod_device", "").endsWith("_sg");
    public static final boolean isMyRegion = SystemProperties.get("ro.product.mod_device", "").endsWith("_my");
    public static final boolean isOverseasRegion = isTwRegion || isHkRegion || isSgRegion || isMyRegion;
    /**
     * Both flags need the property to be exactly "1"; an unset property reads as empty and gives
     * false.
     */
    public static final boolean isMiuiSecure = "1".equals(SystemProperties.get("ro.miui.secure", ""));
    public static final boolean isMiuiCts = "1".equals(SystemProperties.get("ro.miui.cts", ""));
    /**
     * Carrier flags compare ro.carrier.name read through readProperty, whose "unknown" default
     * matches none of "ct", "cu" or "cm".
     */
    public static final boolean isCtCarrier = "ct".equals(readProperty("ro.carrier.name"));
    public static final boolean isCuCarrier = "cu".equals(readProperty("ro.carrier.name"));
    public static final boolean isCmCarrier = "cm".equals(readProperty("ro.carrier.name"));
    public static final boolean isCtCarrierFlag = "ct".equals(readProperty("ro.carrier.name"));
    public static final boolean hasSpecialMode = isMsmFamilyDevice || isHmOrW8850Device 
        || isPiscesTdDevice || isTdRadioDevice || isCdmaRadioDevice;

    private static String readProperty(String key) {
        return SystemProperties.get(key, "unknown");
    }
}
