/*
 * Computes page sizes that fit a target area under one of three FitMode rules, keeping each size's
 * aspect ratio and flooring derived dimensions. The constructor runs computeFit once: it fits
 * viewSize or originalSize to bounds, derives the other through the resulting ratio, and stores
 * both sizes and the ratio used. scale then applies the stored ratio to another page size, or uses
 * bounds directly when fitToBounds is set.
 */
package pdfview;

import com.shockwave.pdfium.util.Size;

import com.shockwave.pdfium.util.SizeF;

/**
 * page를 viewer에 적합한 사이즈로 계산
 */
public class PageFitter {
    private FitMode mode;
    private final Size viewSize;
    private final Size originalSize;
    private final Size bounds;
    private boolean fitToBounds;
    private SizeF fittedSize;
    private SizeF fittedPageSize;
    private float widthRatio;
    private float heightRatio;

    public PageFitter(FitMode mode, Size vs, Size sz, Size bnd, boolean ftb) {
        this.mode = mode;
        this.viewSize = vs;
        this.originalSize = sz;
        this.bounds = bnd;
        this.fitToBounds = ftb;
        this.computeFit();
    }

    /**
     * WIDTH example: viewSize 1000x500 with bounds width 500 gives fittedPageSize 500x250 and
     * widthRatio 0.5, so an originalSize of 800x400 becomes 400x200; HEIGHT and WIDTH set only the
     * ratio that scale later reads in that mode.
     */
    private void computeFit() {
        switch (mode) {
            case HEIGHT:
                this.fittedSize = this.fitHeight(this.originalSize, this.bounds.getHeight());
                heightRatio = this.fittedSize.getHeight() / this.originalSize.getHeight();
                this.fittedPageSize = this.fitHeight(viewSize, this.viewSize.getHeight() * heightRatio);
                break;
            case BOTH:
                float widthRatio = this.fitBoth(viewSize, bounds.getWidth(), bounds.getHeight()).getWidth() / this.viewSize.getWidth();
                this.fittedSize = this.fitBoth(this.originalSize, this.originalSize.getWidth() * widthRatio, this.bounds.getHeight());
                this.heightRatio = this.fittedSize.getHeight() / this.originalSize.getHeight();
                this.fittedPageSize = this.fitBoth(viewSize, this.bounds.getWidth(), this.viewSize.getHeight() * heightRatio);
                this.widthRatio = this.fittedPageSize.getWidth() / viewSize.getWidth();
                break;
            default:
                this.fittedPageSize = this.fitWidth(this.viewSize, this.bounds.getWidth());
                this.widthRatio = this.fittedPageSize.getWidth() / this.viewSize.getWidth();
                this.fittedSize = this.fitWidth(this.originalSize, this.originalSize.getWidth() * this.widthRatio);
        }
    }

    /**
     * Tries the full width first and pins the height only if the implied height is too tall; a 2:1
     * size into 400x150 would need height 200, so the result is 300x150.
     */
    private SizeF fitBoth(Size viewSize, float width, float height) {
        float ratio = (float)viewSize.getWidth() / (float)viewSize.getHeight();
        float predictHeight = (float)Math.floor((double)(width / ratio));
        float actualWidth;
        float actualHeight;
        if (predictHeight > height) {
            actualHeight = height;
            actualWidth = (float)Math.floor((double)(height * ratio));
        } else {
            actualWidth = width;
            actualHeight = predictHeight;
        }

        return new SizeF(actualWidth, actualHeight);
    }

    /**
     * Width is the height divided by the height-to-width ratio, floored; a size 100 wide and 200
     * tall, fitted to height 300, gives width 150.
     */
    private SizeF fitHeight(Size viewSize, float height) {
        float width = (float)viewSize.getWidth();
        return new SizeF((float)Math.floor(((double)(height / ((float)viewSize.getHeight() / width)))), height);
    }

    private SizeF fitWidth(Size viewSize, float width) {
        float ratio = (float)viewSize.getWidth() / (float)viewSize.getHeight();
        float actualHeight = (float)Math.floor((double)(width / ratio));
        return new SizeF(width, actualHeight);
    }

    public SizeF scale(Size viewSize) {
        // A zero or negative dimension yields 0x0 instead of being divided by in the fit helpers.
        if (viewSize.getWidth() > 0 && viewSize.getHeight() > 0) {
            // Without fitToBounds, the page's own dimension is multiplied by the stored ratio, so
            // pages keep their sizes relative to each other.
            float pageWidth = this.fitToBounds ? this.bounds.getWidth() : this.widthRatio * viewSize.getWidth();
            float pageHeight = this.fitToBounds ? this.bounds.getHeight() : this.heightRatio * viewSize.getHeight();
            switch (this.mode) {
                case HEIGHT:
                    return this.fitHeight(viewSize, pageHeight);
                case BOTH:
                    return this.fitBoth(viewSize, pageWidth, pageHeight);
                default:
                    return this.fitWidth(viewSize, pageWidth);
            }
        } else {
            return new SizeF(0.0F, 0.0F);
        }
    }

    public SizeF getFittedSize() {
        return fittedSize;
    }

    public SizeF getFittedPageSize() {
        return fittedPageSize;
    }
}
