/*
 * Converts full-resolution Y, Cb and Cr planes into one packed RGB plane with three ints per
 * pixel, walking the destination's width and height.
 */
package app.session;

public final class YuvToRgbConverter implements FrameConverter {
    @Override
    public final void convert(Frame src, Frame dst) {
        int[][] planes = src.planes;
        int[] y = planes[0];
        int[] cb = planes[1];
        int[] cr = planes[2];
        int[] rgb = dst.planes[0];
        // Chroma samples are read at the same index as the luma sample.
        int srcIdx = 0;
        int dst0 = 0;
        // Every source plane needs at least dst.width * dst.height samples, and the RGB plane
        // three times that.
        for(int j = 0; j < dst.height; j++) {
            for(int i = 0; i < dst.width; i++) {
                YuvConversion.toRgb(y[srcIdx], cb[srcIdx], cr[srcIdx], rgb, dst0);
                srcIdx++;
                dst0 += 3;
            }
        }
    }
}
