/*
 * Function object that hands a ComposeLayoutInfo to ScannableViewUtils.toScannableView and returns
 * the resulting ScanNode, with one shared instance.
 */
package app.compose.scan;

import dl.o_2;

final class ComposeLayoutMapper extends dl.l_2 implements cl.l_2 {
    public static final ComposeLayoutMapper instance = new ComposeLayoutMapper();

    public ComposeLayoutMapper() {
        super(1, ScannableViewUtils.class, "toScannableView", "toScannableView(Lcom/uxcam/screenaction/compose/ComposeLayoutInfo;)Lcom/uxcam/screenaction/compose/ScannableView;", 1);
    }

    @Override
    public final Object apply(Object obj) {
        // Because of the cast, an argument that isn't a ComposeLayoutInfo fails with
        // ClassCastException before any conversion runs.
        ComposeLayoutInfo layoutInfo = (ComposeLayoutInfo) obj;
        o_2.f(layoutInfo, "p0");
        return ScannableViewUtils.toScannableView(layoutInfo);
    }
}
