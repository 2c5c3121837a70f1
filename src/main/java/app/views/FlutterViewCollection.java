package app.views;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds weak references to the Flutter views found under one root, so collecting them does not
 * keep those views alive.
 */
public final class FlutterViewCollection {
    public final List flutterViews;
    public final List surfaceViews;


    /**
     * Both lists are stored as passed, not copied; null for either is rejected by Intrinsics.
     */
    public FlutterViewCollection(ArrayList flutterViewWeakReferenceList, ArrayList flutterSurfaceViewWeakReferenceList) {
        super();
        Intrinsics.checkParameterIsNotNull(flutterViewWeakReferenceList, "flutterViewWeakReferenceList");
        Intrinsics.checkParameterIsNotNull(flutterSurfaceViewWeakReferenceList, "flutterSurfaceViewWeakReferenceList");
        flutterViews = flutterViewWeakReferenceList;
        surfaceViews = flutterSurfaceViewWeakReferenceList;
    }
}
