/*
 * Turns a server JSON body into a compliance report by handing four named sub-objects to their
 * section parsers and storing the results, which are read back through the getters. It extends
 * ListItem so the view model can also emit it as a loading or error placeholder.
 */
package compliance2;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class ComplianceReport extends ListItem {

	private CourseComplianceStats courses;
	private CurriculumComplianceStats curricula;
	private EmployeeComplianceStats coursesByEmployees;
	private ComplianceSummary curriculaByEmployees;

	public static ComplianceReport fromJson(JSONObject body) {
		if (body == null)
			return null;

		ComplianceReport report = new ComplianceReport();

		try {
			// A key that is missing or does not hold an object gives null, which is passed to the
			// parser unchanged.
			report.setCourses(CourseComplianceStats.parseCourseStats(body.optJSONObject("complianceCourses")));
			report.setCurricula(CurriculumComplianceStats.parseCurriculumStats(body.optJSONObject("complianceCurricula")));
			report.setCoursesByEmployees(EmployeeComplianceStats.parseEmployeeStats(body.optJSONObject("complianceCoursesByEmployees")));
			report.setCurriculaByEmployees(ComplianceSummary.fromJson(body.optJSONObject("complianceCurriculaByEmployees")));
		} catch (Exception e) {
			AppUtils.logException(e);
			return null;
		}
		return report;
	}

	public CourseComplianceStats getCourses() {
		return courses;
	}

	public CurriculumComplianceStats getCurricula() {
		return curricula;
	}

	public EmployeeComplianceStats getCoursesByEmployees() {
		return coursesByEmployees;
	}

	public ComplianceSummary getCurriculaByEmployees() {
		return curriculaByEmployees;
	}

	public void setCourses(CourseComplianceStats courses) {
		this.courses = courses;
	}

	public void setCurricula(CurriculumComplianceStats curricula) {
		this.curricula = curricula;
	}

	public void setCoursesByEmployees(EmployeeComplianceStats coursesByEmployees) {
		this.coursesByEmployees = coursesByEmployees;
	}

	public void setCurriculaByEmployees(ComplianceSummary curriculaByEmployees) {
		this.curriculaByEmployees = curriculaByEmployees;
	}
}
