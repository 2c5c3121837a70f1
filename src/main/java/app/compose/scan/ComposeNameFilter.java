/*
 * Function object that keeps a name and, for each z1.c_2 node passed in, returns whatever
 * AnnouncementsAdapter.hasName gives for that node and name.
 */
package app.compose.scan;

import dl.o_2;

final class ComposeNameFilter extends dl.p_2 implements cl.l_2 {
    public final String name;

    public ComposeNameFilter(String str) {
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
