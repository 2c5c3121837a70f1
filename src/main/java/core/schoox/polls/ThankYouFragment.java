/*
 * Shows the closing screen of a poll with an entry animation and a single button whose role
 * depends on the "reviewMode" argument. In review mode the button reads Review and asks the
 * listener to refresh, as the Review answers link does in the other mode. Otherwise the button
 * reads Submit, disables itself and asks the listener to finish the poll. The listener is the host
 * activity or a parent fragment implementing FragmentPollListener; onAttach finds it and onDetach
 * clears it.
 */
package core.schoox.polls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.schoox.polls.PollDetailFragment.FragmentPollListener;
import core.schoox.utils.AppUtils;

import app.resources2.AnimationRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ThankYouFragment extends Fragment {

    /**
     * Kept as a field so onSubmitClicked can disable it and enableSubmit can turn it back on.
     */
    private Button submitButton;
    private FragmentPollListener listener;
    private boolean isReviewMode;

    private void onReviewClicked(View view) {
        listener.onPollRefresh();
    }

    /**
     * Disabling the button before onPollFinished stops a second tap from submitting twice. It
     * stays disabled until enableSubmit is called.
     */
    private void onSubmitClicked(View view) {
        if (!isReviewMode) {
            submitButton.setBackgroundResource(DrawableRes.submit_disabled);
            submitButton.setEnabled(false);
            listener.onPollFinished();
        }
        else
            listener.onPollRefresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentPollListener) {
            listener = (FragmentPollListener) context;
        } else if (this.getParentFragment() instanceof FragmentPollListener) {
            listener = (FragmentPollListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentPollListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments isReviewMode stays false, which gives the Submit screen.
        if (getArguments() != null)
            isReviewMode = getArguments().getBoolean("reviewMode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(LayoutIds2.poll_thank_you, null);
        RelativeLayout background = v.findViewById(ViewIds.thank_you_background);
        // setOnClickListener marks the view clickable even with a null listener, so taps on the
        // background are consumed instead of reaching views underneath.
        background.setOnClickListener(null);
        LinearLayout thankyouContainer = v.findViewById(ViewIds.thank_you_container);
        TextView thankYouText = v.findViewById(ViewIds.thank_you_title);
        TextView descriptionText = v.findViewById(ViewIds.thank_you_description);
        TextView reviewText = v.findViewById(ViewIds.review_answers);
        submitButton = v.findViewById(ViewIds.submit_button);

        Animation thankyouAnim = AnimationUtils.loadAnimation(getActivity(), AnimationRes.thank_you_enter);
        thankyouContainer.startAnimation(thankyouAnim);

        thankYouText.setText(AppUtils.localize("Thank you!"));
        reviewText.setText(AppUtils.localize("Review answers"));
        reviewText.setOnClickListener(view ->  onReviewClicked(view));

        // Review mode hides the Review answers link, since the main button then makes the same
        // onPollRefresh call.
        if (isReviewMode) {
            reviewText.setVisibility(View.GONE);
            submitButton.setText(AppUtils.localize("Review"));
            descriptionText.setText(AppUtils.localize("You have left unanswered questions. Please revise your answers"));
        }
        else {
            reviewText.setVisibility(View.VISIBLE);
            submitButton.setText(AppUtils.localize("Submit"));
            descriptionText.setText(AppUtils.localize("You have answered all questions. Please proceed and submit your answers"));
        }

        submitButton.setOnClickListener(view ->  onSubmitClicked(view));

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Restores the submit button's look and tap handling. It needs onCreateView to have run so
     * that submitButton is set.
     */
    public void enableSubmit() {
        submitButton.setBackgroundResource(DrawableRes.submit_enabled);
        submitButton.setEnabled(true);
    }

}
