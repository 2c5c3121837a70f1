// Stand-in for Firebase Performance's OkHttp wrapper: not served by Maven Central; only the members this app calls. Runs the call and logs its timing.
package com.google.firebase.perf.network;

import android.util.Log;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        Timer timer = new Timer();
        Response response = call.execute();
        Log.d("FirebasePerf", call.request().method() + " " + call.request().url() + " -> " + response.code()
                + " in " + timer.getDurationMicros() + "us");
        return response;
    }
}
