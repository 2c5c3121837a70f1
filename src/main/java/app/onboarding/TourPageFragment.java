/*
 * One page of the quick tour. onCreateView chooses an image set and padding from the screen width
 * in pixels. It shows the step image picked by the "index" argument and places the done button
 * over the tour image's top-left corner. Tapping done records "HasSeenTour" in the "schooxAuth"
 * preferences and asks the host activity to end the tour. That host must therefore be an
 * Activity_QuickTour.
 */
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

public class TourPageFragment extends Fragment {

    ImageView mImage, button;
    int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.tourPage, container, false);
        // The index must be in the arguments; values 0 to 4 map to the five step images.
        index = getArguments().getInt("index");
        mImage = rootView.findViewById(ViewIds.tourImage);
        button = rootView.findViewById(ViewIds.tourDoneButton);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // size.x is the display width in pixels that picks the image tier below.
        display.getSize(size);
        int step1Image, step2Image, step3Image, step4Image, step5Image, doneImage, padUpDown, padLeftRight;
        // image set and padding depend on the screen width
        if (size.x >= 1080) {
            step1Image = DrawableRes.tourStep1Large;
            step2Image = DrawableRes.tourStep2Large;
            step3Image = DrawableRes.tourStep3Large;
            step4Image = DrawableRes.tourStep4Large;
            step5Image = DrawableRes.tourStep5Large;
            doneImage = DrawableRes.tourDoneLarge;
            padUpDown = 51;
            padLeftRight = 73;
        } else if (size.x >= 640) {
            step1Image = DrawableRes.tourStep1Medium;
            step2Image = DrawableRes.tourStep2Medium;
            step3Image = DrawableRes.tourStep3Medium;
            step4Image = DrawableRes.tourStep4Medium;
            step5Image = DrawableRes.tourStep5Medium;
            doneImage = DrawableRes.tourDoneMedium;
            padUpDown = 35;
            padLeftRight = 42;
        } else {
            step1Image = DrawableRes.tourStep1Small;
            step2Image = DrawableRes.tourStep2Small;
            step3Image = DrawableRes.tourStep3Small;
            step4Image = DrawableRes.tourStep4Small;
            step5Image = DrawableRes.tourStep5Small;
            doneImage = DrawableRes.tourDoneSmall;
            padUpDown = 17;
            padLeftRight = 21;
        }
        button.setImageResource(doneImage);
        // An index outside 0 to 4 sets no step image, and the image view keeps whatever the layout
        // gave it.
        switch (index) {
            case 0:
                mImage.setImageResource(step1Image);
                break;
            case 1:
                mImage.setImageResource(step2Image);
                break;
            case 2:
                mImage.setImageResource(step3Image);
                break;
            case 3:
                mImage.setImageResource(step4Image);
                break;
            case 4:
                mImage.setImageResource(step5Image);
                break;
        }
        // The rules refer to the tour image by id, so the button and the image must be siblings in
        // the same RelativeLayout for the alignment to apply.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parms.addRule(RelativeLayout.ALIGN_LEFT, ViewIds.tourImage);
        parms.addRule(RelativeLayout.ALIGN_TOP, ViewIds.tourImage);
        button.setLayoutParams(parms);
        // The right and bottom padding are double the left and top; in the medium tier that gives
        // left 42, top 35, right 84 and bottom 70.
        button.setPadding(padLeftRight, padUpDown, 2 * padLeftRight, 2 * padUpDown);
        button.setOnClickListener(doneClickListener);
        return rootView;
    }

    private View.OnClickListener doneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            SharedPreferences pref = getActivity().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("HasSeenTour", true);
            // apply saves the flag asynchronously, so the flag is queued before finishTour runs;
            // the cast throws if the host is not an Activity_QuickTour.
            editor.apply();
            ((Activity_QuickTour) getActivity()).finishTour();

        }
    };
}
