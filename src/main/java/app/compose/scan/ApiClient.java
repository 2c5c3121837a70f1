/*
 * Declares one method that takes a raw ArrayList named views and returns a raw ArrayList.
 */
package app.compose.scan;

import java.util.ArrayList;

public interface ApiClient {
    ArrayList toScanNodes(ArrayList views);
}
