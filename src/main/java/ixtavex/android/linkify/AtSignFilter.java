package ixtavex.android.linkify;

/**
 * Filters out strings preceded by an '@' sign
 */
final class AtSignFilter implements MatchFilter {
	
	public final boolean acceptMatch(CharSequence s, int start, int end) {
		// A match at index 0 has no preceding character, so it is accepted.
		return start == 0 || s.charAt(start - 1) != '@';
	}
}
