/*
 * Holds a name fixed at construction, and apply casts its argument to z1.c_2 and returns
 * AnnouncementsAdapter.hasName for that node and the stored name.
 */
package app.compose.scan;

import dl.o_2;

final class ComposeNameMapper extends dl.p_2 implements cl.l_2 {
    public final String name;

    public ComposeNameMapper(String str) {
        super(1);
        this.name = str;
    }

    @Override
    public final Object apply(Object obj) {
        z1.c_2 node = (z1.c_2) obj;
        o_2.f(node, "it");
        return AnnouncementsAdapter.hasName(node, this.name);
    }
}
