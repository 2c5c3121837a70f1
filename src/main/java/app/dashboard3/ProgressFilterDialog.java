/*
 * Dialog that loads a list of categories from a url, shows them as single-choice rows and, on
 * Apply, hands the chosen index and title to a selection listener. onCreateDialog builds the view,
 * wires the buttons and starts the load. The task's success callback hides the progress bar and
 * fills the list through showResults. The list adapter is given this dialog as its selection
 * listener, and onSelected stores the index and title it passes, which Apply later reports.
 */
package app.dashboard3;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

public class ProgressFilterDialog extends AppCompatDialogFragment
		implements RadioSelectAdapter.SelectionListener
{

	private String url;
	private int selectedIndex;
	private String selectedLabel;
	private OnSelectionListener listener;

	private LinearLayout contentLayout, dismissLayout;
	private RecyclerView recyclerView;
	private RelativeLayout cancelLayout, closeLayout;
	private TextView cancelText;
	private Button applyButton;
	private ProgressBar progressBar;

	/**
	 * Only onSuccess acts: it casts the result to CategoryList and hands it to onResult.
	 */
	private DashboardTasks.SimpleCallback loadCallback=new DashboardTasks.SimpleCallback() {
		@Override
		public void onError(AsyncTask task, Object values) {

		}

		@Override
		public void onSuccess(AsyncTask task, Object result) {
			onResult(task, (CategoryList) result);
		}

		@Override
		public void onCancelled(AsyncTask task) {

		}
	};

	/**
	 * The empty public constructor lets the system recreate the fragment; values then come from
	 * the arguments in onAttach.
	 */
	public ProgressFilterDialog() {
	}

	// ── Phase 1 — API call ──────────────────────────────────────────────────────

	private void loadData() {
		// Runs asynchronously. url is filled by newInstance or by onAttach, and both run before
		// onCreateDialog calls this.
		new DashboardTasks.CategoriesTask(url, loadCallback).execute();
	}

	private void onResult(AsyncTask task, CategoryList data) {
		progressBar.setVisibility(View.GONE);
		showResults(data);
	}

	// ── Phase 2 — Display results from API ──────────────────────────────────────


	private void showResults(CategoryList data) {

		// selectedIndex marks the preselected row, and passing this makes the dialog the adapter's
		// SelectionListener.
		RadioSelectAdapter adapter = new RadioSelectAdapter(data.getCategories(), selectedIndex, this);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// The list content and the Apply button are made visible only here, after the data
		// arrives.
		contentLayout.setVisibility(View.VISIBLE);
		applyButton.setVisibility(View.VISIBLE);
	}

	// ── Close / dismiss ─────────────────────────────────────────────────────────

	private View.OnClickListener dismissClickListener = this::onCloseClicked;

	/**
	 * Cancel, close and the outside dismiss area all share this handler and close without
	 * reporting a choice.
	 */
	private void onCloseClicked(View view) {
		dismiss();
	}

	private View.OnClickListener applyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// selectedLabel stays null until a row is tapped. Pressing Apply straight away reports
			// the starting index with a null title.
			// Recreated after a rotation or a restore, the dialog takes back the listening fragment
			// that its screen shows now.
			if (listener == null) {
				// Scans every fragment of the parent manager; when several implement
				// OnSelectionListener, the last one in the list wins.
				for (Fragment fragment : getParentFragmentManager().getFragments()) {
					if (fragment instanceof OnSelectionListener) listener = (OnSelectionListener) fragment;
				}
			}
			listener.onSelected(selectedIndex, selectedLabel);
			dismiss();
		}
	};

	@Override
	public void onSelected(int position, String title) {
		// Only stores the choice; nothing is reported until Apply.
		this.selectedIndex = position;
		this.selectedLabel = title;
	}

	// ── Factory method ──────────────────────────────────────────────────────────

	public static ProgressFilterDialog newInstance(String url, int selectedIndex, OnSelectionListener listener) {
		ProgressFilterDialog d = new ProgressFilterDialog();

		// url and selectedIndex also go in the arguments Bundle, so a fragment recreated by the
		// system reads them back in onAttach; it finds its listener again when Apply is pressed.
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putInt("selectedIndex", selectedIndex);
		d.setArguments(args);
		// The fields are also set directly, so onAttach finds url already filled and skips the
		// Bundle.
		d.url=url;
		d.selectedIndex=selectedIndex;

		d.listener=listener;

		return d;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The null check keeps values set by newInstance and reads the Bundle only when the fields
		// are empty.
		if (url == null) {
			url = requireArguments().getString("url");
			selectedIndex = requireArguments().getInt("selectedIndex");
		}
	}

	// ── Dialog setup ────────────────────────────────────────────────────────────

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getContext();
		// Inflated with no parent because the AlertDialog takes the view through setView.
		View view = LayoutInflater.from(context).inflate(LayoutIds2.dialog_progress_filter, null);
		Dialog dialog = new AlertDialog.Builder(context, StyleIds2.dialog_style)
				.setView(view).create();
		// Removes the title bar and makes the window background transparent, so only the inflated
		// layout's own shape shows.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		progressBar = view.findViewById(ViewIds.filter_progress);
		contentLayout = view.findViewById(ViewIds.filter_content);
		recyclerView = view.findViewById(ViewIds.filter_list);

		cancelLayout = view.findViewById(ViewIds.filter_cancel_layout);
		cancelLayout.setOnClickListener(dismissClickListener);

		cancelText = view.findViewById(ViewIds.filter_cancel_text);
		cancelText.setText(AppUtils.translate("Cancel"));

		applyButton = view.findViewById(ViewIds.filter_apply);
		applyButton.setText(AppUtils.translate("Apply"));
		applyButton.setOnClickListener(applyClickListener);

		closeLayout = view.findViewById(ViewIds.filter_close_layout);
		closeLayout.setOnClickListener(dismissClickListener);

		dismissLayout = view.findViewById(ViewIds.filter_dismiss_layout);
		dismissLayout.setOnClickListener(dismissClickListener);

		// The load starts each time the dialog is created, including after recreation.
		loadData();

		return dialog;
	}

	// ── Listener interface ──────────────────────────────────────────────────────

	public interface OnSelectionListener {
		void onSelected(int position, String title);
	}
}
