/*
 * Exercises the public relations screen, reached from the home screen's grid, against a local site
 * whose adverts the home screen stores in the DBPub table when it starts. With adverts stored, one
 * advert image must be fetched and shown and one impression reported for it; with none, nothing is
 * fetched or reported. The screen's three buttons must open their screens with the right titles
 * and pages, and when offline, the OK button of its alert must close it without any request
 * reaching the site.
 */
package prinelio.ortbmultimedia.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import prinelio.ortbmultimedia.Drp.ArticleAffiche;
import prinelio.ortbmultimedia.MainActivity;
import prinelio.ortbmultimedia.R;
import prinelio.ortbmultimedia.Screens;
import prinelio.ortbmultimedia.db.DBPub;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {
    StandIn site;
    MainActivity home;

    @Before
    public void startSite() throws Exception {
        site = StandIn.start();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    static int storedPubs() {
        DBPub db = new DBPub(RuntimeEnvironment.getApplication()).open();
        Cursor rows = db.recuperer();
        int count = rows.getCount();
        rows.close();
        db.close();
        return count;
    }

    /**
     * Queues one advert on the site; the libelle is part of its image path, which lets the test
     * map a fetched image back to its advert when checking impressions.
     */
    void pub(String libelle) {
        site.pubs.add(Map.of("libelle", libelle, "videoid", "http://ortbmobile.media/images/" + libelle + ".png",
                "lien", "http://ortbmobile.media/pub/" + libelle, "titre", "Annonce " + libelle));
    }

    /** The home screen, once its advert refresh has left count adverts stored. */
    void home(int count) {
        // Waits until the home screen's refresh has left exactly count rows, whether by storing
        // the site's adverts or by deleting old ones.
        home = Robolectric.setupActivity(MainActivity.class);
        assertTrue(Screens.await(() -> storedPubs() == count));
    }

    ServiceFragment relationsPubliques() {
        GridView grid = home.findViewById(R.id.grid);
        // Clicks the grid's third cell (position 2, id 2), then builds the activity that this
        // click started from the intent recorded by the home screen's shadow.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        return Robolectric.buildActivity(ServiceFragment.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    List<String> images() {
        // Paths of the image requests the site has received, in arrival order.
        return site.requests.stream().map(StandIn.Request::path).filter(p -> p.startsWith("/images/")).toList();
    }

    @Test
    public void theHomeScreenStoresTheAdvertsAndOneIsShownAndCountedOnce() {
        // Thread count taken before the screen starts, so that the end of the test can check that
        // no extra Volley threads remain.
        long threads = Screens.volleyThreads();
        pub("rentree");
        pub("marche");
        home(2);
        ServiceFragment screen = relationsPubliques();
        assertTrue(Screens.await(() -> screen.publicite.getDrawable() instanceof BitmapDrawable && !site.impressions.isEmpty()));
        assertEquals(1, images().size());
        // Reduces the image path to its libelle, so that /images/marche.png gives marche, since
        // which of the two adverts is shown is not fixed.
        String shown = images().get(0).replace("/images/", "").replace(".png", "");
        assertEquals(Map.of(shown, 1), site.impressions);
        assertTrue(Screens.await(() -> Screens.volleyThreads() <= threads));
    }

    @Test
    public void withNoAdvertNothingIsShownOrReported() {
        DBPub db = new DBPub(RuntimeEnvironment.getApplication()).open();
        // An old advert is stored first; the home refresh against an empty site must delete it,
        // leaving the screen nothing to show.
        db.Inserer("ancienne", "http://ortbmobile.media/images/ancienne.png", "http://ortbmobile.media/pub/ancienne", "Ancienne");
        db.close();
        home(0);
        ServiceFragment screen = relationsPubliques();
        assertTrue(Screens.await(() -> screen.listeStrings != null));
        // The result of this wait is ignored: it only gives a wrong fetch, report or image time to
        // happen before the assertions below check that none did.
        Screens.await(() -> !images().isEmpty() || !site.impressions.isEmpty() || screen.publicite.getDrawable() != null);
        assertNull(screen.publicite.getDrawable());
        assertTrue(images().isEmpty());
        assertTrue(site.impressions.isEmpty());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        home(0);
        ServiceFragment screen = relationsPubliques();
        screen.findViewById(R.id.savoirplus).performClick();
        assertEquals(Activity_Information.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.comunique).performClick();
        Intent annonces = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArticleAffiche.class.getName(), annonces.getComponent().getClassName());
        assertPage(Robolectric.buildActivity(ArticleAffiche.class, annonces).setup().get(),
                "Annonces", "http://regie-pub.ortb.bj/communiques-annonces/");

        screen.findViewById(R.id.comande).performClick();
        Intent commande = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), commande.getComponent().getClassName());
        assertPage(Robolectric.buildActivity(ServiceActivity.class, commande).setup().get(),
                "Commandez", "http://regie-pub.ortb.bj/commandez/");
    }

    /**
     * Typed as ArticleAffiche yet also passed a ServiceActivity, so ServiceActivity extends
     * ArticleAffiche; checks the title, the URL loaded in the desc WebView and that navigation
     * finishes the page.
     */
    static void assertPage(ArticleAffiche page, String title, String url) {
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        assertEquals(title, toolbar.getTitle().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.desc)).getLastLoadedUrl());
        Screens.navigationButton(toolbar).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlineTheDialogsOkClosesTheScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network from the start, site.requests must stay empty at the end, so
        // neither the home screen nor this screen reaches the site.
        shadowOf(cm).setActiveNetworkInfo(null);
        home = Robolectric.setupActivity(MainActivity.class);
        ServiceFragment screen = relationsPubliques();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pas d'accès internet", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.await(screen::isFinishing));
        assertTrue(site.requests.isEmpty());
    }
}
