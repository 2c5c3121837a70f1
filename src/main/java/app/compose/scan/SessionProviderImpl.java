/*
 * Keeps the ol.f0_2 value given at construction in the final ioDispatcher field, after passing it
 * to o_2.f.
 */
package app.compose.scan;

import dl.o_2;
import ol.f0_2;

public final class SessionProviderImpl implements SessionProvider {
    public final f0_2 ioDispatcher;

    public SessionProviderImpl(f0_2 ioDispatcher) {
        o_2.f(ioDispatcher, "ioDispatcher");
        this.ioDispatcher = ioDispatcher;
    }
}
