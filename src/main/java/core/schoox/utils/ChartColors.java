/*
 * Holds a fixed palette of 57 chart colors, each parsed once when the class loads.
 */
package core.schoox.utils;

import android.graphics.Color;

public abstract class ChartColors {
    /**
     * Color.parseColor turns each six-digit "#RRGGBB" string into a packed ARGB int with full
     * alpha. Entries are read by position, so reordering or inserting changes the color that every
     * index maps to. Array indexes run from 0 to 56, and callers that need more series than that
     * must wrap the index themselves.
     */
    public static final int[] COLORS = new int[]{
            Color.parseColor("#D21E1E"),
            Color.parseColor("#AAD21E"),
            Color.parseColor("#1ED26E"),
            Color.parseColor("#1E5AD2"),
            Color.parseColor("#BE1ED2"),
            Color.parseColor("#D26E46"),
            Color.parseColor("#82D246"),
            Color.parseColor("#46D2BE"),
            Color.parseColor("#6ED2D2"),
            Color.parseColor("#966ED2"),
            Color.parseColor("#D2D21E"),
            Color.parseColor("#1ED246"),
            Color.parseColor("#1E82D2"),
            Color.parseColor("#961ED2"),
            Color.parseColor("#D24646"),
            Color.parseColor("#AAD246"),
            Color.parseColor("#46D296"),
            Color.parseColor("#465AD2"),
            Color.parseColor("#6E6ED2"),
            Color.parseColor("#D2BE6E"),
            Color.parseColor("#1ED21E"),
            Color.parseColor("#1EAAD2"),
            Color.parseColor("#6E1ED2"),
            Color.parseColor("#D2BE1E"),
            Color.parseColor("#D2D246"),
            Color.parseColor("#46D26E"),
            Color.parseColor("#4682D2"),
            Color.parseColor("#BE46D2"),
            Color.parseColor("#D2966E"),
            Color.parseColor("#82D26E"),
            Color.parseColor("#1ED2D2"),
            Color.parseColor("#461ED2"),
            Color.parseColor("#D2961E"),
            Color.parseColor("#32D21E"),
            Color.parseColor("#46D246"),
            Color.parseColor("#46AAD2"),
            Color.parseColor("#9646D2"),
            Color.parseColor("#D26E6E"),
            Color.parseColor("#AAD26E"),
            Color.parseColor("#1E1ED2"),
            Color.parseColor("#D26E1E"),
            Color.parseColor("#5AD21E"),
            Color.parseColor("#1ED2BE"),
            Color.parseColor("#46D2D2"),
            Color.parseColor("#6E46D2"),
            Color.parseColor("#D2BE46"),
            Color.parseColor("#D2D26E"),
            Color.parseColor("#6ED296"),
            Color.parseColor("#D2461E"),
            Color.parseColor("#82D21E"),
            Color.parseColor("#1ED296"),
            Color.parseColor("#1E32D2"),
            Color.parseColor("#4646D2"),
            Color.parseColor("#D29646"),
            Color.parseColor("#5AD246"),
            Color.parseColor("#6ED26E"),
            Color.parseColor("#6EAAD2")

    };

}
