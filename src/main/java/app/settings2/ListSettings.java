/*
 * Common read-only view of a list's items, visibility and expanded state.
 */
package app.settings2;

import java.util.List;

public interface ListSettings {
	boolean isExpanded();

	boolean isVisible();

	List getItems();
}
