/*
 * Loads sender-specific regex rules from two XML assets and uses them to pull typed amounts out of
 * message text. loadPatterns must succeed before extract runs, since extract uses filterWords and
 * the rule list under group -1. extract picks a rule group by the sender number, or else by a
 * bracketed sender name in the text. It falls back to the generic group -1 when nothing matched
 * and no filter word occurs. Sender names learned from messages are cached in numberNames, which
 * queryDisplayName also reads.
 */
package com.xiaomi.mms.utils.finance.a;

import android.content.Context;
import android.database.Cursor;

import com.android.mms.MmsApp;
import com.miui.mmslite.R;
import com.xiaomi.mms.utils.finance.AccountInfo2;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mifx.miui.provider.yellowpage.PhoneLookupContract;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PatternLoader {
    /**
     * Maps a sender number to the index of its rule group in groupPatterns.
     */
    private HashMap<String, Integer> numberToGroup = new HashMap<String, Integer>();
    /**
     * Rule lists by group index; -1 holds the generic rules from the first item in
     * sp_patterns.xml.
     */
    private HashMap<Integer, ArrayList<PatternRule>> groupPatterns
             = new HashMap<Integer, ArrayList<PatternRule>>();

    /**
     * Maps a sender number to a name, filled from sp_numbers.xml and from bracketed names found by
     * extract.
     */
    private HashMap<String, String> numberNames = new HashMap<String, String>();
    /**
     * Maps a sender name to a group, set from the first number of each item that has a known name.
     */
    private HashMap<String, Integer> nameToGroup = new HashMap<String, Integer>();

    private AmountExtractor amountExtractor = new AmountExtractor();
    /**
     * Words from resources; content containing any of them skips the generic fallback rules.
     */
    private String[] filterWords;

    public boolean loadPatterns(Context context) {
        boolean success = false;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        filterWords = context.getResources().getStringArray(R.array.finance_filter_words);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            LogHelper.logException("FinanceExtractor", ex);
            return success;
        }

        Document spnumberDoc = null;
        try {
            spnumberDoc = builder.parse(context.getAssets().open("finance/pattern/sp_numbers.xml"));
        } catch (SAXException ex) {
            LogHelper.logException("FinanceExtractor", ex);
            return success;
        } catch (IOException ex) {
            LogHelper.logException("FinanceExtractor", ex);
            return success;
        }

        NodeList numberItems = spnumberDoc.getDocumentElement().getElementsByTagName("number");
        for (int i = 0; i < numberItems.getLength(); i++) {
            Element item = (Element) numberItems.item(i);
            numberNames.put(item.getTextContent(), item.getAttribute("name"));
        }

        Document spPatternDoc = null;
        try {
            spPatternDoc = builder.parse(context.getAssets().open("finance/pattern/sp_patterns.xml"));
        } catch (SAXException ex) {
            LogHelper.logException("FinanceExtractor", ex);
            return success;
        } catch (IOException ex) {
            LogHelper.logException("FinanceExtractor", ex);
            return success;
        }

        // The first item gets group -1 and later items get 0, 1, 2 in file order, so the generic
        // rules must come first in the XML.
        int group = -1;
        NodeList patternItems = spPatternDoc.getDocumentElement().getElementsByTagName("item");
        for (int i = 0; i < patternItems.getLength(); i++) {
            boolean nameOK = false;
            Element item = (Element) patternItems.item(i);

            Element numbersElement = (Element) item.getElementsByTagName("numbers").item(0);
            NodeList numbers = numbersElement.getElementsByTagName("number");
            for (int j = 0; j < numbers.getLength(); j++) {
                Element phoneNumber = (Element) numbers.item(j);
                numberToGroup.put(phoneNumber.getTextContent(), group);
                // Only the first number with a known name links that name to the group. A name
                // shared by several items maps to the last item read.
                if (!nameOK && numberNames.containsKey(phoneNumber.getTextContent())) {
                    nameToGroup.put(numberNames.get(phoneNumber.getTextContent()), group);
                    nameOK = true;
                }
            }

            groupPatterns.put(group, new ArrayList<PatternRule>());
            Element patternsElement = (Element) item.getElementsByTagName("patterns").item(0);
            NodeList patterns = patternsElement.getElementsByTagName("pattern");
            for (int j = 0; j < patterns.getLength(); j++) {
                Element pattern = (Element) patterns.item(j);
                // The type attribute goes through Integer.parseInt, so a missing or non-numeric
                // value throws NumberFormatException, which is not caught here.
                groupPatterns.get(group).add(new PatternRule(
                            pattern.getTextContent(),
                            Integer.parseInt(pattern.getAttribute("type"))
                        )
                );
            }
            group++;
        }

        success = true;
        return success;
    }

    public ArrayList<AmountResult> extract(String phoneNumber, String content) {
        ArrayList<AmountResult> result = new ArrayList<AmountResult>();
        boolean matched = false;

        if (numberToGroup.containsKey(phoneNumber)) {
            int group = numberToGroup.get(phoneNumber);
            ArrayList<PatternRule> patternFamily = groupPatterns.get(group);
            matched = tryPatterns(result, patternFamily, content);

        } else {
            // Captures 2 to 6 characters between square or corner brackets; the | inside each
            // class is a literal bar, not an alternative. For "【AB银行】您的账户..." the captured name is
            // AB银行.
            Pattern spPattern = Pattern.compile("[\\[|\u3010](.{2,6})[\\]|\u3011]");
            Matcher spMatcher = spPattern.matcher(content);

            if (spMatcher.find() && spMatcher.groupCount() > 0) {
                String spName = spMatcher.group(1);
                // The first name seen for an unknown number is kept for queryDisplayName.
                if (!numberNames.containsKey(phoneNumber)) {
                    numberNames.put(phoneNumber, spName);
                }

                // An unknown name leaves matched false, so the generic fallback below still runs.
                if (nameToGroup.containsKey(spName)) {
                    int group = nameToGroup.get(spName);
                    ArrayList<PatternRule> patternFamily = groupPatterns.get(group);
                    matched = tryPatterns(result, patternFamily, content);
                }
            }
        }

        // The generic group -1 rules run only when no group rule matched and the text contains
        // none of the filter words.
        if (!matched) {
            boolean withinBlacklist = false;

            for (String blackWord : filterWords) {
                if (content.indexOf(blackWord) != -1) {
                    withinBlacklist = true;
                    break;
                }
            }

            if (!withinBlacklist) {
                ArrayList<PatternRule> patternFamily = groupPatterns.get(-1);
                tryPatterns(result, patternFamily, content);
            }
        }

        return result;
    }

    /**
     * Tries rules in list order and stops at the first match, so earlier rules win and at most one
     * rule adds results per call.
     */
    private boolean tryPatterns(ArrayList<AmountResult> results,
                                ArrayList<PatternRule> rules, String content) {
        boolean matched = false;

        for (PatternRule rule : rules) {
            matched = amountExtractor.matchAndAdd(results, content, rule);
            if (matched) {
                break;
            }
        }

        return matched;
    }

    /**
     * Looks up a name in the yellow page provider by normalized number, then falls back to the
     * cached sender name, then to the number itself.
     */
    public AccountInfo2 queryDisplayName(String number) {
        Cursor cursor = MmsApp.getApplication().getContentResolver().query(
                PhoneLookupContract.CONTENT_URI,
                new String[] { "yellow_page_name" },
                "normalized_number=?",
                new String[] { number },
                null);

        String name = null;
        if (cursor != null) {
            try {
                // The finally block closes the cursor even if reading fails.
                name = cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }

        if (name == null) {
            name = numberNames.containsKey(number) ? numberNames.get(number) : number;
        }

        return new AccountInfo2(number, name, 5);
    }
}
