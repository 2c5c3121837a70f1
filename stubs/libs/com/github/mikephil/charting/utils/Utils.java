// Stand-in for MPAndroidChart 3.0.x: not served by Maven Central; only the members this app calls.
package com.github.mikephil.charting.utils;

public final class Utils {
    private Utils() {
    }

    /** Size of the box that holds a rectangle rotated by the given degrees. */
    public static FSize getSizeOfRotatedRectangleByDegrees(float width, float height, float degrees) {
        double r = Math.toRadians(degrees);
        float c = (float) Math.abs(Math.cos(r)), s = (float) Math.abs(Math.sin(r));
        return FSize.getInstance(width * c + height * s, width * s + height * c);
    }
}
