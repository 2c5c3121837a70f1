/*
 * Builds one review section's participant list by copying each reviewer from a shared roles list
 * and attaching that section's per-role detail string, then reads the section's disabled flag.
 * build walks the roles by index and relies on their order: managers first, then co-planners, then
 * the employee.
 */
package review;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.review.Reviewer;
import app.review.UserType;

public class ReviewSection implements Serializable {
    private ArrayList participants = new ArrayList();
    private boolean disabled;

    public ReviewSection(){
    }

    /**
     * Returns null when disabled is missing or any step throws.
     */
    public static ReviewSection build(JSONObject sectionJson, ArrayList roles){
        ReviewSection section = new ReviewSection();
        ArrayList participants = new ArrayList();
        int managerCount = 0;
        try {
            for (int i=0; i < roles.size();i++){
                // Fresh copies keep one section's details from overwriting another's, since the
                // same roles list feeds every section.
                Reviewer reviewer = new Reviewer();
                reviewer.setRole(((Reviewer) roles.get(i)).getRole());
                reviewer.setName(((Reviewer) roles.get(i)).getName());
                reviewer.setPhoto(((Reviewer) roles.get(i)).getPhoto());
                reviewer.setId(((Reviewer) roles.get(i)).getId());
                JSONArray managerArray = sectionJson.optJSONArray("manager");
                // Managers read index i directly, which works because they lead the roles list; a
                // missing entry becomes "-", and managers are left out when the section has no
                // manager array.
                if (reviewer.getRole().equals(UserType.MANAGER.getUserType()) && !(managerArray==null)){
                    reviewer.setDetail(managerArray.optString(i,"-"));
                    participants.add(reviewer);
                }
                if (reviewer.getRole().equals(UserType.MANAGER.getUserType()))
                    managerCount++;

                if (reviewer.getRole().equals(UserType.COPLANNER.getUserType())){
                    JSONArray coPlannerArray = sectionJson.optJSONArray("co_planner");
                    if (coPlannerArray!=null){
                        if (!(managerArray==null)){
                            // Shifts i past the managers: with two managers and a manager array of
                            // length 2, the co-planner at i = 2 reads co_planner index 0; without
                            // a manager array, the count of managers seen so far gives the same
                            // shift.
                            reviewer.setDetail(coPlannerArray.optString((i - managerArray.length()),"-"));
                        }else
                            reviewer.setDetail(coPlannerArray.optString(i - managerCount,"-"));

                        participants.add(reviewer);
                    }
                }

                if (reviewer.getRole().equals(UserType.EMPLOYEE.getUserType())){
                    // The employee detail is a single string rather than an array, and is "-" when
                    // absent.
                    reviewer.setDetail(sectionJson.optString("employee","-"));
                    participants.add(reviewer);
                }

            }

            section.setParticipants(participants);

            // getBoolean throws when disabled is absent, so the whole section then becomes null.
            section.setDisabled(sectionJson.getBoolean("disabled"));

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return section;
    }

    public ArrayList getParticipants() {
        return participants;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setParticipants(ArrayList participants) {
        this.participants = participants;
    }
}
