/*
 * Full-screen dialog that lists the user's certifications and hands the chosen one back to a
 * listener. onAttach gets the activity-scoped CurriculumViewModel and resolves the listener from
 * the parent fragment or, failing that, the activity. onCreateDialog builds the list and
 * subscribes to the view model's curriculumInfo, and onStart sizes the window and asks the view
 * model to load. Responses flow through the observer into populateList, which fills the shared
 * certificates list or shows a load error. A tap on a non-expired row reaches
 * onCertificateSelected, which forwards the certification and dismisses.
 */
package app.certificates;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.courses.Certification;
import app.courses.CertificationsResponse;

import core.schoox.curricula.CurriculumViewModel;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.resources2.StyleIds2;

public class CertificatesDialog extends AppCompatDialogFragment implements CertificatesAdapter.CertificateSelectListener {

	private CurriculumViewModel viewModel;
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private CertificatesAdapter adapter;
	private FrameLayout headerView;
	private ProgressBar progressBar;

	private CertificateActionListener actionListener;

	/**
	 * Backing list handed to the adapter; the same instance is cleared and refilled on each
	 * response, so the adapter's reference stays valid.
	 */
	private ArrayList certificates;

	private void setupHeader(View view) {
		Context context = getContext();
		TextView titleView = view.findViewById(ViewIds.header_title);
		titleView.setTextColor(AppUtils.getHeaderTextColor());
		titleView.setText(AppUtils.translate("Certificates"));

		headerView = view.findViewById(ViewIds.header_layout);
		headerView.setBackgroundColor(AppUtils.getHeaderColor());

		ImageView backView = view.findViewById(ViewIds.close_button);
		backView.setImageDrawable(AppUtils.getBackIcon());
		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// Uses layoutManager, so setupHeader must run after the list is set up in onCreateDialog.
		DividerItemDecoration divider = new DividerItemDecoration(context, layoutManager.getOrientation());
		// Mutating gives this drawable its own state, so tinting it does not alter other drawables
		// loaded from the same resource.
		Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.list_divider).mutate();
		androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, androidx.core.content.ContextCompat.getColor(context, ColorRes.divider));
		divider.setDrawable(drawable);
		recyclerView.addItemDecoration(divider);
	}

	private void populateList(CertificationsResponse response) {
		// Null signals a failure: the spinner and list are both hidden and an error is shown, and
		// any previous rows are left in place.
		if (response == null) {
			progressBar.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			AppUtils.showLoadError(getActivity());
			return;
		}

		certificates.clear();
		certificates.addAll(response.getCertifications());
		adapter.setItems(certificates);
		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);

		// An already assigned listener is kept, and the lookup below is skipped.
		if (actionListener != null)
			return;
		// The parent fragment takes precedence over the activity; whichever is chosen must
		// implement CertificateActionListener, or attaching fails with a ClassCastException naming
		// it.
		Fragment fragment = getParentFragment();
		if (fragment != null) {
			try {
				actionListener = (CertificateActionListener) fragment;
			} catch (ClassCastException e) {
				throw new ClassCastException(fragment.toString() + " must implement Dialog_Certificates.ActionListener");
			}
		} else {
			FragmentActivity activity = getActivity();
			try {
				actionListener = (CertificateActionListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement Dialog_Certificates.ActionListener");
			}
		}
	}

	public static CertificatesDialog newInstance() {
		return new CertificatesDialog();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getContext();
		View view = LayoutInflater.from(context).inflate(LayoutIds2.dialog_certificates, null);

		// Must exist before the observer below can deliver a response to populateList.
		certificates = new ArrayList();

		progressBar = view.findViewById(ViewIds.progress_bar);
		recyclerView = view.findViewById(ViewIds.certificates_list);
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new CertificatesAdapter(this);
		recyclerView.setAdapter(adapter);

		// Observed with this fragment as the lifecycle owner. Loading responses are ignored and
		// the spinner keeps showing; a null response, a status other than 200, or a missing
		// certification list all take the error path. For example, a status of 500 hides the list
		// and shows the load error.
		viewModel.curriculumInfo.observe(this, new Observer() {
			public void onResponse(CertificationsResponse response) {
				if (response == null) {
					populateList(null);
					return;
				}
				// Intermediate state; wait for a later emission.
				if (response.isLoading())
					return;
				if (response.getStatusCode() != 200) {
					populateList(null);
					return;
				}
				if (response.getCertifications() != null) {
					populateList(response);
				} else {
					populateList(null);
				}
			}

			// The observer is untyped and casts here, so curriculumInfo must carry
			// CertificationsResponse values.
			@Override
			public void onChanged(Object o) {
				onResponse((CertificationsResponse) o);
			}
		});

		setupHeader(view);
		return new AlertDialog.Builder(context, StyleIds2.dialog_theme).setView(view).create();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Forcing MATCH_PARENT once the window exists makes the dialog fill the screen instead
			// of wrapping its content.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Runs on every start, so returning to the dialog reloads the data.
		viewModel.loadCurriculumInfo();
	}

	@Override
	public void onCertificateSelected(Certification certificate) {
		actionListener.onCertificateChosen(certificate);
		dismiss();
	}

	public interface CertificateActionListener {

		void onCertificateChosen(Certification certification);
	}
}
