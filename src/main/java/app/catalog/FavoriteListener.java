/*
 * Callbacks reporting that a block id was added to or removed from favorites.
 */
package app.catalog;

public interface FavoriteListener
{
	public void onFavoriteAdded(long blockId);
	public void onFavoriteRemoved(long blockId);
}
