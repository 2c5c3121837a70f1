/*
 * Answers Boolean.TRUE when the argument is non-null and o_2.b accepts its class against the
 * cached refHolderClass; a null argument gives false without calling o_2.b.
 */
package app.compose.scan;

import dl.o_2;

final class ComposerClassMatcher extends dl.p_2 implements cl.l_2 {
    public final ComposeReflectionCache reflectionCache;

    public ComposerClassMatcher(ComposeReflectionCache composeReflectionCache) {
        super(1);
        this.reflectionCache = composeReflectionCache;
    }

    @Override
    public final Object apply(Object obj) {
        return Boolean.valueOf(obj != null && o_2.b(obj.getClass(), this.reflectionCache.refHolderClass));
    }
}
