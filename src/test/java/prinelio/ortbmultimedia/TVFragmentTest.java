/*
 * Checks under Robolectric that the live TV screen shows its toolbar title, answers each of its
 * two channel buttons with an unavailable toast, and finishes when the toolbar's navigation button
 * is clicked and, on a second instance, when back is pressed.
 */
package prinelio.ortbmultimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import prinelio.ortbmultimedia.UI.TVFragment;

@RunWith(RobolectricTestRunner.class)
public class TVFragmentTest {

    @Test
    public void liveTvShowsItsTitleToastsAndCloses() {
        TVFragment tv = Robolectric.setupActivity(TVFragment.class);
        Toolbar toolbar = tv.findViewById(R.id.toolbar);
        assertEquals("DIRECT TV", toolbar.getTitle().toString());

        tv.findViewById(R.id.ortb).performClick();
        assertEquals("Direct ORTB non disponible", ShadowToast.getTextOfLatestToast());
        tv.findViewById(R.id.bb24).performClick();
        assertEquals("Direct BB24 non disponible", ShadowToast.getTextOfLatestToast());

        assertFalse(tv.isFinishing());
        Screens.navigationButton(toolbar).performClick();
        assertTrue(tv.isFinishing());

        // A fresh instance is built because the first one is already finishing after the
        // navigation click, so a back press on it would show nothing.
        ActivityController<TVFragment> again = Robolectric.buildActivity(TVFragment.class).setup();
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
    }
}
