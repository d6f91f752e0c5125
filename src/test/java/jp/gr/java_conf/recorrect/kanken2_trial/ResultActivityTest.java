/*
 * Robolectric tests of the result screen, reached by answering a step with a given number of
 * correct marks. Each test checks which of the next, retry and return-top buttons is shown, the
 * day and order stored in preferences, and where the shown button leads. In these cases 3 or 4
 * correct out of 4 passes and 2 does not. Passing moves on within the day, to the next day, or, on
 * the last day, ends the trial and resets the stored place and the judged count.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.answer;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.judged;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.letTimePass;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.pref;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.startStep;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 9: the result of a step answered on the question screen, and where the program goes next.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private static void assertShown(ResultActivity result, boolean next, boolean retry, boolean returnTop) {
        assertEquals(next ? View.VISIBLE : View.GONE, result.findViewById(R.id.result_next).getVisibility());
        assertEquals(retry ? View.VISIBLE : View.GONE, result.findViewById(R.id.result_retry).getVisibility());
        assertEquals(returnTop ? View.VISIBLE : View.GONE, result.findViewById(R.id.result_returntop).getVisibility());
        // The plain return button is GONE in every case tested here.
        assertEquals(View.GONE, result.findViewById(R.id.result_return).getVisibility());
    }

    private static void assertPlace(int day, int order) {
        // The -1 default makes a missing key fail against any expected place.
        assertEquals(day, pref().getInt(MainActivity.KEY_DAYS, -1));
        assertEquals(order, pref().getInt(MainActivity.KEY_ORDERNUM, -1));
    }

    private static String clickAfterDelay(ResultActivity result, int id) throws InterruptedException {
        // Each click comes after 2100 ms have passed, and it must start an activity and finish the
        // result screen.
        letTimePass(2100);
        result.findViewById(id).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertTrue(result.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void passMovesToNextStepOfTheDay() throws Exception {
        // 3 of 4 on day 0, step 0 passes, so the order advances to 1 on the same day and only Next
        // is shown.
        ResultActivity result = answer(startStep(0, 0), 3);
        assertEquals("75%", text(result, R.id.result_percentage));
        assertShown(result, true, false, false);
        assertPlace(0, 1);
        assertEquals(ProgramDescriptionActivity.class.getName(), clickAfterDelay(result, R.id.result_next));
    }

    @Test
    public void passOnLastStepOfDayStartsNextDay() throws Exception {
        // Step 1 is the last step of day 0, so a pass moves the place to day 1, order 0, and only
        // return-top is shown.
        ResultActivity result = answer(startStep(0, 1), 4);
        assertShown(result, false, false, true);
        assertPlace(1, 0);
        assertEquals(MainActivity.class.getName(), clickAfterDelay(result, R.id.result_returntop));
    }

    @Test
    public void passOnLastDayEndsTrialAndClearsJudges() throws Exception {
        // A step is answered first so that there are judged marks to clear; the pass on day 2,
        // step 1 then resets the place to 0, 0 and leaves judged() at 0.
        answer(startStep(0, 0), 4);
        ResultActivity result = answer(startStep(2, 1), 4);
        assertShown(result, false, false, true);
        assertPlace(0, 0);
        assertTrue(text(result, R.id.result_comment).contains("すべての体験版プログラムが終了しました"));
        assertEquals(0, judged());
    }

    @Test
    public void underPassMarkRetriesSameStep() throws Exception {
        // 2 of 4 falls short, so the place stays at day 1, order 0, and Retry reopens the question
        // screen.
        ResultActivity result = answer(startStep(1, 0), 2);
        assertEquals("2 / 4 問", text(result, R.id.result_score));
        assertShown(result, false, true, false);
        assertPlace(1, 0);
        assertEquals(QuestionDisplayActivity.class.getName(), clickAfterDelay(result, R.id.result_retry));
    }
}
