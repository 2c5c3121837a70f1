/*
 * ExamAttemptBase subtype with text and a cached count of bracketed segments. The count stays 0
 * until countBrackets runs and goes stale after setText.
 */
package app.course.progress2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextItem extends ExamAttemptBase {
    private String text;
    private static final long serialVersionUID = -5721190968523369031L;
    private int bracketCount;

    public void countBrackets() {
        // The lazy match pairs each "[" with the nearest "]" on the same line, so "a [x] b [y]"
        // counts 2. Text must be non-null.
        Pattern r = Pattern.compile("\\[.*?]");
        Matcher m = r.matcher(text);
        int count = 0;
        while (m.find())
            count++;
        bracketCount = count;
    }

    public int getBracketCount() {
        return bracketCount;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
