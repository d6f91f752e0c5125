package jp.gr.java_conf.recorrect.kanken2_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the screens the way the app joins them: from the top screen, through its buttons.
 */
abstract class AppTest {

    static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds; CreateDB works on a background thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The top screen once its first launch has built the database. */
    static MainActivity startTop() throws InterruptedException {
        MainActivity top = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> pref().getBoolean(MainActivity.KEY_CREATEDB, false));
        return top;
    }

    /** Clicks the button and opens the screen that it started. */
    static <T extends Activity> T open(Activity from, int buttonId, Class<T> type) {
        from.findViewById(buttonId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Lets the screens' click delays pass: they read System.currentTimeMillis, the real clock here. */
    static void letTimePass(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The question screen of the step saved in the preferences, opened through today's program. */
    static QuestionDisplayActivity startStep(int day, int order) throws InterruptedException {
        MainActivity top = startTop();
        pref().edit().putInt(MainActivity.KEY_DAYS, day).putInt(MainActivity.KEY_ORDERNUM, order).commit();
        ProgramDescriptionActivity program = open(top, R.id.top_startProgram, ProgramDescriptionActivity.class);
        return open(program, R.id.programDiscription_next, QuestionDisplayActivity.class);
    }

    /** Marks every question of the step, the first `correct` ones correct, and opens the result. */
    static ResultActivity answer(QuestionDisplayActivity question, int correct) {
        for (int i = 0; !question.isFinishing(); i++) {
            question.findViewById(i < correct ? R.id.program_correct : R.id.program_incorrect).performClick();
        }
        Intent next = shadowOf(question).getNextStartedActivity();
        assertEquals("program", next.getStringExtra("FROM"));
        return Robolectric.buildActivity(ResultActivity.class, next).setup().get();
    }

    /** How many questions hold a judge. */
    static long judged() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(DBAdapter.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        long count = DatabaseUtils.queryNumEntries(db, "program", "judge IS NOT NULL");
        db.close();
        return count;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
