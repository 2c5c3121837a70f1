/*
 * RecyclerView adapter that lists BundleEvent sessions as rows, each showing a title, a date, an
 * optional seat count and location, and a contact button. Taps on a row and on its contact button
 * both go to the SessionActionListener, which receives the BundleEvent stored as the tapped view's
 * tag. Whether the contact button appears is decided from an academy setting read once in the
 * constructor. setSessions replaces the list without calling any notify method.
 */
package core.schoox.events.eventBundle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import courses.BundleEvent;

import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EventSessionsAdapter extends RecyclerView.Adapter {

    public interface SessionActionListener {
        void onSessionSelected(BundleEvent session);
        void onContactInstructor(BundleEvent session);
    }

	/**
	 * This is a raw list; each element is cast to BundleEvent while binding, so any other element
	 * type throws ClassCastException.
	 */
	private List sessions;

    private SessionActionListener sessionActionListener;
    /**
     * Read once at construction, so every row follows the same setting for this adapter's
     * lifetime.
     */
    private boolean canContactInstructor;
    /**
     * Only stored and returned here; onBindViewHolder never reads it.
     */
    private boolean selectable;

    public EventSessionsAdapter(List sessions, SessionActionListener listener) {
        super();
        this.sessions = sessions;
        this.sessionActionListener = listener;
        canContactInstructor = Application_Schoox.getInstance().getAcademy().isContactInstructorEnabled();
    }

    @Override
    public int getItemCount() {
        // sessions must not be null, or the item count throws.
        return this.sessions.size();
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public void setSessions(List sessions) {
        this.sessions = sessions;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SessionViewHolder) {
            SessionViewHolder h = (SessionViewHolder) holder;
            // The row is inflated without a parent, which drops the layout parameters from its XML
            // root, so full-width parameters are set on every bind.
            h.itemView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
            
            // The session is kept in the tag so the click handler reads the item bound at tap time
            // rather than a captured position.
            h.itemRoot.setTag(sessions.get(position));
            h.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	BundleEvent session = (BundleEvent) v.getTag();
                    if (sessionActionListener != null && session != null) {
                        sessionActionListener.onSessionSelected(session);
                    }
                }
            });

            // Because canContactInstructor is the same for every row, hiding the button without
            // ever showing it again stays consistent when rows are recycled.
            if (canContactInstructor) {
                h.contactButton.setTag(sessions.get(position));
                h.contactButton.setText(AppUtils.translate("Contact Instructor"));
                h.contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	BundleEvent session = (BundleEvent) v.getTag();
                        if (sessionActionListener != null && session != null) {
                            sessionActionListener.onContactInstructor(session);
                        }
                    }
                });
            } else {
                h.contactButton.setVisibility(View.GONE);
            }

            h.titleText.setText(((BundleEvent)sessions.get(position)).getTitle());
            // The bullet is hidden by default and shown only when both the seat count and the
            // location are visible.
            h.bulletText.setVisibility(View.GONE);
            int freePlacesEvent = ((BundleEvent)sessions.get(position)).getSeatsNr();
            // -1 hides the seat line. For example, 1 gives "Seat left: 1", 5 gives "Seats left:
            // 5", and 0 gives "Seats left: 0".
            if (freePlacesEvent == -1) {
                h.seatsText.setVisibility(View.GONE);
            }
            else {
                if (freePlacesEvent == 1) {
                    h.seatsText.setText(AppUtils.translate("Seat left: 1"));
                }
                else {
                    h.seatsText.setText(String.format(AppUtils.translate("Seats left: %d"), freePlacesEvent));
                }
                h.seatsText.setVisibility(View.VISIBLE);
            }
            // The location is shown only for bundle index 0 with a non-empty location; getLocation
            // must not return null here.
            if (((BundleEvent)sessions.get(position)).getBundleIndex() != 0 || ((BundleEvent)sessions.get(position)).getLocation().isEmpty()) {
                h.locationText.setVisibility(View.GONE);
            }
            else {
                h.locationText.setText(String.format(AppUtils.translate("Location: %s"), ((BundleEvent)sessions.get(position)).getLocation()));
                h.locationText.setVisibility(View.VISIBLE);
                if(freePlacesEvent != -1){
                    h.bulletText.setText("\u2022");
				    h.bulletText.setVisibility(View.VISIBLE);
                }
                
            }
            // The start time is in seconds; 1000L makes the product a long, so the conversion to
            // milliseconds can't overflow an int.
            h.dateText.setText(String.format(AppUtils.translate("Date: %s"),
            		DateTimeUtils.formatTimeOfDayMillis(((BundleEvent)sessions.get(position)).getStartTime() * 1000L)));
        }
    }

    @Override
   	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
   		// A null root means the row has no layout parameters until onBindViewHolder assigns them.
   		View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.itemBundleSession, null);
		return new SessionViewHolder(v);
   	}

    public class SessionViewHolder extends RecyclerView.ViewHolder {

        View itemRoot;
        TextView dateText;
        TextView locationText;
        TextView titleText;
        TextView seatsText;
        Button contactButton;
        TextView bulletText;

        /**
         * Each child view is looked up once per holder and reused on every bind.
         */
        public SessionViewHolder(View v) {
            super(v);
            itemRoot = v;
            
            titleText = v.findViewById(ViewIds.sessionTitle);
            dateText = v.findViewById(ViewIds.sessionDate);
            locationText = v.findViewById(ViewIds.sessionLocation);
            locationText.setTypeface(AppUtils.defaultTypeface);
            seatsText = v.findViewById(ViewIds.sessionSeats);
            contactButton = v.findViewById(ViewIds.contactInstructorButton);
            bulletText = v.findViewById(ViewIds.sessionBullet);
        }
    }
}
