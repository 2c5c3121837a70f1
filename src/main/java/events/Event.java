/*
 * Builds one event record from a JSON object of the events response and holds it for display.
 * fromJson reads every key with a default, so a missing key leaves zero, an empty string or false
 * instead of throwing. Placeholder images are cleared, and a "src" key fills the image only when
 * no usable image is left. A course or curriculum object becomes a nested CourseInfo tagged with
 * the key it came from. Equality and hashing use only the numeric id.
 */
package events;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {
	private long id;
	private String title;
	private String image;
	private String userFullName;
	private String location;
	private String userResponse;
	private String userScore;
	private String description;
	private String displayDate;
	private long seatsAvailable;
	private int attendees;
	private int eventType;
	private int bundleId;
	private int bundleOffers;
	private boolean sameDate;
	private boolean showSeats;
	private boolean showHour;
	private boolean canceled;
	private boolean archived;
	private long startTime;
	private long endTime;
	private CourseInfo course;

	/**
	 * The json argument must not be null, since the first read calls a method on it; keys that are
	 * only read when present leave their fields null.
	 */
	public static Event fromJson(JSONObject json) {
		Event item = new Event();
		item.setId(json.optLong("id", 0));
		item.setAttendees(json.optInt("attendees", 0));
		item.setTitle(json.optString("title", ""));
		item.setDescription(json.optString("description", ""));
		item.setDisplayDate(json.optString("display_date", ""));
		// A "type" of "ilt_event" in any letter case maps to 0; every other value, including a
		// missing key, maps to 1.
		item.setEventType(json.optString("type", "").equalsIgnoreCase("ilt_event") ? 0 : 1);
		item.setBundleId(json.optInt("bundleId", 0));
		item.setLocation(json.optString("location", ""));

		// When "image" is absent, the field stays null until the "src" fallback below.
		if (json.has("image")) {
			String image = json.optString("image", "");
			// The two placeholder paths and any value that AppUtils.validateString turns into null
			// are stored as "", so the "src" fallback below can replace them.
			if (image.contains("images/academies/in_class_training.jpg") || image.contains("images/academies/live_session.jpg") ||
							AppUtils.validateString(image) == null) {
				item.setImage("");
			} else {
				item.setImage(image);
			}
		}

		item.setBundleOffers(json.optInt("bundle_offers", 0));
		item.setArchived(json.optBoolean("isArchived", false));
		item.setCanceled(json.optBoolean("isCanceled", false));

		if (json.has("user_response")) {
			item.setUserResponse(json.optString("user_response", ""));
		}

		if (json.has("user_score")) {
			item.setUserScore(json.optString("user_score", ""));
		}

		// A "course" object takes priority over "curriculum", and the tag passed along records
		// which key was used. If getJSONObject throws, the error is logged and course stays null.
		try {
			if (json.has("course") && json.optJSONObject("course") != null) {
				item.setCourse(CourseInfo.fromJson(json.getJSONObject("course"), "course"));
			} else if (json.has("curriculum") && json.optJSONObject("curriculum") != null) {
				item.setCourse(CourseInfo.fromJson(json.getJSONObject("curriculum"), "curriculum"));
			}

		} catch (JSONException e) {
			AppUtils.logException(e);
		}

		// getImage passes the field through validateString, so "src" is used when "image" was
		// absent, cleared or rejected.
		if (AppUtils.validateString(item.getImage()) == null) {
			if (json.has("src")) {
				item.setImage(json.optString("src", ""));
			}
		}

		item.setShowSeats(json.optBoolean("showSeats", false));
		item.setSeatsAvailable(json.optLong("seatsAvailable", 0L));
		JSONObject userJson = json.optJSONObject("user");
		if (userJson != null) {
			// Missing name parts become empty strings, so {"firstname":"Ana"} gives "Ana " and a
			// user object with neither part gives " ".
			item.setUserFullName(userJson.optString("firstname", "") + " " + userJson.optString("lastname", ""));
		}

		// Without a "timeData" object, both times stay 0 and both flags stay false.
		JSONObject timeData = json.optJSONObject("timeData");
		if (timeData != null) {
			item.setStartTime(timeData.optLong("startTime", 0));
			item.setEndTime(timeData.optLong("endTime", 0));
			item.setSameDate(timeData.optBoolean("sameDate", false));
			item.setShowHour(timeData.optBoolean("showHour", false));
		}

		return item;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setBundleOffers(int bundleOffers) {
		this.bundleOffers = bundleOffers;
	}

	public void setSameDate(boolean sameDate) {
		this.sameDate = sameDate;
	}

	public void setUserScore(String userScore) {
		this.userScore = userScore;
	}

	public void setSeatsAvailable(long seatsAvailable) {
		this.seatsAvailable = seatsAvailable;
	}

	public void setShowHour(boolean showHour) {
		this.showHour = showHour;
	}

	public void setShowSeats(boolean showSeats) {
		this.showSeats = showSeats;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public void setUserResponse(String userResponse) {
		this.userResponse = userResponse;
	}

	public int getBundleId() {
		return bundleId;
	}

	public CourseInfo getCourse() {
		return course;
	}

	public long getId() {
		return id;
	}

	/**
	 * Returns the validated value rather than the raw field, so callers see null wherever
	 * validateString rejects the stored string.
	 */
	public String getImage() {
		return AppUtils.validateString(image);
	}

	/**
	 * Only the id is compared. The getClass check means an instance of a subclass never equals an
	 * Event.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Event event = (Event) o;
		return id == event.id;
	}

	public int getBundleOffers() {
		return bundleOffers;
	}

	public String getUserScore() {
		return userScore;
	}

	/**
	 * Hashes the same single id that equals compares, so equal events share a hash code.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	public long getSeatsAvailable() {
		return seatsAvailable;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getTitle() {
		return title;
	}

	public int getEventType() {
		return eventType;
	}

	public String getUserResponse() {
		return userResponse;
	}

	public boolean isArchived() {
		return archived;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public boolean isShowSeats() {
		return showSeats;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public void setAttendees(int attendees) {
		this.attendees = attendees;
	}

	public void setBundleId(int bundleId) {
		this.bundleId = bundleId;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public void setCourse(CourseInfo course) {
		this.course = course;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public static class CourseInfo implements Serializable {

		private String id;
		private String name;
		private String type;

		/**
		 * Returns null for a null object. Otherwise a missing id or name becomes "", and any
		 * exception is logged while the partly filled info is still returned.
		 */
		public static CourseInfo fromJson(JSONObject json, String type) {
			if (json == null) {
				return null;
			}

			CourseInfo info = new CourseInfo();
			try {
				info.setId(json.optString("id", ""));
				info.setName(json.optString("name", ""));
				info.setType(type);

			} catch (Exception e) {
				AppUtils.logException(e);
			}

			return info;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
