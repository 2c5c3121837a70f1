// Stand-in for android-pdf-viewer (com.github.barteksc): see PDFView.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
