/*
 * Checks that the resource lookup helper turns a name into the same id the generated R class holds
 * for layouts, views, strings, styles and colors, and that it gives 0 when no resource of that
 * name exists under the asked type.
 */
package com.mireto.quickey.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.elnotro.google.mxm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// a plain Application: these test SDK classes on their own, without the app's start-up
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class MResourceTest {

    @Test
    public void findsTheAppsResourcesByTypeAndNameOrGivesZero() {
        // The activity is only built, not created or shown; its context is all the lookups need.
        Activity act = Robolectric.buildActivity(Activity.class).get();
        assertEquals(R.layout.ac_main, MResource.getLayout(act, "ac_main"));
        assertEquals(R.id.txtContent, MResource.getID(act, "txtContent"));
        assertEquals(R.string.app_name, MResource.getSring(act, "app_name"));
        assertEquals(R.style.gb_custom_dialog, MResource.getStyle(act, "gb_custom_dialog"));
        assertEquals(R.color.nortalio_page_bg, new MResource().getColor(act, "nortalio_page_bg"));
        // gb_float_logo is a mipmap, not a drawable
        assertEquals(0, MResource.getDrawable(act, "gb_float_logo"));
        // A missing name yields 0 rather than an exception, the same answer as a name filed under
        // another type.
        assertEquals(0, MResource.getID(act, "no_such_view"));
    }
}
