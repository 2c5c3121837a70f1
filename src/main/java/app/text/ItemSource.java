/*
 * Supplies the CharSequence items that correspond to a given PrefixedString.
 */
package app.text;

import java.util.List;

import text.PrefixedString;

public interface ItemSource<T extends CharSequence> {
	List<T> getItems(PrefixedString pre);
}
