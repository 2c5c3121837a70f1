/*
 * A callback interface whose single method receives an updated, untyped list of items.
 */
package model;

import java.util.ArrayList;

public interface SkillSelectionHolder {
    void onItemsUpdated(ArrayList items);
}
