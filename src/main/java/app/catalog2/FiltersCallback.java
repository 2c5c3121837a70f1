/*
 * Receives filter JSON, which may be null or empty when nothing loaded.
 */
package app.catalog2;

public interface FiltersCallback {

    void onFiltersLoaded(String json);
}
