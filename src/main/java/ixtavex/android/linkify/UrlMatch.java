package ixtavex.android.linkify;

/**
 * A match for one URL in a body of text: the range of the match
 * and the String that should go inside the url.
 */
public class UrlMatch
{

    // The index in the text where the URL begins.
    public int start;

    // The index in the text where the URL ends.
    public int end;
    
    // The URL to link the matched text to.
    public String url;
}
