package app.views;

import checks.ParamChecks;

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
     * Both lists are stored as passed, not copied; null for either is rejected by ParamChecks.
     */
    public FlutterViewCollection(ArrayList flutterViewWeakReferenceList, ArrayList flutterSurfaceViewWeakReferenceList) {
        super();
        ParamChecks.checkParameterNotNull(flutterViewWeakReferenceList, "flutterViewWeakReferenceList");
        ParamChecks.checkParameterNotNull(flutterSurfaceViewWeakReferenceList, "flutterSurfaceViewWeakReferenceList");
        flutterViews = flutterViewWeakReferenceList;
        surfaceViews = flutterSurfaceViewWeakReferenceList;
    }
}
