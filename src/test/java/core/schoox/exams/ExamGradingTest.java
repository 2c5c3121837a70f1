/*
 * Checks the static grading step Activity_ExamView.isRight on choice and fill-in questions built
 * in memory, with no screen involved. Two helpers feed the choice tests: choiceQuestion turns
 * true/false flags into a question's answers, and chosen turns answer indexes into a selection.
 * The fill-in test builds its groups of accepted texts inline.
 */
package core.schoox.exams;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.course.progress2.AttemptSnapshot;
import app.course.progress2.ExamAttempt;
import app.course.progress2.ExamInfo;
import app.course.progress2.ExamScoreList;
import app.course.progress2.ResourceGroup;
import app.course.progress2.TextItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** How the exam screen grades an answer before it is kept for sending. */
public class ExamGradingTest {

    private static ExamAttempt choiceQuestion(int type, boolean... correct) {
        ExamAttempt q = new ExamAttempt();
        // The question kind (1 single, 2 multiple) goes in through setMaxScore.
        q.setMaxScore(type);
        ArrayList answers = new ArrayList();
        for (boolean c : correct) {
            ExamInfo info = new ExamInfo();
            // Each flag becomes one answer's enabled flag, kept in argument order.
            info.setEnabled(c);
            answers.add(info);
        }
        q.setAnswers(answers);
        return q;
    }

    private static ExamScoreList chosen(int... indexes) {
        ExamScoreList s = new ExamScoreList();
        // Each index is inserted along with its position in the argument list.
        for (int i = 0; i < indexes.length; i++) s.insert(indexes[i], i);
        return s;
    }

    @Test
    public void singleChoiceIsRightOnlyOnACorrectAnswer() {
        ExamAttempt q = choiceQuestion(1, false, true, false);
        assertTrue(Activity_ExamView.isRight(q, chosen(1)));
        assertFalse(Activity_ExamView.isRight(q, chosen(2)));
        // An empty selection counts as wrong.
        assertFalse(Activity_ExamView.isRight(q, new ExamScoreList()));
    }

    @Test
    public void multipleChoiceNeedsExactlyTheCorrectAnswers() {
        ExamAttempt q = choiceQuestion(2, true, false, true);
        assertTrue(Activity_ExamView.isRight(q, chosen(2, 0)));
        assertFalse(Activity_ExamView.isRight(q, chosen(0)));
        // All three chosen includes the wrong answer 1, so it fails.
        assertFalse(Activity_ExamView.isRight(q, chosen(0, 1, 2)));
    }

    @Test
    public void everyGapMustHoldOneOfItsAcceptedTexts() {
        TextItem q = new TextItem();
        q.setMaxScore(4);
        ResourceGroup first = new ResourceGroup();
        first.setItems(new ArrayList(Arrays.asList("Paris")));
        ResourceGroup second = new ResourceGroup();
        second.setItems(new ArrayList(Arrays.asList("Rome", "Roma")));
        q.setAnswers(new ArrayList(Arrays.asList(first, second)));

        AttemptSnapshot given = new AttemptSnapshot();
        // A leading space and a different letter case still match "Paris", and "Roma" is the
        // second gap's alternative.
        given.setTags(new String[]{" paris", "Roma"});
        assertTrue(Activity_ExamView.isRight(q, given));
        // The first gap is right, but "Milan" is not accepted for the second, so the whole answer
        // is wrong.
        given.setTags(new String[]{"paris", "Milan"});
        assertFalse(Activity_ExamView.isRight(q, given));
    }
}
