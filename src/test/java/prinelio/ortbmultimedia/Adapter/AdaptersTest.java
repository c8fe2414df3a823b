/*
 * Checks the app's adapters against real views in a plain Activity. The two grid adapters must
 * pair each label with its drawable, also when a cell view is reused for another position. The two
 * video ArrayAdapters are built by reflection with the same four-argument constructor. Their
 * SectionIndexer sections are checked, along with the placeholder shown first and the thumbnail
 * Picasso then loads from the StandIn site.
 */
package prinelio.ortbmultimedia.Adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import prinelio.ortbmultimedia.Models.Video;
import prinelio.ortbmultimedia.R;
import prinelio.ortbmultimedia.Screens;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own activity.
     */
    final Activity activity = Robolectric.setupActivity(Activity.class);

    void assertGrid(BaseAdapter adapter, String[] labels, int[] drawables) {
        GridView grid = new GridView(activity);
        activity.setContentView(grid);
        grid.setAdapter(adapter);
        // Waits until the grid has laid out one child per label.
        assertTrue(Screens.await(() -> grid.getChildCount() == labels.length));
        for (int i = 0; i < labels.length; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(labels[i], ((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString());
            Drawable image = ((ImageView) cell.findViewById(R.id.grid_item_image)).getDrawable();
            // getCreatedFromResId gives the resource id the drawable was made from; the label is
            // the message, so a failure names its cell.
            assertEquals(labels[i], drawables[i], shadowOf(image).getCreatedFromResId());
        }
        // Cell 0 is passed as the recycled view for position 1, so the adapter must rebind
        // position 1's label and image instead of keeping cell 0's.
        View recycled = adapter.getView(1, grid.getChildAt(0), grid);
        assertEquals(labels[1], ((TextView) recycled.findViewById(R.id.grid_item_label)).getText().toString());
        assertEquals(drawables[1], shadowOf(((ImageView) recycled.findViewById(R.id.grid_item_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gridsPairEachLabelWithItsDrawable() {
        String[] menu = {"Annonces", "Offres", "Commandez", "En savoir +"};
        assertGrid(new ImageAdapter(activity, menu), menu,
                new int[]{R.drawable.communique, R.drawable.ofrre, R.drawable.serviceenligne, R.drawable.info});
        String[] radios = {"Radio Bénin", "Atlantic Fm", "Alafia FM"};
        assertGrid(new ImageAdapterRadio(activity, radios), radios,
                new int[]{R.drawable.launcher, R.drawable.atlantic, R.drawable.launcher});
    }

    @Test
    public void videoListsShowTitlesPlaceholdersThenThumbnailsAndIndexTheirFirstLetters() throws Exception {
        StandIn site = StandIn.start();
        try {
            assertVideoList(VideoAdapter.class, R.drawable.logo, site);
            assertVideoList(Videoadapterconseil.class, R.drawable.film, site);
        } finally {
            site.stop();
        }
    }

    void assertVideoList(Class<? extends ArrayAdapter<Video>> type, int placeholder, StandIn site) throws Exception {
        // A path of its own for each adapter class, such as "/images/VideoAdapter.png", lets the
        // last check find the request made by this adapter and not the other one.
        String thumbnail = "/images/" + type.getSimpleName() + ".png";
        ArrayList<Video> videos = new ArrayList<>(List.of(new Video("journal", "http://www.ortb.bj" + thumbnail),
                new Video("Actualités", "http://www.ortb.bj/images/a.png"), new Video("jeux", "http://www.ortb.bj/images/j.png"),
                new Video("Bilan", "http://www.ortb.bj/images/b.png"), new Video("", "http://www.ortb.bj/images/v.png")));
        // Both classes must have a (Context, ArrayList, ContentResolver, Resources) constructor,
        // or getConstructor throws NoSuchMethodException.
        ArrayAdapter<Video> adapter = type.getConstructor(android.content.Context.class, ArrayList.class,
                android.content.ContentResolver.class, android.content.res.Resources.class)
                .newInstance(activity, videos, activity.getContentResolver(), activity.getResources());

        SectionIndexer index = (SectionIndexer) adapter;
        // Titles "journal", "Actualités", "jeux", "Bilan" and "" give the sorted upper-case first
        // letters A, B and J. The two "j" titles share J, and the empty title adds no section.
        assertArrayEquals(new Object[]{"A", "B", "J"}, index.getSections());
        // Each section maps to the first position whose title starts with its letter: A to 1, B to
        // 3, J to 0.
        assertEquals(1, index.getPositionForSection(0));
        assertEquals(3, index.getPositionForSection(1));
        assertEquals(0, index.getPositionForSection(2));

        View row = adapter.getView(0, null, new ListView(activity));
        assertEquals("journal", ((TextView) row.findViewById(R.id.label)).getText().toString());
        ImageView thumb = row.findViewById(R.id.tumbhid);
        Drawable first = thumb.getDrawable();
        // The placeholder is set at once, before any network answer.
        assertEquals(placeholder, shadowOf(first).getCreatedFromResId());
        // Picasso then swaps the placeholder for the downloaded bitmap.
        assertTrue(Screens.await(() -> thumb.getDrawable() != first && thumb.getDrawable() instanceof BitmapDrawable));
        assertTrue(site.requests.stream().anyMatch(r -> r.path().equals(thumbnail)));
    }
}
