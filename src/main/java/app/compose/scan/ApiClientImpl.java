/*
 * Wraps each given View in a ViewScanNode, then returns in one raw list the nodes that
 * ScannableViewUtils.collectScannableViews finds under every one of those roots.
 */
package app.compose.scan;

import android.view.View;

import dl.o_2;

import java.util.ArrayList;
import java.util.Iterator;

public final class ApiClientImpl implements ApiClient {
    @Override
    public final ArrayList toScanNodes(final ArrayList views) {
        o_2.f(views, "views");
        Iterable iterable = views;
        // The int from qk.s_2.t(views, 10) is only the initial capacity, so the list still starts
        // empty and grows as nodes are added.
        final ArrayList arrayList = new ArrayList(qk.s_2.t(iterable, 10));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            arrayList.add(new ScanNode.ViewScanNode((View) it.next()));
        }
        // Each ViewScanNode called ScannableViewUtils.viewTree when it was constructed, so the
        // first loop has set up every root before any collection starts.
        ArrayList arrayList2 = new ArrayList();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            qk.s_2.y(arrayList2, ScannableViewUtils.collectScannableViews((ScanNode) it2.next()));
        }
        return arrayList2;
    }
}
