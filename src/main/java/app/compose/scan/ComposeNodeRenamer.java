/*
 * Produces a new ComposeLayoutInfo.GroupInfo that carries the name given at construction together
 * with the bounds and children of the group passed to apply.
 */
package app.compose.scan;

import dl.o_2;

final class ComposeNodeRenamer extends dl.p_2 implements cl.l_2 {
    public final String name;

    public ComposeNodeRenamer(String str) {
        super(1);
        this.name = str;
    }

    @Override
    public final Object apply(Object obj) {
        ComposeLayoutInfo.GroupInfo groupInfo = (ComposeLayoutInfo.GroupInfo) obj;
        o_2.f(groupInfo, "it");
        // Nothing here modifies the input group, so the returned group differs from it only in its
        // name.
        String str = this.name;
        a2.m_2 bounds = groupInfo.bounds;
        ll.h_2 children = groupInfo.children;
        o_2.f(str, "name");
        o_2.f(bounds, "bounds");
        o_2.f(children, "children");
        return new ComposeLayoutInfo.GroupInfo(str, bounds, children);
    }
}
