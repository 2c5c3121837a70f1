package frames;

/**
 * The frame a gallery image item is shown in (app.gallery.model.ImageItem.setFrame/getFrame). The
 * model only stores it; it reads nothing from it.
 */
public interface ImageFrame {
}
