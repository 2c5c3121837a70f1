/*
 * Binds a list of TaskItem past completions to rows showing the trainer and learner sign-off
 * status, score, performance, an uploaded file and a revised file. RecyclerView reuses rows, so
 * every branch sets both the shown and the hidden state of each view. That way a row bound first
 * to a signed item and then to an unsigned one shows no leftover date. Download clicks are not
 * handled here: they are passed, with the url and file name, to the DownloadListener set by the
 * hosting screen.
 */
package core.schoox.job_training_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.task.TaskItem;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;

public class PerformanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Taken from the parent in onCreateViewHolder and used in onBindViewHolder for drawables and
	 * colors, so binding relies on a holder having been created first, which RecyclerView always
	 * does.
	 */
	private Context context;
	/**
	 * Starts empty so getItemCount returns 0 before any data is set.
	 */
	private ArrayList performances = new ArrayList();
	private DownloadListener downloadListener;

	@Override
	public int getItemCount() {
		return performances.size();
	}

	/**
	 * Keeps the given list itself and redraws every row. Later changes to that list show only
	 * after another notify.
	 */
	public void setPerformances(ArrayList performances) {
		this.performances = performances;
		notifyDataSetChanged();
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	/**
	 * Only PerformanceViewHolder rows are bound; any other holder is left untouched.
	 */
	@Override public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof PerformanceAdapter.PerformanceViewHolder) {
			PerformanceViewHolder holder = (PerformanceViewHolder) viewHolder;
			// Elements must be TaskItem or this cast throws. In the trainer and learner sections
			// that follow, a sign date of 0 means not signed: the row shows the not-signed icon,
			// color and text and hides the date. Any other value is shown as a formatted time.
			final TaskItem performance = (TaskItem) performances.get(position);
			((PerformanceViewHolder) viewHolder).titleText.setText(performance.getTitle());

			/*
			 * Trainer status
			 */
			if (performance.getTrainerDate() != 0L) {
				((PerformanceViewHolder) viewHolder).trainerIcon.setImageDrawable(context.getResources().getDrawable(DrawableRes.icSigned));
				((PerformanceViewHolder) viewHolder).trainerStatus.setTextColor(context.getResources().getColor(ColorRes.signedText));
				((PerformanceViewHolder) viewHolder).trainerStatus.setText(AppUtils.localize("Signed off by Trainer"));
				((PerformanceViewHolder) viewHolder).trainerDate.setVisibility(View.VISIBLE);
				((PerformanceViewHolder) viewHolder).trainerDate.setText(DateTimeUtils.formatTimeOfDayMillis(performance.getTrainerDate()));
			} else {
				((PerformanceViewHolder) viewHolder).trainerIcon.setImageDrawable(context.getResources().getDrawable(DrawableRes.icNotSigned));
				((PerformanceViewHolder) viewHolder).trainerStatus.setTextColor(context.getResources().getColor(ColorRes.notSignedText));
				((PerformanceViewHolder) viewHolder).trainerStatus.setText(AppUtils.localize("Trainer hasn't signed off"));
				((PerformanceViewHolder) viewHolder).trainerDate.setVisibility(View.GONE);
			}

			/*
			 * Learner status
			 */
			if (performance.getTraineeDate() != 0L) {
				((PerformanceViewHolder) viewHolder).learnerIcon.setImageDrawable(context.getResources().getDrawable(DrawableRes.icSigned));
				((PerformanceViewHolder) viewHolder).learnerStatus.setTextColor(context.getResources().getColor(ColorRes.signedText));
				((PerformanceViewHolder) viewHolder).learnerStatus.setText(AppUtils.localize("Signed off by Learner"));
				((PerformanceViewHolder) viewHolder).learnerDate.setVisibility(View.VISIBLE);
				((PerformanceViewHolder) viewHolder).learnerDate.setText(DateTimeUtils.formatTimeOfDayMillis(performance.getTraineeDate()));
			} else {
				((PerformanceViewHolder) viewHolder).learnerIcon.setImageDrawable(context.getResources().getDrawable(DrawableRes.icNotSigned));
				((PerformanceViewHolder) viewHolder).learnerStatus.setTextColor(context.getResources().getColor(ColorRes.notSignedText));
				((PerformanceViewHolder) viewHolder).learnerStatus.setText(AppUtils.localize("Learner hasn't signed"));
				((PerformanceViewHolder) viewHolder).learnerDate.setVisibility(View.GONE);
			}

			holder.scoreLabel.setText(AppUtils.localize("Score:"));
			// A null score or a null performance is shown as a dash.
			holder.scoreText.setText(performance.getScore() == null ? "-" : performance.getScore());

			// Performance
			holder.performanceLabel.setText(AppUtils.localize("Performance:"));
			holder.performanceText.setText(performance.getPerformance() != null ? performance.getPerformance() : "-");


			/*
			 * Uploaded file
			 */
			((PerformanceViewHolder) viewHolder).uploadedFileLabel.setText(AppUtils.localize("Uploaded file:"));
			// A non-null, non-empty url counts as an uploaded file, and its name is the text after
			// the last slash. For example, "docs/2/report.pdf" gives "report.pdf". With no slash,
			// lastIndexOf returns -1, so substring(0) keeps the whole url. The date string is
			// parsed with Long.parseLong, which throws if it is not a number.
			if (performance.getAssignment().getUrl() != null && !performance.getAssignment().getUrl().isEmpty()) {
				((PerformanceViewHolder) viewHolder).uploadedFileName.setText(performance.getAssignment().getUrl().substring(performance.getAssignment().getUrl().lastIndexOf('/') + 1));
				((PerformanceViewHolder) viewHolder).uploadedFileName.setTextColor(context.getResources().getColor(ColorRes.fileLink));
				((PerformanceViewHolder) viewHolder).uploadedFileSize.setVisibility(View.VISIBLE);
				((PerformanceViewHolder) viewHolder).uploadedFileSize.setText(DateTimeUtils.formatTimeOfDayMillis(Long.parseLong(performance.getAssignment().getDate())));
				((PerformanceViewHolder) viewHolder).downloadLayout.setVisibility(View.VISIBLE);
				// The no-upload layout and the download layout are shown in opposite branches, so
				// each row shows only one of them.
				holder.noUploadLayout.setVisibility(View.GONE);

				((PerformanceViewHolder) viewHolder).downloadButtonText.setText(AppUtils.localize("Download"));

				((PerformanceViewHolder) viewHolder).downloadLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The url is read again at click time from the item this row was bound to,
						// which the final local captures.
						String url = performance.getAssignment().getUrl();
						String filename = performance.getAssignment().getUrl().substring(performance.getAssignment().getUrl().lastIndexOf('/') + 1);
						// setDownloadListener must have been called before any click, since a null
						// listener throws here.
						downloadListener.onDownloadRequest(url, filename);
					}
				});
			} else {
				((PerformanceViewHolder) viewHolder).downloadLayout.setVisibility(View.GONE);
				// With no url, the date decides. "0" shows the no-file message, and any other
				// value shows only the date with an empty name. A null date string would throw
				// here.
				if (performance.getAssignment().getDate().equals("0")) {
					holder.noUploadLayout.setVisibility(View.VISIBLE);
					((PerformanceViewHolder) viewHolder).uploadedFileName.setText(AppUtils.localize("No file uploaded"));
					((PerformanceViewHolder) viewHolder).uploadedFileName.setTextColor(context.getResources().getColor(ColorRes.noFile));
					((PerformanceViewHolder) viewHolder).uploadedFileSize.setVisibility(View.GONE);
				} else {
					holder.noUploadLayout.setVisibility(View.GONE);
					((PerformanceViewHolder) viewHolder).uploadedFileName.setText("");
					((PerformanceViewHolder) viewHolder).uploadedFileSize.setVisibility(View.VISIBLE);
					((PerformanceViewHolder) viewHolder).uploadedFileSize.setText(DateTimeUtils.formatTimeOfDayMillis(Long.parseLong(performance.getAssignment().getDate())));
				}
			}

			/*
			 * Revised file
			 */
			holder.revisedFileLabel.setText(AppUtils.localize("Revised file:"));
			// The revised file follows the same rules as the uploaded file: a non-empty url gives
			// a name cut after the last slash, a parsed date and a download button.
			if (performance.getRevised().getUrl() != null && !performance.getRevised().getUrl().isEmpty()) {
				holder.revisedFileName.setText(performance.getRevised().getUrl().substring(performance.getRevised().getUrl().lastIndexOf('/') + 1));
				holder.revisedFileName.setTextColor(context.getResources().getColor(ColorRes.fileLink));
				holder.revisedFileSize.setVisibility(View.VISIBLE);
				holder.revisedFileSize.setText(DateTimeUtils.formatTimeOfDayMillis(Long.parseLong(performance.getRevised().getDate())));
				holder.revisedDownloadLayout.setVisibility(View.VISIBLE);
				holder.noRevisedLayout.setVisibility(View.GONE);
				holder.revisedDownloadText.setText(AppUtils.localize("Download"));
				holder.revisedDownloadLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String url = performance.getRevised().getUrl();
						String filename = performance.getRevised().getUrl().substring(performance.getRevised().getUrl().lastIndexOf('/') + 1);
						downloadListener.onDownloadRequest(url, filename);
					}
				});
			} else {
				holder.revisedDownloadLayout.setVisibility(View.GONE);
				// As with the uploaded file, "0" means no revised file, and any other date is
				// shown without a name.
				if (performance.getRevised().getDate().equals("0")) {
					holder.noRevisedLayout.setVisibility(View.VISIBLE);
					holder.revisedFileName.setText(AppUtils.localize("No file uploaded"));
					holder.revisedFileName.setTextColor(context.getResources().getColor(ColorRes.noFile));
					holder.revisedFileSize.setVisibility(View.GONE);
				} else {
					holder.noRevisedLayout.setVisibility(View.GONE);
					holder.revisedFileName.setText("");
					holder.revisedFileSize.setVisibility(View.VISIBLE);
					holder.revisedFileSize.setText(DateTimeUtils.formatTimeOfDayMillis(Long.parseLong(performance.getRevised().getDate())));
				}
			}

		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stored for the binding code, which has no other way to reach resources.
		context = parent.getContext();

		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.itemPastCompletion, parent, false);

		return new PerformanceViewHolder(view);
	}

	/**
	 * Looks up each view once when the row is inflated, so binding does not search the layout
	 * again.
	 */
	public class PerformanceViewHolder extends RecyclerView.ViewHolder {

		private TextView titleText, trainerDate, trainerStatus, learnerDate, learnerStatus,
				uploadedFileLabel, uploadedFileName, uploadedFileSize, downloadButtonText,
				scoreLabel, scoreText, performanceLabel, performanceText,
				revisedFileLabel, revisedFileSize, revisedFileName, revisedDownloadText;

		private LinearLayout noUploadLayout, noRevisedLayout, downloadLayout, revisedDownloadLayout;
		private ImageView trainerIcon, learnerIcon;

		public PerformanceViewHolder(View view) {
			super(view);
			titleText = view.findViewById(ViewIds.taskTitle);
			trainerIcon = view.findViewById(ViewIds.trainerStatusIcon);
			trainerStatus = view.findViewById(ViewIds.trainerStatusText);
			trainerDate = view.findViewById(ViewIds.trainerSignDate);
			learnerIcon = view.findViewById(ViewIds.learnerStatusIcon);
			learnerStatus = view.findViewById(ViewIds.learnerStatusText);
			learnerDate = view.findViewById(ViewIds.learnerSignDate);

			scoreLabel = view.findViewById(ViewIds.scoreLabel);
			scoreText = view.findViewById(ViewIds.scoreValue);

			performanceLabel = view.findViewById(ViewIds.performanceLabel);
			performanceText = view.findViewById(ViewIds.performanceValue);

			uploadedFileSize = view.findViewById(ViewIds.uploadedFileSize);
			downloadButtonText = view.findViewById(ViewIds.uploadedDownloadText);
			uploadedFileLabel = view.findViewById(ViewIds.uploadedFileLabel);
			uploadedFileName = view.findViewById(ViewIds.uploadedFileName);
			noUploadLayout = view.findViewById(ViewIds.noUploadedFileLayout);
			downloadLayout = view.findViewById(ViewIds.uploadedDownloadLayout);

			revisedFileLabel = view.findViewById(ViewIds.revisedFileLabel);
			revisedFileName = view.findViewById(ViewIds.revisedFileName);
			revisedFileSize = view.findViewById(ViewIds.revisedFileSize);
			revisedDownloadText = view.findViewById(ViewIds.revisedDownloadText);
			noRevisedLayout = view.findViewById(ViewIds.noRevisedFileLayout);
			revisedDownloadLayout = view.findViewById(ViewIds.revisedDownloadLayout);
		}

	}

	/**
	 * Implemented by the hosting screen, which gets the full url and the name cut from it.
	 */
	public interface DownloadListener {
		void onDownloadRequest(String url, String filename);
	}
}
