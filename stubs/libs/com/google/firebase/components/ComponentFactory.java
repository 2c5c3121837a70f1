// Stand-in for Firebase Components: not served by Maven Central; only the members this app calls.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
