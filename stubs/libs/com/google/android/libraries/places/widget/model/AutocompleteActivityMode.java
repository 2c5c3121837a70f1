// Stand-in for the Google Places SDK: not served by Maven Central; only the members this app calls.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
