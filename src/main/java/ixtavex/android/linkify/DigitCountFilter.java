package ixtavex.android.linkify;

/**
 * Filters out results that don't have at least MIN_DIGITS digits.
 */
final class DigitCountFilter implements MatchFilter {
    public final boolean acceptMatch(CharSequence s, int start, int end) {
    	int MIN_DIGITS = 5;
    	int digitCount = 0;
    	// Counts digits only in [start, end) and returns once five are seen.
    	for (int i = start; i < end; i++) {
    		if (Character.isDigit(s.charAt(i)))
    			if (++digitCount >= MIN_DIGITS)
        	     	return true;
        }
    	// Fewer than five digits, including an empty range, rejects the match.
    	return false;
    }
}
