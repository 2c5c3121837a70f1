package app.dashboard.model;

import java.io.Serializable;

/**
 * One period of an onboarding report (day, week or month number "id", counted from 1), whether
 * it is the selected one, and its time unit code (2 weeks, 3 months, else days).
 */
public class Member implements Serializable {
    private int id;
    private boolean selected;
    private int unit;

    public Member(int id, boolean selected, int unit) {
        this.id = id;
        this.selected = selected;
        this.unit = unit;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getUnit() {
        return unit;
    }

    /** The period's number as text, the way the period rows show it. */
    public String getName() {
        return String.valueOf(id);
    }
}
