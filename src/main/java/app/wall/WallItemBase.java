/*
 * Shared base for wall items, giving each an int id (0 until set) and Serializable support.
 */
package app.wall;

import java.io.Serializable;

public abstract class WallItemBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
