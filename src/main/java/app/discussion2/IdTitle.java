/*
 * Serializable pair of an integer id and a title string, both fixed at construction.
 */
package app.discussion2;

import java.io.Serializable;

public class IdTitle implements Serializable {

    private int id;
    private String title;

    public IdTitle(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The step kind the id belongs to. */
    public String getType() {
        // Returns the title field, the same value getTitle gives.
        return title;
    }
}
