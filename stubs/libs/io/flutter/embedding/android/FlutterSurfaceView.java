// Stand-in for Flutter's FlutterSurfaceView: not served by Maven Central; only what this app uses (the type, for instanceof checks).
package io.flutter.embedding.android;

import android.content.Context;
import android.view.SurfaceView;

public class FlutterSurfaceView extends SurfaceView {
    public FlutterSurfaceView(Context context) {
        super(context);
    }
}
