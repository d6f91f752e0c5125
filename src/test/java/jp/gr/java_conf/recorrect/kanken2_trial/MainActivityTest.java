/*
 * Robolectric tests of the trial's top screen. They cover which start buttons are enabled, the
 * swallowed back key, the overlay-permission dialog that keeps sending the user to settings until
 * drawing over other apps is allowed, the product button's view intent, and the round trip to the
 * success menu.
 */
package jp.gr.java_conf.recorrect.kanken2_trial;

import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.open;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.startTop;
import static jp.gr.java_conf.recorrect.kanken2_trial.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 2, 4, 5 and 6: the top screen, the overlay permission, the product page and the success road.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void topScreenShowsTrialWithGenreAndTestDisabled() throws Exception {
        MainActivity top = startTop();
        assertEquals(top.getString(R.string.top_trialdescription), text(top, R.id.top_discriptionText));
        assertFalse(top.findViewById(R.id.top_startGenre).isEnabled());
        assertFalse(top.findViewById(R.id.top_startTest).isEnabled());
        assertTrue(top.findViewById(R.id.top_startProgram).isEnabled());

        // Both the press and the release are sent, and the screen is still open afterwards.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(top.isFinishing());
    }

    @Test
    public void overlayDialogOpensSettingsUntilPermitted() throws Exception {
        MainActivity top = startTop();
        // The dialog is picked by title because other dialogs, such as the build's progress
        // dialog, are also among the shown ones.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> top.getString(R.string.alert_overray_title).equals(shadowOf(d).getTitle().toString()))
                .findFirst().get();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the click posted before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(top).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + top.getPackageName(), settings.getDataString());
        assertEquals("Please turn ON", ShadowToast.getTextOfLatestToast());

        // Coming back without the permission opens the settings again; with it, nothing more.
        shadowOf(top).receiveResult(settings, 0, null);
        // Each result is followed by a new permission check, so without the permission settings
        // open again.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(top).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(top).receiveResult(settings, 0, null);
        // Once the permission is granted, a returning result starts nothing.
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void productButtonOpensFullEditionStorePage() throws Exception {
        MainActivity top = startTop();
        top.findViewById(R.id.top_product).performClick();
        // The full edition is opened as an ACTION_VIEW intent for its package id.
        Intent store = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=jp.gr.java_conf.recorrect.kanken2", store.getDataString());
    }

    @Test
    public void successRoadOpensMenuAndReturns() throws Exception {
        MainActivity top = startTop();
        SuccessMenuActivity menu = open(top, R.id.top_successRoad, SuccessMenuActivity.class);
        assertEquals(menu.getString(R.string.successmenu_description), text(menu, R.id.successmenu_descriptionText));

        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The swallowed back press leaves the menu open; only the Return button finishes it.
        assertFalse(menu.isFinishing());
        menu.findViewById(R.id.return_btn).performClick();
        assertTrue(menu.isFinishing());
    }
}
