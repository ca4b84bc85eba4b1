/*
 * A Robolectric test that builds a minimal BaseActivity subclass through setup. It checks that the
 * layout set in initLayout is already in place when readArguments runs, that getBundle returns the
 * Bundle stored under the intent's "data" extra, that the progress bar ends hidden, and that
 * getCurrentActivity returns the screen itself.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
        View found;
        int type;

        @Override
        public void initLayout() {
            setContentLayout(android.R.layout.simple_list_item_1);
        }

        @Override
        public void readArguments() {
            // findViewById can only find text1 here if initLayout ran before readArguments.
            found = findViewById(android.R.id.text1);
            type = getBundle().getInt("type");
        }
    }

    @Test
    public void setsTheHookedLayoutBeforeTheInitHooksAndReadsTheDataBundle() {
        Bundle data = new Bundle();
        data.putInt("type", 2);
        Intent intent = new Intent().putExtra("data", data);
        Screen screen = Robolectric.buildActivity(Screen.class, intent).setup().get();

        assertNotNull(screen.found);
        assertEquals(2, screen.type);
        assertEquals(View.GONE, screen.getProgressBar().getVisibility());
        assertEquals(screen, screen.getCurrentActivity());
    }
}
