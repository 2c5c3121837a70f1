/*
 * Callbacks for a request's start, success, error and completion keyed by a caller string, plus a
 * chosen option on a LibraryItem.
 */
package app.catalog;

public interface ResultCallback
{
	public void onRequestStarted(String key);

	public void onRequestSucceeded(String key);

	public void onRequestError(String error);

	public void onRequestDone(String response, String key);

	public void onOptionSelected(String optionTitle, int position, LibraryItem item);
}
