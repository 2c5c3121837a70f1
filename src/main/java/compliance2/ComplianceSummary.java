/*
 * Holds the headline figures of one report section: counts of curricula, employees, compliant and
 * non-compliant users, a progress value and an hours string. fromJson fills them from the body's
 * generalStats object, and the rest are plain accessors.
 */
package compliance2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ComplianceSummary implements Serializable {

	private int curricula;
	private int compliantUsers;
	private int notCompliantUsers;
	private int employees;

	private double compliantProgress;
	private String hours;

	public static ComplianceSummary fromJson(JSONObject body) {
		ComplianceSummary model = new ComplianceSummary();

		if (body == null)
			return null;

		try {
			JSONObject stats = body.optJSONObject("generalStats");
			// Without generalStats the model is still returned, with every number at 0 and hours
			// left null. When the object is present but lacks the hours key, hours becomes an
			// empty string instead.
			if (stats != null) {
				// An absent or unconvertible key falls back to 0, so a real zero cannot be told
				// from a missing count.
				model.setEmployees(stats.optInt("employees", 0));
				model.setCompliantUsers(stats.optInt("compliantUsersNr", 0));
				model.setNotCompliantUsers(stats.optInt("notCompliantUsersNr", 0));
				model.setCurricula(stats.optInt("curricula", 0));
				model.setCompliantProgress(stats.optDouble("compliantProgress", 0));
				model.setHours(stats.optString("hours", ""));
			}

			return model;
		} catch (Exception e) {
			AppUtils.logException(e);
		}

		return null;
	}

	public int getCurricula() {
		return curricula;
	}

	public int getCompliantUsers() {
		return compliantUsers;
	}

	public int getNotCompliantUsers() {
		return notCompliantUsers;
	}

	public double getCompliantProgress() {
		return compliantProgress;
	}

	public int getEmployees() {
		return employees;
	}

	public String getHours() {
		return hours;
	}

	public void setCurricula(int curricula) {
		this.curricula = curricula;
	}

	public void setCompliantUsers(int compliantUsers) {
		this.compliantUsers = compliantUsers;
	}

	public void setNotCompliantUsers(int notCompliantUsers) {
		this.notCompliantUsers = notCompliantUsers;
	}

	public void setCompliantProgress(double compliantProgress) {
		this.compliantProgress = compliantProgress;
	}

	public void setEmployees(int employees) {
		this.employees = employees;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}
}
