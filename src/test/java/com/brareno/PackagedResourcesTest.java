/*
 * Checks that Robolectric runs against the app's own package and resources. It confirms the
 * package name, that a color resource can be found by name, its value and the target SDK level.
 */
package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackagedResourcesTest {
    @Test
    public void resourceIsFoundByNameInTheAppPackage() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("com.brareno.unitysdk", ctx.getPackageName());
        // getIdentifier returns 0 when no resource has that name, which is why 0 counts as failure
        // here.
        int id = ctx.getResources().getIdentifier("pp_activity_bg", "color", ctx.getPackageName());
        assertNotEquals(0, id);
        // getColor returns the packed ARGB int, so it is compared to the literal as a whole.
        assertEquals(0xFF1E2A38, ctx.getResources().getColor(id));
        assertEquals(16, ctx.getApplicationInfo().targetSdkVersion);
    }
}
