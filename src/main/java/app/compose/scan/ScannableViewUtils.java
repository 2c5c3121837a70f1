/*
 * Converts layout data into ScanNode trees and searches those trees for nodes to scan.
 * toScannableView turns each ComposeLayoutInfo into a ComposeScanNode or ViewScanNode and hands
 * its children to ll.k_2.u with a mapper that calls toScannableView again, so nested layouts
 * convert recursively. collectScannableViews walks a ScanNode tree depth first and returns each
 * Compose node it meets, or each view whose class name ml.l_2.I matches against
 * AndroidComposeView, without descending below them. viewTree supplies a ViewScanNode's children
 * through ViewTreeWalker.
 */
package app.compose.scan;

import android.view.View;

import dl.o_2;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.NoWhenBranchMatchedException;

public abstract class ScannableViewUtils {

    /**
     * Both mapper classes work like ComposeLayoutMapper, since apply casts to ComposeLayoutInfo
     * and returns toScannableView of it; A serves layout-node children and B serves group
     * children.
     */
    static final class ComposeScannableMapperA extends dl.l_2 implements cl.l_2 {
        public static final ComposeScannableMapperA instance = new ComposeScannableMapperA();

        public ComposeScannableMapperA() {
            super(1, ScannableViewUtils.class, "toScannableView", "toScannableView(Lcom/uxcam/screenaction/compose/ComposeLayoutInfo;)Lcom/uxcam/screenaction/compose/ScannableView;", 1);
        }

        @Override
        public final Object apply(Object obj) {
            ComposeLayoutInfo layoutInfo = (ComposeLayoutInfo) obj;
            o_2.f(layoutInfo, "p0");
            return ScannableViewUtils.toScannableView(layoutInfo);
        }
    }

    static final class ComposeScannableMapperB extends dl.l_2 implements cl.l_2 {
        public static final ComposeScannableMapperB instance = new ComposeScannableMapperB();

        public ComposeScannableMapperB() {
            super(1, ScannableViewUtils.class, "toScannableView", "toScannableView(Lcom/uxcam/screenaction/compose/ComposeLayoutInfo;)Lcom/uxcam/screenaction/compose/ScannableView;", 1);
        }

        @Override
        public final Object apply(Object obj) {
            ComposeLayoutInfo layoutInfo = (ComposeLayoutInfo) obj;
            o_2.f(layoutInfo, "p0");
            return ScannableViewUtils.toScannableView(layoutInfo);
        }
    }

    /**
     * A view's children come from a ViewTreeWalker started at that view with a null second
     * argument, which is passed to ll.k_2.b.
     */
    public static final ll.h_2 viewTree(View view) {
        return ll.k_2.b(new ViewTreeWalker(view, null));
    }

    public static final ArrayList collectScannableViews(ScanNode scanNode) {
        o_2.f(scanNode, "<this>");
        ArrayList arrayList = new ArrayList();
        // A Compose node is returned on its own, and its children are not searched.
        if (scanNode instanceof ScanNode.ComposeScanNode) {
            arrayList.add(scanNode);
            return arrayList;
        }
        // Precondition: a node that is not a ComposeScanNode must be a ViewScanNode, or this cast
        // throws ClassCastException.
        View view = ((ScanNode.ViewScanNode) scanNode).view;
        // Reading the field initializes ComposeViewSupport
        pk.g_2 reflection = ComposeViewSupport.reflection;
        o_2.f(view, "<this>");
        String name = view.getClass().getName();
        o_2.e(name, "this::class.java.name");
        // getName gives the fully qualified class name, and on a match the host view node is
        // returned without its children being walked.
        if (ml.l_2.I(name, "AndroidComposeView", false, 2, null)) {
            arrayList.add(scanNode);
            return arrayList;
        }
        Iterator it = scanNode.getChildren().iterator();
        while (it.hasNext()) {
            // Otherwise the results for each child are appended in child order; for a root whose
            // children are a ComposeScanNode and a non-matching ViewScanNode with no children, the
            // result holds just the ComposeScanNode.
            arrayList.addAll(collectScannableViews(ScanNode.class.cast(it.next())));
        }
        return arrayList;
    }

    public static final ScanNode toScannableView(ComposeLayoutInfo layoutInfo) {
        o_2.f(layoutInfo, "<this>");
        if (layoutInfo instanceof ComposeLayoutInfo.LayoutNodeInfo) {
            ComposeLayoutInfo.LayoutNodeInfo nodeInfo = (ComposeLayoutInfo.LayoutNodeInfo) layoutInfo;
            // Bounds edges are read but not used
            nodeInfo.bounds.d();
            nodeInfo.bounds.c();
            nodeInfo.bounds.b();
            nodeInfo.bounds.e();
            return new ScanNode.ComposeScanNode(nodeInfo.name, nodeInfo.bounds, nodeInfo.modifiers, ll.k_2.u(nodeInfo.children, ComposeScannableMapperA.instance));
        }
        if (layoutInfo instanceof ComposeLayoutInfo.GroupInfo) {
            ComposeLayoutInfo.GroupInfo groupInfo = (ComposeLayoutInfo.GroupInfo) layoutInfo;
            groupInfo.bounds.d();
            groupInfo.bounds.c();
            groupInfo.bounds.b();
            groupInfo.bounds.e();
            // Groups carry no modifiers field, so the value from qk.s_2.j() is passed as the
            // modifiers list.
            return new ScanNode.ComposeScanNode(groupInfo.name, groupInfo.bounds, qk.s_2.j(), ll.k_2.u(groupInfo.children, ComposeScannableMapperB.instance));
        }
        if (layoutInfo instanceof ComposeLayoutInfo.AndroidViewInfo) {
            // An embedded Android view becomes a ViewScanNode, whose constructor builds its own
            // view-tree children.
            return new ScanNode.ViewScanNode(((ComposeLayoutInfo.AndroidViewInfo) layoutInfo).view);
        }
        // Reached only for a ComposeLayoutInfo subtype other than the three handled above.
        throw new NoWhenBranchMatchedException();
    }
}
