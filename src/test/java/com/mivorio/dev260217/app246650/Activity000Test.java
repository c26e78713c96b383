/*
 * Robolectric test of the home screen: it builds Activity000, checks the number of rows and the
 * first and last titles, then clicks row 11 and checks which screen class the started intent
 * names.
 */
package com.mivorio.dev260217.app246650;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity000Test {

    @Test
    public void listsTheScreensByTitleAndOpensTheChosenOne() {
        Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
        ListView list = home.getListView();
        assertEquals(24, list.getCount());
        assertEquals("Gallery 18311", list.getItemAtPosition(0).toString());
        assertEquals("Page 91661", list.getItemAtPosition(23).toString());

        // Robolectric records started intents instead of launching them, so getNextStartedActivity
        // reads the screen the click chose.
        list.performItemClick(null, 11, list.getItemIdAtPosition(11));

        assertEquals("com.mivorio.dev260217.app246650.Custompage88459",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
