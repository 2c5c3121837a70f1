/*
 * Immutable pairing of a JSON array of threads with a top-of-stack string, with value-style
 * equality, hashing and text form over both fields.
 */
package app.session;

import org.json.JSONArray;

import kotlin.jvm.internal.Intrinsics;

public final class JsonParsedThread {
    public final JSONArray threads;
    public final String topOfStack;

    public JsonParsedThread(JSONArray threads, String topOfStack) {
        // Null arguments are rejected here, which lets hashCode call hashCode on both fields
        // without null checks.
        Intrinsics.checkNotNullParameter(threads, "threads");
        Intrinsics.checkNotNullParameter(topOfStack, "topOfStack");
        this.threads = threads;
        this.topOfStack = topOfStack;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof JsonParsedThread)) {
            return false;
        } else {
            JsonParsedThread that = (JsonParsedThread) other;
            // equals and hashCode use the same two fields, so objects equal here also hash
            // equally.
            if (!Intrinsics.areEqual(this.threads, that.threads)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.topOfStack, that.topOfStack);
            }
        }
    }

    @Override
    public final int hashCode() {
        int result = this.threads.hashCode();
        // Combines the two hashes as 31 * threads hash + topOfStack hash, with int overflow
        // wrapping.
        result = result * 31 + this.topOfStack.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "JsonParsedThread(threads=" + this.threads + ", topOfStack=" + this.topOfStack + ")";
    }
}
