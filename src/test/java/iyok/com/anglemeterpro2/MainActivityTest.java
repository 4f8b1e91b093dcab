/*
 * Checks that tapping the menu button on the launcher screen starts PopupMenuActivity.
 */
package iyok.com.anglemeterpro2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuButtonOpensPopupMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.button_menu).performClick();

        // Only the started intent's target class is compared; Robolectric records the intent
        // without launching anything.
        assertEquals(PopupMenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
