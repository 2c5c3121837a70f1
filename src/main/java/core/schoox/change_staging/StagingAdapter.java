/*
 * Shows server environments as a selectable list, highlighting the row that matches the selected
 * environment and passing taps to one OnDomainClickListener. The activity sets the domains,
 * listener and selection before attaching the adapter. Later changes show only once the rows are
 * rebound, since none of the setters notify the RecyclerView.
 */
package core.schoox.change_staging;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.server.ServerEnvironment;

public class StagingAdapter extends RecyclerView.Adapter<StagingAdapter.DomainViewHolder> {

    private List domains = new ArrayList();
    /**
     * Must be set before any row binds, because bind compares every row against it.
     */
    private ServerEnvironment selected = null;
    private OnDomainClickListener listener;

    public StagingAdapter() {
    }

    @Override
    public int getItemCount() {
        return domains.size();
    }

    public void bindItem(DomainViewHolder holder, int position) {
        holder.bind((ServerEnvironment) domains.get(position));
    }

    @Override
    public DomainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DomainViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.itemStaging, parent, false));
    }

    public void setDomains(List domains) {
        this.domains = domains;
    }

    @Override
    public void onBindViewHolder(DomainViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    public void setListener(OnDomainClickListener listener) {
        this.listener = listener;
    }

    public void setSelected(ServerEnvironment selected) {
        this.selected = selected;
    }

    public interface OnDomainClickListener {
        void onDomainClick(ServerEnvironment environment);
    }

    class DomainViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView label;
        ServerEnvironment domain;

        DomainViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(ViewIds.domainContainer);
            this.label = itemView.findViewById(ViewIds.domainLabel);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reports the environment last bound to this holder, so a recycled row reports
                    // its current item.
                    listener.onDomainClick(domain);
                }
            });
        }

        void bind(ServerEnvironment environment) {
            String desc;
            // Predefined environments show their domain. The custom entry shows its own domain, or
            // the stored customDomainIp preference while its domain field is empty.
            if (!environment.name().equals(ServerEnvironment.CUSTOM_DOMAIN.name())) {
                desc = environment.schooxDomain;
            } else {
                if (environment.schooxDomain.isEmpty()) {
                    desc = "Custom Domain: " + AppUtils.getPreferences(Application_Schoox.getInstance()).getString("customDomainIp", "");
                } else {
                    desc = "Custom Domain: " + environment.schooxDomain;
                }
            }
            this.domain = environment;
            this.label.setText(desc);
            // A row is highlighted only when its domain (ignoring case) and its constant name both
            // match the selected environment, so two environments sharing a domain are not both
            // highlighted.
            this.container.setSelected(environment.schooxDomain.equalsIgnoreCase(StagingAdapter.this.selected.schooxDomain) && environment.name().equals(StagingAdapter.this.selected.name()));
        }
    }
}
