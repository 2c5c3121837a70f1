/*
 * Declares one method returning thread data as an org.json JSONArray.
 */
package app.session;

import org.json.JSONArray;

public interface ThreadsProvider {
    JSONArray getThreads();
}
