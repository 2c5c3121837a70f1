// Stand-in for Firebase Components: not served by Maven Central; only the members this app calls.
package com.google.firebase.components;

public interface ComponentContainer {
    <T> T get(Class<T> anInterface);
}
