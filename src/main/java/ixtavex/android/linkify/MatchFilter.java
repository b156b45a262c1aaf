package ixtavex.android.linkify;

/**
 * Decides whether a matched range of text should become a link.
 */

public interface MatchFilter
{

    /**
     * Returns true to keep the match covering s from start to end, exclusive.
     */
    boolean acceptMatch(CharSequence s, int start, int end);
}
