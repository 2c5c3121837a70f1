/*
 * Displays one image full-screen with pinch zoom, using a PhotoViewAttacher wrapped around the
 * image view. The url and background flag are set by newInstance, kept through recreation with
 * onSaveInstanceState, and read back in onCreateView before the views are bound. onViewCreated
 * then starts an asynchronous Picasso load whose callback either updates the zoom view or swaps in
 * a placeholder.
 */
package gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.photoview.PhotoViewAttacher;

import java.io.File;

import app.resources2.ColorRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Shows a single image from a remote URL, a content Uri or a local file path, with zoom handled by
 * PhotoViewAttacher.
 */
public class ImageViewerFragment extends Fragment {

    private String url;
    private boolean showBackground;
    private ImageView imageView;
    private ImageView placeholderView;
    private PhotoViewAttacher photoView;
    /**
     * Runs after Picasso finishes loading into imageView, so it uses the views bound in bindViews.
     */
    private Callback picassoCallback = new Callback() {
        @Override
        public void onSuccess() {

            imageView.setBackgroundColor(ContextCompat.getColor(imageView.getContext(), showBackground ?
                    ColorRes.imageBackgroundShown : ColorRes.imageBackgroundHidden));

            // The attacher must recompute its zoom bounds once the new drawable is in place, or
            // scaling would use the old image size.
            photoView.update();

        }

        @Override
        public void onError(Exception e) {
            // On failure the image view is removed from layout and the placeholder is shown in its
            // place.
            imageView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }
    };

    private void bindViews(View view) {
        imageView = view.findViewById(ViewIds.imageViewerImage);
        placeholderView = view.findViewById(ViewIds.imageViewerPlaceholder);

        photoView = new PhotoViewAttacher(imageView);
    }

    private void loadImage(String url) {
        // Null or empty input shows an error and returns early, so the instructions broadcast is
        // not sent either.
        if (AppUtils.emptyToNull(url) == null) {
            AppUtils.showErrorMessage(getActivity());
            return;
        }

        // The checks look for substrings anywhere in the string, not prefixes: text containing
        // "http" is loaded as a remote URL, otherwise text containing "content" is parsed as a
        // Uri, and anything else is treated as a file path.
        if (!url.contains("http")) {

            if (url.contains("content")) {
                Picasso.get()
                        .load(Uri.parse(url))
                        .into(imageView, picassoCallback);
            } else {
                Picasso.get()
                        .load(new File(url))
                        .into(imageView, picassoCallback);
            }
        } else {
            Picasso.get()
                    .load(url)
                    .into(imageView, picassoCallback);
        }

        // Sent as soon as loading starts, without waiting for Picasso to succeed or fail.
        sendInstructionsBroadcast();
    }

    public ImageViewerFragment() {
    }

    /**
     * The arguments Bundle stays empty; url and showBackground are held only in fields and survive
     * recreation through onSaveInstanceState.
     */
    public static ImageViewerFragment newInstance(String url, boolean showBackground) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();

        fragment.url = url;
        fragment.showBackground = showBackground;

        fragment.setArguments(args);
        return fragment;
    }

    private void sendInstructionsBroadcast() {
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(new Intent(

                "show-instructions"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied.
        View view = inflater.inflate(LayoutIds2.fragmentImageViewer, null);

        // Restores the fields on recreation, before loadImage reads url in onViewCreated.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url", "");
            showBackground = savedInstanceState.getBoolean("show_background", false);
        }

        bindViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView builds a new attacher, so the one tied to the destroyed view is
        // released here.
        photoView.cleanup();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putBoolean("show_background", showBackground);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until the views exist, because the Picasso target and callback use
        // imageView.
        loadImage(url);
    }
}
