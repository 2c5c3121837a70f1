package tiles;

/**
 * One tile of a gallery image item (app.gallery.model.ImageItem keeps a list of them). The model
 * only adds, removes and hands them back; it reads nothing from a tile.
 */
public interface ImageTile {
}
