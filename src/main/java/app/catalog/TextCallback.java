/*
 * Single callback that receives a text string.
 */
package app.catalog;

public interface TextCallback
{
	void onTextReceived(String text);
}
