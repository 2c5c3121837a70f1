/*
 * Wraps course, curriculum, event and library item lists into uniform ListItem entries that keep
 * an id, two text fields, a numeric type and the original object. Each wrap method expects every
 * element to be of its one type and returns a new list in the same order.
 */
package app.library;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.catalog.LibraryItem;
import app.courselist.Course;
import curricula.Curriculum;
import events.Event;

public class ListItem implements Serializable {

    public final long id;
    public final String title;
    public final String description;
    public final int type;
    /**
     * Serializing a ListItem also serializes this object, so it only succeeds when the wrapped
     * object is Serializable.
     */
    public final Object source;


    private ListItem(long id, String title, String description, int type, Object source) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
        this.source = source;
    }

    public static List wrapElements(List list) {
        List result = new ArrayList();
        for (Object item: list) {
            // A non-Course element throws ClassCastException; the same holds for the casts in the
            // other wrap methods.
            Course course = (Course) item;
            // Courses get type 0. Argument order puts the image into title and the course title
            // into description, as in every wrap method below.
            final ListItem toAdd = new ListItem(course.getCourseId(), course.getImage(), course.getTitle(), 0, item);
            result.add(toAdd);
        }
        return result;
    }

    public static List wrapCatalogItems(List list) {
        List result = new ArrayList();
        for (Object item: list) {
            Curriculum curriculum = (Curriculum) item;
            // Curricula get type 1.
            final ListItem toAdd = new ListItem(curriculum.getId(), curriculum.getImage(), curriculum.getTitle(), 1, item);
            result.add(toAdd);
        }
        return result;
    }

    public static List wrapEnrollments(List list) {
        List result = new ArrayList();
        ListItem toAdd;
        for (Object item: list) {
            Event event = (Event) item;
            // Events whose getEventType() is 1 map to type 3 and all others to 2; for example, an
            // event type of 2 gives type 2.
            toAdd = new ListItem(event.getId(), event.getImage(),  event.getTitle(), event.getEventType() == 1 ? 3 : 2, item);
            result.add(toAdd);
        }
        return result;
    }

    public static List wrapPosts(List list) {
        List result = new ArrayList();
        for (Object item: list) {
            LibraryItem libItem = (LibraryItem) item;
            // Library items use their resource id as id and get type 4.
            final ListItem toAdd = new ListItem(libItem.getResourceId(), libItem.getImage(), libItem.getTitle(), 4, item);
            result.add(toAdd);
        }
        return result;
    }
}
