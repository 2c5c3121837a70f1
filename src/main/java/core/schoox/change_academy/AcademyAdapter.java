/*
 * Feeds a RecyclerView with academies. The owning screen passes a list through setAcademies, and
 * each row shows the academy's logo and name. A tap on a row reports that row's Academy to the
 * single OnAcademyClickListener. Rows are inflated once and rebound as they scroll, so each holder
 * keeps the academy it last displayed.
 */
package core.schoox.change_academy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.resources2.Academy;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class AcademyAdapter extends RecyclerView.Adapter<AcademyAdapter.AcademyViewHolder> {

    /**
     * Raw list whose elements are cast to Academy on bind. It has no default, so setAcademies must
     * be called before the list is laid out.
     */
    private List academies;
    private OnAcademyClickListener listener;

    public AcademyAdapter() {
    }

    @Override
    public int getItemCount() {
        return academies.size();
    }

    public void bindItem(AcademyViewHolder holder, int position) {
        holder.bind((Academy) academies.get(position));
    }

    @Override
    public AcademyAdapter.AcademyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AcademyViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.itemAcademy, parent, false));
    }

    public void setAcademies(List academies) {
        this.academies = academies;
        // Replacing the list can change the item count and content in any way, so every row is
        // rebound rather than diffed.
        notifyDataSetChanged();
    }

    public void setListener(OnAcademyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AcademyAdapter.AcademyViewHolder holder, int position) {

        this.bindItem(holder, position);
    }

    public interface OnAcademyClickListener {
        void onAcademyClick(Academy academy);
    }

    class AcademyViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView nameLabel;
        Academy academy;

        AcademyViewHolder(View itemView) {
            super(itemView);
            this.logo = itemView.findViewById(ViewIds.academyLogo);
            this.nameLabel = itemView.findViewById(ViewIds.academyName);
            // The click reads the academy field at tap time, so a recycled holder reports the
            // academy that bind last stored, not the one it was created for.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onAcademyClick(academy);
                }
            });
        }

        void bind(Academy academy) {
            this.academy = academy;
            // Picasso shows the default logo until the download finishes, and fit() scales the
            // image to the ImageView's measured size.
            Picasso.get().load(academy.getLogoUrl()).placeholder(DrawableRes.defaultAcademyLogo).fit().into(this.logo);
            this.nameLabel.setText(academy.getName());
        }
    }
}
