/*
 * Shows one row per SectionData entry, with its title followed by a colon, its subtitle, and its
 * items joined into one comma-separated line. The label before that line is chosen by the number
 * of items.
 */
package core.schoox.profile;

import app.profile.SectionData;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import resources.LayoutIds;
import app.resources2.ViewIds;

import java.util.List;

class JobsAdapter extends RecyclerView.Adapter {


    /**
     * Holds SectionData objects whose items are Strings, as the casts in onBindViewHolder require.
     */
    private List jobs;

    JobsAdapter(List jobs) {
        this.jobs = jobs;
    }

    static class JobViewHolder extends RecyclerView.ViewHolder {

        TextView label;
        TextView name;
        TextView jobsLabel;
        TextView jobsText;

        JobViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.job_section_title);
            jobsLabel = itemView.findViewById(ViewIds.jobs_label);
            name = itemView.findViewById(ViewIds.job_section_subtitle);
            jobsText = itemView.findViewById(ViewIds.jobs_text);
        }
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.job_item, parent, false);
        return new JobViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JobViewHolder job = (JobViewHolder) holder;
        job.name.setText(((SectionData) jobs.get(position)).getSubtitle());
        job.label.setText(((SectionData) jobs.get(position)).getTitle() + ":");
        // Only more than one item gets the plural "Jobs:". One item and no items both get "Job:".
        if (((SectionData) jobs.get(position)).getItems().size() > 1) {
            job.jobsLabel.setText(AppUtils.localize("Jobs:"));
        } else {
            job.jobsLabel.setText(AppUtils.localize("Job:"));
        }

        // A separator is added only once text is present, so ["Cashier", "Host"] becomes "Cashier,
        // Host", and an empty list gives an empty line.
        StringBuilder jobsString = new StringBuilder();
        for (int i = 0; i < ((SectionData) jobs.get(position)).getItems().size(); i++) {
            if (jobsString.length() > 0) {
                jobsString.append(", ");
            }
            jobsString.append((String) ((SectionData) jobs.get(position)).getItems().get(i));
        }
        job.jobsText.setText(jobsString.toString());

    }
}
