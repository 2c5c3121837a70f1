/*
 * Pairs an EmployeeCourseFragment with its list position, a selected flag and a label. All four
 * are set only by the constructor, and item, position and label have getters.
 */
package app.courses2;

public class SelectionItem {

    private boolean selected;

    private EmployeeCourseFragment item;

    private int position;

    private String label;

    public SelectionItem(EmployeeCourseFragment _item, int _position, boolean _selected, String _label){
        item = _item;
        position = _position;
        selected = _selected;
        label = _label;
    }

    public EmployeeCourseFragment getItem() {
        return item;
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }
}
