/*
 * Shows a dialog with two actions and a checkbox. Tapping the shirt icon or its text tells the
 * listener through onAction and closes the dialog; tapping the video icon or its text loads the
 * academy's custom intro video URL into a WebView and swaps which container is visible. Toggling
 * the checkbox flips its tag between uncheck and check and posts the new state on an AsyncTask,
 * whose parsed reply either updates the academy's custom intro video state or shows an error. The
 * listener is resolved in onAttach from the parent fragment or host activity.
 */
package app.resources2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomIntroVideoDialog extends AppCompatDialogFragment {

    private WebView webView;
    private DialogActionListener listener;
    private RelativeLayout videoContainer;
    private LinearLayout textContainer;
    private ImageView checkIcon;

    /**
     * The arguments bundle is empty, and the listener set here is replaced in onAttach by the
     * parent fragment or activity, which must implement DialogActionListener.
     */
    public static CustomIntroVideoDialog newInstance(DialogActionListener listener){
        CustomIntroVideoDialog dialog = new CustomIntroVideoDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment takes precedence over the activity. Resolving the listener here
        // matters because the system recreates a fragment without calling newInstance, so the
        // listener stored there would otherwise be lost.
        Fragment fragment = getParentFragment();
        if(fragment != null) {
            try{
                listener = (DialogActionListener) fragment;
            }catch (ClassCastException e){
                throw new ClassCastException(fragment.toString() + " must implement Dialog_SortingFiltering.ActionListener");
            }
        }
        else {
            FragmentActivity activity = getActivity();
            try{
                listener = (DialogActionListener) activity;
            }catch (ClassCastException e){
                throw new ClassCastException(activity.toString() + " must implement Dialog_SortingFiltering.ActionListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context mContext = getContext();

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View mView = inflater.inflate(LayoutIds2.dialog_custom_intro_video, null);

        // The AlertDialog is only built here; the dialog fragment shows it after onCreateDialog
        // returns.
        Dialog mDialog = new AlertDialog.Builder(mContext, StyleIds2.dialog_style)
                .setView(mView)
                .create();

        // The title feature is requested before the dialog is shown, since window features must be
        // requested before content is added, and the transparent background leaves only the
        // inflated layout visible.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle extras = getArguments();
        videoContainer = mView.findViewById(ViewIds.relative_container);
        textContainer = mView.findViewById(ViewIds.linear_container);

        ImageView close1 = mView.findViewById(ViewIds.close_button);
        // The close button dismisses without calling the listener, unlike the shirt actions.
        close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView shirt = mView.findViewById(ViewIds.shirt_icon);
        TextView click = mView.findViewById(ViewIds.shirt_click_text);
        click.setText(AppUtils.translate("CLICK HERE"));
        TextView msg = mView.findViewById(ViewIds.shirt_message);
        msg.setText(AppUtils.translate("To Add Your T-Shirt Size Preference To Your Profile"));
        ImageView video = mView.findViewById(ViewIds.video_icon);
        TextView click1 = mView.findViewById(ViewIds.video_click_text);
        click1.setText(AppUtils.translate("CLICK HERE"));
        TextView msg1 = mView.findViewById(ViewIds.video_message);
        msg1.setText(AppUtils.translate("To Listen To a Personal Message From Alex"));

        // Icon and text share one listener, so tapping either behaves the same way.
        shirt.setOnClickListener(dismissClickListener);
        click.setOnClickListener(dismissClickListener);

        video.setOnClickListener(showClickListener);
        click1.setOnClickListener(showClickListener);

        TextView hide = mView.findViewById(ViewIds.hide_popup_text);
        hide.setText(AppUtils.translate("Don't show this popup next time I login"));

        checkIcon = mView.findViewById(ViewIds.hide_popup_check);
        // The tag, not the drawable, records the checkbox state that toggleCheck reads, and it
        // starts as uncheck to match the unchecked image.
        checkIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableRes.checkbox_unchecked));
        checkIcon.setTag("uncheck");
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCheck((String)v.getTag());
            }
        });

        webView = mView.findViewById(ViewIds.intro_web_view);
        ProgressBar progressBar = mView.findViewById(ViewIds.web_progress);
        // WebView setup is delegated to IntroVideoDialog.configureWebView and finishes before any
        // click can call loadUrl.
        IntroVideoDialog.configureWebView(webView, progressBar, this, null);

        return mDialog;

    }

    /**
     * Field initializers run when the fragment is constructed, before onCreateDialog wires them to
     * views, and listener is read at click time, so it holds the value from onAttach.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is notified before the dialog is dismissed.
            listener.onAction();
            dismiss();
        }
    };

    private View.OnClickListener showClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The click needs an academy, a non-null URL and a non-empty URL; if any of these is
            // missing it does nothing.
            if(Application_Schoox.getInstance().getAcademy() != null && Application_Schoox.getInstance().getAcademy().getCustomIntroVideoUrl() != null && !Application_Schoox.getInstance().getAcademy().getCustomIntroVideoUrl().equals("")){
                webView.loadUrl(Application_Schoox.getInstance().getAcademy().getCustomIntroVideoUrl());
                // beginDelayedTransition is called on the activity's transition_root before the
                // visibility changes, so changes made under that root afterwards are animated.
                androidx.transition.TransitionManager.beginDelayedTransition((ViewGroup) getActivity().findViewById(ViewIds.transition_root));
                videoContainer.setVisibility(View.GONE);
                textContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The tag passed in decides the direction, and the icon and tag change at once, before the
     * server replies.
     */
    private void toggleCheck(String tag){

        // Both callbacks run from onPostExecute on the main thread: onChecked stores the flag on
        // the current academy, and onError shows the error UI for the activity.
        CheckListener listener = new CheckListener() {
            @Override
            public void onChecked(boolean hidden) {
                Application_Schoox.getInstance().getAcademy().setCustomIntroVideoState(hidden);
            }

            @Override
            public void onError() {
                AppUtils.showError(getActivity());
            }
        };

        // Example: tag uncheck sets the checked image and tag check and sends checked=true, and on
        // a status 0 reply handleResult calls onChecked(false), so setCustomIntroVideoState
        // receives false. The other branch sends false and, on success, stores true.
        if(tag.equals("uncheck")){
            checkIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableRes.checkbox_checked));
            checkIcon.setTag("check");
            HideIntroVideoTask hideIntroVideoTask = new HideIntroVideoTask(listener, true);
            // fetchHideState does not read the execute argument.
            hideIntroVideoTask.execute("");
        }
        else{
            checkIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableRes.checkbox_unchecked));
            checkIcon.setTag("uncheck");
            HideIntroVideoTask hideIntroVideoTask = new HideIntroVideoTask(listener, false);
            hideIntroVideoTask.execute("");
        }
    }

    /**
     * The class is static, so the task holds no reference to the dialog and keeps only the
     * callback and the checked flag.
     */
    private static class HideIntroVideoTask extends AsyncTask<String, Void, String>{

        private final CheckListener callback;
        private final boolean checked;
        HideIntroVideoTask(final CheckListener callback, boolean checked){
            this.callback = callback;
            this.checked = checked;
        }

        /**
         * Runs on a background thread, where the network call is made, and onPostExecute then
         * delivers the result on the main thread.
         */
        @Override
        protected String doInBackground( String... params ) {
            return fetchHideState( params );
        }

        @Override
        protected void onPostExecute( String result ) {
            handleResult( result );
        }


        private String fetchHideState( String... params) {

            try{
                String url = AppUtils.baseUrl + "academies/ajax/actions.php?action=hideCustomIntroVideo";

                // If getAcademy() returns null this throws NullPointerException, which the catch
                // below turns into a null result.
                int acadId = Application_Schoox.getInstance().getAcademy().getId();

                HashMap<String,Object> urlParams = new HashMap<>();
                urlParams.put( "acadId" , Integer.toString( acadId ) );
                // The server receives acadId as a decimal string and checked as the text true or
                // false.
                urlParams.put( "checked",  checked ? "true" : "false");

                String result = ApiService.INSTANCE.doPostRequest( url, 1, urlParams, null, true);
                // A null or empty reply is turned into null, so handleResult treats both the same
                // way.
                if( result == null || result.equalsIgnoreCase("") ) return null;

                return result;
            }
            catch ( NullPointerException e){
                // Only NullPointerException is caught, so other runtime exceptions from the
                // request propagate out of doInBackground.
                AppUtils.logException(e);
                return null;
            }
        }

        private void handleResult( String result ) {
            // A null or empty result, a missing status or a status other than 0, and malformed
            // JSON all lead to onError; only a status of 0 calls onChecked. With checked true,
            // {"status":0} gives onChecked(false) and {"status":1} gives onError.
            if( result == null || "".equalsIgnoreCase( result ) ) {
                callback.onError();
                return;
            }
            try{
                JSONObject json = new JSONObject( result );
                if( !json.has( "status" ) || json.optInt( "status", -1 ) != 0) {
                    callback.onError();
                    return;
                }
                callback.onChecked(!checked);
            }
            catch (JSONException e) {
                AppUtils.logException(e);
                callback.onError();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null, so the size is set only when a dialog exists, and WRAP_CONTENT on
        // both sides makes the window fit the inflated layout.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        // Nothing extra is saved, since onCreateDialog rebuilds the checkbox tag and the texts
        // from scratch.
        super.onSaveInstanceState( outState );
    }

    /**
     * Implemented by the parent fragment or host activity, and onAction fires just before the
     * dialog dismisses after a shirt click.
     */
    public interface DialogActionListener {
        void onAction();
    }

    /**
     * onChecked receives the negation of the flag that was sent, and onError covers any failed
     * request or unusable reply.
     */
    public interface CheckListener {
        void onChecked( boolean hidden );
        void onError();
    }
}
