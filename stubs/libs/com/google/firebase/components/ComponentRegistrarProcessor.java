// Stand-in for Firebase Components: not served by Maven Central; only the members this app calls.
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrarProcessor {
    List<Component<?>> processRegistrar(ComponentRegistrar registrar);
}
