/*
 * Turns the JSON text of an exam and the JSON array of its questions into course-progress model
 * objects. parseExam reads one exam object into a CourseState: sections, optional prerequisite
 * options, best and last attempt with start and end times, then button and display flags. It
 * returns null if a required key is missing or any exception occurs. parseQuestions walks the
 * question array and branches on each element's integer "type" (1, 2, 3, 4, 5, 6 or 99), building
 * an ExamAttempt or TextItem with its answers and the user's recorded attempt; elements of any
 * other type are skipped. The methods keep no shared state, and normalizeRatingType is the only
 * helper they share.
 */
package core.schoox.exams;

import core.schoox.utils.AppUtils;

import app.course.progress2.AttemptSnapshot;
import app.course.progress2.AttemptTime;
import app.course.progress2.CourseState;
import app.course.progress2.ExamAttempt;
import app.course.progress2.ExamAttemptBase;
import app.course.progress2.ExamInfo;
import app.course.progress2.ExamScoreList;
import app.course.progress2.ExamSection;
import app.course.progress2.LabelledItem;
import app.course.progress2.ResourceGroup;
import app.course.progress2.ResourceLink;
import app.course.progress2.TextItem;
import app.course.progress2.MediaResource;

import core.schoox.utils.ApiJsonParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holds only static members, so all parsing goes through the class methods.
 */
public abstract class ExamParser {
	/**
	 * Keys read with get* are required: a missing or mistyped one throws JSONException, which the
	 * outer catch logs and turns into a null result. Keys read with opt* fall back to the given
	 * default or the library default. Values land in the setters exactly as paired below, whatever
	 * the setter names suggest; for example, the numeric exam id goes to setProgressPercent and
	 * the description to setType.
	 */
	static CourseState parseExam(String result) {
		CourseState state = new CourseState();
		JSONObject examJson;
		try {
			examJson = new JSONObject(result);
			state.setCode(examJson.optString("name", null));
			state.setProgressPercent(examJson.getInt("id"));
			state.setType(examJson.getString("description"));
			JSONObject type = examJson.getJSONObject("type");
			state.setSortOrder(type.getInt("id"));
			state.setThumbnail(type.getString("name"));
			// A missing or non-integer max_questions becomes 0 here instead of failing the whole
			// parse.
			try {
				state.setMaxScore(type.getInt("max_questions"));
			} catch (JSONException e) {
				state.setMaxScore(0);
			}

			state.setRetryCount(examJson.optInt("userAttemptsOutOf", 0));
			// The required "attempts" count is stored as the score. It is also kept locally below,
			// where it decides whether the attempt blocks are read at all.
			state.setScore(examJson.getInt("attempts"));

			int attempts = examJson.getInt("attempts");

			state.setTimeSpent(examJson.getInt("pass_percentage"));
			// These flags are all optional; canViewResults, canViewResultsOnce and hasPassword
			// default to false through optBoolean.
			state.setReviewable(examJson.optBoolean("viewScoreOnce", false));
			state.setOptional(examJson.optBoolean("canViewResults"));
			state.setMandatory(examJson.optBoolean("canViewResultsOnce"));
			state.setExpanded(examJson.optBoolean("hasPassword"));
			// A null default leaves printUrl and dropdownTitle null when they are absent, rather
			// than empty strings.
			state.setHint(examJson.optString("printUrl", null));
			state.setSummary(examJson.optString("dropdownTitle", null));

			ArrayList<ExamSection> attchs = new ArrayList<ExamSection>();

			// If "sections" is present but is not an array, optJSONArray returns null, and the
			// loop throws on length(); the generic catch then makes the method return null. An
			// empty array yields an empty section list.
			if (examJson.has("sections")) {
				JSONArray sections = examJson.optJSONArray("sections");

				// Each section keeps only its id and title. optInt and optString give 0 and an
				// empty string when those keys are missing.
				for (int i = 0; i < sections.length(); i++) {
					JSONObject section = sections.getJSONObject(i);
					ExamSection newSection = new ExamSection();
					newSection.setId(section.optInt("id"));
					newSection.setTitle(section.optString("title"));
					attchs.add(newSection);
				}
			} else {
				// When no "sections" key exists, a single placeholder section with id 0 and a
				// localized default title is used, so that path always produces one section.
				attchs = new ArrayList<ExamSection>();
				ExamSection section = new ExamSection();
				section.setId(0);
				section.setTitle(AppUtils.localize("Default section"));
				attchs.add(section);
			}
			state.setAttachments(attchs);

			// Both conditions must hold; otherwise setPrerequisites is never called and the state
			// keeps whatever CourseState starts with.
			if (examJson.optBoolean("hasInfo", false) && examJson.has("options")) {
				JSONArray options = examJson.optJSONArray("options");

				ArrayList<ResourceLink> links = new ArrayList<ResourceLink>();
				for (int i = 0; i < options.length(); i++) {
					JSONObject option = options.getJSONObject(i);
					ResourceLink link = new ResourceLink();
					link.setLabel(option.optString("title"));
					// The option id is read with optString, so a numeric id is stored as its text
					// form in the link's url slot.
					link.setUrl(option.optString("id"));
					link.setVisible(option.optBoolean("selected"));
					links.add(link);
				}
				state.setPrerequisites(links);
			}

			// With zero or negative attempts, neither attempt block runs and "last_attempt" is not
			// required.
			if (attempts > 0) {
				// A JSON null under "best_attempt" makes optJSONObject return null, which falls to
				// the else branch and records no first attempt.
				if (examJson.has("best_attempt") && examJson.optJSONObject("best_attempt") != null) {
					JSONObject attemptInfo = examJson.optJSONObject("best_attempt");
					AttemptTime attemptTime = new AttemptTime();
					// Every best-attempt field is optional. Missing numbers become 0 and missing
					// strings become empty, so a sparse best_attempt still yields an AttemptTime.
					attemptTime.setHour(attemptInfo.optInt("score"));
					attemptTime.setMonth(attemptInfo.optInt("full_score"));
					attemptTime.setTimeZone(attemptInfo.optString("progress"));
					attemptTime.setYear(attemptInfo.optInt("attempt_id", 0));
					attemptTime.setLabel(attemptInfo.optString("resultText", ""));
					state.setFirstAttempt(attemptTime);
				} else {
					state.setFirstAttempt(null);
				}

				// Unlike best_attempt, last_attempt and all the fields read from it with get* are
				// required whenever attempts > 0. A missing one aborts the whole parse with a null
				// result.
				JSONObject attemptInfo = examJson.getJSONObject("last_attempt");
				AttemptTime attemptTime = new AttemptTime();
				attemptTime.setHour(attemptInfo.getInt("score"));
				attemptTime.setMonth(attemptInfo.getInt("full_score"));
				attemptTime.setSecond(attemptInfo.getInt("last"));
				attemptTime.setDay(attemptInfo.getInt("pass_percentage"));
				attemptTime.setDst(attemptInfo.getBoolean("pass"));
				attemptTime.setTimeZone(attemptInfo.getString("progress"));
				attemptTime.setYear(attemptInfo.getInt("attempt_id"));
				try {
					// The pattern's kk is the hour-of-day field counted 1–24. Times are read as
					// GMT, so each Calendar holds the instant the stored text names in UTC.
					DateFormat mySQLFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
					mySQLFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					// A missing date_start throws JSONException, which escapes the ParseException
					// catch and fails the whole parse. Badly formatted text throws ParseException
					// instead, which only skips the remaining time fields.
					Date startDate = mySQLFormat.parse(attemptInfo.getString("date_start"));
					GregorianCalendar startCalendar = new GregorianCalendar();
					startCalendar.setTime(startDate);
					attemptTime.setStartTime(startCalendar);

					try {
						// If date_end is absent or not a string, the JSONException below marks the
						// attempt as open. If it is present but badly formatted, the
						// ParseException skips to the outer catch, so no end time, offset or
						// hidden flag is set.
						Date endDate = mySQLFormat.parse(attemptInfo.getString("date_end"));
						GregorianCalendar endCalendar = new GregorianCalendar();
						endCalendar.setTime(endDate);
						attemptTime.setEndTime(endCalendar);

						// dateInfo is optional. Its "int" value is used as the offset, and 0 is
						// used when the object or the key is missing.
						JSONObject intInfo = attemptInfo.optJSONObject("dateInfo");
						attemptTime.setOffset(intInfo != null ? intInfo.optInt("int") : 0);
					} catch (JSONException e) {
						// no end date: the attempt is still open
						attemptTime.setOffset(0);
						attemptTime.setEndTime(null);
						// This is the only place the state is marked hidden, and it happens only
						// for an attempt with no readable end date.
						state.setHidden(true);
					}

				} catch (ParseException e) {
					// The error is only printed. The attempt below is still stored, carrying
					// whatever fields were set before the parse failed.
					e.printStackTrace();
				}
				state.setLastAttempt(attemptTime);
			}

			// "buttons" and the boolean keys read from it are required, although "print" is read
			// from the exam object itself.
			JSONObject buttons = examJson.getJSONObject("buttons");
			state.setFinished(examJson.optBoolean("print", false));
			state.setGraded(buttons.getBoolean("start"));
			state.setExpired(buttons.getBoolean("restart"));
			state.setLocked(buttons.getBoolean("retake"));
			state.setPassed(buttons.getBoolean("resume"));
			// The course object is required; its id is stored through setAttempts, and its name is
			// passed through decodeText.
			JSONObject course = examJson.getJSONObject("course");
			state.setAttempts(course.getInt("id"));
			state.setIconUrl(ApiJsonParser.decodeText(course.getString("name")));
			state.setImageUrl(ApiJsonParser.decodeText(examJson.getString("instructions")));
			state.setVideoUrl(ApiJsonParser.decodeText(examJson.getString("pass")));
			state.setName(ApiJsonParser.decodeText(examJson.getString("fail")));
			state.setEnrolled(examJson.getBoolean("view_score"));
			state.setDescription(examJson.getString("ordertype"));

			// Any failure to read seeScore, including a missing key, marks the state completed
			// (true) instead of aborting.
			try {
				state.setCompleted(examJson.getBoolean("seeScore"));
			} catch (Exception e) {
				state.setCompleted(true);
			}
			state.setRequired(examJson.getBoolean("retake"));
			state.setVisited(examJson.getBoolean("skip"));
			// canSubmitUnfinished defaults to true when it is absent.
			state.setUnlocked(examJson.optBoolean("canSubmitUnfinished", true));
			state.setSubtitle(examJson.optString("timeLimit", null));
			// Active only when timeLimit is present and is not the literal text null,
			// case-insensitively. This also covers a value that arrives as that text.
			state.setActive(state.getSubtitle() != null && !state.getSubtitle().equalsIgnoreCase("null"));
			state.setDuration(examJson.optInt("retake_limit"));
			state.setTotal(examJson.optInt("waitSeconds", 0));
			state.setPosition(examJson.optInt("remaining_wait_seconds", 0));
			state.setSkippable(examJson.optBoolean("seeScoreSetting"));
			// A positive waitSeconds clears the expired flag taken from the restart button above.
			// This step must stay after that assignment, or it would be overwritten.
			if (state.getTotal() > 0)
				state.setExpired(false);

		} catch (JSONException e) {
			AppUtils.logError(e);
			return null;
		} catch (Exception e) {
			AppUtils.logError(e);
			return null;
		}

		return state;
	}

	/**
	 * Rating types 1 and 2 pass through unchanged, and every other value becomes 1. For example, a
	 * missing answersRatingType read by optInt gives 0, which becomes 1.
	 */
	public static int normalizeRatingType(int ratingType) {
		if (ratingType == 1 || ratingType == 2)
			return ratingType;
		return 1;
	}

	/**
	 * Questions are parsed in input order. A JSONException from any question stops the loop, and
	 * the method returns the questions already added, so a bad element drops itself and everything
	 * after it. Exceptions other than JSONException are not caught here and reach the caller.
	 */
	public static ArrayList<ExamAttemptBase> parseQuestions(JSONArray jsonArr) {
		ArrayList<ExamAttemptBase> results = new ArrayList<ExamAttemptBase>();
		try {
			for (int i = 0; i < jsonArr.length(); i++) {
				// Every element must be an object with an integer "type". Elements whose type
				// matches no branch below are skipped without error.
				int type = jsonArr.getJSONObject(i).getInt("type");

				JSONObject question = jsonArr.getJSONObject(i);

				if (type == 1) {
					ExamAttempt examQuestion = new ExamAttempt();
					examQuestion.setScore(question.getInt("id"));
					examQuestion.setRank(question.optInt("sectionId"));
					// The sequence is the 1-based position in the input array, not a count of
					// parsed questions. If element 0 has an unhandled type, the next question
					// still gets sequence 2.
					examQuestion.setSequence(i + 1);

					// The question's type number is stored as its max score, so later code can see
					// which branch built the object.
					examQuestion.setMaxScore(question.getInt("type"));
					examQuestion.setRequired(question.getBoolean("deleted"));

					examQuestion.setTimeLimit(question.getInt("points"));
					examQuestion.setUnlocked(question.optBoolean("randomAnswers", false));
					examQuestion.setComment(ApiJsonParser.decodeText(question.getString("question")));
					// Single-answer questions use the 1/2 rating types, and anything else is
					// normalized to 1.
					int ratingType = question.optInt("answersRatingType");
					ratingType = normalizeRatingType(ratingType);
					examQuestion.setAttempts(ratingType);
					examQuestion.setGraded(question.optBoolean("showNumbering", true));
					examQuestion.setDuration(question.optInt("videoExamDisplaySecond", 0));
					examQuestion.setFeedback(question.optString("imageThumb", ""));
					examQuestion.setNotes(question.optString("videoThumb", ""));
					examQuestion.setCompleted(question.optBoolean("requireCorrectResponse", false));

					// the question text may carry an image url between {{ and }}
					try {
						// Only the first "{{" and the first "}}" are used. Text such as "Pick {{a
						// b.png}} now" becomes "Pick  now", with the title "a%20b.png". If "}}"
						// comes before "{{", substring throws, the catch logs it, and the text
						// stays as it was.
						if (examQuestion.getComment().contains("{{") && examQuestion.getComment().contains("}}")) {
							int startIndex = examQuestion.getComment().indexOf("{{");
							int endIndex = examQuestion.getComment().indexOf("}}");
							String q1 = examQuestion.getComment().substring(0, startIndex);
							String q2 = examQuestion.getComment().substring(endIndex + 2, examQuestion.getComment().length());
							String img = examQuestion.getComment().substring(startIndex + 2, endIndex);
							examQuestion.setComment(q1 + q2);
							examQuestion.setTitle(img);
						} else if (question.has("image") && !question.get("image").toString().equalsIgnoreCase("null")) {
							examQuestion.setTitle(question.getString("image"));
						}

						// Only spaces are percent-encoded; other characters in the image path are
						// left as they are.
						if (examQuestion.getTitle() != null)
							examQuestion.setTitle(examQuestion.getTitle().replace(" ", "%20"));

					} catch (Exception e) {
						AppUtils.logError(e);
					}

					examQuestion.setSubtitle(question.optString("video", ""));

					// "answers" is required, and a missing array ends parsing at this question
					// through the outer catch.
					JSONArray subQuestions = question.getJSONArray("answers");
					ArrayList<ExamInfo> myAnswers = new ArrayList<ExamInfo>();
					for (int a = 0; a < subQuestions.length(); a++) {
						JSONObject answer = subQuestions.getJSONObject(a);

						ExamInfo info = new ExamInfo();
						info.setName(ApiJsonParser.decodeText(answer.getString("answer")));
						String image = null;
						try {
							// A missing image key is logged and leaves the image null. The literal
							// text null is also treated as no image.
							image = answer.getString("image");
							if (image.equalsIgnoreCase("null"))
								image = null;
						} catch (Exception e) {
							AppUtils.logError(e);
						}

						if (image != null)
							info.setPassLabel(image.replace(" ", "%20"));

						info.setFailLabel(answer.optString("imageThumb", ""));
						info.setCode(answer.optString("video", ""));
						info.setType(answer.optString("videoThumb", ""));
						info.setLabel(ApiJsonParser.decodeText(answer.getString("feedback")));
						info.setType(answer.getInt("score"));
						// A missing or non-boolean "correct" marks the answer as not correct
						// instead of failing.
						try {
							if (answer.getBoolean("correct"))
								info.setEnabled(true);
							else
								info.setEnabled(false);
						} catch (JSONException e) {
							info.setEnabled(false);
						}
						myAnswers.add(info);
					}

					try {
						// A type 1 attempt holds one integer answer stored at position 0. If
						// "attempt" or any field read here is missing, the question has no
						// recorded attempt (null section).
						JSONObject attemptObj = question.getJSONObject("attempt");
						ExamScoreList score = new ExamScoreList();
						score.insert(attemptObj.getInt("youranswer"), 0);
						score.setAttemptLimit(attemptObj.getInt("status"));
						score.setPassedCount(attemptObj.getInt("realstatus"));
						score.setScore(attemptObj.getInt("points"));
						score.setRetries(attemptObj.getInt("spendTime"));
						examQuestion.setSection(score);
					} catch (JSONException e) {
						examQuestion.setSection(null);
					}
					examQuestion.setAnswers(myAnswers);

					results.add(examQuestion);
				} else if (type == 2) {
					// A type 2 question is built like type 1, but it also reads isAllOrNothing and
					// accepts several selected answers in its attempt.
					ExamAttempt examQuestion = new ExamAttempt();
					examQuestion.setScore(question.getInt("id"));
					examQuestion.setRank(question.optInt("sectionId"));
					examQuestion.setSequence(i + 1);

					examQuestion.setMaxScore(question.getInt("type"));
					examQuestion.setComment(ApiJsonParser.decodeText(question.getString("question")));
					examQuestion.setRequired(question.getBoolean("deleted"));
					examQuestion.setTimeLimit(question.getInt("points"));
					examQuestion.setUnlocked(question.optBoolean("randomAnswers", false));
					examQuestion.setPassed(question.optBoolean("isAllOrNothing", false));
					int ratingType = question.optInt("answersRatingType");
					ratingType = normalizeRatingType(ratingType);
					examQuestion.setAttempts(ratingType);
					examQuestion.setGraded(question.optBoolean("showNumbering", true));
					examQuestion.setDuration(question.optInt("videoExamDisplaySecond", 0));
					examQuestion.setFeedback(question.optString("imageThumb", ""));
					examQuestion.setNotes(question.optString("videoThumb", ""));
					examQuestion.setCompleted(question.optBoolean("requireCorrectResponse", false));

					// the question text may carry an image url between {{ and }}
					try {
						if (examQuestion.getComment().contains("{{") && examQuestion.getComment().contains("}}")) {
							int startIndex = examQuestion.getComment().indexOf("{{");
							int endIndex = examQuestion.getComment().indexOf("}}");
							String q1 = examQuestion.getComment().substring(0, startIndex);
							String q2 = examQuestion.getComment().substring(endIndex + 2, examQuestion.getComment().length());
							String img = examQuestion.getComment().substring(startIndex + 2, endIndex);
							examQuestion.setComment(q1 + q2);
							examQuestion.setTitle(img);
						} else if (question.has("image") && !question.get("image").toString().equalsIgnoreCase("null")) {
							examQuestion.setTitle(question.getString("image"));
						}

						if (examQuestion.getTitle() != null)
							examQuestion.setTitle(examQuestion.getTitle().replace(" ", "%20"));

					} catch (Exception e) {
						AppUtils.logError(e);
					}

					examQuestion.setSubtitle(question.optString("video", ""));

					JSONArray subQuestions = question.getJSONArray("answers");
					ArrayList<ExamInfo> myAnswers = new ArrayList<ExamInfo>();
					for (int a = 0; a < subQuestions.length(); a++) {
						JSONObject answer = subQuestions.getJSONObject(a);

						ExamInfo info = new ExamInfo();
						info.setName(ApiJsonParser.decodeText(answer.getString("answer")));
						String image = null;
						try {
							image = answer.getString("image");
							if (image.equalsIgnoreCase("null"))
								image = null;
						} catch (Exception e) {
							AppUtils.logError(e);
						}

						if (image != null)
							info.setPassLabel(image.replace(" ", "%20"));

						info.setFailLabel(answer.optString("imageThumb", ""));
						info.setCode(answer.optString("video", ""));
						info.setType(answer.optString("videoThumb", ""));
						info.setLabel(ApiJsonParser.decodeText(answer.getString("feedback")));
						info.setType(answer.getInt("score"));
						try {
							if (answer.getBoolean("correct"))
								info.setEnabled(true);
							else
								info.setEnabled(false);
						} catch (JSONException e) {
							info.setEnabled(false);
						}
						myAnswers.add(info);
					}
					JSONObject attemptObj = null;
					try {
						attemptObj = question.getJSONObject("attempt");
						ExamScoreList score = new ExamScoreList();
						try {
							// Each selected index is inserted at its own position; for example,
							// [2, 0] becomes insert(2, 0) and then insert(0, 1).
							JSONArray answerArr = attemptObj.getJSONArray("youranswer");
							for (int r = 0; r < answerArr.length(); r++) {
								score.insert(answerArr.getInt(r), r);
							}
						} catch (JSONException e) {
							// a single answer may come as a plain value
							try {
								score.insert(Integer.parseInt(attemptObj.getString("youranswer")), 0);
							} catch (Exception e1) {
								// If youranswer is neither an integer array nor numeric text, the
								// selection list is set empty while the rest of the attempt is
								// still read.
								score.setValues(new ArrayList<Integer>());
							}
						}
						score.setAttemptLimit(attemptObj.getInt("status"));
						score.setPassedCount(attemptObj.getInt("realstatus"));
						score.setScore(attemptObj.getInt("points"));
						score.setRetries(attemptObj.getInt("spendTime"));
						examQuestion.setSection(score);
					} catch (JSONException e) {
						examQuestion.setSection(null);
					}
					examQuestion.setAnswers(myAnswers);
					results.add(examQuestion);
				} else if (type == 6) {
					// Type 6 has no answer options (setAnswers(null)) and no rating type, and its
					// recorded answer is kept as free text.
					ExamAttempt examQuestion = new ExamAttempt();
					examQuestion.setScore(question.getInt("id"));
					examQuestion.setRank(question.optInt("sectionId"));
					examQuestion.setSequence(i + 1);

					examQuestion.setMaxScore(question.getInt("type"));
					examQuestion.setComment(ApiJsonParser.decodeText(question.getString("question")));
					examQuestion.setTimeLimit(question.getInt("points"));
					examQuestion.setUnlocked(question.optBoolean("randomAnswers", false));
					examQuestion.setRequired(question.getBoolean("deleted"));
					examQuestion.setDuration(question.optInt("videoExamDisplaySecond", 0));
					examQuestion.setFeedback(question.optString("imageThumb", ""));
					examQuestion.setNotes(question.optString("videoThumb", ""));
					examQuestion.setCompleted(question.optBoolean("requireCorrectResponse", false));

					// the question text may carry an image url between {{ and }}
					try {
						if (examQuestion.getComment().contains("{{") && examQuestion.getComment().contains("}}")) {
							int startIndex = examQuestion.getComment().indexOf("{{");
							int endIndex = examQuestion.getComment().indexOf("}}");
							String q1 = examQuestion.getComment().substring(0, startIndex);
							String q2 = examQuestion.getComment().substring(endIndex + 2, examQuestion.getComment().length());
							String img = examQuestion.getComment().substring(startIndex + 2, endIndex);
							examQuestion.setComment(q1 + q2);
							examQuestion.setTitle(img);
						} else if (question.has("image") && !question.get("image").toString().equalsIgnoreCase("null")) {
							examQuestion.setTitle(question.getString("image"));
						}

						if (examQuestion.getTitle() != null)
							examQuestion.setTitle(examQuestion.getTitle().replace(" ", "%20"));

					} catch (Exception e) {
						AppUtils.logError(e);
					}

					examQuestion.setSubtitle(question.optString("video", ""));
					examQuestion.setAnswers(null);
					JSONObject attemptObj = null;
					try {
						attemptObj = question.getJSONObject("attempt");
						LabelledItem score = new LabelledItem();
						try {
							// A missing youranswer gives an empty label, while the other attempt
							// fields stay required.
							score.setLabel(attemptObj.getString("youranswer"));
						} catch (JSONException e) {
							score.setLabel("");
						}
						score.setAttemptLimit(attemptObj.getInt("status"));
						score.setPassedCount(attemptObj.getInt("realstatus"));
						score.setScore(attemptObj.getInt("points"));
						score.setRetries(attemptObj.getInt("spendTime"));
						examQuestion.setSection(score);
					} catch (JSONException e) {
						examQuestion.setSection(null);
					}

					results.add(examQuestion);
				} else if (type == 4) {
					// Type 4 builds a TextItem whose answers are groups of accepted strings rather
					// than single options.
					TextItem examQuestion = new TextItem();
					examQuestion.setScore(question.getInt("id"));
					examQuestion.setRank(question.optInt("sectionId"));
					examQuestion.setSequence(i + 1);

					examQuestion.setMaxScore(question.getInt("type"));
					examQuestion.setRequired(question.getBoolean("deleted"));
					examQuestion.setTimeLimit(question.getInt("points"));
					examQuestion.setUnlocked(question.optBoolean("randomAnswers", false));
					examQuestion.setComment(ApiJsonParser.decodeText(question.getString("question")));
					examQuestion.setText(question.getString("text"));
					examQuestion.setDuration(question.optInt("videoExamDisplaySecond", 0));
					examQuestion.setFeedback(question.optString("imageThumb", ""));
					examQuestion.setNotes(question.optString("videoThumb", ""));
					examQuestion.setCompleted(question.optBoolean("requireCorrectResponse", false));
					// countBrackets runs after the text is set and before the question text is
					// rewritten by the image step below.
					examQuestion.countBrackets();

					// the question text may carry an image url between {{ and }}
					try {
						if (examQuestion.getComment().contains("{{") && examQuestion.getComment().contains("}}")) {
							int startIndex = examQuestion.getComment().indexOf("{{");
							int endIndex = examQuestion.getComment().indexOf("}}");
							String q1 = examQuestion.getComment().substring(0, startIndex);
							String q2 = examQuestion.getComment().substring(endIndex + 2, examQuestion.getComment().length());
							String img = examQuestion.getComment().substring(startIndex + 2, endIndex);
							examQuestion.setComment(q1 + q2);
							examQuestion.setTitle(img);
						} else if (question.has("image") && !question.get("image").toString().equalsIgnoreCase("null")) {
							examQuestion.setTitle(question.getString("image"));
						}

						if (examQuestion.getTitle() != null)
							examQuestion.setTitle(examQuestion.getTitle().replace(" ", "%20"));

					} catch (Exception e) {
						AppUtils.logError(e);
					}

					examQuestion.setSubtitle(question.optString("video", ""));
					JSONArray subQuestions = question.getJSONArray("answers");
					ArrayList<ResourceGroup> myAnswers = new ArrayList<ResourceGroup>();
					for (int a = 0; a < subQuestions.length(); a++) {
						// The element is cast rather than read with getJSONObject. A non-object
						// element therefore throws ClassCastException, which no catch in this
						// method handles.
						JSONObject answer = (JSONObject) subQuestions.get(a);

						ResourceGroup group = new ResourceGroup();
						group.setLabel(ApiJsonParser.decodeText(answer.getString("feedback")));
						group.setType(answer.getInt("score"));
						ArrayList<String> options = new ArrayList<String>();
						// Each answer's "answer" must be an array of strings. Each string is
						// decoded and kept in order as one group's items.
						JSONArray optionArr = answer.getJSONArray("answer");
						for (int o = 0; o < optionArr.length(); o++) {
							options.add(ApiJsonParser.decodeText(optionArr.getString(o)));
						}
						group.setItems(options);
						myAnswers.add(group);
					}
					JSONObject attemptObj = null;
					try {
						attemptObj = question.getJSONObject("attempt");
						AttemptSnapshot score = new AttemptSnapshot();
						// The array is sized to the number of answer groups. With 2 groups and a
						// youranswer of ["x"], the tags become ["x", null].
						String[] yourAnswers = new String[subQuestions.length()];
						try {
							JSONArray answerArr = attemptObj.getJSONArray("youranswer");
							for (int r = 0; r < answerArr.length(); r++) {
								yourAnswers[r] = ApiJsonParser.decodeText(answerArr.getString(r));
							}
							score.setTags(yourAnswers);
						} catch (Exception e) {
							// a single answer may come as a plain string
							try {
								// The plain-string fallback fills slot 0 without decodeText. If
								// there are no answer groups, the zero-length array makes this
								// line throw an exception the inner catch does not handle.
								yourAnswers[0] = attemptObj.getString("youranswer");
								score.setTags(yourAnswers);
							} catch (JSONException e1) {
								score.setTags(new String[subQuestions.length()]);
							}
						}
						score.setAttemptLimit(attemptObj.getInt("status"));
						score.setPassedCount(attemptObj.getInt("realstatus"));
						score.setScore(attemptObj.getInt("points"));
						score.setRetries(attemptObj.getInt("spendTime"));
						examQuestion.setSection(score);
					} catch (JSONException e) {
						examQuestion.setSection(null);
					}
					examQuestion.setAnswers(myAnswers);
					results.add(examQuestion);
				} else if (type == 3) {
					// Type 3 answers carry only text, feedback, score and correctness, with no
					// media fields.
					ExamAttempt examQuestion = new ExamAttempt();
					examQuestion.setScore(question.getInt("id"));
					examQuestion.setRank(question.optInt("sectionId"));
					examQuestion.setSequence(i + 1);

					examQuestion.setMaxScore(question.getInt("type"));
					examQuestion.setComment(ApiJsonParser.decodeText(question.getString("question")));
					examQuestion.setTimeLimit(question.getInt("points"));
					examQuestion.setUnlocked(question.optBoolean("randomAnswers", false));
					examQuestion.setRequired(question.getBoolean("deleted"));
					int ratingType = question.optInt("answersRatingType");
					ratingType = normalizeRatingType(ratingType);
					examQuestion.setAttempts(ratingType);
					examQuestion.setGraded(question.optBoolean("showNumbering", true));
					examQuestion.setDuration(question.optInt("videoExamDisplaySecond", 0));
					examQuestion.setFeedback(question.optString("imageThumb", ""));
					examQuestion.setNotes(question.optString("videoThumb", ""));
					examQuestion.setCompleted(question.optBoolean("requireCorrectResponse", false));

					// the question text may carry an image url between {{ and }}
					try {
						if (examQuestion.getComment().contains("{{") && examQuestion.getComment().contains("}}")) {
							int startIndex = examQuestion.getComment().indexOf("{{");
							int endIndex = examQuestion.getComment().indexOf("}}");
							String q1 = examQuestion.getComment().substring(0, startIndex);
							String q2 = examQuestion.getComment().substring(endIndex + 2, examQuestion.getComment().length());
							String img = examQuestion.getComment().substring(startIndex + 2, endIndex);
							examQuestion.setComment(q1 + q2);
							examQuestion.setTitle(img);
						} else if (question.has("image") && !question.get("image").toString().equalsIgnoreCase("null")) {
							examQuestion.setTitle(question.getString("image"));
						}

						if (examQuestion.getTitle() != null)
							examQuestion.setTitle(examQuestion.getTitle().replace(" ", "%20"));

					} catch (Exception e) {
						AppUtils.logError(e);
					}

					examQuestion.setSubtitle(question.optString("video", ""));
					JSONArray subQuestions = question.getJSONArray("answers");
					ArrayList<ExamInfo> myAnswers = new ArrayList<ExamInfo>();
					for (int a = 0; a < subQuestions.length(); a++) {
						JSONObject answer = subQuestions.getJSONObject(a);

						ExamInfo info = new ExamInfo();
						info.setName(ApiJsonParser.decodeText(answer.getString("answer")));
						info.setLabel(ApiJsonParser.decodeText(answer.getString("feedback")));
						info.setType(answer.getInt("score"));
						try {
							if (answer.getBoolean("correct"))
								info.setEnabled(true);
							else
								info.setEnabled(false);
						} catch (JSONException e) {
							info.setEnabled(false);
						}
						myAnswers.add(info);
					}
					JSONObject attemptObj = null;
					try {
						attemptObj = question.getJSONObject("attempt");
						ExamScoreList score = new ExamScoreList();
						try {
							// A numeric youranswer is used as the index directly. Text other than
							// true or false inserts nothing, and a missing key throws in the
							// catch, leaving the section null.
							score.insert(attemptObj.getInt("youranswer"), 0);
						} catch (Exception e) {
							// the answer may come as "true" (index 0) or "false" (index 1)
							if (attemptObj.getString("youranswer").equalsIgnoreCase("true"))
								score.insert(0, 0);
							else if (attemptObj.getString("youranswer").equalsIgnoreCase("false"))
								score.insert(1, 0);
						}
						score.setAttemptLimit(attemptObj.getInt("status"));
						score.setPassedCount(attemptObj.getInt("realstatus"));

						score.setScore(attemptObj.getInt("points"));
						score.setRetries(attemptObj.getInt("spendTime"));
						examQuestion.setSection(score);
					} catch (JSONException e) {
						examQuestion.setSection(null);
					}
					examQuestion.setAnswers(myAnswers);
					results.add(examQuestion);
				} else if (type == 5) {
					// Type 5 answers are left/right pairs with optional media, and the attempt is
					// a space-separated list of indices.
					ExamAttempt examQuestion = new ExamAttempt();
					examQuestion.setScore(question.getInt("id"));
					examQuestion.setRank(question.optInt("sectionId"));
					examQuestion.setSequence(i + 1);

					examQuestion.setMaxScore(question.getInt("type"));
					examQuestion.setComment(ApiJsonParser.decodeText(question.getString("question")));
					examQuestion.setTimeLimit(question.getInt("points"));
					examQuestion.setUnlocked(question.optBoolean("randomAnswers", false));
					examQuestion.setRequired(question.getBoolean("deleted"));
					examQuestion.setFeedback(question.optString("imageThumb", ""));
					examQuestion.setNotes(question.optString("videoThumb", ""));
					examQuestion.setCompleted(question.optBoolean("requireCorrectResponse", false));

					// Only rating types 10 to 13 are kept; any other value, including a missing
					// one read as 0, becomes 10.
					switch (question.optInt("answersRatingType")) {
						case 10:
						case 11:
						case 12:
						case 13:
							examQuestion.setAttempts(question.optInt("answersRatingType"));
							break;
						default:
							examQuestion.setAttempts(10);
					}

					examQuestion.setGraded(question.optBoolean("showNumbering", true));
					examQuestion.setDuration(question.optInt("videoExamDisplaySecond", 0));

					// the question text may carry an image url between {{ and }}
					try {
						if (examQuestion.getComment().contains("{{") && examQuestion.getComment().contains("}}")) {
							int startIndex = examQuestion.getComment().indexOf("{{");
							int endIndex = examQuestion.getComment().indexOf("}}");
							String q1 = examQuestion.getComment().substring(0, startIndex);
							String q2 = examQuestion.getComment().substring(endIndex + 2, examQuestion.getComment().length());
							String img = examQuestion.getComment().substring(startIndex + 2, endIndex);
							examQuestion.setComment(q1 + q2);
							examQuestion.setTitle(img);
						} else if (question.has("image") && !question.get("image").toString().equalsIgnoreCase("null")) {
							examQuestion.setTitle(question.getString("image"));
						}

						if (examQuestion.getTitle() != null)
							examQuestion.setTitle(examQuestion.getTitle().replace(" ", "%20"));

					} catch (Exception e) {
						AppUtils.logError(e);
					}

					examQuestion.setSubtitle(question.optString("video", ""));
					JSONArray subQuestions = question.getJSONArray("answers");
					ArrayList<MediaResource> myAnswers = new ArrayList<MediaResource>();
					for (int a = 0; a < subQuestions.length(); a++) {
						JSONObject answer = subQuestions.getJSONObject(a);

						MediaResource pair = new MediaResource();
						pair.setKey(ApiJsonParser.decodeText(answer.getString("left")));
						pair.setMimeType(ApiJsonParser.decodeText(answer.getString("right")));

						String image = null;
						try {
							image = answer.getString("image");
							if (image.equalsIgnoreCase("null"))
								image = null;
						} catch (Exception e) {
							AppUtils.logError(e);
						}

						if (image != null)
							pair.setThumbnailUrl(image.replace(" ", "%20"));

						pair.setTitle(answer.optString("imageThumb", ""));
						pair.setFileName(answer.optString("videoThumb", ""));
						pair.setSourceUrl(answer.optString("video", ""));
						pair.setLabel(ApiJsonParser.decodeText(answer.getString("feedback")));
						pair.setType(answer.getInt("score"));
						myAnswers.add(pair);
					}
					examQuestion.setAnswers(myAnswers);
					JSONObject attemptObj = null;
					try {
						attemptObj = question.getJSONObject("attempt");
						ExamScoreList score = new ExamScoreList();
						try {
							// For example, "3 1 2" inserts 3, 1 and 2 at positions 0, 1 and 2. An
							// empty string splits to one empty token, which fails parseInt.
							String[] scoreString = attemptObj.getString("youranswer").split(" ");
							for (int r = 0; r < scoreString.length; r++) {

								score.insert(Integer.parseInt(scoreString[r]), r);
							}
						} catch (JSONException | NumberFormatException e) {
							// A missing or non-numeric youranswer empties the list, but unlike the
							// other types the attempt is still stored when status, realstatus,
							// points and spendTime are present.
							score.setValues(new ArrayList<Integer>());
						}
						score.setAttemptLimit(attemptObj.getInt("status"));
						score.setPassedCount(attemptObj.getInt("realstatus"));
						score.setScore(attemptObj.getInt("points"));
						score.setRetries(attemptObj.getInt("spendTime"));
						examQuestion.setSection(score);
					} catch (JSONException e) {
						examQuestion.setSection(null);
					}
					results.add(examQuestion);
				} else if (type == 99) {
					// Type 99 keeps answersRatingType as given without normalizing it, and it
					// defaults to 2 when absent.
					ExamAttempt examQuestion = new ExamAttempt();
					examQuestion.setScore(question.getInt("id"));
					examQuestion.setRank(question.optInt("sectionId"));
					examQuestion.setSequence(i + 1);

					examQuestion.setMaxScore(question.getInt("type"));
					examQuestion.setRequired(question.getBoolean("deleted"));
					examQuestion.setTimeLimit(question.getInt("points"));
					examQuestion.setUnlocked(question.optBoolean("randomAnswers", false));
					examQuestion.setComment(ApiJsonParser.decodeText(question.getString("question")));
					examQuestion.setAttempts(question.optInt("answersRatingType", 2));
					examQuestion.setGraded(question.optBoolean("showNumbering", true));
					examQuestion.setDuration(question.optInt("videoExamDisplaySecond", 0));
					examQuestion.setFeedback(question.optString("imageThumb", ""));
					examQuestion.setNotes(question.optString("videoThumb", ""));
					examQuestion.setCompleted(question.optBoolean("requireCorrectResponse", false));

					// the question text may carry an image url between {{ and }}
					try {
						if (examQuestion.getComment().contains("{{") && examQuestion.getComment().contains("}}")) {
							int startIndex = examQuestion.getComment().indexOf("{{");
							int endIndex = examQuestion.getComment().indexOf("}}");
							String q1 = examQuestion.getComment().substring(0, startIndex);
							String q2 = examQuestion.getComment().substring(endIndex + 2, examQuestion.getComment().length());
							String img = examQuestion.getComment().substring(startIndex + 2, endIndex);
							examQuestion.setComment(q1 + q2);
							examQuestion.setTitle(img);
						} else if (question.has("image") && !question.get("image").toString().equalsIgnoreCase("null")) {
							examQuestion.setTitle(question.getString("image"));
						}

						if (examQuestion.getTitle() != null)
							examQuestion.setTitle(examQuestion.getTitle().replace(" ", "%20"));

					} catch (Exception e) {
						AppUtils.logError(e);
					}

					examQuestion.setSubtitle(question.optString("video", ""));
					JSONArray subQuestions = question.getJSONArray("answers");
					ArrayList<ExamInfo> myAnswers = new ArrayList<ExamInfo>();
					for (int a = 0; a < subQuestions.length(); a++) {
						JSONObject answer = subQuestions.getJSONObject(a);

						ExamInfo info = new ExamInfo();
						info.setName(ApiJsonParser.decodeText(answer.getString("answer")));

						String image = null;
						try {
							image = answer.getString("image");
							if (image.equalsIgnoreCase("null"))
								image = null;
						} catch (Exception e) {
							AppUtils.logError(e);
						}

						if (image != null)
							info.setPassLabel(image.replace(" ", "%20"));

						info.setFailLabel(answer.optString("imageThumb", ""));
						info.setCode(answer.optString("video", ""));
						info.setType(answer.optString("videoThumb", ""));

						info.setLabel(ApiJsonParser.decodeText(answer.getString("feedback")));
						info.setType(answer.getInt("score"));
						// Every answer of this type is marked enabled, whatever its "correct"
						// value is.
						info.setEnabled(true);
						myAnswers.add(info);
					}
					JSONObject attemptObj = null;
					try {
						attemptObj = question.getJSONObject("attempt");
						ExamScoreList score = new ExamScoreList();
						// A single integer answer is expected. A missing or non-integer youranswer
						// drops the whole recorded attempt (null section).
						score.insert(attemptObj.getInt("youranswer"), 0);
						score.setAttemptLimit(attemptObj.getInt("status"));
						score.setPassedCount(attemptObj.getInt("realstatus"));
						score.setScore(attemptObj.getInt("points"));
						score.setRetries(attemptObj.getInt("spendTime"));
						examQuestion.setSection(score);
					} catch (JSONException e) {
						examQuestion.setSection(null);
					}
					examQuestion.setAnswers(myAnswers);

					results.add(examQuestion);
				}

			}
		} catch (JSONException e) {
			AppUtils.logError(e);
		}
		return results;
	}
}
