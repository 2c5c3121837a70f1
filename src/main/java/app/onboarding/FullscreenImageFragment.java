/*
 * Full-screen zoomable image viewer. onCreateView reads url, fromWall and background from the
 * arguments on first creation, or from the saved state after recreation. It then loads the image
 * with Picasso into an ImageView that PhotoViewAttacher wraps for zooming. When fromWall is set,
 * tapping the close area or the photo finishes the host activity with a fade. Otherwise the tap
 * removes this fragment from the activity's fragment manager. onSaveInstanceState writes the three
 * values back under the same keys.
 */
package app.onboarding;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.photoview.PhotoViewAttacher;

import java.io.File;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class FullscreenImageFragment extends BaseFragment {

    private PhotoViewAttacher photoAttacher;
    protected TextView titleView;
    String url;
    /**
     * Assigned at the end of onCreateView; the listeners that use it fire only on taps, after the
     * view has been returned.
     */
    private FullscreenImageFragment self;
    private ProgressBar progressBar;
    private ImageView img;
    private RelativeLayout closeLayout;
    boolean background;
    private boolean fromWall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.fullscreenImage, container, false);
        titleView = root.findViewById(ViewIds.fullscreenTitle);
        titleView.setTypeface(AppUtils.defaultTypeface);
        progressBar = root.findViewById(ViewIds.fullscreenProgress);
        closeLayout = root.findViewById(ViewIds.fullscreenCloseLayout);
        closeLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (fromWall) {
                    self.getActivity().finish();
                    self.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    // The close listener is cleared before the removal is committed, so a second
                    // tap cannot commit another removal of the same fragment.
                    closeLayout.setOnClickListener(null);
                    FragmentTransaction ft = self.getActivity().getSupportFragmentManager().beginTransaction();
                    ft.remove(self);
                    ft.commit();
                }
            }
        });
        // On first creation the values come from the arguments; after recreation they come from
        // the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            url = getArguments().getString("url");
            fromWall = getArguments().containsKey("fromWall") && getArguments().getBoolean("fromWall");
            background = getArguments().getBoolean("background", false);
        } else {
            url = savedInstanceState.getString("url");
            fromWall = savedInstanceState.containsKey("fromWall") && savedInstanceState.getBoolean("fromWall");
            background = savedInstanceState.getBoolean("background", false);
        }
        AppUtils.logMessage(url);
        if (fromWall) {
            titleView.setVisibility(View.INVISIBLE);
        }
        img = root.findViewById(ViewIds.fullscreenImage);
        photoAttacher = new PhotoViewAttacher(img);
        if (!url.contains("http")) {
            if (url.contains("content")) {
                Picasso.get()
                        .load(Uri.parse(url))
                        .into(img, picassoCallback);
            } else {
                Picasso.get()
                        .load(new File(url))
                        .into(img, picassoCallback);
            }
        } else {
            Picasso.get().load(url)
                    .into(img, picassoCallback);
        }
        photoAttacher.setPhotoTapListener(photoTapListener);
        self = this;
        return root;
    }

    /**
     * Tapping the image closes the viewer exactly as the close area does, so both paths must
     * change together.
     */
    private PhotoViewAttacher.PhotoTapListener photoTapListener = new PhotoViewAttacher.PhotoTapListener() {


        @Override
        public void onPhotoTap(View view, float x, float y) {
            if (fromWall) {
                self.getActivity().finish();
                self.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                closeLayout.setOnClickListener(null);
                FragmentTransaction ft = self.getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(self);
                ft.commit();
            }
        }
    };

    private Callback picassoCallback = new Callback() {
        @Override
        public void onSuccess() {
            progressBar.setVisibility(View.GONE);
            // The background flag decides whether transparent areas of the loaded image show
            // white; update makes the attacher recompute its zoom for the new drawable.
            img.setBackgroundColor(background ? Color.WHITE : Color.TRANSPARENT);
            photoAttacher.update();
        }

        @Override
        public void onError(Exception e) {
            progressBar.setVisibility(View.GONE);
            AppUtils.showError(getActivity());
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putBoolean("background", background);
        outState.putBoolean("fromWall", fromWall);
    }


}
