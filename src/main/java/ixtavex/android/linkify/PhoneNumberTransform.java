package ixtavex.android.linkify;

import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Keeps only the digits and '+' of the matched text.
 */
final class PhoneNumberTransform 
    implements UrlTransform
{

    @Override
    public final String transformUrl(Matcher matcher, String url)
    {
        // The url argument is ignored; the digits come from the matcher's current match.
        return Patterns.digitsAndPlusOnly(matcher);
    }

    PhoneNumberTransform()
    {
    }
}
