/*
 * Turns a JSON page of curricula into a CurriculaPage that holds a counter, a load-more flag and
 * the parsed item list. parse is the only entry point, and it hands the "curricula" array to
 * CurriculumItem.parseList.
 */
package app.curriculum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CurriculaPage {
    private int counter;
    private List curricula = new ArrayList<CurriculumItem>();
    private boolean loadMore;

    /**
     * Returns null for null input or when any step of parsing throws. Absent keys keep their
     * defaults, so "{}" gives counter 0, loadMore false and an empty list.
     */
    public static CurriculaPage parse(String jsonString) {
        CurriculaPage curriculaPage = new CurriculaPage();

        if (jsonString == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonString);

            if (json.has("counter")) {
                curriculaPage.setCounter(json.optInt("counter"));
            }

            if (json.has("loadMore")) {
                curriculaPage.setLoadMore(json.optBoolean("loadMore"));
            }

            if (json.has("curricula")) {
                curriculaPage.setCurricula(CurriculumItem.parseList(json.get("curricula").toString()));
            }

            return curriculaPage;
        } catch (Exception e) {
            return null;
        }
    }

    public List getCurricula() {
        return curricula;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setCurricula(List curricula) {
        this.curricula = curricula;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }
}
