/*
 * Builds the ordered list of tabs a session screen shows, from the tab keys offered for the
 * session together with the current user's role and the session's state. Each tab is a
 * serializable holder of one name.
 */
package app.model;

import core.schoox.utils.Application_Schoox;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionTab implements Serializable {

    private String name;

    public static SessionTab create(String name) {
        SessionTab t = new SessionTab();
        t.setName(name);
        return t;
    }

    public static ArrayList buildTabs(ArrayList tabsTmp, long coach_id, long coachee_id, int mProgress, SignOffRequirementType signOffRequirement, boolean allowCoacheeToSignOff, boolean completed, boolean allowEdit, boolean allowDelete) {

        boolean admin = Application_Schoox.getInstance().getUser().isAdmin();
        boolean isCoach = Application_Schoox.getInstance().getUserId() == coach_id;
        boolean isCoachee = Application_Schoox.getInstance().getUserId() == coachee_id;

        // A null key list returns an empty list, without even the details tab. The role checks
        // above still run first, so the application must already have a user.
        if (tabsTmp == null) return new ArrayList();

        ArrayList tabs = new ArrayList();
        tabs.add(create("details"));
        // Matching ignores case and runs once per entry, so a key listed twice adds its tab twice.
        for (String s : (ArrayList<String>) tabsTmp) {
            if (s.equalsIgnoreCase("form")) {
                if (!completed) tabs.add(create(s));
            }
        }

        // Coaches and admins always get the sign-off tab; others only once progress reaches 100
        if (signOffRequirement != null) {
            // The sign-off tab needs a non-null requirement, even for coaches and admins.
            if (isCoach || admin) {
                tabs.add(create("signoff"));
            } else if (isCoachee) {
                // Progress must be exactly 100. A coachee with allowCoacheeToSignOff false and a
                // COACH_ONLY requirement gets no sign-off tab.
                if ((allowCoacheeToSignOff && mProgress == 100) || (mProgress == 100 && signOffRequirement.geType() != SignOffRequirementType.COACH_ONLY.geType())) {
                    tabs.add(create("signoff"));
                }
            } else {
                if (!completed && mProgress == 100) {
                    tabs.add(create("signoff"));
                }
            }
        }

        for (String s : (ArrayList<String>) tabsTmp) {
            if (s.equalsIgnoreCase("notes")) {
                if (Application_Schoox.getInstance().getUserId() != coachee_id && !completed)
                    tabs.add(create(s));
            }
        }

        for (String s : (ArrayList<String>) tabsTmp) {
            if (s.equalsIgnoreCase("lastSession")) {
                tabs.add(create("previousSession"));
            }
        }

        if ((allowEdit || allowDelete) && !isCoachee && !completed) {
            tabs.add(create("manage"));
        }

        return tabs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
