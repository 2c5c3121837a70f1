/*
 * Binds each member in a list to a row showing rank, name, avatar and average score, and passes
 * taps on members with a user id to a MemberClickListener. getView inflates a row only when none
 * is recycled, keeps its views in a ViewHolder stored as the row's tag, and rebinds that holder,
 * including its position, on every call. The single click listener reads the tag back to find the
 * member, so a recycled row reports the item it currently shows. The adapter keeps the caller's
 * list, so items added to that list appear after notifyDataSetChanged.
 */
package core.schoox.skillsAndJobsPerformance.selectMember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.TextFormatter;

import java.util.ArrayList;
import java.util.Locale;

import academy.AcademyMember;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.PagingCursor;
import app.resources2.ViewIds;

/**
 * List adapter that shows members with their rank and average score and reports clicks on
 * members that have a user id to a {@link MemberClickListener}.
 */
public class MemberListAdapter extends ArrayAdapter
{
    /**
     * The same list object given to the constructor; getCount and the click listener both read it
     * directly.
     */
    private ArrayList items;

    private MemberClickListener listener;

    /**
     * Chooses the score format: STARS shows a whole number with a star icon, and any other mode
     * shows a percentage.
     */
    private PagingCursor displayMode;

    public MemberListAdapter(Context c, ArrayList members, MemberClickListener l, PagingCursor mode)
    {
        // Resource id 0 is passed because getView inflates its own layout.
        super(c, 0, members);
        items = members;
        listener = l;
        displayMode = mode;

    }

    /**
     * All rows share one layout, so the list may hand any recycled row to any position.
     */
    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        View v = convertView;
        Context c = getContext();
        // Numbers are formatted with the device locale, so the decimal separator follows the
        // user's settings.
        Locale locale = c.getResources().getConfiguration().locale;
        ViewHolder holder;

        if (v == null)
        {

            LayoutInflater li = LayoutInflater.from(c);
            v = li.inflate(LayoutIds2.member_row, null);

            holder = new ViewHolder();
            holder.rootView = v;
            holder.rankText = v.findViewById(ViewIds.rank);
            holder.rankText.setTypeface(AppUtils.defaultTypeface);
            holder.nameText = v.findViewById(ViewIds.title);

            holder.container = v.findViewById(ViewIds.container);

            holder.averageLabel = v.findViewById(ViewIds.average_label);
            holder.scoreText = v.findViewById(ViewIds.score);
            holder.starIcon = v.findViewById(ViewIds.star_icon);
            holder.avatar = v.findViewById(ViewIds.avatar);

            v.setTag(holder);
        }
        AcademyMember m = (AcademyMember) items.get(pos);
        // Runs for new and recycled rows alike, because a recycled row already carries its holder
        // as its tag.
        holder = (ViewHolder) v.getTag();
        // Stored so the click listener can map the tapped row back to its member.
        holder.position = pos;

        // A rank of 0 shows a dash instead of an ordinal.
        if (m.rank == 0)
        {
            holder.rankText.setText("-");
        }
        else
        {
            holder.rankText.setText(TextFormatter.ordinal(m.rank));
        }

        holder.averageLabel.setText(AppUtils.translate("Average Score:"));

        if (displayMode == PagingCursor.STARS)
        {
            // A score of -1 means there is no score: a dash is shown and the star is hidden.
            if (m.getScore() != -1)
            {
                holder.scoreText.setText(String.format(locale, "%.0f", m.getScore()));
            }
            else
            {
                holder.scoreText.setText("-");
            }

            holder.starIcon.setVisibility(m.getScore() == -1 ? View.GONE : View.VISIBLE);
        }
        else
        {
            if (m.getScore() != -1)
            {
                // Whole scores drop their decimals and other scores keep two, so 85.0 shows as 85%
                // and 72.456 as 72.46%.
                holder.scoreText.setText(String.format(locale, m.getScore() % 1 == 0 ? "%.0f" : "%.2f", m.getScore()) + "%");
            }
            else
            {
                holder.scoreText.setText("-");
            }
        }

        // Line breaks in names become spaces.
        holder.nameText.setText(m.name.replace("\n", " "));

        // The same placeholder is shown while the photo loads and when it fails to load.
        Picasso.get().load(m.photo).placeholder(DrawableRes.avatar_placeholder).error(DrawableRes.avatar_placeholder).into(holder.avatar);

        // Only members with a user id can be selected
        if (m.getUserId() != -1)
        {
            holder.rootView.setOnClickListener(clickListener);
        }
        else
        {
            // Clearing is needed because a recycled row may still hold the listener set for an
            // earlier member.
            holder.rootView.setOnClickListener(null);

        }

        v.setTag(holder);
        return v;
    }

    public class ViewHolder
    {
        TextView averageLabel;
        TextView scoreText;
        ImageView starIcon;
        ImageView avatar;
        LinearLayout container;
        TextView rankText;
        TextView nameText;
        int position;
        View rootView;
    }

    /**
     * One listener serves every row and depends on the row root's tag being its ViewHolder, which
     * getView sets.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            ViewHolder holder = (ViewHolder) v.getTag();
            listener.onMemberClick((AcademyMember) items.get(holder.position));
        }
    };

    public interface MemberClickListener
    {
        void onMemberClick(AcademyMember m);
    }

}
