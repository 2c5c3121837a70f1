/*
 * Models one section of a vignette as read from JSON: its position, name, the shared answer
 * options and the questions that use them. parse builds the section and fills the two lists
 * element by element through SectionAnswer.parse and SectionQuestion.parse. VignetteAdapter2 turns
 * a section into rows, numbering answers and questions from 0.
 */
package core.schoox.vignettes;

import app.progress.ApiModel;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VignetteSection extends ApiModel {
    private int index;
    private String name;
    /**
     * Raw lists; questions holds SectionQuestion and answers holds SectionAnswer, and either stays
     * null when parse finds no usable array.
     */
    private List questions;
    private List answers;

    public VignetteSection() {
    }

    public VignetteSection(JSONObject json) {
    }

    public static VignetteSection parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        VignetteSection p = new VignetteSection();

        try {
            p.setName(json.optString("name", ""));
            p.setIndex(json.optInt("index", 0));

            JSONArray answersArray = json.optJSONArray("answers");
            if (answersArray != null) {
                List list = new ArrayList();
                // A key whose value is not an array is treated like a missing key, so answers
                // stays null and the questions are still parsed.
                for (int i = 0; i < answersArray.length(); i++) {
                    // getJSONObject throws for an element that is not an object; the outer catch
                    // then logs it, answers stays unset and the questions step is skipped.
                    list.add(SectionAnswer.parse(answersArray.getJSONObject(i)));
                }
                p.setAnswers(list);
            }

            if (json.has("questions")) {
                JSONArray jsonArray = json.optJSONArray("questions");

                List list = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(SectionQuestion.parse(jsonArray.getJSONObject(i)));
                }
                p.setQuestions(list);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // The section is returned even after an exception, with whatever fields were set before
        // it.
        return p;
    }
    /**
     * Returns the stored list itself, so changes made through it show in the section.
     */
    public List getAnswers() {
        return answers;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public List<SectionQuestion> getQuestions() {
        return questions;
    }

    public void setAnswers(List answers) {
        this.answers = answers;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuestions(List questions) {
        this.questions = questions;
    }

    /**
     * One answer option of the section, identified by id; a missing id reads as 0 and a missing
     * name as "".
     */
    public static class SectionAnswer extends ApiModel {
        private int id;
        private String name;

        public static SectionAnswer parse(JSONObject json) {
            if (json == null) {
                return null;
            }

            SectionAnswer a = new SectionAnswer();

            try {
                a.setId(json.optInt("id", 0));
                a.setName(json.optString("name", ""));
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            return a;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One question of the section: its id, text and the answer value it holds, which the adapter
     * passes to the question's choice list.
     */
    public static class SectionQuestion extends ApiModel {
        private int id;
        private String name;
        private int answer;

        public static SectionQuestion parse(JSONObject json) {
            if (json == null) {
                return null;
            }

            SectionQuestion q = new SectionQuestion();

            try {
                q.setId(json.optInt("id", 0));
                q.setName(json.optString("name", ""));
                // -1 marks a question with no answer in the JSON, which keeps it apart from a real
                // answer value of 0.
                q.setAnswer(json.optInt("answer", -1));
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            return q;
        }

        public int getAnswer() {
            return answer;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setAnswer(int answer) {
            this.answer = answer;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
