/*
 * Scales samples by 7168/8192 into a destination frame and halves chroma resolution in both
 * directions.
 */
package app.session;

public final class PlaneScaler implements FrameConverter {
    @Override
    public final void convert(Frame src, Frame dst) {
        // Luma is scaled by 7/8 and offset by 16.
        for(int i = 0; i < (src.getPlaneWidth(0) * src.getPlaneHeight(0)); ++i) {
            // Example: 255 * 7168 >> 13 = 223, plus 16 gives 239; 0 gives 16.
            dst.planes[0][i] = (src.planes[0][i] * 7168 >> 13) + 16;
        }

        downsampleChroma(src.getPlaneWidth(1), src.getPlaneHeight(1), src.planes[1], dst.planes[1]);
        downsampleChroma(src.getPlaneWidth(2), src.getPlaneHeight(2), src.planes[2], dst.planes[2]);
    }

    // Scales each chroma sample around 128 and averages every 2x2 block into one sample.
    public final void downsampleChroma(int planeWidth, int planeHeight, int[] src, int[] dst) {
        int srcIdx = 0;
        int dstIdx = 0;
        for(int i = 0; i < (planeHeight >> 1); ++i) {
            for(int j = 0; j < planeWidth; j += 2) {
                // Shifting -917504 right by 13 gives -112, so a chroma value of 0 maps to 16.
                int topLeft = ((src[srcIdx] - 128) * 7168 >> 13) + 128;
                int topRight = ((src[srcIdx + 1] - 128) * 7168 >> 13) + 128;
                int below = srcIdx + planeWidth;
                // Addition binds tighter than >>, so this is (sum + 2) >> 2, a rounded average.
                dst[dstIdx] = topLeft + topRight + (((src[below] - 128) * 7168 >> 13) + 128)
                        + (((src[below + 1] - 128) * 7168 >> 13) + 128) + 2 >> 2;
                dstIdx++;
                srcIdx += 2;
            }
            // The inner loop consumed one row pair's top row; this skips the row below, e.g. width
            // 4 moves srcIdx from 4 to 8.
            srcIdx += planeWidth;
        }
    }
}
