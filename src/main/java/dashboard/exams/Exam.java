/*
 * Turns a JSON response into Exam objects, each with an optional nested ExamResult describing its
 * attempt outcome. parseExamList reads the data.exams array and passes each element as a string to
 * fromJson, which hands any "general" object to ExamResult.fromJson. Both fromJson methods return
 * null instead of throwing, and parseExamList drops those nulls, so one malformed entry removes
 * only itself. Two comparators order exams by name, ignoring case.
 */
package dashboard.exams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exam {
    private int examId;
    private String name;
    private String photo;
    private String courseTitle;
    private boolean archived;
    private String academyId;
    private String academyTitle;
    private String belongs;
    private boolean showScore;
    private ExamResult result;
    private String noAttemptsStatus;

    /**
     * The response must be an object holding a "data" object, otherwise the JSONException path
     * returns an empty list. A missing or non-array "exams" also gives an empty list, because
     * optJSONArray returns null. For example, three entries where the second is not an object
     * yield a list of two.
     */
    public static List parseExamList(String responseString) {
        List examList = new ArrayList<>();
        try {
            JSONArray examsJSONArray = new JSONObject(responseString).getJSONObject("data")
                    .optJSONArray("exams");
            if (examsJSONArray != null) {
                for (int i = 0; i < examsJSONArray.length(); i++) {
                    // Each element is serialised back to text so fromJson can parse it on its own.
                    Exam tempExam = Exam.fromJson(examsJSONArray.get(i).toString());
                    if(tempExam != null) {
                        examList.add(tempExam);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList();
        }
        return examList;
    }

    /**
     * A null string returns null. Any exception, such as malformed JSON or a "general" value that
     * is not an object, also returns null and discards fields already set. Absent keys leave their
     * field at the Java default: 0, false or null.
     */
    public static Exam fromJson(String jsonString) {
        Exam exam = new Exam();
        JSONObject jsonObject;

        if (jsonString == null) {
            return null;
        }

        try {
            jsonObject = new JSONObject(jsonString);

            if(jsonObject.has("id")) {
                exam.setExamId(jsonObject.optInt("id"));
            }

            if(jsonObject.has("name") && jsonObject.optString("name") != null) {
                exam.setName(jsonObject.optString("name"));
            }

            if(jsonObject.has("photo") && jsonObject.optString("photo") != null) {
                exam.setPhoto(jsonObject.optString("photo"));
            }

            // isNull is true both for an absent key and for a JSON null, so the course title is
            // taken only from a real value.
            if(!jsonObject.isNull("course_title")) {
                exam.setCourseTitle(jsonObject.optString("course_title"));
            }

            if(jsonObject.has("archived")) {
                exam.setArchived(jsonObject.optBoolean("archived"));
            }

            if(jsonObject.has("academyId") && jsonObject.optString("academyId") != null) {
                exam.setAcademyId(jsonObject.optString("academyId"));
            }

            if(jsonObject.has("academyTitle") && jsonObject.optString("academyTitle") != null) {
                exam.setAcademyTitle(jsonObject.optString("academyTitle"));
            }

            if(jsonObject.has("belongs") && jsonObject.optString("belongs") != null) {
                exam.setBelongs(jsonObject.optString("belongs"));
            }

            if(jsonObject.has("showScore")) {
                exam.setShowScore(jsonObject.optBoolean("showScore"));
            }

            if(jsonObject.has("noAttemptsStatus")) {
                exam.setNoAttemptsStatus(jsonObject.optString("noAttemptsStatus"));
            }

            // The result is built only when "general" is present. If it is not a JSON object,
            // getJSONObject throws and the whole exam is dropped.
            if(jsonObject.has("general")) {
                exam.setResult(ExamResult.fromJson(jsonObject.getJSONObject("general").toString()));
            }
        } catch (Exception e) {
            return null;
        }

        return exam;
    }

    /**
     * Reverses the order by swapping the operands of compareToIgnoreCase. For example, "alpha" and
     * "Beta" sort as "Beta", "alpha".
     */
    public static final java.util.Comparator NAME_DESCENDING = new java.util.Comparator() {
        public int compare(Object o1, Object o2) {
            return compareNamesDescending((Exam) o1, (Exam) o2);
        }

        private int compareNamesDescending(Exam o1, Exam o2) {
            return o2.getName().compareToIgnoreCase(o1.getName());
        }
    };

    /**
     * Because case is ignored, "alpha" sorts before "Beta", whereas plain compareTo would put
     * "Beta" first since uppercase letters have lower char values.
     */
    public static final java.util.Comparator NAME_ASCENDING = new java.util.Comparator() {

        public int compare(Object o1, Object o2) {
            return compareNamesAscending((Exam) o1, (Exam) o2);
        }

        private int compareNamesAscending(Exam o1, Exam o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    };

    public String getNoAttemptsStatus() {
        return noAttemptsStatus;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public ExamResult getResult() {
        return result;
    }

    public int getExamId() {
        return examId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setAcademyId(String academyId) {
        this.academyId = academyId;
    }

    public void setAcademyTitle(String academyTitle) {
        this.academyTitle = academyTitle;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setNoAttemptsStatus(String noAttemptsStatus) {
        this.noAttemptsStatus = noAttemptsStatus;
    }

    public void setBelongs(String belongs) {
        this.belongs = belongs;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setResult(ExamResult result) {
        this.result = result;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    public static class ExamResult {
        private String score;
        private String points;
        private boolean pass;
        private String status;
        private String statusText;
        private String attempt;

        /**
         * Works like Exam.fromJson: null input or any exception gives null, and missing keys leave
         * fields null or false.
         */
        public static ExamResult fromJson(String jsonString) {
            ExamResult result = new ExamResult();
            JSONObject jsonObject;

            if (jsonString == null) {
                return null;
            }

            try {
                jsonObject = new JSONObject(jsonString);

                if(jsonObject.has("score") && jsonObject.optString("score") != null) {
                    result.setScore(jsonObject.optString("score"));
                }

                if(jsonObject.has("points") && jsonObject.optString("points") != null) {
                    result.setPoints(jsonObject.optString("points"));
                }

                if(jsonObject.has("pass")) {
                    result.setPass(jsonObject.optBoolean("pass"));
                }

                if(jsonObject.has("status") && jsonObject.optString("status") != null) {
                    result.setStatus(jsonObject.optString("status"));
                }

                if(jsonObject.has("attempt")) {
                    // Stored as text, so a numeric attempt of 2 becomes "2".
                    result.attempt = jsonObject.optString("attempt");
                }

                if(jsonObject.has("statusText") && jsonObject.optString("statusText") != null) {
                    result.setStatusText(jsonObject.optString("statusText", "-"));
                }
            } catch (Exception e) {
                return null;
            }
            return result;
        }

        /** The number of the attempt that gave the best score, or "-" when there is none. */
        public String getAttempt() {
            return attempt;
        }

        public String getPoints() {
            return points;
        }

        public String getScore() {
            // An absent "score" leaves score null; that and the text "null" from a JSON
            // null are shown as "-".
            return score == null || score.equalsIgnoreCase("null") ? "-" : score;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Returns "-" for a null, empty or "null" text, compared ignoring case, so callers can
         * display the value directly.
         */
        public String getStatusText() {
            return statusText != null && !statusText.equalsIgnoreCase("null") && !statusText.equalsIgnoreCase("") ? statusText : "-";
        }

        public void setPass(boolean pass) {
            this.pass = pass;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }
    }
}
