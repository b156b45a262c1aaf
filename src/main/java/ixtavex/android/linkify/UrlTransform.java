package ixtavex.android.linkify;

import java.util.regex.Matcher;

/**
 * A transform to apply to text that matches a URL pattern.
 */

public interface UrlTransform
{

    /**
     * Returns the url to link the matcher's current match to.
     */
    String transformUrl(Matcher matcher, String s);
}
