/*
 * Character and range checks plus start and end searches over Spanned text.
 */
package app.text;

import android.text.Spanned;

public interface SpanFilter {
	boolean isSeparator(char ch);

	boolean isAllowed(Spanned spanned, int start, int end);

	boolean isAllowedChar(char ch);

	int findStart(Spanned spanned, int at);

	int findEnd(Spanned spanned, int at);
}
