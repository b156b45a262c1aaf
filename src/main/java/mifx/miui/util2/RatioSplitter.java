/*
 * Splits an integer into a three-quarter part and the remainder.
 */
package mifx.miui.util2;

public class RatioSplitter {

	private int timeoutMillis = 3000;
	
	public static int[] splitThreeQuarters(int val) {
		// Integer division happens first: 10 gives 3 * 2 = 6 and 4, so the remainder absorbs
		// rounding.
		int w1 = 3 * (val/4);
		int w2 = val - w1;
		
		return new int[]{w1, w2}; 
	}
	
	
	
}
