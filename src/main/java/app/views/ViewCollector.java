/*
 * Contract for gathering the Flutter views found under a given ViewGroup.
 */
package app.views;

import android.view.ViewGroup;

public interface ViewCollector {
    FlutterViewCollection collect(ViewGroup viewGroup);
}
