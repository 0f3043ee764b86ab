/*
 * Robolectric tests of the timer screen. Each case opens a fresh TimerStopActivity, picks a preset
 * or types a custom value, and expects the activity to finish with RESULT_OK and the minutes in
 * the "time" extra.
 */
package com.calnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.calnerel.main.TimerStopActivity;
import com.minyue.guzhengqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TimerStopTest {

    /**
     * setup() takes the activity through create, start and resume, so its views exist and take
     * clicks when this returns.
     */
    private TimerStopActivity open() {
        return Robolectric.buildActivity(TimerStopActivity.class).setup().get();
    }

    /**
     * Fails unless the activity is finishing with RESULT_OK, and only then reads the result; a
     * missing "time" extra reads as 0.
     */
    private int minutes(Activity timer) {
        assertTrue(timer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(timer).getResultCode());
        return shadowOf(timer).getResultIntent().getIntExtra("time", 0);
    }

    @Test
    public void thePresetsReturnTheirMinutes() {
        int[][] presets = {{R.id.tv_timer_10, 10}, {R.id.tv_timer_20, 20}, {R.id.tv_timer_30, 30}};
        // Each preset needs its own activity, because a click finishes the one it is made on.
        for (int[] preset : presets) {
            TimerStopActivity timer = open();
            timer.findViewById(preset[0]).performClick();
            assertEquals(preset[1], minutes(timer));
        }
    }

    @Test
    public void aCustomNumberIsReturnedAndTextThatIsNotANumberShowsTheHint() {
        TimerStopActivity timer = open();
        EditText custom = timer.findViewById(R.id.tv_custom);
        custom.setText("abc");
        timer.findViewById(R.id.tv_back).performClick();
        // Text that is not a number keeps the screen open and raises a dialog showing the
        // invalid_no string.
        assertFalse(timer.isFinishing());
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(timer.getString(R.string.invalid_no), shadowOf(hint).getMessage().toString());

        custom.setText("45");
        // The same activity, still open after the hint, returns the now valid number when back is
        // pressed.
        timer.onBackPressed();
        assertEquals(45, minutes(timer));
    }
}
