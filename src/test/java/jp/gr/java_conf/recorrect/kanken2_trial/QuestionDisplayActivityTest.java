/*
 * Robolectric tests of the question screen, each started at a given day and step through
 * startStep. The first test walks a four-question step. Showing the answer fills the answer and
 * commentary, and marking a question clears them and moves to the next one. Back-one returns to
 * the previous question so its mark can be changed, and answering the last question leads to a
 * result screen that counts the final marks. The other tests check that back-one does nothing on
 * question 1, that the word-group panel and its title follow the step's genre, that the drawing
 * field ignores touches until drawing is started, and that interruption asks for confirmation
 * first.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.answer;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.startStep;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 8: the question screen, opened by today's program's "Next".
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionDisplayActivityTest {

    /**
     * findViewById must find the id, or the resulting NullPointerException fails the test.
     */
    private static void click(QuestionDisplayActivity question, int id) {
        question.findViewById(id).performClick();
    }

    @Test
    public void answersStepAndResultCountsTheMarks() throws Exception {
        // Day 0, step 0 is a four-question reading step, so progress reads "1 / 4" and no word
        // group is shown.
        QuestionDisplayActivity question = startStep(0, 0);
        assertEquals("以下の【】内の漢字の読みをひらがなで記せ。",
                text(question, R.id.program_statement));
        assertEquals("物価が【高騰】する。", text(question, R.id.program_questionText));
        assertEquals("1 / 4", text(question, R.id.program_progress));
        // This genre hides the word-group scroll; wordGroupFollowsGenre covers steps that show it.
        assertEquals(View.GONE, question.findViewById(R.id.program_wordgroup_scroll).getVisibility());

        click(question, R.id.program_showAnswer);
        assertEquals("こうとう", text(question, R.id.program_answerText));
        assertEquals("物の値段が大きく上がること。", text(question, R.id.program_commentaryText));
        click(question, R.id.program_correct);
        // Marking clears the answer text for the next question.
        assertEquals("", text(question, R.id.program_answerText));

        // Back does nothing; marked incorrect, then back one and re-marked correct.
        question.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(question, R.id.program_incorrect);
        // After the marks on questions 1 and 2, progress is at 3 / 4, and back-one steps back to
        // question 2.
        click(question, R.id.program_backone);
        assertEquals("2 / 4", text(question, R.id.program_progress));
        assertEquals("景気は【漸次】回復している。", text(question, R.id.program_questionText));
        // The final score counts question 2 once, as correct: Q1 correct, Q2 re-marked correct, Q3
        // incorrect, and Q4 marked through answer(question, 1), which gives 3 / 4.
        click(question, R.id.program_correct);
        click(question, R.id.program_incorrect);
        // Marking question 3 does not end the step, because question 4 remains.
        assertFalse(question.isFinishing());
        ResultActivity result = answer(question, 1);
        assertEquals("3 / 4 問", text(result, R.id.result_score));
        // 3 of 4 is 75%.
        assertEquals("75%", text(result, R.id.result_percentage));
    }

    @Test
    public void backOneOnFirstQuestionDoesNothing() throws Exception {
        QuestionDisplayActivity question = startStep(0, 0);
        // Question 1 has no previous question, so progress and text stay unchanged.
        click(question, R.id.program_backone);
        assertEquals("1 / 4", text(question, R.id.program_progress));
        assertEquals("物価が【高騰】する。", text(question, R.id.program_questionText));
    }

    @Test
    public void wordGroupFollowsGenre() throws Exception {
        // Day 0, step 1 shows the kousei title, hides the gogun title, and fills the word group
        // from a string resource.
        QuestionDisplayActivity kousei = startStep(0, 1);
        assertEquals(View.VISIBLE, kousei.findViewById(R.id.question_kousei_title).getVisibility());
        assertEquals(View.GONE, kousei.findViewById(R.id.question_gogun_title).getVisibility());
        assertEquals(kousei.getString(R.string.jyukugokousei_kousei), text(kousei, R.id.program_wordgroup));

        // Day 1, step 0 shows the gogun title instead, with its word list joined by "・".
        QuestionDisplayActivity taigigo = startStep(1, 0);
        assertEquals(View.GONE, taigigo.findViewById(R.id.question_kousei_title).getVisibility());
        assertEquals(View.VISIBLE, taigigo.findViewById(R.id.question_gogun_title).getVisibility());
        assertEquals("かくとく・がんけん・させん・そんだい・ちんぷ", text(taigigo, R.id.program_wordgroup));
    }

    @Test
    public void drawFieldFollowsFingerAfterStartAndInterruptionAsksFirst() throws Exception {
        QuestionDisplayActivity question = startStep(0, 0);
        ImageView field = question.findViewById(R.id.program_drawField);
        long now = SystemClock.uptimeMillis();
        // The same DOWN event is sent before and after start-draw: before, the field gets no
        // drawable, and after, a MOVE to (40, 40) draws a stroke.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        field.dispatchTouchEvent(down);
        assertNull(field.getDrawable());
        click(question, R.id.program_startDraw);
        field.dispatchTouchEvent(down);
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 40, 0));
        assertNotNull(field.getDrawable());

        click(question, R.id.program_interruption);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(question.getString(R.string.alert_program_message), shadowOf(dialog).getMessage().toString());
        // Idling the main looper runs any queued work, so a finish caused by the negative button
        // would show before the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(question.isFinishing());
        click(question, R.id.program_interruption);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button and idling, the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(question.isFinishing());
    }
}
