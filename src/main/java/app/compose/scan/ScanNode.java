/*
 * Defines a tree node type in three forms: a wrapped View whose children come from its view tree,
 * a Compose node with a display name, bounds, modifiers and children, and an error node. Callers
 * walk the tree through getChildren, as ScannableViewUtils.collectScannableViews does.
 */
package app.compose.scan;

import android.view.View;

import dl.o_2;

import java.util.List;

public abstract class ScanNode {
    private ScanNode() {
    }

    public abstract ll.h_2 getChildren();

    /**
     * The int argument is ignored, and each subclass here passes 0 to reach the private
     * constructor.
     */
    public ScanNode(int i) {
        this();
    }

    public static final class ViewScanNode extends ScanNode {
        public final ll.h_2 childNodes;
        public final View view;

        public ViewScanNode(View view) {
            super(0);
            o_2.f(view, "view");
            this.view = view;
            // The child sequence is computed once here from ScannableViewUtils.viewTree, and
            // getChildren returns that same object on every call.
            this.childNodes = ScannableViewUtils.viewTree(view);
        }

        @Override
        public final ll.h_2 getChildren() {
            return this.childNodes;
        }

        @Override
        public final String toString() {
            String simpleName = ViewScanNode.class.getSimpleName();
            String simpleName2 = this.view.getClass().getSimpleName();
            o_2.e(simpleName2, "view::class.java.simpleName");
            // For a TextView this yields ViewScanNode(TextView).
            return simpleName + "(" + simpleName2 + ")";
        }
    }

    public static final class ComposeScanNode extends ScanNode {
        public final a2.m_2 bounds;
        public final ll.h_2 children;
        public final String displayName;
        public final List modifiers;

        public ComposeScanNode(String str, a2.m_2 bounds, List list, ll.h_2 children) {
            super(0);
            o_2.f(str, "displayName");
            o_2.f(bounds, "bounds");
            o_2.f(list, "modifiers");
            o_2.f(children, "children");
            this.displayName = str;
            this.bounds = bounds;
            this.modifiers = list;
            this.children = children;
        }

        @Override
        public final ll.h_2 getChildren() {
            return this.children;
        }

        @Override
        public final String toString() {
            return ComposeScanNode.class.getSimpleName() + "(" + this.displayName + ")";
        }
    }

    public static final class ErrorScanNode extends ScanNode {
        public ErrorScanNode(String str) {
            super(0);
            // The message is passed to o_2.f but not stored, and the children come from
            // ll.k_2.e().
            o_2.f(str, "message");
        }

        @Override
        public final ll.h_2 getChildren() {
            return ll.k_2.e();
        }
    }
}
