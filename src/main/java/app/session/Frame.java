/*
 * Image of width by height samples stored in int planes shaped by a PlaneLayout; create sizes and
 * allocates the planes, and the getters reapply the layout's per-component shifts.
 */
package app.session;

public final class Frame {
    public final int[][] planes;
    public final int width;
    public final int height;
    public final PlaneLayout layout;

    public Frame(int width, int height, int[][] planes, PlaneLayout layout) {
        this.width = width;
        this.height = height;
        this.planes = planes;
        this.layout = layout;
    }

    public static Frame create(int width, int height, PlaneLayout layout) {
        int[] planeSizes = new int[4];

        // Entries of componentPlanes must be 0..3; components on one plane add up, e.g. 640x480
        // with shifts 1 and 1 adds 320 * 240 = 76800.
        for(int i = 0; i < layout.componentCount; ++i) {
            int plane = layout.componentPlanes[i];
            planeSizes[plane] += (width >> layout.widthShifts[i]) * (height >> layout.heightShifts[i]);
        }

        int nonZeroSizePlanes = 0;

        for(int i = 0; i < 4; ++i) {
            nonZeroSizePlanes += (planeSizes[i] != 0 ? 1 : 0);
        }

        // Zero-size planes are dropped, so slots pack in plane order and may not match layout
        // plane numbers.
        int[][] planes = new int[nonZeroSizePlanes][];

        for(int i = 0, idx = 0; i < 4; ++i) {
            if (planeSizes[i] != 0) {
                planes[idx++] = new int[planeSizes[i]];
            }
        }

        return new Frame(width, height, planes, layout);
    }

    public final int getPlaneWidth(int index) {
        return width >> layout.widthShifts[index];
    }

    public final int getPlaneHeight(int index) {
        return height >> layout.heightShifts[index];
    }
}
