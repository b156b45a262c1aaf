/*
 * Static helpers that turn the tallies of ConclusionStats subclasses into JSON sections of the
 * year summary, resolve addresses to display names, shorten links, and decide when to offer the
 * summary. The build*Summary methods share buildStatsJson, which counts contacts, takes the parent
 * summary and adds ranked name lists from buildTopNumbers; the name map from buildNameMap must
 * cover the stats keys first so those lists hold names. remindIfNeeded queues ConclusionReportTask
 * at most once per window, and showPermissionDialog shows the consent dialog whose yes button is
 * handled by ConfirmClickListener.
 */
package com.xiaomi.mms.feature.conclusion;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.mms.data.Contact;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.log.HashUtils;
import app.util.IoUtils;
import ixtavex.android.app.AlertDialogBuilder;
import com.xiaomi.channel.common.network.HttpUtils;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.utils.FinanceAccount;
import com.xiaomi.mms.utils.log.LogHelper;
import mifx.miui.provider.ContactDataUris;
import mifx.miui.provider.ContactFilter;
import mifx.miui.telephony.ParsedNumber;
import mifx.com.miui.internal.app.LicenseSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConclusionUtils {

	/**
	 * Anchor for the reminder window, taken from SmsRow.getYearEndTime for 2014; the window runs
	 * from seven days before it to eight weeks after it.
	 */
	public static final long yearStartMillis = SmsRow.getYearEndTime(2014);
	public static final long remindWindowStart = yearStartMillis - 7 * DateUtils.DAY_IN_MILLIS;
	public static final long remindWindowEnd = yearStartMillis + 8 * DateUtils.WEEK_IN_MILLIS;
	
	protected static final String TAG = ConclusionUtils.class.getSimpleName();
	
	public static boolean isInboxMessage(int type, int box) {
		return (type == 0 && box == 1) || type == 65537;
	}

	/**
	 * The result is false only when box is 1 and type is not 0. Example: type 0 with box 1 passes
	 * the first test, while type 5 with box 1 fails both tests.
	 */
	public static boolean isCountable(int type, int box) {
		final boolean isSms = type == 0
				&& box != 0
				&& box != 3;
		final boolean isMms = box != 1;
		return isSms || isMms;
	}
	
	public static boolean isPhoneNumber(String address) {
		return ContactFilter.isSpecialNumber(address);
	}

	/**
	 * Parses the address twice and recycles each ParsedNumber after a single read. Index 0 holds
	 * the form with the first flag false and index 1 the form with it true; ContactConclusion
	 * groups by index 1, and queryNameMap queries both.
	 */
	public static String[] getNumberVariants(String address) {
		String[] numbers = new String[2];

		ParsedNumber parsed = ParsedNumber.parse(address);
		numbers[0] = parsed.getNormalizedNumber(false, false);
		parsed.recycle();
		
		parsed = ParsedNumber.parse(address);
		numbers[1] = parsed.getNormalizedNumber(true, false);
		parsed.recycle();
		
		return numbers;
	}
	
	public static String getNormalizedNumber(String address) {
		ParsedNumber parsed = ParsedNumber.parse(address);
		String number = parsed.getNormalizedNumber(false, false);
		parsed.recycle();
		return number;
	}
	
	// 分数计算公式
	public static int getScoreForCount(int msgs) {
		int score = 0;
		
		// Piecewise mapping from message count to score: about one point per 13.3 messages up to
		// 800 (800 gives 60), then steeper bands that reach 70, 80 and 90 at 1000, 1500 and 3000,
		// capped at 99 from 5000. Example: 1200 gives (1200-1000)/50+70 = 74, and 4999 gives
		// 1999/200+90 = 99.
		if (msgs <= 800) {
			score = (int) (msgs / 13.3);
		} else if (msgs < 1000) {
			score = (msgs - 800) / 20 + 60;
		} else if (msgs < 1500) {
			score = (msgs - 1000) / 50 + 70;
		} else if (msgs < 3000) {
			score = (msgs - 1500) / 150 + 80;
		} else if (msgs < 5000) {
			score = (msgs - 3000) / 200 + 90;
		} else {
			score = (int) (99);
		}

		return score;
	}
	
	public static JSONObject buildPlaceSummary(final ConclusionStats place) throws JSONException {
		// 8: sorted by received count
		ArrayList<Entry<String, MessageCounts>> recv = place.getSortedEntries(8);
		
		JSONArray city_tops = new JSONArray();
		JSONArray all_tops = new JSONArray();
		
		// Walks from the end of the ascending sort, so the highest received counts come first;
		// all_tops keeps the first six keys overall, while city_tops takes up to six keys for
		// which isCity is false.
		for (int i = recv.size() - 1; i >= 0; --i) {
			Entry<String, MessageCounts> entry = recv.get(i);
			String name = entry.getKey();
			if (all_tops.length() < 6) {
				all_tops.put(name);
			}
			if (!TravelSmsMatcher.isCity(name) && city_tops.length() < 6) {
				city_tops.put(name);
			}
		}
		
		// Fills any slots left in city_tops with keys from all_tops that isCity accepts, keeping
		// rank order. Example: ranked keys A, B, C where only B passes isCity give city_tops A, C,
		// B.
		for (int i = 0; i < all_tops.length(); ++i) {
			if (city_tops.length() < 6 && TravelSmsMatcher.isCity(all_tops.getString(i))) {
				city_tops.put(all_tops.get(i));
			}
		}
		
		JSONObject place_summary = new JSONObject();
		place_summary.put("top", city_tops);
		// place is the number of distinct keys, not the length of top.
		place_summary.put("place", recv.size());
		
		return place_summary;
	}
	
	public static JSONArray buildTopNumbers(Map<String, String> nameMap, final ConclusionStats target, int sortType, int desiredCount) {
		ArrayList<Entry<String, MessageCounts>> sorted = target.getFilteredEntries(sortType);
		
		JSONArray topNumbers = new JSONArray();
		Set<String> topNames = new HashSet<String>();
		// Takes keys from the high end of the filtered ascending list and maps each one to a name,
		// skipping names already emitted, so two numbers of one contact fill only one slot. The
		// loop stops at desiredCount names or when the keys run out.
		for (int i = sorted.size() - 1; topNames.size() < desiredCount && i >= 0; --i) {
			final String number = sorted.get(i).getKey();
			final String name = nameMap.get(number);
			if (!topNames.contains(name)) {
				topNumbers.put(name);
				topNames.add(name);
			}
		}
		
		return topNumbers;
	}

	/**
	 * valid selects which of total_contact, sent_contact and recv_contact are added, and top_valid
	 * selects which ranked lists of types 1, 4 and 10 are built, each up to topCount names.
	 * isSpecialRecv adds recv_contact_from_sp and is also passed to the parent summary.
	 */
	public static JSONObject buildStatsJson(Map<String, String> nameMap, 
			final ConclusionStats target,
			final boolean includeSpecial,
			final boolean isSpecialRecv,
			int topCount,
			final boolean[] valid,
			final boolean[] top_valid) throws JSONException {
		int total_contact = 0;
		int sent_contact = 0;
		int recv_contact = 0;
		int recv_contact_from_sp = 0;
		

		for (Entry<String, MessageCounts> entry : target.getEntries()) {
			MessageCounts counts = entry.getValue();
			if (counts.receivedFromSp > 0) {
				++recv_contact_from_sp;
			}
			
			// Without includeSpecial, a key counts as a receiving contact only if it got something
			// besides SP messages. Example: received 3 with receivedFromSp 3 counts only when
			// includeSpecial is true.
			boolean countRecv = (!includeSpecial && counts.received > counts.receivedFromSp) 
					|| (includeSpecial && counts.received > 0);
			boolean countSent = (counts.sent > 0);
			
			if (countRecv) {
				++recv_contact;
			}
			
			if (countSent) {
				++sent_contact;
			}
			
			// A key that sent nothing and received only SP messages while includeSpecial is false
			// adds to none of these counters, though it still adds to recv_contact_from_sp.
			if (countRecv || countSent) {
				++total_contact;
			}
		}
		
		JSONObject contactSummary = target.toJsonSummary(includeSpecial, isSpecialRecv);
		
		if (valid[0]) {
			contactSummary.put("total_contact", total_contact);
		}
		
		if (valid[1]) {
			contactSummary.put("sent_contact", sent_contact);
		}
		
		if (valid[2]) {
			contactSummary.put("recv_contact", recv_contact);
		}
		
		if (isSpecialRecv) {
			contactSummary.put("recv_contact_from_sp", recv_contact_from_sp);
		}
		
		int valid_tops = 0;
		for (int i = 0; i < 3; ++i) {
			if (top_valid[i]) {
				++valid_tops;
			}
		}
		
		// 1: total without SP, 4: sent, 10: received from friends
		final int[] types = new int[]{1, 4, 10};
		
		String[] names = new String[]{"top", "top", "top"};
		// With one list the key is plain top; with two or more, each list gets its own key so they
		// don't overwrite each other.
		if (valid_tops > 1) {
			names = new String[] {"top", "sent_top", "recv_top"};
		}
		
		for (int i = 0; i < types.length; ++i) {
			if (top_valid[i]) {
				JSONArray tops = buildTopNumbers(nameMap, target, types[i], topCount);
				contactSummary.put(names[i], tops);
			}
		}
		
		return contactSummary;
	}

	/**
	 * Writes the resolved name into the stored earliest row before serializing it; with no
	 * earliest row it returns a placeholder built from the current time and string resources.
	 */
	public static JSONObject buildEarliestMessageJson(Map<String, String> nameMap, final MessageDateRange earliest, Context context) throws JSONException {
		JSONObject earliestJson = null;
		if (earliest.earliestMessage != null) {
			earliest.earliestMessage.name = nameMap.get(earliest.earliestMessage.address);
			earliestJson = earliest.toJson(true);
		} else {
			GregorianCalendar calendar = new GregorianCalendar();
			earliestJson = new JSONObject();
			earliestJson.put("date", calendar.getTimeInMillis());
			earliestJson.put("name", context.getString(R.string.year_conclusion_earliest_name));
			earliestJson.put("phone", context.getString(R.string.finance_number));
			earliestJson.put("content", context.getString(R.string.year_conclusion_earliest_content));
		}
		
		return earliestJson;
	}
	
	/**
	 * Only the type 1 list is built, under top, with no contact counters; recv_contact_from_sp,
	 * added because isSpecialRecv is true, is then removed.
	 */
	public static JSONObject buildFullSummary(Map<String, String> nameMap, final ConclusionStats fullStats) throws JSONException {
		JSONObject summary = buildStatsJson(nameMap, fullStats, true, true, 4, 
				new boolean[]{false, false, false},
				new boolean[]{true, false, false});
		summary.remove("recv_contact_from_sp");
		return summary;
	}
	
	/**
	 * Two lists are requested, so they land under sent_top and recv_top; the total key is dropped.
	 */
	public static JSONObject buildReceivedSummary(Map<String, String> nameMap, final ConclusionStats target) throws JSONException {
		JSONObject summary = buildStatsJson(nameMap, target, false, false, 4, 
				new boolean[]{false, false, false},
				new boolean[]{false, true, true});
		summary.remove("total");
		return summary;
	}
	
	/**
	 * A single list is requested, so the type 10 ranking lands under plain top.
	 */
	public static JSONObject buildRecvTopSummary(Map<String, String> nameMap, final ConclusionStats target) throws JSONException {
		JSONObject summary = buildStatsJson(nameMap, target, false, false, 4, 
				new boolean[]{false, false, false},
				new boolean[]{false, false, true});
		summary.remove("total");
		return summary;
	}
	
	/**
	 * valid[2] and isSpecialRecv must stay true: getInt throws a JSONException if recv_contact or
	 * recv_contact_from_sp is absent. Those two values are then copied to friend and sp.
	 */
	public static JSONObject buildFriendSummary(Map<String, String> nameMap, final ConclusionStats target) throws JSONException {
		JSONObject summary = buildStatsJson(nameMap, target, false, true, 4, 
				new boolean[]{false, false, true},
				new boolean[]{false, false, true});
		summary.put("friend", summary.getInt("recv_contact"));
		summary.put("sp", summary.getInt("recv_contact_from_sp"));
		
		summary.remove("total");
		summary.remove("sent");
		summary.remove("recv_contact");
		summary.remove("recv_contact_from_sp");
		
		return summary;
	}
	
	/**
	 * days is the number of keys in daysTarget, whatever that tally is keyed by.
	 */
	public static JSONObject buildDaysSummary(Map<String, String> nameMap, final ConclusionStats target, final ConclusionStats daysTarget) throws JSONException {
		JSONObject summary = buildStatsJson(nameMap, target, false, false, 4, 
				new boolean[]{false, true, true},
				new boolean[]{true, false, false});
		summary.put("days", daysTarget.getContactCount());
		summary.remove("total");
		return summary;
	}
	
	/**
	 * Signs the long link with an MD5 of the link plus a fixed suffix, requests the short form and
	 * strips all whitespace from the reply. An empty input returns null; a request failure is
	 * logged and rethrown.
	 */
	public static String fetchShortUrl(Context context, String longUrl) throws IOException {
		String shortUrl = null;
		if (!TextUtils.isEmpty(longUrl)) {
			String s = HashUtils.md5(longUrl + "YOUR_SHORT_URL_KEY");
			String surl = String.format("http://shortlink.example/thisisalongurl?url=%s&s=%s", URLEncoder.encode(longUrl), s);
		
			try {
				URL url = new URL(surl);
				shortUrl = HttpUtils.requestString(context, url, true, null, "UTF-8", null)
						.replaceAll("\r|\n|\\s", "");
			} catch (Exception e) {
				LogHelper.error(TAG, "获取短网址失败！ url = " + surl, e);
				throw e;
			}
		}

		return shortUrl;
	}
	
	/**
	 * When Contact.getLoadAllState returns 2, each address is looked up in ContactConclusion's
	 * group cache, and the first member whose Contact has a non-empty real name supplies the name;
	 * otherwise the contacts provider is queried. Unresolved addresses map to maskNumber, and the
	 * finance account entry is put last, so it wins for that number.
	 */
	public static Map<String, String> buildNameMap(Context context, ArrayList<String> addresses) {
		Map<String, String> nameMap = null;

		if (Contact.getLoadAllState() == 2) {
			// 使用缓存的联系人数据
			nameMap = new HashMap<String, String>();
			for (String address : addresses) {
				boolean isMaskNumber = true;
				final ArrayList<String> variants = ContactConclusion.getGroupMembers(address);
				for (int i = 0; variants != null && i < variants.size(); ++i) {
					Contact contact = Contact.get(variants.get(i));
					if (contact != null && !TextUtils.isEmpty(contact.getRealName())) {
						nameMap.put(address, contact.getName());
						isMaskNumber = false;
						break;
					}
				}
				if (isMaskNumber) {
					nameMap.put(address, ConclusionUtils.maskNumber(address));
				}
			}
		} else {
			// 未取得缓存的联系人数据，直接查询数据库
			nameMap = queryNameMap(context, addresses);
		}

		nameMap.put(FinanceAccount.getNumber(), FinanceAccount.getName());
		
		return nameMap;
	}
	
	/**
	 * Builds one IN list from both normalized forms of every address, escaped for SQL with null
	 * forms written as NULL, and matches it against either number column.
	 */
	private static Map<String, String> queryNameMap(Context context, ArrayList<String> addresses) {
		String[] columns = new String[]{"data1", "data4", "display_name"};
		
		ArrayList<String> varients = new ArrayList<String>();
		for (int i = 0; i < addresses.size(); ++i) {
			String[] numbers = getNumberVariants(addresses.get(i));
			varients.add(numbers[0]);
			varients.add(numbers[1]);
		}
		
		ArrayList<String> quoted = new ArrayList<String>();
		for (String varient : varients) {
			quoted.add(varient == null ? "NULL" : DatabaseUtils.sqlEscapeString(varient));
		}
		String IN = TextUtils.join(",", quoted.toArray());
		String selection = columns[0] + " in (" + IN + ")"
				+ " OR " + columns[1] + " in (" + IN + ")";
		
		// 号码到姓名的映射，最终结果也写入同一个映射
		Map<String, String> varientToName = new HashMap<String, String>();
		
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactDataUris.CONTENT_URI, columns, selection, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
				// Each row maps both of its number columns to the display name; a later row
				// overwrites an earlier one for the same number.
				while (cursor.moveToNext()) {
					String displayName = cursor.getString(2);
					String phone = cursor.getString(0);
					String canonical = cursor.getString(1);
					varientToName.put(phone, displayName);
					varientToName.put(canonical, displayName);
				}
			}
		} catch (Exception e) {
			// query failures fall back to masked numbers
		} finally {
			IoUtils.closeQuietly(cursor);
		}
		
		// Forms were added in pairs, so address i has its forms at 2i and 2i+1, and the first form
		// wins. Names are added to the same map, which also keeps the form keys; after a failed
		// query every address gets a masked number.
		for (int i = 0; i < addresses.size(); ++i) {
			String phone = varients.get(2 * i);
			String canonical = varients.get(2 * i + 1);
			if (varientToName.containsKey(phone)) {
				varientToName.put(addresses.get(i), varientToName.get(phone));
			} else if (varientToName.containsKey(canonical)) {
				varientToName.put(addresses.get(i), varientToName.get(canonical));
			} else {
				varientToName.put(addresses.get(i), maskNumber(addresses.get(i)));
			}
		}
		
		return varientToName;
	}
	
	/**
	 * Hides the last three characters of input seven or more characters long; shorter, empty or
	 * null input comes back unchanged. Example: 1234567 becomes 1234***.
	 */
	public static String maskNumber(String phone) {
		if (!TextUtils.isEmpty(phone) && phone.length() >= 7) {
			return phone.substring(0, phone.length() - 3) + "***";
		}
		return phone;
	}

	public static void startReportTask(Context context) {
		AsyncTaskUtils.executeDefault(new ConclusionReportTask(context), new Void[0]);
	}
	
	/**
	 * Because && binds tighter than ||, force skips the date window and hour checks but not the
	 * stored-time check. Any stored time before the window start, including the default 0, allows
	 * one report, and storing now blocks repeats within the window.
	 */
	public static void remindIfNeeded(Context context, boolean force) {
		Calendar calendar = Calendar.getInstance();
		long now = System.currentTimeMillis();
		calendar.setTimeInMillis(now);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		
		// 小于10点或大于20点不通知
		if (force || remindWindowStart <= now && now < remindWindowEnd &&
				10 <= hour && hour <= 20) {
			SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(context);
			long remindedTime = prefs.getLong("pref_year_conclusion_last_remaind_time", 0);
			if (remindedTime < remindWindowStart) {
				startReportTask(context);
				prefs.edit().putLong("pref_year_conclusion_last_remaind_time", now).commit();
			}
		}
	}

	public static void showPermissionDialog(final Context context) {
		final SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(context);
		
		final String line1 = context.getString(R.string.year_conclusion_explain);
		final String line2 = context.getString(R.string.year_conclusion_explain2);
		final String line3 = context.getString(R.string.year_conclusion_clause);
		
		SpannableStringBuilder tsbd = new SpannableStringBuilder();
		final String s1 = line1 + "\n" + line2;
		tsbd.append(s1 + line3);
		// The clause directly follows line2 with no separator, so the span starts at the length of
		// s1. Example: an s1 of 20 characters with a 5-character clause gives a span over 20 to
		// 25.
		int start = s1.length();
		int end = start + line3.length();
		tsbd.setSpan(new LicenseSpan(context.getString(R.string.year_conclusion_clause_url)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		final AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(R.string.year_conclusion_confirm);
		builder.setMessage(tsbd);
		builder.setPositiveButton(R.string.yes, new ConfirmClickListener(context, prefs));
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}
	
}
