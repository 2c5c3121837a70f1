// Stand-in for Flutter's (v1 embedding) FlutterView: not served by Maven Central; only what this app uses (the type, for instanceof checks).
package io.flutter.view;

import android.content.Context;
import android.view.SurfaceView;

public class FlutterView extends SurfaceView {
    public FlutterView(Context context) {
        super(context);
    }
}
