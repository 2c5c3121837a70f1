// Stand-in for android-pdf-viewer (com.github.barteksc:android-pdf-viewer; the served fork
// com.github.mhiew renders through pdfium's native library, which does not load on a JVM host):
// only the members this app calls. Renders one page at a time with android.graphics.pdf.PdfRenderer;
// a swipe (fling) turns the page. Where the platform has no PDF renderer the pages are counted from
// the file and shown blank.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFView extends RelativeLayout {

    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private Bitmap pageBitmap;
    private int currentPage;
    private int pageCount;
    private Configurator config;
    private final GestureDetector gestures;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return config != null && config.enableSwipe;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float velocity = config.swipeHorizontal ? velocityX : velocityY;
                jumpTo(currentPage + (velocity < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(null, stream);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** How far through the document the shown page is, 0 (first page) to 1 (last page). */
    public float getPositionOffset() {
        return pageCount <= 1 ? (pageCount == 1 ? 1f : 0f) : (float) currentPage / (pageCount - 1);
    }

    public void jumpTo(int page) {
        if (page < 0 || page >= pageCount || (page == currentPage && pageBitmap != null)) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        try {
            if (renderer == null) {
                pageBitmap = blankPage(width, width * 297 / 210);
            } else {
                PdfRenderer.Page pdfPage = renderer.openPage(page);
                try {
                    Bitmap bitmap = blankPage(width, width * pdfPage.getHeight() / Math.max(1, pdfPage.getWidth()));
                    pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pageBitmap = bitmap;
                } finally {
                    pdfPage.close();
                }
            }
        } catch (RuntimeException e) {
            if (config.onPageErrorListener != null) {
                config.onPageErrorListener.onPageError(page, e);
            } else {
                Log.e("PDFView", "Cannot open page " + page, e);
            }
            return;
        }
        currentPage = page;
        invalidate();
        if (config.onPageChangeListener != null) {
            config.onPageChangeListener.onPageChanged(page, pageCount);
        }
    }

    private static Bitmap blankPage(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap != null) {
            int height = getWidth() * pageBitmap.getHeight() / pageBitmap.getWidth();
            canvas.drawBitmap(pageBitmap, null, new Rect(0, 0, getWidth(), height), null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    public void recycle() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
                // closing a read-only descriptor
            }
            descriptor = null;
        }
        pageBitmap = null;
        pageCount = 0;
        currentPage = 0;
    }

    /**
     * Opens the file with PdfRenderer. Where the platform cannot render (no PDF library, as on a
     * JVM host) the pages are counted from the document's own page objects and shown blank.
     */
    private void open(File file) throws IOException {
        recycle();
        descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (RuntimeException | LinkageError e) {
            renderer = null;
            pageCount = countPages(file);
            if (pageCount == 0) {
                throw new IOException("not a PDF document: " + file, e);
            }
        }
    }

    /** The number of "/Type /Page" objects (not "/Pages") in an uncompressed PDF; 0 if none. */
    private static int countPages(File file) throws IOException {
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        String text = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return 0;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    /** A stream is copied to a file in the cache folder first: PdfRenderer reads a seekable file. */
    private File copyToCache(InputStream stream) throws IOException {
        File file = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            stream.close();
        }
        return file;
    }

    public class Configurator {
        private final File file;
        private final InputStream stream;
        private int defaultPage;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnErrorListener onErrorListener;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(File file, InputStream stream) {
            this.file = file;
            this.stream = stream;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /** The stand-in has no zoom, so double tap does nothing either way. */
        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageErrorListener = listener;
            return this;
        }

        /** PdfRenderer draws form annotations only; kept for the library's API. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** PdfRenderer opens unencrypted documents only, so a password is not used. */
        public Configurator password(String password) {
            return this;
        }

        /** One page is shown at a time, so there is no scroll handle. */
        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        /** Bitmaps are drawn filtered by Android either way. */
        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        /** One page is shown at a time, so there is no gap between pages. */
        public Configurator spacing(int spacing) {
            return this;
        }

        public void load() {
            config = this;
            try {
                open(file != null ? file : copyToCache(stream));
            } catch (IOException | RuntimeException e) {
                recycle();
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                } else {
                    Log.e("PDFView", "load pdf error", e);
                }
                return;
            }
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
            pageBitmap = null;
            jumpTo(Math.max(0, Math.min(defaultPage, pageCount - 1)));
        }
    }
}
