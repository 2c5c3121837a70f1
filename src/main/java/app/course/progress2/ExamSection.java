package app.course.progress2;

import java.io.Serializable;

/**
 * One section of an exam: the id that questions point to with their rank, and its title.
 */
public class ExamSection implements Serializable {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }
}
