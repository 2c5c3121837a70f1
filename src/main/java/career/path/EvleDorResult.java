/*
 * Pairs the preview path, which is null when parsing failed, with the level the request carried.
 */
package career.path;

import java.io.Serializable;

public class EvleDorResult implements Serializable {

    private EvleDor path;

    private int level;

    public EvleDorResult(int level, EvleDor path) {
        this.level = level;
        this.path = path;
    }

    public int getLevel() {
        return level;
    }

    public EvleDor getPath() {
        return path;
    }
}
