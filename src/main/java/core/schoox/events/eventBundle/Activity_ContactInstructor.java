/*
 * Hosts an EventDetailFragment for contacting an event's instructor. eventId and eventType are
 * read from the saved state when there is one, otherwise from the intent extras.
 * onSaveInstanceState writes them back under the same keys, so a re-created screen sees the same
 * values. The fragment is built from the current academy id plus these two values and is tagged
 * "contact-instructor".
 */
package core.schoox.events.eventBundle;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

public class Activity_ContactInstructor extends SchooxActivity {
    private int eventId;
    private int eventType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle takes precedence because it holds the same keys as the intent extras.
        Bundle arguments = savedInstanceState != null ? savedInstanceState :
                getIntent().getExtras();
        readArguments(arguments);
        setContentView(LayoutIds2.activityContactInstructor);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is built and added only when none was restored on re-creation.
        if (fragmentManager.findFragmentByTag("contact-instructor") == null) {
            EventDetailFragment ef = EventDetailFragment.newInstance(
                    new EventDetailFragment.EventRef(
                            Application_Schoox.getInstance().getAcademy().getId(),
                            eventId,
                            eventType
                    )
            );
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(ViewIds.contactInstructorContainer, ef, "contact-instructor");
            // commitNow runs the transaction at once, so the fragment is attached before onCreate
            // returns.
            ft.commitNow();
        }

        setActionBarTitle(AppUtils.translate("Contact Instructor"));
        enableBackNavigation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("eventId", this.eventId);
        outState.putInt("eventType", this.eventType);
        super.onSaveInstanceState(outState);
    }

    private void readArguments(Bundle source) {
        // getInt yields 0 for a missing key, so absent extras become event id 0 and type 0.
        eventId = source.getInt("eventId");
        eventType = source.getInt("eventType");
    }
}
