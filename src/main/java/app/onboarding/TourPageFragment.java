package app.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import core.schoox.quick_tour.Activity_QuickTour;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * One page of the quick tour; the "index" argument picks which step image is shown, 0 to 4.
 */
public class TourPageFragment extends Fragment {

    ImageView mImage, button;
    int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.tourPage, container, false);
        // getArguments must be set by whoever creates this fragment, otherwise this throws.
        index = getArguments().getInt("index");
        mImage = (ImageView) rootView.findViewById(ViewIds.tourImage);
        button = (ImageView) rootView.findViewById(ViewIds.tourDoneButton);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bitmaps are not density-scaled, which is why the image set is picked by raw pixel width
        // below.
        options.inScaled = false;
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // p1 to p5 are step images, p6 the done button image.
        int p1, p2, p3, p4, p5, p6, padUpDown, padLeftRight;
        // image set and padding depend on the screen width
        if (size.x >= 1080) {
            p1 = DrawableRes.tourStep1Large;
            p2 = DrawableRes.tourStep2Large;
            p3 = DrawableRes.tourStep3Large;
            p4 = DrawableRes.tourStep4Large;
            p5 = DrawableRes.tourStep5Large;
            p6 = DrawableRes.tourDoneLarge;
            padUpDown = 51;
            padLeftRight = 73;
        } else if (size.x >= 640) {
            p1 = DrawableRes.tourStep1Medium;
            p2 = DrawableRes.tourStep2Medium;
            p3 = DrawableRes.tourStep3Medium;
            p4 = DrawableRes.tourStep4Medium;
            p5 = DrawableRes.tourStep5Medium;
            p6 = DrawableRes.tourDoneMedium;
            padUpDown = 35;
            padLeftRight = 42;
        } else {
            p1 = DrawableRes.tourStep1Small;
            p2 = DrawableRes.tourStep2Small;
            p3 = DrawableRes.tourStep3Small;
            p4 = DrawableRes.tourStep4Small;
            p5 = DrawableRes.tourStep5Small;
            p6 = DrawableRes.tourDoneSmall;
            padUpDown = 17;
            padLeftRight = 21;
        }
        button.setImageResource(p6);
        // An index outside 0 to 4 leaves the image as the layout default while the done button
        // still shows.
        switch (index) {
            case 0:
                mImage.setImageResource(p1);
                break;
            case 1:
                mImage.setImageResource(p2);
                break;
            case 2:
                mImage.setImageResource(p3);
                break;
            case 3:
                mImage.setImageResource(p4);
                break;
            case 4:
                mImage.setImageResource(p5);
                break;
        }
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The button is pinned to the image's top-left corner and moved inward by padding.
        parms.addRule(RelativeLayout.ALIGN_LEFT, ViewIds.tourImage);
        parms.addRule(RelativeLayout.ALIGN_TOP, ViewIds.tourImage);
        button.setLayoutParams(parms);
        // Right and bottom padding are double the left and top; on a 1080-wide screen that is 73,
        // 51, 146, 102 pixels.
        button.setPadding(padLeftRight, padUpDown, 2 * padLeftRight, 2 * padUpDown);
        button.setOnClickListener(doneClickListener);
        return rootView;
    }

    private View.OnClickListener doneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Marks the tour as seen before finishing, so it is not shown again.
            SharedPreferences pref = getActivity().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("HasSeenTour", true);
            editor.apply();
            ((Activity_QuickTour) getActivity()).finishTour();

        }
    };
}
