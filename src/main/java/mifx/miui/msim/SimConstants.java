package mifx.miui.msim;

/**
 * Fields are static but not final, so they are read at run time and not inlined as constants.
 */
public class SimConstants {

  public static String ANR = "anr";

  /** Content URI of the SIM card's ADN records. */
  public static String simAdnUri = "content://icc/adn2";

}
