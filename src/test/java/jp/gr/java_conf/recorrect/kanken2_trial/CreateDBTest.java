/*
 * Robolectric tests of the database job. Each test launches MainActivity, whose start runs
 * CreateDB, and waits on a preference before it queries the table through DBAdapter. The expected
 * counts come from the bundled programday and question resources: three days, two programs on day
 * 0, and four questions in the steps checked.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.judged;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.pref;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.startTop;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 3: the first launch builds the database, the 1.0.2 update rebuilds it, and the DBAdapter
 * rules that the result screen rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateDBTest {

    /**
     * Opens a writable adapter on the shared table; each test closes it.
     */
    private static DBAdapter program() {
        return new DBAdapter(RuntimeEnvironment.getApplication(), "program").open();
    }

    @Test
    public void firstLaunchBuildsDatabaseBehindProgressDialog() throws Exception {
        MainActivity top = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup, the latest dialog is taken to be the build's progress dialog.
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(top.getString(R.string.progressdialog_message), shadowOf(progress).getMessage().toString());
        assertTrue(ShadowAlertDialog.getShownDialogs().contains(progress));

        // Done is signalled by KEY_CREATEDB, which onPostExecute writes only after the build
        // completes.
        waitFor(() -> pref().getBoolean(MainActivity.KEY_CREATEDB, false));
        assertTrue(shadowOf(progress).hasBeenDismissed());
        // The largest day in programday is 2, so dayCount is 2 + 1 = 3.
        assertEquals(3, pref().getInt(MainActivity.KEY_DAYCOUNT, 0));
        assertTrue(pref().getBoolean(MainActivity.KEY_UPDATE1_0_2, false));

        DBAdapter dba = program();
        assertEquals(2, dba.getOrderCount("0"));
        assertEquals(QuestionData.TAIGIGO, dba.getGenre("1", "0"));
        assertEquals("75", dba.getWall("1", "0", QuestionData.TAIGIGO));
        // 読み on day 2 holds lines 5 to 8 of yomi.txt, in file order.
        Cursor day2 = dba.getData("1", "1", QuestionData.YOMI);
        assertEquals(4, day2.getCount());
        day2.moveToFirst();
        assertTrue(day2.getString(day2.getColumnIndexOrThrow("data")).startsWith("神前で【恭】しく礼をする。\t"));
        dba.close();
    }

    @Test
    public void updateRebuildsQuestionsAndKeepsPlace() throws Exception {
        // A database already marked as built, with the user on day 1 order 1, leads MainActivity
        // to run the update build, as the update message checked below shows.
        pref().edit().putBoolean(MainActivity.KEY_CREATEDB, true)
                .putInt(MainActivity.KEY_DAYS, 1).putInt(MainActivity.KEY_ORDERNUM, 1).commit();
        MainActivity top = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(top.getString(R.string.progressdialog_message_update), shadowOf(progress).getMessage().toString());

        // KEY_CREATEDB is already true here, so the test waits for the day count instead.
        waitFor(() -> pref().getInt(MainActivity.KEY_DAYCOUNT, 0) == 3);
        assertTrue(pref().getBoolean(MainActivity.KEY_UPDATE1_0_2, false));
        // The rebuild reads the user's day and order but does not write them, so both stay 1.
        assertEquals(1, pref().getInt(MainActivity.KEY_DAYS, 0));
        assertEquals(1, pref().getInt(MainActivity.KEY_ORDERNUM, 0));
        DBAdapter dba = program();
        assertEquals(4, dba.getData("2", "0", QuestionData.KAKITORI).getCount());
        dba.close();
    }

    @Test
    public void marksCountPerStepAndBecomeJudges() throws Exception {
        startTop();
        DBAdapter dba = program();
        dba.setProvisional("0", "0", QuestionData.YOMI, 0, true);
        dba.setProvisional("0", "0", QuestionData.YOMI, 1, false);
        dba.setProvisional("0", "0", QuestionData.YOMI, 2, true);
        // Question 2 is marked again, so its correct mark is overwritten: step 0/0 ends with num 0
        // correct and nums 1 and 2 incorrect.
        dba.setProvisional("0", "0", QuestionData.YOMI, 2, false);
        dba.setProvisional("1", "1", QuestionData.YOMI, 0, true);
        assertEquals(1, dba.getProvisionalCorrect("0", "0", QuestionData.YOMI).getCount());
        assertEquals(2, dba.getIncorrect("0", "0", QuestionData.YOMI).getCount());
        // Marks alone leave every judge null.
        assertEquals(0, judged());

        dba.replaceJudge("0", "0", QuestionData.YOMI);
        // Three rows of step 0/0 carry a mark, so three judges become non-null; the marked row of
        // step 1/1 is not copied.
        assertEquals(3, judged());
        // A new attempt clears the step's marks, not its judges.
        dba.deleteProvisional("0", "0", QuestionData.YOMI);
        assertEquals(0, dba.getProvisionalCorrect("0", "0", QuestionData.YOMI).getCount());
        // Clearing marks is per step, so the mark on day 1 order 1 survives.
        assertEquals(1, dba.getProvisionalCorrect("1", "1", QuestionData.YOMI).getCount());
        assertEquals(3, judged());

        // Clears the judges of every step in one call.
        dba.deleteAllJudge();
        assertEquals(0, judged());
        dba.close();
    }
}
