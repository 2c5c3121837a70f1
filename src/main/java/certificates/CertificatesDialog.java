/*
 * Full-screen dialog that loads the certifications of one course and lets the user pick one that
 * has not expired. onAttach finds the ActionListener in the parent fragment or else the activity,
 * and onCreateDialog reads the course id and builds the views. Each onStart launches a
 * FetchCertificatesTask that onStop cancels. The task shows the progress bar, fetches and parses
 * the certifications in the background, then fills the list's adapter or shows an error. A picked
 * certificate goes from CertificateAdapter to onCertificateSelected, which forwards it to the
 * ActionListener and dismisses the dialog.
 */
package certificates;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.Certification;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificatesDialog extends AppCompatDialogFragment implements CertificateAdapter.CertificateSelectListener {

    private FrameLayout container;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ActionListener listener;
    /**
     * Read from the arguments in onCreateDialog and used by each load started in onStart.
     */
    private int courseId;
    /**
     * The load started by the latest onStart, kept so onStop can cancel it.
     */
    private AsyncTask loadTask;


    /**
     * Builds the header, close button, list and divider on the inflated view. It runs from
     * onCreateDialog before the dialog exists, and the list starts empty until the load task fills
     * it.
     */
    private void setupViews(View view) {
        final Context context = getContext();

        TextView titleTextView = view.findViewById(ViewIds.headerTitle);
        titleTextView.setTextColor(AppUtils.getHeaderTextColor());
        titleTextView.setText(AppUtils.translate("Certificates"));


        container = view.findViewById(ViewIds.headerLayout);
        container.setBackgroundColor(AppUtils.getHeaderBackgroundColor());


        ImageView closeButton = view.findViewById(ViewIds.closeButton);

        closeButton.setImageDrawable(AppUtils.getCloseDrawable());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });


        progressBar = view.findViewById(ViewIds.progressBar);
        recyclerView = view.findViewById(ViewIds.certificatesList);

        RecyclerView.Adapter adapter = new CertificateAdapter(this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // This second adapter replaces the one set above, and it is the one the load task later
        // finds through getAdapter.
        recyclerView.setAdapter(new CertificateAdapter(this));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        Drawable divider = ContextCompat.getDrawable(context, DrawableRes.divider).mutate();
        // Tinting changes a mutated copy, so other users of the same resource are not affected.
        DrawableCompat.setTint(
                divider,
                ContextCompat.getColor(context, ColorRes.dividerColor)
        );
        dividerItemDecoration.setDrawable(
                divider
        );
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter.notifyDataSetChanged();
    }

    public static CertificatesDialog newInstance(int courseId) {
        CertificatesDialog d = new CertificatesDialog();

        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        d.setArguments(args);
        return d;
    }

    /**
     * The listener is resolved once, and a parent fragment takes priority over the activity.
     * Whichever is used must implement ActionListener, or attaching fails with a
     * ClassCastException naming it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null) {
            Fragment parent = getParentFragment();
            if (parent != null) {
                try {
                    listener = (ActionListener) parent;
                } catch (ClassCastException e) {
                    throw new ClassCastException(parent.toString()
                            + " must implement Dialog_Certificates.ActionListener");
                }
            } else {
                FragmentActivity activity = getActivity();
                try {
                    listener = (ActionListener) activity;
                } catch (ClassCastException e) {
                    throw new ClassCastException(activity.toString()
                            + " must implement Dialog_Certificates.ActionListener");
                }

            }

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent means the root's layout params are not applied; onStart
        // sizes the window to fill the screen instead.
        View view = inflater.inflate(LayoutIds2.dialogCertificates, null);

        courseId = getArguments().getInt("courseId");

        setupViews(view);

        return new AlertDialog.Builder(context, StyleIds2.dialogTheme).setView(
                view).create();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling with interrupt stops a pending load; onStart, which follows a stop, starts
        // a new one.
        loadTask.cancel(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("courseId", courseId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null when the fragment is not shown as a dialog, so the window is
        // resized only when one exists.
        Dialog d = getDialog();

        if (d != null) {
            Window w = d.getWindow();
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The empty String array becomes the task's params; the request itself uses only the URL
        // built in the task's constructor.
        loadTask = new FetchCertificatesTask(courseId).execute(new String[0]);
    }

    @Override
    public void onCertificateSelected(Certification certification) {
       // The listener is called first and then the dialog closes; onAttach throws unless a
       // listener was found, so it is set by now.
       listener.onCertificateAction(certification);
       dismiss();
    }

    public interface ActionListener {
        void onCertificateAction(Certification certification);
    }

    /**
     * Built on AsyncTask: onPreExecute and onPostExecute run on the main thread, doInBackground on
     * a worker. A task cancelled from onStop skips onPostExecute, so it does not update a stopped
     * dialog's views.
     */
    private class FetchCertificatesTask extends AsyncTask {


        private final String url;

        public FetchCertificatesTask(int courseId){
            // The course id is appended as the last query parameter, so course 42 requests the
            // certifications action with courseId=42.
            url=AppUtils.baseUrl + "mobile/course_card.php?action=get_course_certifications&courseId="+courseId;
        }

        protected ArrayList fetchCertificates(String... params) {

            try {
                String json = ApiService.INSTANCE.doGetRequest(url,true);
                if (json == null) {
                    return null;
                } else {
                    JSONObject res = new JSONObject(json);
                    ArrayList certifications = new ArrayList();
                    // optJSONArray returns null when the key is absent. The loop then throws on
                    // rows.length(), and the catch below logs it and returns null, which shows as
                    // an error.
                    JSONArray rows = res.optJSONArray("certifications");
                    for (int i = 0; i < rows.length(); i++) {
                        certifications.add(Certification.fromJson(rows.getJSONObject(i)));
                    }

                    return certifications;


                }
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        protected void showCertificates(ArrayList results) {
            getActivity();

            try {

                // There are three outcomes. Null shows the error, an empty list hides both the bar
                // and the list without a message, and a non-empty list is handed to the attached
                // adapter.
                if (results!=null) {
                    if (results.size()==0){
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }else{
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        CertificateAdapter adapter = (CertificateAdapter) recyclerView.getAdapter();
                        adapter.setItems(results);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    AppUtils.showError(getActivity());
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showError(getActivity());
            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask passes Object[]; copying it into a String[] lets the typed varargs
            // method be called.
            return fetchCertificates(java.util.Arrays.copyOf(params, params.length, String[].class));

        }


        @Override
        protected void onPostExecute(Object ob) {
            showCertificates((ArrayList) ob);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


}
