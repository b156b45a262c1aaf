/*
 * Android resource values for one festival look. FestivalStartUtils fills in the "normal" and
 * "newyear" instances in its static block, and getStyle returns one of them.
 */
package com.xiaomi.mms.utils.festival;

public class FestivalStyle {
    public int backgroundRes;
    public int buttonRes;
    public int buttonTextColor;
    public int coupletImageRes;
    public int coupletTextRes;
    public int ctsImageRes;
    public int ctsOptionButtonRes;
    public int ctsTextRes;
    public int enterButtonRes;
    public int highlightTextColor;
    public int messageLayoutRes;
    public int messageTextColor;
    public int recommendImageRes;
    public int recommendTextRes;
    public int selectRes;
    public int sendButtonRes;
    public int splitColor;
    public int titleColor;
    public int titleRes;
}
