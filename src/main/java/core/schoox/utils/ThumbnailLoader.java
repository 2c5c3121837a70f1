package core.schoox.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads list thumbnails and avatars from their URLs into image views (Picasso keeps the memory
 * and disk caches).
 */
public class ThumbnailLoader {

    private final boolean fit;

    public ThumbnailLoader(Context context) {
        this(context, false);
    }

    /**
     * @param fit whether images are scaled to fill their view (centre-cropped) rather than shown
     *            at their own size
     */
    public ThumbnailLoader(Context context, boolean fit) {
        // Picasso's shared instance is used; the context is the screen the loader works for.
        this.fit = fit;
    }

    /**
     * Shows the image at url in the view; an empty url clears the view.
     */
    public void loadThumbnail(String url, ImageView imageView) {
        if (AppUtils.nullIfEmpty(url) == null) {
            Picasso.get().cancelRequest(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        if (fit)
            Picasso.get().load(url).fit().centerCrop().into(imageView);
        else
            Picasso.get().load(url).into(imageView);
    }
}
