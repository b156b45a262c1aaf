/*
 * Decides whether the current device needs dual-SIM handling by comparing DeviceInfo.MODEL, BRAND,
 * MANUFACTURER and HARDWARE against hard-coded model strings and per-brand lists that static
 * initializers fill once. Most single-model checks compare exactly and case-sensitively, while
 * every list lookup uses equalsIgnoreCase. Several list lookups fall back to a
 * brand-plus-hardware-prefix test when no entry matches. Group methods OR several of these checks
 * together, and a few checks also require API 19 or later. supportDualSimCards instead runs
 * runtime detection once and caches the answer in two static flags.
 */
package mifx.miui.msim;

import app.util.AndroidVersion;
import app.util.DeviceQuirks;

import java.util.ArrayList;

import mifx.miui.device.DeviceInfo;
import mifx.miui.msim.telephony.DualSimMiuiUtils;
import mifx.miui.msim.util.SimDetectorUtils;

public class DualSimModels {

	/**
	 * Cached result of SimDetectorUtils.detectDualSim; it means something only once dualSimChecked
	 * is true.
	 */
	private static boolean dualSimEnabled = false;

	/**
	 * Set by the first supportDualSimCards call so detection runs only once; nothing in this class
	 * resets it.
	 */
	private static boolean dualSimChecked = false;

	/**
	 * Public and mutable, and isInDualSimList reads it on every call, so entries that other code
	 * adds take effect on the next lookup.
	 */
	public static ArrayList<String> dualSimModels = new ArrayList<String>();

	/**
	 * Check if the device support dual sim cards.
	 */
	public static boolean supportDualSimCards() {
		// Only on the first call: run detection, store the result and mark it checked. Later calls
		// return the cached flag without detecting again.
		if (!dualSimChecked) {
			dualSimEnabled = SimDetectorUtils.detectDualSim();
			dualSimChecked = true;
			if (dualSimEnabled) {
				// The returned instance is not kept; this call happens only once, on the first
				// check, and only when that check detects dual SIM.
				MsimMiuiUtils.getInstance();
			}
		}
		return dualSimEnabled;
	}

	/**
	 * Check if it is a known dual sim model.
	 */
	public static boolean isDualSimModel() {
		// The named checks are case-sensitive exact matches, while the list lookup ignores case.
		// So MODEL "gt-i9300i" passes through isInDualSimList, but "sm-n9002" fails: SM-N9002 is
		// only checked exactly and is not in the list.
		return isModelN9002() || isModelN9009() || isModelN7102() || isModelN719() || isModelI959() || isModelI9502()
				|| isModelI939D() || isInDualSimList();
	}

	public static boolean isModelN9002() {
		return "SM-N9002".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelN9009() {
		return ("SM-N9009").equals(DeviceInfo.MODEL);
	}

	public static boolean isDualSimModelEnabled() {
		// Same model test, but it returns false on any API level below 19, whatever the model.
		return AndroidVersion.isApi19OrLater() && isDualSimModel();
	}

	public static boolean isModelI9502() {
		return "GT-I9502".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelI959() {
		return "SCH-I959".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelN7102() {
		return "GT-N7102".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelN719() {
		return "SCH-N719".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelI939D() {
		return "SCH-I939D".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelN9100() {
		return "SM-N9100".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelN9106W() {
		return "SM-N9106W".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelN9109W() {
		return "SM-N9109W".equals(DeviceInfo.MODEL);
	}

	/**
	 * Case-insensitive scan of dualSimModels. A null MODEL matches nothing because
	 * equalsIgnoreCase(null) is false, and an empty list gives false.
	 */
	public static boolean isInDualSimList() {
		for (String model : dualSimModels) {
			if (model.equalsIgnoreCase(DeviceInfo.MODEL)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isModelG9009D() {
		return "SM-G9009D".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelG9008W() {
		return "SM-G9008W".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelG9009W() {
		return "SM-G9009W".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelG7509() {
		return "SM-G7509".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelI9192() {
		// A model match alone is not enough; below API 19 this returns false.
		return "GT-I9192".equalsIgnoreCase(DeviceInfo.MODEL) && AndroidVersion.isApi19OrLater();
	}

	public static boolean isModelG7106() {
		return "SM-G7106".equalsIgnoreCase(DeviceInfo.MODEL);
	}

	public static boolean isModelG3819D() {
		return "SM-G3819D".equalsIgnoreCase(DeviceInfo.MODEL);
	}

	public static boolean isModelS7572() {
		return "GT-S7572".equalsIgnoreCase(DeviceInfo.MODEL);
	}

	public static boolean isModelS7562() {
		String model = DeviceInfo.MODEL;
		// Substring match on the lower-cased model, so GT-S7562I and GT-S7562C also pass. The null
		// check comes first, so toLowerCase is never called on null.
		return model != null && model.toLowerCase().contains("gt-s7562");
	}

	static {
		// Entries are compared ignoring case, so the mixed-case SCH-i929 still matches an
		// upper-case MODEL.
		dualSimModels.add("GT-I9300I");
		dualSimModels.add("SCH-W2013");
		dualSimModels.add("SCH-P709");
		dualSimModels.add("SCH-P729");
		dualSimModels.add("GT-I9152");
		dualSimModels.add("GT-I9192");
		dualSimModels.add("SCH-I829");
		dualSimModels.add("GT-I8262D");
		dualSimModels.add("GT-I9082");
		dualSimModels.add("GT-I9082I");
		dualSimModels.add("SM-G7106");
		dualSimModels.add("SCH-I879");
		dualSimModels.add("SM-G3812");
		dualSimModels.add("SCH-I869");
		dualSimModels.add("GT-I8558");
		dualSimModels.add("GT-I8552");
		dualSimModels.add("SM-G3502");
		dualSimModels.add("SM-G3502I");
		dualSimModels.add("SM-G3502C");
		dualSimModels.add("SM-G3502U");
		dualSimModels.add("GT-S7572");
		dualSimModels.add("GT-S7562");
		dualSimModels.add("GT-S7562I");
		dualSimModels.add("GT-S7562C");
		dualSimModels.add("GT-N7102I");
		dualSimModels.add("SM-G3819D");
		dualSimModels.add("SM-G9009D");
		dualSimModels.add("SM-G9008W");
		dualSimModels.add("SM-G9009W");
		dualSimModels.add("SM-G7109");
		dualSimModels.add("SCH-I939I");
		dualSimModels.add("SCH-i929");
	}

	/**
	 * Per-brand model lists, each searched case-insensitively by its own lookup method. They must
	 * be declared before the static block that fills them: static initializers run in textual
	 * order, and that block would be an illegal forward reference otherwise.
	 */
	private static ArrayList<String> htcModels = new ArrayList<String>();
	private static ArrayList<String> coolpadModels = new ArrayList<String>();
	private static ArrayList<String> lenovoModels = new ArrayList<String>();
	private static ArrayList<String> huaweiModels = new ArrayList<String>();
	private static ArrayList<String> zteModels = new ArrayList<String>();
	private static ArrayList<String> ktouchModels = new ArrayList<String>();
	private static ArrayList<String> hisenseModels = new ArrayList<String>();
	private static ArrayList<String> tclModels = new ArrayList<String>();
    private static ArrayList<String> lgModels = new ArrayList<String>();

    static {
        htcModels.add("HTC D816w");
		htcModels.add("HTC D816d");
		htcModels.add("HTC 919d");
		htcModels.add("HTC 8060");
		htcModels.add("HTC 7088");
		htcModels.add("HTC 9088");
		htcModels.add("HTC_7060");
		htcModels.add("HTC 6160");
		htcModels.add("HTC 809d");
		htcModels.add("HTC X720d");
		htcModels.add("HTC 709d");
		htcModels.add("HTC 609d");
		htcModels.add("HTC 608t");
		htcModels.add("HTC 606w");
		htcModels.add("HTC 603e");
		htcModels.add("HTC T528t");
		htcModels.add("HTC T528d");
		htcModels.add("HTC T528w");
		htcModels.add("HTC T329d");
		htcModels.add("HTC T329w");
		htcModels.add("HTC T328w");
		htcModels.add("HTC ONE");

		coolpadModels.add("Coolpad 5951");
		coolpadModels.add("Coolpad 9150");
		coolpadModels.add("Coolpad 5930");
		coolpadModels.add("Coolpad 7268");
		coolpadModels.add("Coolpad 5879");
		coolpadModels.add("Coolpad 9970");
		coolpadModels.add("Coolpad 9070");
		coolpadModels.add("Coolpad 5219");
		coolpadModels.add("Coolpad 7620L");
		coolpadModels.add("Coolpad 8675");
		coolpadModels.add("Coolpad 8670");
		coolpadModels.add("Coolpad 9190L");

		lenovoModels.add("Lenovo A820e");
		lenovoModels.add("LNV-Lenovo S870e");
		lenovoModels.add("Lenovo A750e");
		lenovoModels.add("Lenovo A765e");
		lenovoModels.add("Lenovo A630e");
		lenovoModels.add("Lenovo A600e");
		lenovoModels.add("Lenovo A586");
		lenovoModels.add("Lenovo A706");
		lenovoModels.add("Lenovo A706_ROW");
		lenovoModels.add("Lenovo S868t");
		lenovoModels.add("Lenovo A390t");
		lenovoModels.add("Lenovo K910e");
		lenovoModels.add("Lenovo S898t");
		lenovoModels.add("Lenovo S898t+");
		lenovoModels.add("Lenovo A708t");

		huaweiModels.add("H60-L02");
		huaweiModels.add("H60-L12");
		huaweiModels.add("HUAWEI P7-L09");
		huaweiModels.add("HUAWEI P7-L00");
		huaweiModels.add("H30-U10");
		huaweiModels.add("H30-T10");
		huaweiModels.add("HUAWEI G750-T00");
		huaweiModels.add("HUAWEI P6 S-U06");
		huaweiModels.add("HUAWEI D2-2010");
		huaweiModels.add("HUAWEI A199");
		huaweiModels.add("HUAWEI MT2-C00");
		huaweiModels.add("HUAWEI G730-U00");
		huaweiModels.add("HUAWEI G730-T00");
		huaweiModels.add("HUAWEI G730-C00");
		huaweiModels.add("HUAWEI G700-U00");
		huaweiModels.add("HUAWEI G700-T00");
		huaweiModels.add("HUAWEI G610-U00");
		huaweiModels.add("HUAWEI G610-T00");
		huaweiModels.add("HUAWEI G610-C00");
		huaweiModels.add("HUAWEI G520-0000");
		huaweiModels.add("HUAWEI G510-0010");
		huaweiModels.add("HUAWEI G525-U00");
		huaweiModels.add("HUAWEI Y321-C00");
		
		huaweiModels.add("HUAWEI C8950D");
		huaweiModels.add("HUAWEI U8950D");
		huaweiModels.add("HUAWEI C8813D");
		huaweiModels.add("HUAWEI C8813DQ");
		huaweiModels.add("HUAWEI U8825D");
		huaweiModels.add("HUAWEI C8825D");
		huaweiModels.add("HUAWEI U8833");
		huaweiModels.add("HUAWEI Y300C");
		huaweiModels.add("HUAWEI Y300-0000");
		huaweiModels.add("HUAWEI Y516-T00");
		huaweiModels.add("HUAWEI C8816D");
		
		zteModels.add("ZTE N980");
		zteModels.add("ZTE V955");
		zteModels.add("ZTE N919D");
		zteModels.add("ZTE V889D");
		zteModels.add("ZTE N880G");
		zteModels.add("ZTE N807");
		zteModels.add("ZTE Grand S II Dual");

		ktouchModels.add("K-Touch S5");
		ktouchModels.add("K-Touch W780");
		ktouchModels.add("K-Touch W68");
		ktouchModels.add("K-Touch W98");
		ktouchModels.add("K-Touch W70");

		hisenseModels.add("HS-EG970");
		hisenseModels.add("HS-EG950");
		hisenseModels.add("HS-U960Q");
		hisenseModels.add("HS-EG906");

		tclModels.add("TCL Y910");
		tclModels.add("TCL Y910T");

        lgModels.add("LA-M2");
		lgModels.add("LA3S");
		lgModels.add("LA3-e");
		lgModels.add("LA3-w");
		lgModels.add("READPHONE 2S");
		lgModels.add("100B");
		lgModels.add("XC2");
		lgModels.add("LG-D859");
		lgModels.add("LG-D858");
		lgModels.add("LG-D857");
	}

	public static boolean isHtcGroup() {
		// Four exact checks come first, then the list lookup, which may also query
		// DualSimMiuiUtils for models that are not listed.
		return isModelHtc802d() || isModelHtcT328d() || isModelHtc802w() || isModelHtc802t() || isInHtcList();
	}

	public static boolean isModelHtcT328d() {
		return "HTC T328d".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelHtc802d() {
		return "HTC 802d".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelHtc802w() {
		return "HTC 802w".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelHtcM8Sw() {
		return "HTC M8Sw".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelHtc802t() {
		// Substring rather than equality, so any model containing "HTC 802t" passes. Expects a
		// non-null MODEL, since contains is called on it directly.
		return DeviceInfo.MODEL.contains("HTC 802t");
	}

	public static boolean isModelHtc802wOr802t() {
		// Either model also requires API 19 or later.
		return (isModelHtc802w() || isModelHtc802t()) && AndroidVersion.isApi19OrLater();
	}

	public static boolean isInHtcList() {
		// Whole-string, case-insensitive match first. A longer model that merely starts with a
		// listed entry does not match and falls through to the substring test and DualSimMiuiUtils
		// query below.
		for (String model : htcModels) {
			if (model.equalsIgnoreCase(DeviceInfo.MODEL)) {
				return true;
			}
		}
		// Other HTC models only count when a dual sim API is available
		return DeviceInfo.MODEL.contains("HTC")
				&& (DualSimMiuiUtils.isDualPhoneEnabled() || DualSimMiuiUtils.isDualGsmPhoneEnabled());
	}

	public static boolean isModelLgD85x() {
		// The same three models are also in lgModels; that list compares ignoring case, while this
		// method compares exactly.
		return "LG-D859".equals(DeviceInfo.MODEL) || "LG-D858".equals(DeviceInfo.MODEL)
				|| "LG-D857".equals(DeviceInfo.MODEL);
	}

	/**
	 * Test Nokia X2
	 *
	 * @return true if the device is a Nokia X2DualSIM.
	 */
	public static boolean isModelNokiaX2DS() {
		return "NokiaX2DS".equals(DeviceInfo.MODEL);
	}

	/**
	 * Test HTC 809d
	 */
	public static boolean isModelHtc809d() {
		// Compares ignoring case, unlike the exact checks around it.
		return "HTC 809d".equalsIgnoreCase(DeviceInfo.MODEL);
	}

    /**
	 * Test HTC D816w
	 */
	public static boolean isModelHtcD816w() {
		return "HTC D816w".equalsIgnoreCase(DeviceInfo.MODEL);
	}


	/**
	 * Test HTC 919d
	 */
	public static boolean isModelHtc919d() {
		// Also requires API 19 or later, so the model alone returns false on older releases.
		return "HTC 919d".equalsIgnoreCase(DeviceInfo.MODEL) && AndroidVersion.isApi19OrLater();
	}

	public static boolean isModelHtc8060() {
		return "HTC 8060".equalsIgnoreCase(DeviceInfo.MODEL);
	}

	public static boolean isCoolpadGroup() {
		// Three exact checks, then the list, whose fallback accepts any device of that brand whose
		// hardware starts with "mt".
		return isModelCoolpad9976A() || isModelCoolpad5950() || isModelCoolpad9960() || isInCoolpadList();
	}

	public static boolean isModelCoolpad9960() {
		return "YL-Coolpad 9960".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelCoolpad9976A() {
		return "Coolpad 9976A".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelCoolpad5950() {
		return "Coolpad 5950".equals(DeviceInfo.MODEL);
	}

	public static boolean isInCoolpadList()
	{
		for (String model : coolpadModels) {
			if (model.equalsIgnoreCase(DeviceInfo.MODEL)) {
				return true;
			}
		}
		// No list entry matched, so accept the device by brand plus hardware prefix instead of by
		// model.
		return isCoolpadMtkDevice();
	}

	public static boolean isCoolpadMtkDevice()
	{
		// BRAND is compared ignoring case, and a null BRAND gives false; hasMtkHardware also
		// returns false for a null HARDWARE.
		return "Coolpad".equalsIgnoreCase(DeviceInfo.BRAND) && hasMtkHardware();
	}

	public static boolean isE3TDevice() {
		return isModelE3T();
	}

	public static boolean isModelE3T() {
		return "E3T".equals(DeviceInfo.MODEL);
	}

	public static boolean isLenovoGroup()
	{
		// Six exact, case-sensitive checks before the case-insensitive list. isModelK910e is not
		// called here, but K910e is still reached through its list entry.
		return isModelK910() || isModelA860e() || isModelA850() || isModelA789() || isModelP700() || isModelA890e() || isInLenovoList();
	}

	public static boolean isModelA890e() {
		return "Lenovo A890e".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelK910() {
		return "Lenovo K910".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelK910e() {
		return "Lenovo K910e".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelA860e() {
		return "Lenovo A860e".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelA850() {
		return "Lenovo A850".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelA789() {
		return "Lenovo A789".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelP700() {
		return "Lenovo P700".equals(DeviceInfo.MODEL);
	}

	public static boolean isInLenovoList()
	{
		for (String model : lenovoModels) {
			if (model.equalsIgnoreCase(DeviceInfo.MODEL)) {
				return true;
			}
		}
		// Unlisted models are accepted on brand plus hardware prefix, as in the other brand
		// lookups.
		return isLenovoMtkDevice();
	}

	public static boolean isLenovoMtkDevice()
	{
		return "Lenovo".equalsIgnoreCase(DeviceInfo.BRAND) && hasMtkHardware();
	}

	public static boolean isHuaweiGroup()
	{
		// Three exact checks, then the list with its brand-and-hardware fallback. isModelH30T00
		// tests H30-T00, while the list holds H30-T10 and H30-U10, so each variant is reached by a
		// different route.
		return isModelB199() || isModelP6C00() || isModelH30T00() || isInHuaweiList();
	}

	public static boolean isModelY516T00() {
		return "HUAWEI Y516-T00".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelB199() {
		return "HUAWEI B199".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelP6C00() {
		return "HUAWEI P6-C00".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelH30T00() {
		return "H30-T00".equals(DeviceInfo.MODEL);
	}

	public static boolean isInHuaweiList()
	{
		for (String model : huaweiModels) {
			if (model.equalsIgnoreCase(DeviceInfo.MODEL)) {
				return true;
			}
		}
		// No entry matched, so fall back to brand plus hardware prefix.
		return isHuaweiMtkDevice();
	}

	public static boolean isModelC8950DBaidu() {
		// Both the model and the manufacturer must match exactly, so the same model from another
		// manufacturer returns false.
		return "HUAWEI C8950D".equals(DeviceInfo.MODEL)
			&& "Baidu".equals(DeviceInfo.MANUFACTURER);
	}
	
	public static boolean isModelY321C00() {
		return "HUAWEI Y321-C00".equals(DeviceInfo.MODEL);
	}
  
	public static boolean isModelA199Baidu() {
		return "HUAWEI A199".equals(DeviceInfo.MODEL)
			&& "Baidu".equals(DeviceInfo.MANUFACTURER);
	}

	public static boolean isHuaweiMtkDevice()
	{
		return "Huawei".equalsIgnoreCase(DeviceInfo.BRAND) && hasMtkHardware();
	}

	public static boolean isModelG610T11() {
		return "HUAWEI G610-T11".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelG610U00() {
		return "HUAWEI G610-U00".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelY511T00() {
		return "HUAWEI Y511-T00".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelMT7TL00() {
		return "HUAWEI MT7-TL00".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelMT7Prefix() {
		// Prefix test, so every model beginning with the MT7 string passes, including the exact
		// one checked by isModelMT7TL00. Expects a non-null MODEL.
		return DeviceInfo.MODEL.startsWith("HUAWEI MT7");
	}

	public static boolean isModelG750Prefix() {
		// Prefix test on a full model name, so that name with any suffix also passes.
		return DeviceInfo.MODEL.startsWith("HUAWEI G750-T00");
	}

	public static boolean isXT1033Group() {
		return isModelXT1033() || isXtGroup();
	}

	public static boolean isModelXT1033() {
		return "XT1033".equals(DeviceInfo.MODEL);
	}


	public static boolean isXtGroup()
	{
		// OR of three case-insensitive checks, one of them a substring match.
		return isModelXt788() || isModelXT685() || isModelXT928();
	}

	public static boolean isModelXt788() {
		// Lower-cases before the substring test, so XT788 in any case and with any surrounding
		// text passes; a null MODEL gives false.
		return DeviceInfo.MODEL != null ? DeviceInfo.MODEL.toLowerCase().contains("xt788") : false;
	}

	public static boolean isModelXT685() {
		return "XT685".equalsIgnoreCase(DeviceInfo.MODEL);
	}

	public static boolean isModelXT928() {
		return "XT928".equalsIgnoreCase(DeviceInfo.MODEL);
	}

	public static boolean isM35cOrXM50h() {
		// M35c must match exactly, while XM50h matches in any case.
		return isModelM35c() || isXM50hDevice();
	}

	public static boolean isModelM35c() {
		return "M35c".equals(DeviceInfo.MODEL);
	}

	public static boolean isXM50hDevice() {
		return isModelXM50h();
	}

	public static boolean isModelXM50h() {
		return "XM50h".equalsIgnoreCase(DeviceInfo.MODEL);
	}

	public static boolean isR829TOrVivo() {
		return isModelR829T() || isModelVivoX3t();
	}

	public static boolean isModelR829T() {
		return "R829T".equals(DeviceInfo.MODEL);
	}

	public static boolean isModelVivoX3t() {
		return "vivo X3t".equals(DeviceInfo.MODEL);
	}

	public static boolean isZteGroup()
	{
		// One exact check, then the list and its brand-and-hardware fallback.
		return isModelN5S() || isInZteList();
	}

	public static boolean isModelN5S() {
		return "ZTE N5S".equals(DeviceInfo.MODEL);
	}

	public static boolean isInZteList() {
		for (String model : zteModels) {
			if (model.equalsIgnoreCase(DeviceInfo.MODEL)) {
				return true;
			}
		}
		return isZteMtkDevice();
	}

	public static boolean isZteMtkDevice() {
		return "ZTE".equalsIgnoreCase(DeviceInfo.BRAND) && hasMtkHardware();
	}

	public static boolean isModelN880G() {
		return "ZTE N880G".equalsIgnoreCase(DeviceInfo.MODEL);
	}

	public static boolean isModelN980() {
		return "ZTE N980".equalsIgnoreCase(DeviceInfo.MODEL);
	}

	public static boolean isKtouchGroup()
	{
		// Only the list is consulted, with no hardware fallback as in most brand lookups, so
		// unlisted models of this brand return false.
		return isInKtouchList();
	}

	public static boolean isInKtouchList()
	{
		for (String model : ktouchModels) {
			if (model.equalsIgnoreCase(DeviceInfo.MODEL)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isHisenseGroup()
	{
		// Delegates entirely to the list lookup, whose fallback accepts any device of the brand
		// whose hardware starts with "mt".
		return isInHisenseList();
	}

	public static boolean isHisenseMtkDevice()
	{
		return "Hisense".equalsIgnoreCase(DeviceInfo.BRAND) && hasMtkHardware();
	}

	public static boolean isInHisenseList()
	{
		for (String model : hisenseModels) {
			if (model.equalsIgnoreCase(DeviceInfo.MODEL)) {
				return true;
			}
		}
		return isHisenseMtkDevice();
	}

	public static boolean isModelHSU960Q() {
		return "HS-U960Q".equalsIgnoreCase(DeviceInfo.MODEL);
	}

	public static boolean isModelHSEG906() {
		return "HS-EG906".equalsIgnoreCase(DeviceInfo.MODEL);
	}

	public static boolean isModelNX601J() {
		return "NX601J".equals(DeviceInfo.MODEL);
	}

	/**
	 * Qualcomm models served by the telephony MsimMiuiUtils: the LG list, Nokia X2 and NX601J.
	 */
	public static boolean isQcomReserve() {
		// isInLgList has no fallback, so only listed LG-list entries count here.
		return isInLgList() || isModelNokiaX2DS() || isModelNX601J();
	}

	public static boolean isModelFerrari() {
		return "ferrari".equalsIgnoreCase(DeviceInfo.MODEL);
	}

	private static boolean hasMtkHardware()
	{
		// Case-sensitive prefix: a HARDWARE value beginning "mt" passes, the same value in upper
		// case fails, and null gives false without throwing.
		return DeviceInfo.HARDWARE != null ? DeviceInfo.HARDWARE.startsWith("mt") : false;
	}

	public static boolean hasQcomHardware()
	{
		// Same rule as hasMtkHardware, with the prefix "qcom".
		return DeviceInfo.HARDWARE != null ? DeviceInfo.HARDWARE.startsWith("qcom") : false;
	}

	public static boolean isTclDevice()
	{
		for (String model : tclModels) {
			if (model.equalsIgnoreCase(DeviceInfo.MODEL)) {
				return true;
			}
		}
		// When no listed model matches, the fallback checks only the hardware prefix, not the
		// brand. Any device whose HARDWARE starts with "mt" counts unless isSpecialBuild reports
		// true.
		return isSpecialBuild() ? false : hasMtkHardware();
	}

	private static boolean isSpecialBuild()
	{
		// Delegates to DeviceQuirks; its only use in this class is to turn off the hardware
		// fallback in isTclDevice.
		return DeviceQuirks.isMeizuLegacy();
	}

	public static boolean isInLgList() {
        // List membership ignoring case, with no brand or hardware fallback.
        for (String model : lgModels) {
            if (model.equalsIgnoreCase(DeviceInfo.MODEL)) {
                return true;
            }
        }
        return false;
    }

}
