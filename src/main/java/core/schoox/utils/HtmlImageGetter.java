/*
 * Supplies images for HTML rendered into a TextView. Inline base64 sources are decoded at once,
 * and any other source is treated as a URL. For a URL, getDrawable returns an empty
 * DeferredDrawable straight away while an ImageLoadTask downloads the bitmap on a background
 * thread. On the main thread the task then fills that placeholder, sizes it and sets the
 * TextView's text again so the image shows. Both paths share the TextView and Context given to the
 * constructor.
 */
package core.schoox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Base64;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter {

    private Context context;
    private TextView textView;

    public HtmlImageGetter(TextView textView, Context context) {
        this.context = context;
        this.textView = textView;
    }

    /**
     * Only the four listed prefixes count as inline data. The first match is stripped and the rest
     * is decoded as base64, with bounds scaled from the bitmap's intrinsic size through dpToPx.
     * Any decoding failure is logged and yields null.
     */
    @Override
    public Drawable getDrawable(String source) {

        // true when the source has no inline base64 prefix and must be downloaded
        boolean matches = true;
        // The data: forms do not start with the shorter image/ forms, so a source matches at most
        // one entry here.
        String[] patterns = {"image/png;base64,", "image/jpeg;base64,", "data:image/png;base64,", "data:image/jpeg;base64,"};
        for (String pattern : patterns) {
            if (source.startsWith(pattern)) {
                matches = false;
                source = source.replace(pattern, "");
                break;
            }
        }

        if (matches) {
            // The placeholder goes back with no bounds; the task sets them once the download
            // finishes.
            DeferredDrawable deferredDrawable = new DeferredDrawable();
            new ImageLoadTask(deferredDrawable).execute(source);
            return deferredDrawable;
        } else {
            try {
                byte[] decodedString = Base64.decode(source, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                Drawable drawable = new BitmapDrawable(context.getResources(), decodedByte);
                drawable.setBounds(0, 0, AppUtils.dpToPx(Application_Schoox.getInstance(), drawable.getIntrinsicWidth()), AppUtils.dpToPx(Application_Schoox.getInstance(), drawable.getIntrinsicHeight()));
                return drawable;
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }
    }

    /**
     * Runs fetchDrawable off the main thread and applyDrawable on it. Being an inner class, it
     * reaches the enclosing getter's textView.
     */
    public class ImageLoadTask extends AsyncTask<String, Integer, Drawable> {
        DeferredDrawable target;

        public ImageLoadTask(DeferredDrawable target) {
            this.target = target;
        }

        protected Drawable fetchDrawable(String... urlString) {
            return downloadDrawable(urlString[0]);
        }

        public Drawable downloadDrawable(String urlString) {

            // Any exception, such as a malformed URL, a network error or a failed cast of the
            // content, is caught and turns into null.
            try (InputStream inputStream = (InputStream) FirebasePerfUrlConnection.getContent(new URL(urlString))) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                Drawable drawable = new BitmapDrawable(Application_Schoox.getInstance().getResources(), bitmap);
                // Unlike the inline path, these bounds are the raw intrinsic size with no dp
                // conversion.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            } catch (Exception e) {
                return null;
            }
        }

        protected void applyDrawable(Drawable result) {

            target.setTargetDensity(Application_Schoox.getInstance().getResources().getDisplayMetrics().densityDpi);

            // When the download failed, the placeholder keeps its empty bounds and draws nothing,
            // but the text is still reset below.
            if (result != null) {
                target.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
                target.drawable = result;
            }

            textView.invalidate();
            // invalidate only redraws. Setting the same text again makes the TextView lay out its
            // content anew, so the placeholder's new bounds are used.
            textView.setText(textView.getText());
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return fetchDrawable(params);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            applyDrawable(result);
        }
    }

    /**
     * Placeholder that draws nothing until applyDrawable stores the real drawable in its field.
     * The TextView keeps this object, so it is filled in place, not replaced.
     */
    public static class DeferredDrawable extends BitmapDrawable {
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null)
                drawable.draw(canvas);
        }
    }

}
