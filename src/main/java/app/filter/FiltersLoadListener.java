package app.filter;

/**
 * Listener that delivers the result after fetch filters data
 */

public interface FiltersLoadListener {
    void onFiltersLoaded(String result);
}
