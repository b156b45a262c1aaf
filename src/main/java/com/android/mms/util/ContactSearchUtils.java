/*
 * Matches typed search input against a contact name by turning both into lists of pinyin tokens
 * and looking for an ordered placement of every input token on the name tokens.
 * getSpecialPinyinList builds both lists. isInputAndNameMatch then works through the input list
 * recursively: it asks findMatchTokenInPinyinList for each candidate name position after the
 * previous placement, and backtracks when the rest of the input cannot be placed. When a
 * non-type-2 input token cannot be placed, the following input tokens are glued onto it, as long
 * as the glued value stays in the shared static prefix set read through isInvalidPinyinPrefix. On
 * success, the placed tokens are appended in input order to a list the caller supplies; test and
 * printPinyinListData run and log one fixed example.
 */
package com.android.mms.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import mifx.miui.util.TypedStrings;
import mifx.miui.util.PinyinTokenizer;

/**
 * Has no instance fields, so every caller shares the one static sPinyinPrefixStringSet and the
 * methods need no setup beyond class loading.
 */
public class ContactSearchUtils {
    /**
     * One placed input token. token holds copies of the search token's key, value and type, and
     * matchPosition is its index in the name list.
     */
    public static class MatchToken {
        /**
         * A fresh TypedStrings for each MatchToken. isInputAndNameMatch fills it by assigning
         * strings, so the search token it keeps growing by concatenation never changes an entry
         * already recorded here.
         */
        public TypedStrings token = new TypedStrings();	
        /**
         * An index into the name token list from getSpecialPinyinList, not a character offset in
         * the name string. Within one result list these indexes strictly increase, because each
         * recursion level starts its search one past the previous placement.
         */
        public int matchPosition = 0;             
        public int matchType = 0;
    }

    /**
     * Log tag shared by printPinyinListData and test.
     */
    private static final String TAG = "ContactSearchUtils";
    /**
     * Read through isInvalidPinyinPrefix to decide whether an input token may be extended. Entries
     * are lowercase, so lookups need a lowercased value, as getSpecialPinyinList produces. Filled
     * once in the static block below. Being public and mutable, any later change alters which
     * input splits are tried.
     */
    public static HashSet<String> sPinyinPrefixStringSet = new HashSet<String>();

    static {
        // Entries are added in alphabetical order. Each one is a whole pinyin syllable or a
        // leading part of one, such as the chain "zh", "zho", "zhon", "zhong". Because every
        // leading part is present, gluing letters one at a time can reach a full syllable without
        // hitting a gap. A string such as "fx" is absent, so gluing "f" and "x" stops the
        // extension.
        sPinyinPrefixStringSet.add("a");
        sPinyinPrefixStringSet.add("ai");
        sPinyinPrefixStringSet.add("an");
        sPinyinPrefixStringSet.add("ang");
        sPinyinPrefixStringSet.add("ao");
        sPinyinPrefixStringSet.add("b");
        sPinyinPrefixStringSet.add("ba");
        sPinyinPrefixStringSet.add("bai");
        sPinyinPrefixStringSet.add("ban");
        sPinyinPrefixStringSet.add("bang");
        sPinyinPrefixStringSet.add("bao");
        sPinyinPrefixStringSet.add("be");
        sPinyinPrefixStringSet.add("bei");
        sPinyinPrefixStringSet.add("ben");
        sPinyinPrefixStringSet.add("beng");
        sPinyinPrefixStringSet.add("bi");
        sPinyinPrefixStringSet.add("bia");
        sPinyinPrefixStringSet.add("bian");
        sPinyinPrefixStringSet.add("biao");
        sPinyinPrefixStringSet.add("bie");
        sPinyinPrefixStringSet.add("bin");
        sPinyinPrefixStringSet.add("bing");
        sPinyinPrefixStringSet.add("bo");
        sPinyinPrefixStringSet.add("bu");
        sPinyinPrefixStringSet.add("c");
        sPinyinPrefixStringSet.add("ca");
        sPinyinPrefixStringSet.add("cai");
        sPinyinPrefixStringSet.add("can");
        sPinyinPrefixStringSet.add("cang");
        sPinyinPrefixStringSet.add("cao");
        sPinyinPrefixStringSet.add("ce");
        sPinyinPrefixStringSet.add("cen");
        sPinyinPrefixStringSet.add("ceng");
        sPinyinPrefixStringSet.add("ch");
        sPinyinPrefixStringSet.add("cha");
        sPinyinPrefixStringSet.add("chai");
        sPinyinPrefixStringSet.add("chan");
        sPinyinPrefixStringSet.add("chang");
        sPinyinPrefixStringSet.add("chao");
        sPinyinPrefixStringSet.add("che");
        sPinyinPrefixStringSet.add("chen");
        sPinyinPrefixStringSet.add("cheng");
        sPinyinPrefixStringSet.add("chi");
        sPinyinPrefixStringSet.add("cho");
        sPinyinPrefixStringSet.add("chon");
        sPinyinPrefixStringSet.add("chong");
        sPinyinPrefixStringSet.add("chou");
        sPinyinPrefixStringSet.add("chu");
        sPinyinPrefixStringSet.add("chua");
        sPinyinPrefixStringSet.add("chuai");
        sPinyinPrefixStringSet.add("chuan");
        sPinyinPrefixStringSet.add("chuang");
        sPinyinPrefixStringSet.add("chui");
        sPinyinPrefixStringSet.add("chun");
        sPinyinPrefixStringSet.add("chuo");
        sPinyinPrefixStringSet.add("ci");
        sPinyinPrefixStringSet.add("co");
        sPinyinPrefixStringSet.add("con");
        sPinyinPrefixStringSet.add("cong");
        sPinyinPrefixStringSet.add("cou");
        sPinyinPrefixStringSet.add("cu");
        sPinyinPrefixStringSet.add("cua");
        sPinyinPrefixStringSet.add("cuan");
        sPinyinPrefixStringSet.add("cui");
        sPinyinPrefixStringSet.add("cun");
        sPinyinPrefixStringSet.add("cuo");
        sPinyinPrefixStringSet.add("d");
        sPinyinPrefixStringSet.add("da");
        sPinyinPrefixStringSet.add("dai");
        sPinyinPrefixStringSet.add("dan");
        sPinyinPrefixStringSet.add("dang");
        sPinyinPrefixStringSet.add("dao");
        sPinyinPrefixStringSet.add("de");
        sPinyinPrefixStringSet.add("dei");
        sPinyinPrefixStringSet.add("den");
        sPinyinPrefixStringSet.add("deng");
        sPinyinPrefixStringSet.add("di");
        sPinyinPrefixStringSet.add("dia");
        sPinyinPrefixStringSet.add("dian");
        sPinyinPrefixStringSet.add("diao");
        sPinyinPrefixStringSet.add("die");
        sPinyinPrefixStringSet.add("din");
        sPinyinPrefixStringSet.add("ding");
        sPinyinPrefixStringSet.add("diu");
        sPinyinPrefixStringSet.add("do");
        sPinyinPrefixStringSet.add("don");
        sPinyinPrefixStringSet.add("dong");
        sPinyinPrefixStringSet.add("dou");
        sPinyinPrefixStringSet.add("du");
        sPinyinPrefixStringSet.add("dua");
        sPinyinPrefixStringSet.add("duan");
        sPinyinPrefixStringSet.add("dui");
        sPinyinPrefixStringSet.add("dun");
        sPinyinPrefixStringSet.add("duo");
        sPinyinPrefixStringSet.add("e");
        sPinyinPrefixStringSet.add("en");
        sPinyinPrefixStringSet.add("eng");
        sPinyinPrefixStringSet.add("er");
        sPinyinPrefixStringSet.add("f");
        sPinyinPrefixStringSet.add("fa");
        sPinyinPrefixStringSet.add("fan");
        sPinyinPrefixStringSet.add("fang");
        sPinyinPrefixStringSet.add("fe");
        sPinyinPrefixStringSet.add("fei");
        sPinyinPrefixStringSet.add("fen");
        sPinyinPrefixStringSet.add("feng");
        sPinyinPrefixStringSet.add("fi");
        sPinyinPrefixStringSet.add("fia");
        sPinyinPrefixStringSet.add("fiao");
        sPinyinPrefixStringSet.add("fo");
        sPinyinPrefixStringSet.add("fou");
        sPinyinPrefixStringSet.add("fu");
        sPinyinPrefixStringSet.add("g");
        sPinyinPrefixStringSet.add("ga");
        sPinyinPrefixStringSet.add("gai");
        sPinyinPrefixStringSet.add("gan");
        sPinyinPrefixStringSet.add("gang");
        sPinyinPrefixStringSet.add("gao");
        sPinyinPrefixStringSet.add("ge");
        sPinyinPrefixStringSet.add("gei");
        sPinyinPrefixStringSet.add("gen");
        sPinyinPrefixStringSet.add("geng");
        sPinyinPrefixStringSet.add("go");
        sPinyinPrefixStringSet.add("gon");
        sPinyinPrefixStringSet.add("gong");
        sPinyinPrefixStringSet.add("gou");
        sPinyinPrefixStringSet.add("gu");
        sPinyinPrefixStringSet.add("gua");
        sPinyinPrefixStringSet.add("guai");
        sPinyinPrefixStringSet.add("guan");
        sPinyinPrefixStringSet.add("guang");
        sPinyinPrefixStringSet.add("gui");
        sPinyinPrefixStringSet.add("gun");
        sPinyinPrefixStringSet.add("guo");
        sPinyinPrefixStringSet.add("h");
        sPinyinPrefixStringSet.add("ha");
        sPinyinPrefixStringSet.add("hai");
        sPinyinPrefixStringSet.add("han");
        sPinyinPrefixStringSet.add("hang");
        sPinyinPrefixStringSet.add("hao");
        sPinyinPrefixStringSet.add("he");
        sPinyinPrefixStringSet.add("hei");
        sPinyinPrefixStringSet.add("hen");
        sPinyinPrefixStringSet.add("heng");
        sPinyinPrefixStringSet.add("hn");
        sPinyinPrefixStringSet.add("hng");
        sPinyinPrefixStringSet.add("ho");
        sPinyinPrefixStringSet.add("hon");
        sPinyinPrefixStringSet.add("hong");
        sPinyinPrefixStringSet.add("hou");
        sPinyinPrefixStringSet.add("hu");
        sPinyinPrefixStringSet.add("hua");
        sPinyinPrefixStringSet.add("huai");
        sPinyinPrefixStringSet.add("huan");
        sPinyinPrefixStringSet.add("huang");
        sPinyinPrefixStringSet.add("hui");
        sPinyinPrefixStringSet.add("hun");
        sPinyinPrefixStringSet.add("huo");
        sPinyinPrefixStringSet.add("j");
        sPinyinPrefixStringSet.add("ji");
        sPinyinPrefixStringSet.add("jia");
        sPinyinPrefixStringSet.add("jian");
        sPinyinPrefixStringSet.add("jiang");
        sPinyinPrefixStringSet.add("jiao");
        sPinyinPrefixStringSet.add("jie");
        sPinyinPrefixStringSet.add("jin");
        sPinyinPrefixStringSet.add("jing");
        sPinyinPrefixStringSet.add("jio");
        sPinyinPrefixStringSet.add("jion");
        sPinyinPrefixStringSet.add("jiong");
        sPinyinPrefixStringSet.add("jiu");
        sPinyinPrefixStringSet.add("ju");
        sPinyinPrefixStringSet.add("jua");
        sPinyinPrefixStringSet.add("juan");
        sPinyinPrefixStringSet.add("jue");
        sPinyinPrefixStringSet.add("jun");
        sPinyinPrefixStringSet.add("k");
        sPinyinPrefixStringSet.add("ka");
        sPinyinPrefixStringSet.add("kai");
        sPinyinPrefixStringSet.add("kan");
        sPinyinPrefixStringSet.add("kang");
        sPinyinPrefixStringSet.add("kao");
        sPinyinPrefixStringSet.add("ke");
        sPinyinPrefixStringSet.add("ken");
        sPinyinPrefixStringSet.add("keng");
        sPinyinPrefixStringSet.add("ko");
        sPinyinPrefixStringSet.add("kon");
        sPinyinPrefixStringSet.add("kong");
        sPinyinPrefixStringSet.add("kou");
        sPinyinPrefixStringSet.add("ku");
        sPinyinPrefixStringSet.add("kua");
        sPinyinPrefixStringSet.add("kuai");
        sPinyinPrefixStringSet.add("kuan");
        sPinyinPrefixStringSet.add("kuang");
        sPinyinPrefixStringSet.add("kui");
        sPinyinPrefixStringSet.add("kun");
        sPinyinPrefixStringSet.add("kuo");
        sPinyinPrefixStringSet.add("l");
        sPinyinPrefixStringSet.add("la");
        sPinyinPrefixStringSet.add("lai");
        sPinyinPrefixStringSet.add("lan");
        sPinyinPrefixStringSet.add("lang");
        sPinyinPrefixStringSet.add("lao");
        sPinyinPrefixStringSet.add("le");
        sPinyinPrefixStringSet.add("lei");
        sPinyinPrefixStringSet.add("len");
        sPinyinPrefixStringSet.add("leng");
        sPinyinPrefixStringSet.add("li");
        sPinyinPrefixStringSet.add("lia");
        sPinyinPrefixStringSet.add("lian");
        sPinyinPrefixStringSet.add("liang");
        sPinyinPrefixStringSet.add("liao");
        sPinyinPrefixStringSet.add("lie");
        sPinyinPrefixStringSet.add("lin");
        sPinyinPrefixStringSet.add("ling");
        sPinyinPrefixStringSet.add("liu");
        sPinyinPrefixStringSet.add("lo");
        sPinyinPrefixStringSet.add("lon");
        sPinyinPrefixStringSet.add("long");
        sPinyinPrefixStringSet.add("lou");
        sPinyinPrefixStringSet.add("lu");
        sPinyinPrefixStringSet.add("lua");
        sPinyinPrefixStringSet.add("luan");
        sPinyinPrefixStringSet.add("lun");
        sPinyinPrefixStringSet.add("luo");
        sPinyinPrefixStringSet.add("lv");
        sPinyinPrefixStringSet.add("lve");
        sPinyinPrefixStringSet.add("m");
        sPinyinPrefixStringSet.add("ma");
        sPinyinPrefixStringSet.add("mai");
        sPinyinPrefixStringSet.add("man");
        sPinyinPrefixStringSet.add("mang");
        sPinyinPrefixStringSet.add("mao");
        sPinyinPrefixStringSet.add("me");
        sPinyinPrefixStringSet.add("mei");
        sPinyinPrefixStringSet.add("men");
        sPinyinPrefixStringSet.add("meng");
        sPinyinPrefixStringSet.add("mi");
        sPinyinPrefixStringSet.add("mia");
        sPinyinPrefixStringSet.add("mian");
        sPinyinPrefixStringSet.add("miao");
        sPinyinPrefixStringSet.add("mie");
        sPinyinPrefixStringSet.add("min");
        sPinyinPrefixStringSet.add("ming");
        sPinyinPrefixStringSet.add("miu");
        sPinyinPrefixStringSet.add("mo");
        sPinyinPrefixStringSet.add("mou");
        sPinyinPrefixStringSet.add("mu");
        sPinyinPrefixStringSet.add("n");
        sPinyinPrefixStringSet.add("na");
        sPinyinPrefixStringSet.add("nai");
        sPinyinPrefixStringSet.add("nan");
        sPinyinPrefixStringSet.add("nang");
        sPinyinPrefixStringSet.add("nao");
        sPinyinPrefixStringSet.add("ne");
        sPinyinPrefixStringSet.add("nei");
        sPinyinPrefixStringSet.add("nen");
        sPinyinPrefixStringSet.add("neng");
        sPinyinPrefixStringSet.add("ni");
        sPinyinPrefixStringSet.add("nia");
        sPinyinPrefixStringSet.add("nian");
        sPinyinPrefixStringSet.add("niang");
        sPinyinPrefixStringSet.add("niao");
        sPinyinPrefixStringSet.add("nie");
        sPinyinPrefixStringSet.add("nin");
        sPinyinPrefixStringSet.add("ning");
        sPinyinPrefixStringSet.add("niu");
        sPinyinPrefixStringSet.add("no");
        sPinyinPrefixStringSet.add("non");
        sPinyinPrefixStringSet.add("nong");
        sPinyinPrefixStringSet.add("nou");
        sPinyinPrefixStringSet.add("nu");
        sPinyinPrefixStringSet.add("nua");
        sPinyinPrefixStringSet.add("nuan");
        sPinyinPrefixStringSet.add("nun");
        sPinyinPrefixStringSet.add("nuo");
        sPinyinPrefixStringSet.add("nv");
        sPinyinPrefixStringSet.add("nve");
        sPinyinPrefixStringSet.add("o");
        sPinyinPrefixStringSet.add("ou");
        sPinyinPrefixStringSet.add("p");
        sPinyinPrefixStringSet.add("pa");
        sPinyinPrefixStringSet.add("pai");
        sPinyinPrefixStringSet.add("pan");
        sPinyinPrefixStringSet.add("pang");
        sPinyinPrefixStringSet.add("pao");
        sPinyinPrefixStringSet.add("pe");
        sPinyinPrefixStringSet.add("pei");
        sPinyinPrefixStringSet.add("pen");
        sPinyinPrefixStringSet.add("peng");
        sPinyinPrefixStringSet.add("pi");
        sPinyinPrefixStringSet.add("pia");
        sPinyinPrefixStringSet.add("pian");
        sPinyinPrefixStringSet.add("piao");
        sPinyinPrefixStringSet.add("pie");
        sPinyinPrefixStringSet.add("pin");
        sPinyinPrefixStringSet.add("ping");
        sPinyinPrefixStringSet.add("po");
        sPinyinPrefixStringSet.add("pou");
        sPinyinPrefixStringSet.add("pu");
        sPinyinPrefixStringSet.add("q");
        sPinyinPrefixStringSet.add("qi");
        sPinyinPrefixStringSet.add("qia");
        sPinyinPrefixStringSet.add("qian");
        sPinyinPrefixStringSet.add("qiang");
        sPinyinPrefixStringSet.add("qiao");
        sPinyinPrefixStringSet.add("qie");
        sPinyinPrefixStringSet.add("qin");
        sPinyinPrefixStringSet.add("qing");
        sPinyinPrefixStringSet.add("qio");
        sPinyinPrefixStringSet.add("qion");
        sPinyinPrefixStringSet.add("qiong");
        sPinyinPrefixStringSet.add("qiu");
        sPinyinPrefixStringSet.add("qu");
        sPinyinPrefixStringSet.add("qua");
        sPinyinPrefixStringSet.add("quan");
        sPinyinPrefixStringSet.add("que");
        sPinyinPrefixStringSet.add("qun");
        sPinyinPrefixStringSet.add("r");
        sPinyinPrefixStringSet.add("ra");
        sPinyinPrefixStringSet.add("ran");
        sPinyinPrefixStringSet.add("rang");
        sPinyinPrefixStringSet.add("rao");
        sPinyinPrefixStringSet.add("re");
        sPinyinPrefixStringSet.add("ren");
        sPinyinPrefixStringSet.add("reng");
        sPinyinPrefixStringSet.add("ri");
        sPinyinPrefixStringSet.add("ro");
        sPinyinPrefixStringSet.add("ron");
        sPinyinPrefixStringSet.add("rong");
        sPinyinPrefixStringSet.add("rou");
        sPinyinPrefixStringSet.add("ru");
        sPinyinPrefixStringSet.add("rua");
        sPinyinPrefixStringSet.add("ruan");
        sPinyinPrefixStringSet.add("rui");
        sPinyinPrefixStringSet.add("run");
        sPinyinPrefixStringSet.add("ruo");
        sPinyinPrefixStringSet.add("s");
        sPinyinPrefixStringSet.add("sa");
        sPinyinPrefixStringSet.add("sai");
        sPinyinPrefixStringSet.add("san");
        sPinyinPrefixStringSet.add("sang");
        sPinyinPrefixStringSet.add("sao");
        sPinyinPrefixStringSet.add("se");
        sPinyinPrefixStringSet.add("sen");
        sPinyinPrefixStringSet.add("seng");
        sPinyinPrefixStringSet.add("sh");
        sPinyinPrefixStringSet.add("sha");
        sPinyinPrefixStringSet.add("shai");
        sPinyinPrefixStringSet.add("shan");
        sPinyinPrefixStringSet.add("shang");
        sPinyinPrefixStringSet.add("shao");
        sPinyinPrefixStringSet.add("she");
        sPinyinPrefixStringSet.add("shei");
        sPinyinPrefixStringSet.add("shen");
        sPinyinPrefixStringSet.add("sheng");
        sPinyinPrefixStringSet.add("shi");
        sPinyinPrefixStringSet.add("sho");
        sPinyinPrefixStringSet.add("shou");
        sPinyinPrefixStringSet.add("shu");
        sPinyinPrefixStringSet.add("shua");
        sPinyinPrefixStringSet.add("shuai");
        sPinyinPrefixStringSet.add("shuan");
        sPinyinPrefixStringSet.add("shuang");
        sPinyinPrefixStringSet.add("shui");
        sPinyinPrefixStringSet.add("shun");
        sPinyinPrefixStringSet.add("shuo");
        sPinyinPrefixStringSet.add("si");
        sPinyinPrefixStringSet.add("so");
        sPinyinPrefixStringSet.add("son");
        sPinyinPrefixStringSet.add("song");
        sPinyinPrefixStringSet.add("sou");
        sPinyinPrefixStringSet.add("su");
        sPinyinPrefixStringSet.add("sua");
        sPinyinPrefixStringSet.add("suan");
        sPinyinPrefixStringSet.add("sui");
        sPinyinPrefixStringSet.add("sun");
        sPinyinPrefixStringSet.add("suo");
        sPinyinPrefixStringSet.add("t");
        sPinyinPrefixStringSet.add("ta");
        sPinyinPrefixStringSet.add("tai");
        sPinyinPrefixStringSet.add("tan");
        sPinyinPrefixStringSet.add("tang");
        sPinyinPrefixStringSet.add("tao");
        sPinyinPrefixStringSet.add("te");
        sPinyinPrefixStringSet.add("tei");
        sPinyinPrefixStringSet.add("ten");
        sPinyinPrefixStringSet.add("teng");
        sPinyinPrefixStringSet.add("ti");
        sPinyinPrefixStringSet.add("tia");
        sPinyinPrefixStringSet.add("tian");
        sPinyinPrefixStringSet.add("tiao");
        sPinyinPrefixStringSet.add("tie");
        sPinyinPrefixStringSet.add("tin");
        sPinyinPrefixStringSet.add("ting");
        sPinyinPrefixStringSet.add("to");
        sPinyinPrefixStringSet.add("ton");
        sPinyinPrefixStringSet.add("tong");
        sPinyinPrefixStringSet.add("tou");
        sPinyinPrefixStringSet.add("tu");
        sPinyinPrefixStringSet.add("tua");
        sPinyinPrefixStringSet.add("tuan");
        sPinyinPrefixStringSet.add("tui");
        sPinyinPrefixStringSet.add("tun");
        sPinyinPrefixStringSet.add("tuo");
        sPinyinPrefixStringSet.add("w");
        sPinyinPrefixStringSet.add("wa");
        sPinyinPrefixStringSet.add("wai");
        sPinyinPrefixStringSet.add("wan");
        sPinyinPrefixStringSet.add("wang");
        sPinyinPrefixStringSet.add("we");
        sPinyinPrefixStringSet.add("wei");
        sPinyinPrefixStringSet.add("wen");
        sPinyinPrefixStringSet.add("weng");
        sPinyinPrefixStringSet.add("wo");
        sPinyinPrefixStringSet.add("wu");
        sPinyinPrefixStringSet.add("x");
        sPinyinPrefixStringSet.add("xi");
        sPinyinPrefixStringSet.add("xia");
        sPinyinPrefixStringSet.add("xian");
        sPinyinPrefixStringSet.add("xiang");
        sPinyinPrefixStringSet.add("xiao");
        sPinyinPrefixStringSet.add("xie");
        sPinyinPrefixStringSet.add("xin");
        sPinyinPrefixStringSet.add("xing");
        sPinyinPrefixStringSet.add("xio");
        sPinyinPrefixStringSet.add("xion");
        sPinyinPrefixStringSet.add("xiong");
        sPinyinPrefixStringSet.add("xiu");
        sPinyinPrefixStringSet.add("xu");
        sPinyinPrefixStringSet.add("xua");
        sPinyinPrefixStringSet.add("xuan");
        sPinyinPrefixStringSet.add("xue");
        sPinyinPrefixStringSet.add("xun");
        sPinyinPrefixStringSet.add("y");
        sPinyinPrefixStringSet.add("ya");
        sPinyinPrefixStringSet.add("yan");
        sPinyinPrefixStringSet.add("yang");
        sPinyinPrefixStringSet.add("yao");
        sPinyinPrefixStringSet.add("ye");
        sPinyinPrefixStringSet.add("yi");
        sPinyinPrefixStringSet.add("yin");
        sPinyinPrefixStringSet.add("ying");
        sPinyinPrefixStringSet.add("yo");
        sPinyinPrefixStringSet.add("yon");
        sPinyinPrefixStringSet.add("yong");
        sPinyinPrefixStringSet.add("you");
        sPinyinPrefixStringSet.add("yu");
        sPinyinPrefixStringSet.add("yua");
        sPinyinPrefixStringSet.add("yuan");
        sPinyinPrefixStringSet.add("yue");
        sPinyinPrefixStringSet.add("yun");
        sPinyinPrefixStringSet.add("z");
        sPinyinPrefixStringSet.add("za");
        sPinyinPrefixStringSet.add("zai");
        sPinyinPrefixStringSet.add("zan");
        sPinyinPrefixStringSet.add("zang");
        sPinyinPrefixStringSet.add("zao");
        sPinyinPrefixStringSet.add("ze");
        sPinyinPrefixStringSet.add("zei");
        sPinyinPrefixStringSet.add("zen");
        sPinyinPrefixStringSet.add("zeng");
        sPinyinPrefixStringSet.add("zh");
        sPinyinPrefixStringSet.add("zha");
        sPinyinPrefixStringSet.add("zhai");
        sPinyinPrefixStringSet.add("zhan");
        sPinyinPrefixStringSet.add("zhang");
        sPinyinPrefixStringSet.add("zhao");
        sPinyinPrefixStringSet.add("zhe");
        sPinyinPrefixStringSet.add("zhei");
        sPinyinPrefixStringSet.add("zhen");
        sPinyinPrefixStringSet.add("zheng");
        sPinyinPrefixStringSet.add("zhi");
        sPinyinPrefixStringSet.add("zho");
        sPinyinPrefixStringSet.add("zhon");
        sPinyinPrefixStringSet.add("zhong");
        sPinyinPrefixStringSet.add("zhou");
        sPinyinPrefixStringSet.add("zhu");
        sPinyinPrefixStringSet.add("zhua");
        sPinyinPrefixStringSet.add("zhuai");
        sPinyinPrefixStringSet.add("zhuan");
        sPinyinPrefixStringSet.add("zhuang");
        sPinyinPrefixStringSet.add("zhui");
        sPinyinPrefixStringSet.add("zhun");
        sPinyinPrefixStringSet.add("zhuo");
        sPinyinPrefixStringSet.add("zi");
        sPinyinPrefixStringSet.add("zo");
        sPinyinPrefixStringSet.add("zon");
        sPinyinPrefixStringSet.add("zong");
        sPinyinPrefixStringSet.add("zou");
        sPinyinPrefixStringSet.add("zu");
        sPinyinPrefixStringSet.add("zua");
        sPinyinPrefixStringSet.add("zuan");
        sPinyinPrefixStringSet.add("zui");
        sPinyinPrefixStringSet.add("zun");
        sPinyinPrefixStringSet.add("zuo");
    }

    /**
     * Builds the token list used on both sides of the match. Type 2 tokens, and tokens whose value
     * has at most one character, are kept as returned, with value lowercased. Every other token is
     * split per character of value. As a result, only type 2 tokens can hold a value longer than one
     * character.
     */
    public  static ArrayList<TypedStrings> getSpecialPinyinList(String fullname) {
        ArrayList<TypedStrings> PinyinList = new ArrayList<TypedStrings>();
        // The order that tokenize returns is kept in the result. Matching depends on this order,
        // because placements may only move forward through the name list.
        for (TypedStrings token : PinyinTokenizer.getInstance().tokenize(fullname, false, false)) { 
            // Read before any change to the token and used only in the splitting branch, where
            // value stays as tokenize returned it.
            int pinyinlen = token.value.length();
            // Example: a non-type-2 token "A" has length 1, so it is kept whole with value "a". An
            // empty value is also kept whole and adds no split tokens.
            if (token.type == 2 || token.value.length() <= 1) {
                // This changes the token object returned by tokenize itself, not a copy.
                token.value = token.value.toLowerCase();
                PinyinList.add(token);
            } else {
                // Split a multi-letter token into one token per character
                for (int i = 0; i < pinyinlen; i++) {
                    TypedStrings splitToken = new TypedStrings();
                    // Example: a non-type-2 token with value "Xiao" becomes four tokens with key "X",
                    // "i", "a", "o" and value "x", "i", "a", "o". The original key is not carried
                    // over, and each piece keeps the original type.
                    splitToken.key = String.valueOf(token.value.charAt(i));
                    splitToken.value = String.valueOf(Character.toLowerCase(token.value.charAt(i))); 
                    splitToken.type = token.type;
                    PinyinList.add(splitToken);
                }
            }
        }
        return PinyinList;
    }

    /**
     * Lists every index from beginpos on whose name token can stand for matchToken, in ascending
     * order. A type 2 matchToken needs a type 2 name token with equal value and key. Returns an empty
     * list when beginpos is at or past the end.
     */
    public static ArrayList<Integer> findMatchTokenInPinyinList(ArrayList<TypedStrings> FullnamePinyinList, int beginpos, TypedStrings matchToken) {
        ArrayList<Integer> resultMatchToken = new ArrayList<Integer>();
        int fullnameLength = FullnamePinyinList.size();
        // Starting at beginpos keeps placements in order. Since the recursion passes one past the
        // last placement, each name token is used by at most one input token on a path.
        for (int i = beginpos; i < fullnameLength; i++) {
            TypedStrings token = FullnamePinyinList.get(i);
            // A type 2 search token is never compared by prefix: both value and key must be equal.
            // So it can never land on a split single-character token unless that token is itself
            // type 2 and identical.
            if (matchToken.type == 2) {
                if (token.type == 2 && token.value.equals(matchToken.value) && token.key.equals(matchToken.key)) { 
                    resultMatchToken.add(i);
                }
            } else if (token.value.length() > 1) {
                // Example: a non-type-2 search token with value "fe" matches a type 2 name token with
                // value "feng". It never matches a single-character name token "f", since "f" does
                // not start with "fe".
                if (token.type == 2 && token.value.startsWith(matchToken.value)) {
                    resultMatchToken.add(i);
                }
            } else if (token.value.startsWith(matchToken.value)) {
                resultMatchToken.add(i);
            }
        }
        // An empty result leads the caller straight to its extension step, without recursing.
        return resultMatchToken;
    }

    // Returns true when the string is a known pinyin prefix
    public static boolean isInvalidPinyinPrefix(String prefix) {
        // Only glued values, made from two or more input tokens, are checked here. The first
        // attempt at each level uses the single input token without consulting the set.
        return sPinyinPrefixStringSet.contains(prefix);
    }

    /**
     * Decides whether the input tokens from InputPinyinPos on can be placed in order on name
     * tokens from beginpos on. On success it appends one MatchToken per placed search token to
     * CurrentMatchToken and returns true. Candidates are tried in ascending index order, each
     * followed by a full recursive search of the rest of the input, and only then is the current
     * token extended. The work can therefore grow with the product of candidate counts across
     * levels. Recursion depth is at most the number of input tokens left.
     */
    public static boolean isInputAndNameMatch(ArrayList<TypedStrings> InputPinyinList, int InputPinyinPos,
        ArrayList<TypedStrings> FullnamePinyinList, int beginpos, ArrayList<MatchToken> CurrentMatchToken) {
        // Holds the result of the recursive call; true means all remaining input was placed after
        // this candidate.
        boolean iserror = false;
        int fullnameLength = FullnamePinyinList.size();
        // Only a caller that passes beginpos larger than the list size reaches this. The recursion
        // passes at most the size, since matchTokenPos is at most size minus one.
        if (fullnameLength < beginpos) {
            return false;
        }
        int inputLength = InputPinyinList.size();
        // Checked after the bounds test, so success does not depend on any name tokens being left.
        // Example: with a 5-token name and the last placement at index 4, the recursion arrives
        // with beginpos 5 and an exhausted input, and returns true. An empty input list returns
        // true at once and adds nothing.
        if (inputLength <= InputPinyinPos) {
            return true;
        }
        TypedStrings InputMatchToken = InputPinyinList.get(InputPinyinPos);
        // A separate object, because value and key are grown by concatenation below while the
        // input list's token must keep its own value.
        TypedStrings DivisionalMatchToken = new TypedStrings();
        DivisionalMatchToken.value = InputMatchToken.value;
        DivisionalMatchToken.type = InputMatchToken.type;
        DivisionalMatchToken.key = InputMatchToken.key;
        // Taken from the first input token of this level only. It alone decides whether extension
        // is allowed, whatever the types of the tokens glued on later.
        int InputPinyinType = InputMatchToken.type;
        ArrayList<Integer> resultMatchToken = null;
        // The number of input tokens the current search token covers. The recursive call resumes
        // the input at InputPinyinPos + dividPos, so glued tokens are skipped there.
        int dividPos = 1;
        while (true) {
            // Searched again on each pass because DivisionalMatchToken.value may have grown since
            // the last pass. The earliest workable name position is the one kept.
            resultMatchToken = findMatchTokenInPinyinList(FullnamePinyinList, beginpos, DivisionalMatchToken);
            for (int matchTokenPos : resultMatchToken) {
                iserror = false;
                // A new list for each candidate: the recursion appends its own placements after
                // this one, and the list is dropped if that fails. So CurrentMatchToken only ever
                // receives entries from a fully successful path.
                ArrayList<MatchToken> TmpCurrentMatchToken = new ArrayList<MatchToken>();
                MatchToken currentMatchToken = new MatchToken();

                currentMatchToken.token.key = DivisionalMatchToken.key;
                currentMatchToken.token.value = DivisionalMatchToken.value;
                currentMatchToken.token.type = DivisionalMatchToken.type;
                currentMatchToken.matchPosition = matchTokenPos;
                TmpCurrentMatchToken.add(currentMatchToken);
                
                // Example: input tokens "f", "e" (both non-type-2) against a name holding one type
                // 2 token "feng". At this level, "f" matches index 0, and the call for "e" starts
                // at beginpos 1. It finds nothing, has no input left to glue, and returns false.
                // Back here, "f" and "e" are glued into "fe", which is in the set. "fe" matches
                // index 0, the recursive call for input position 2 returns true, and one
                // MatchToken with value "fe" at position 0 is recorded.
                iserror = isInputAndNameMatch(InputPinyinList, InputPinyinPos + dividPos, FullnamePinyinList, matchTokenPos + 1, TmpCurrentMatchToken);
                  if (iserror) {
                    // Appends instead of replacing, so entries already in the caller's list stay
                    // ahead of the new ones. The outermost call receives placements in input
                    // order.
                    CurrentMatchToken.addAll(TmpCurrentMatchToken);
                    return true;
                      }
            }
            // Extend the token with the next input character while it still forms a pinyin prefix
            if (InputPinyinType != 2 && InputPinyinPos + dividPos < InputPinyinList.size()) {
                // A type 2 token is never glued onto a preceding token, so meeting one ends this
                // level with false rather than skipping past it.
                if (InputPinyinList.get(InputPinyinPos + dividPos).type == 2) {
                    return false;
                }
                InputMatchToken = InputPinyinList.get(InputPinyinPos + dividPos);
                dividPos++;
                // Example: for input tokens "f", "e", "n", when no placement of "f" lets the rest
                // match, the search token becomes "fe" and then "fen". Both are in
                // sPinyinPrefixStringSet, so each is retried against the name before the level
                // gives up. key grows in step with value.
                DivisionalMatchToken.value = DivisionalMatchToken.value + InputMatchToken.value;
                DivisionalMatchToken.key = DivisionalMatchToken.key + InputMatchToken.key;
                // Once the glued value is not in sPinyinPrefixStringSet it is never tried: the loop
                // ends and the method returns false. The lookup is case-sensitive and the set
                // holds only lowercase strings.
                if (InputPinyinType == 2 || !isInvalidPinyinPrefix(DivisionalMatchToken.value)) {
                    break;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Logs every token as "(key,value,type)" in list order in a single Log.i line. An empty list logs
     * only the leading text.
     */
    public static void printPinyinListData(ArrayList<TypedStrings> ArrayData) {
        // Tokens with a null key or value print as "null" through string concatenation rather than
        // throwing.
        String printData = "";
        for(TypedStrings token : ArrayData) {
            printData = printData + "(" + token.key + "," +  token.value + "," +token.type +")"; 
        }
        Log.i(TAG,"Pinyin List Data is " + printData);
    }

    /**
     * Runs one fixed input against one fixed name along the path a caller would use: tokenize
     * both, log both lists, match from the first input token and the first name token, then log
     * each placement as (position,key,value,type).
     */
    public static void test() {
        // The mixed case shows that lowercasing happens in getSpecialPinyinList: values are
        // lowercased, while the keys of split tokens keep the case as typed.
        String inputString = "fEn长";
        String fullNameString = "Xiao风2分川长ABC";

        ArrayList<TypedStrings> InputMatchToken = getSpecialPinyinList(inputString);
        ArrayList<TypedStrings> FullnameMatchToken = getSpecialPinyinList(fullNameString);

        printPinyinListData(InputMatchToken);
        printPinyinListData(FullnameMatchToken);

        ArrayList<MatchToken> currentMatchToken = new ArrayList<MatchToken>();

        // The boolean result is not read. A failed match leaves currentMatchToken empty, so the
        // loop below logs nothing after the two list lines.
        isInputAndNameMatch(InputMatchToken, 0, FullnameMatchToken, 0, currentMatchToken);

        for(MatchToken token : currentMatchToken) {
            Log.i(TAG,"matchToken(" + token.matchPosition + "," + token.token.key + "," +  token.token.value + "," +token.token.type +")"); 
        }
    }


}
