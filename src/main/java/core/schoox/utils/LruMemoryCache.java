package core.schoox.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache backed by an access-ordered map with a byte limit.
 */
public class LruMemoryCache {

    /**
     * Access order (the true flag) moves each read entry to the end of the map, so the eldest
     * entry is the least recently used.
     */
    private Map map ;

    private long size;
    private long limit;

    public LruMemoryCache() {
        this.map = Collections.synchronizedMap(new LinkedHashMap(10, 1.5f, true));
        size = 0;
        // This starting value is overwritten right away by the heap-based limit below.
        limit = 1000000;
        //The limit in bytes is a quarter of the maximum heap size
        setLimit(Runtime.getRuntime().maxMemory()/4);
    }

    public void setLimit(long new_limit) {
        limit = new_limit;
    }

}
