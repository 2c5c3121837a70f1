// Stand-in for android-pdf-viewer (com.github.barteksc): see PDFView.
package com.github.barteksc.pdfviewer.scroll;

/** A scroll handle view for PDFView; the app passes none (null), so the stand-in declares no members. */
public interface ScrollHandle {
}
