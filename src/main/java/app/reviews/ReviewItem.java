/*
 * Holds one review entry for display and builds it from a JSON object. The private constructor
 * means the only way shown to create an instance is the static fromJson factory. That factory
 * reads each field with a default when the key is missing, and it returns null instead of throwing
 * when parsing fails. Every field is a primitive or a String, so the item can be serialized and
 * passed between Android components.
 */
package app.reviews;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ReviewItem implements Serializable {
	private int id;
	private int status;
	private String name;
	private String category;
	private String reviewPeriod;
	private String reviewStatus;
	private String cycle;
	private String dueTime;
	private String reviewDate;
	private boolean buttonDisabled;
	private boolean canView;
	private boolean canReview;
	private String periodStart;
	private String periodEnd;

	/**
	 * Callers cannot create an empty item; they must go through fromJson.
	 */
	private ReviewItem() {}

	public void setReviewPeriod(String reviewPeriod) {
		this.reviewPeriod = reviewPeriod;
	}

	public void setPeriodEnd(String periodEnd) {
		this.periodEnd = periodEnd;
	}

	public void setPeriodStart(String periodStart) {
		this.periodStart = periodStart;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setReviewStatus(String reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public String getCategory() {
		return category;
	}

	public String getCycle() {
		return cycle;
	}

	public String getDueTime() {
		return dueTime;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getReviewDate() {
		return reviewDate;
	}

	public String getReviewPeriod() {
		return reviewPeriod;
	}

	public String getPeriodEnd() {
		return periodEnd;
	}

	public String getPeriodStart() {
		return periodStart;
	}

	public int getStatus() {
		return status;
	}

	public String getReviewStatus() {
		return reviewStatus;
	}

	public boolean isCanReview() {
		return canReview;
	}

	public boolean isCanView() {
		return canView;
	}

	public void setCanReview(boolean canReview) {
		this.canReview = canReview;
	}

	public void setCanView(boolean canView) {
		this.canView = canView;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public void setButtonDisabled(boolean buttonDisabled) {
		this.buttonDisabled = buttonDisabled;
	}

	public void setDueTime(String dueTime) {
		this.dueTime = dueTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReviewDate(String reviewDate) {
		this.reviewDate = reviewDate;
	}

	/**
	 * Missing keys leave defaults rather than failing. Ints become 0 and strings become the empty
	 * string. canView and canReview become false, and the button stays enabled. periodStart and
	 * periodEnd stay null when there is no period key.
	 */
	public static ReviewItem fromJson(JSONObject json) {
		try {
			ReviewItem item = new ReviewItem();

			item.setId(json.optInt("id"));
			item.setName(json.optString("name"));
			item.setCategory(json.optString("category"));
			item.setReviewDate(json.optString("review_date"));
			item.setCycle(json.optString("cycle"));
			item.setReviewPeriod(json.optString("review_period"));
			item.setDueTime(json.optString("dueTime"));
			// A period value that is not a JSON object makes getJSONObject throw. The catch below
			// then returns null for the whole item, not just for the period fields.
			if (json.has("period") && (json.get("period" ) != null)) {
				JSONObject period = json.getJSONObject("period");
				item.setPeriodStart(period.optString("start", ""));
				item.setPeriodEnd(period.optString("end", ""));
			}

			// The button is disabled only for an explicit 0. A missing key defaults to 1, so the
			// button stays enabled.
			if (json.optInt("button", 1) == 0) {
				item.setButtonDisabled ( true );
			} else {
				item.setButtonDisabled ( false );
			}

			item.setCanView(json.optBoolean("canView", false));
			item.setCanReview(json.optBoolean("canReview", false));

			item.setStatus(json.optInt("status"));
			item.setReviewStatus(json.optString("reviewStatus", ""));

			return item;

		} catch (Exception e) {
			// Callers must handle a null result, because any parse error ends up here.
			AppUtils.logException(e);
			return null;
		}
	}
}
