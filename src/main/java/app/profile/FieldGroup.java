/*
 * Named group holding an ordered, growable list of MediaItem options; getOptions hands out the
 * live list, so edits made through it change the group.
 */
package app.profile;

import java.util.ArrayList;

public class FieldGroup {
    private ArrayList<MediaItem> options = new ArrayList<>();
    private String name;

    public FieldGroup(String name) {
        this.name = name;
    }

    public ArrayList<MediaItem> getOptions() {
        return options;
    }
    public MediaItem getOption(int index) {
        return options.get(index);
    }
    public String getName() {
        return name;
    }
    public void addOption(MediaItem option) {
        options.add(option);
    }
}
