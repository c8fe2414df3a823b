/*
 * Opens whichever activity the package's launch intent names, so the test reaches the home grid
 * through the manifest's launcher entry and not by naming the class. It checks that the grid shows
 * the three labels in order and that clicking each cell starts the matching screen.
 */
package prinelio.ortbmultimedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prinelio.ortbmultimedia.Actualite.ActualiteActivity;
import prinelio.ortbmultimedia.UI.ServiceFragment;
import prinelio.ortbmultimedia.UI.TVFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheThreePartsAndEachCellOpensItsScreen() throws Exception {
        // getLaunchIntentForPackage resolves the manifest's launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("prinelio.ortbmultimedia");
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        GridView grid = home.findViewById(R.id.grid);
        String[] labels = {"Infos", "Direct TV", "Relations publiques"};
        Class<?>[] screens = {ActualiteActivity.class, TVFragment.class, ServiceFragment.class};

        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(labels[i], ((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString());
            // performItemClick calls the grid's item listener with position i.
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // start caused by its own click.
            grid.performItemClick(cell, i, i);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
