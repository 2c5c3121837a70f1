/*
 * Holds a list of sections together with language flags and a group progress value, all fixed by
 * the constructor. addSection is the only change it allows, and it keeps the list's final element
 * in last place.
 */
package app.progress.ui;

import core.schoox.utils.ListItem;

import java.util.ArrayList;

public class CurriculaAllSectionsResponse extends ListItem {

    private ArrayList              sectionList;
    private boolean                multiLanguage;
    private boolean                language;
    private int                    groupProgress;

    public CurriculaAllSectionsResponse(ArrayList sectionList, boolean isMultiLanguage, boolean isLanguage, int groupProgress) {
        this.sectionList = sectionList;
        this.multiLanguage = isMultiLanguage;
        this.language = isLanguage;
        this.groupProgress = groupProgress;
    }

    /**
     * With a null list the call does nothing; with [A, B, C], adding X gives [A, B, X, C], and on
     * an empty list X goes to index 0.
     */
    public void addSection(SectionItem sectionItem) {
        if (sectionList != null) {
            // Inserts before the last section so that it stays at the end
            sectionList.add(((sectionList.isEmpty()) ? sectionList.size() : sectionList.size() - 1), sectionItem);
        }
    }

    public ArrayList getSectionList() {
        return sectionList;
    }

    @Override
    public String toString() {
        return "Response_CurriculaAllSections{" +
                "sectionList=" + sectionList +
                ", isMultiLanguage=" + multiLanguage +
                ", language=" + language +
                ", groupProgress=" + groupProgress +
                '}';
    }
}
