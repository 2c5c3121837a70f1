/*
 * Holds a shared reference to a ComposeReflectionCache that ReflectionInitializer builds through
 * pk.h_2.b in PUBLICATION mode.
 */
package app.compose.scan;

public abstract class ComposeRuntimeHolder {
    public static final pk.g_2 reflectionCache = pk.h_2.b(pk.k_2.PUBLICATION, ReflectionInitializer.instance);

    static final class ReflectionInitializer extends dl.p_2 implements cl.a_2 {
        public static final ReflectionInitializer instance = new ReflectionInitializer();

        public ReflectionInitializer() {
            super(0);
        }

        @Override
        public final Object m() {
            // Any Throwable during construction, such as a missing runtime class, yields null
            // instead, so readers of reflectionCache must handle null.
            try {
                return new ComposeReflectionCache();
            } catch (Throwable e) {
                return null;
            }
        }
    }
}
