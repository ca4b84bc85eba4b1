/*
 * Checks that Robolectric creates the manifest's application class, so that
 * ResetApplication.getInstance is the running application. It also checks that saveString and
 * loadString round-trip a value.
 */
package com.obrodex.fuhaozhuawawaji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetApplicationTest {

    @Test
    public void startsFromManifestAndKeepsStringsInCatchdollPref() {
        Context app = RuntimeEnvironment.getApplication();
        assertSame(app, ResetApplication.getInstance());

        ResetApplication.saveString("wechat_official", "wx-1");

        assertEquals("wx-1", ResetApplication.loadString("wechat_official", ""));
        // Reading catchdoll.pref directly shows the value was written to that private preferences
        // file and not only kept in memory.
        assertEquals("wx-1", app.getSharedPreferences("catchdoll.pref", Context.MODE_PRIVATE)
                .getString("wechat_official", null));
    }
}
