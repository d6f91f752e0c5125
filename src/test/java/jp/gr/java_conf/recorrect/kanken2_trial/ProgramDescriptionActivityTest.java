/*
 * Robolectric tests open today's program screen from the top screen's start-program button. They
 * check its description and next-program text for the day count stored in preferences, and the
 * calendar that the screen adds as a window-manager overlay. overlays() finds that calendar among
 * the window manager's views, and flag() reads which mipmap each day's flag was created from. The
 * first test also checks how the calendar reacts to taps over time, and that Next starts the
 * question screen. The second stores a day count of 2 before opening, then checks the past days'
 * flags and what leaving and Return do.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.open;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.pref;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.startTop;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.text;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.letTimePass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Job 7: today's program and its calendar, from the top screen's start-program button.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramDescriptionActivityTest {

    /** The calendar overlays that the screen has added to the window manager. */
    private static List<View> overlays(ProgramDescriptionActivity program) {
        // Shadow.extract on the window service exposes the views added through the window manager,
        // which is where the calendar lives rather than in the activity's content view.
        ShadowWindowManagerImpl windows = Shadow.extract(program.getSystemService(ProgramDescriptionActivity.WINDOW_SERVICE));
        // Only views that contain R.id.cal_1 count as calendars, so other windows are ignored, and
        // an empty list means the calendar has been removed.
        return windows.getViews().stream().filter(v -> v.findViewById(R.id.cal_1) != null).collect(Collectors.toList());
    }

    /**
     * The flag's id is looked up by name at run time, so day 3 becomes "cal_3_flag"; the result is
     * 0 when that flag has no drawable.
     */
    private static int flag(View calendar, int day) {
        ImageView flag = calendar.findViewById(calendar.getResources()
                .getIdentifier("cal_" + day + "_flag", "id", calendar.getContext().getPackageName()));
        // getCreatedFromResId lets the asserts compare against R.mipmap ids directly.
        return flag.getDrawable() == null ? 0 : shadowOf(flag.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTodayWithCalendarAndOpensQuestions() throws Exception {
        MainActivity top = startTop();
        ProgramDescriptionActivity program = open(top, R.id.top_startProgram, ProgramDescriptionActivity.class);
        // With no day count stored, the screen shows day 1's text and YOMI as the next program.
        assertEquals(program.getString(R.string.day_1), text(program, R.id.programDiscription_discription));
        assertEquals(QuestionData.YOMI, text(program, R.id.programDiscription_nextprogram));

        View calendar = overlays(program).get(0);
        // Day 1 is today, so it has cal_today and a running animation, while day 2, still ahead,
        // has no flag.
        assertEquals(R.mipmap.cal_today, flag(calendar, 1));
        assertEquals(0, flag(calendar, 2));
        assertNotNull(calendar.findViewById(R.id.cal_1_flag).getAnimation());

        // A tap within the first second leaves it; a later one closes it.
        calendar.findViewById(R.id.cal_5).performClick();
        assertTrue(overlays(program).contains(calendar));
        // 1100 ms puts the second tap clearly past the one-second mark.
        letTimePass(1100);
        calendar.findViewById(R.id.cal_5).performClick();
        assertTrue(overlays(program).isEmpty());

        program.findViewById(R.id.programDiscription_next).performClick();
        // getNextStartedActivity takes the intent started by Next, and the screen is also expected
        // to be finishing.
        Intent next = shadowOf(program).getNextStartedActivity();
        assertEquals(QuestionDisplayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("program", next.getStringExtra("FROM"));
        assertTrue(program.isFinishing());
    }

    @Test
    public void laterDayChecksPastDaysAndLeavingRemovesCalendar() throws Exception {
        MainActivity top = startTop();
        // Storing 2 under KEY_DAYS before opening makes day 3 today: its text and KAKITORI are
        // shown, and days 1 and 2 carry cal_check.
        pref().edit().putInt(MainActivity.KEY_DAYS, 2).commit();
        ProgramDescriptionActivity program = open(top, R.id.top_startProgram, ProgramDescriptionActivity.class);
        assertEquals(program.getString(R.string.day_3), text(program, R.id.programDiscription_discription));
        assertEquals(QuestionData.KAKITORI, text(program, R.id.programDiscription_nextprogram));

        View calendar = overlays(program).get(0);
        assertEquals(R.mipmap.cal_check, flag(calendar, 1));
        assertEquals(R.mipmap.cal_check, flag(calendar, 2));
        assertEquals(R.mipmap.cal_today, flag(calendar, 3));

        // onUserLeaveHint is called directly to act as leaving the app, and the overlay must be
        // gone at once.
        program.onUserLeaveHint();
        assertTrue(overlays(program).isEmpty());
        // Return finishes the screen without starting any other activity, so there is no next
        // intent.
        program.findViewById(R.id.programDiscription_return).performClick();
        assertTrue(program.isFinishing());
        assertNull(shadowOf(program).getNextStartedActivity());
    }
}
