/*
 * Keeps an ordered list of integer values that is created on first use. copy clones the object and
 * then gives the clone its own list.
 */
package app.course.progress2;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

public class ExamScoreList extends AttemptBase {

    private static final long serialVersionUID = -622708029030841957L;

    private ArrayList values = null;


    /**
     * Creates the list on first insert. The index must lie between 0 and the current size, or
     * ArrayList.add throws IndexOutOfBoundsException; for example, an empty list accepts only
     * index 0.
     */
    public void insert(int item, int index) {
        if (values == null)
            values = new ArrayList<Integer>();
        values.add(index, item);
    }


    public ExamScoreList copy() {
        ExamScoreList copy;
        try {
            copy = (ExamScoreList) clone();
        } catch (CloneNotSupportedException e) {
            AppUtils.logException(e);
            copy = null;
        }
        // clone copies only the reference, so without this step the copy and the source would
        // share one list.
        if (values != null) {
            ArrayList valuesCopy = new ArrayList<>();
            valuesCopy.addAll(values);
            copy.setValues(valuesCopy);
        } else copy.setValues(null);
        return copy;
    }

    /**
     * Never returns null. It creates and stores an empty list when none exists.
     */
    public ArrayList getValues() {
        if (values == null)
            values = new ArrayList<>();
        return values;
    }

    public void setValues(ArrayList values) {
        this.values = values;
    }
}
