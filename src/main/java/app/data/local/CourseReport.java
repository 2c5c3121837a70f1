/*
 * Pairs one course's progress with an untyped list of items; both fields are fixed at
 * construction.
 */
package app.data.local;

import java.io.Serializable;
import java.util.List;

public class CourseReport implements Serializable {

    public final CourseProgress course;
    public final List items;

    public CourseReport(CourseProgress course, List items) {
        this.course = course;
        this.items = items;
    }
}
