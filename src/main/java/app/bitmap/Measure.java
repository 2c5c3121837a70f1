/*
 * Immutable holder of an int count and a float ratio.
 */
package app.bitmap;

public class Measure {

	public final int count;
	public final float ratio;
	
	public Measure(int count, float ratio) {
		this.count = count;
		this.ratio = ratio;
	}
}
