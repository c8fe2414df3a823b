/*
 * Robolectric tests of the eight-tab news screen, run against a StandIn site that each test starts
 * and fills with articles by category. A test opens ActualiteActivity, moves the ViewPager to a
 * tab, and waits through Screens.await until that tab's RecyclerView lists the expected number of
 * rows. The checks cover the rows' texts, the feed requests recorded in site.requests (path, host,
 * params and order), toasts, the no-network dialog and the page DetailActivity renders. The tests
 * cover paging by ten, retrying after a failed or empty page, keeping a list across view rebuilds,
 * images and taps.
 */
package prinelio.ortbmultimedia.Actualite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prinelio.ortbmultimedia.R;
import prinelio.ortbmultimedia.Screens;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ActualiteTest {
    /**
     * Parallel to TITLES by tab index: tab i asks for /index.php/info/CATEGORIES[i] and is titled
     * TITLES[i].
     */
    static final String[] CATEGORIES = {"societe", "politique", "economie", "sante", "environnement", "culture", "sport", "tech"};
    static final String[] TITLES = {"Société", "Politique", "Économie", "Santé", "Environnement", "Culture", "Sport", "Tech"};
    static final String NEWS_HOST = "www.news-portal.example";

    StandIn site;

    @Before
    public void startSite() throws Exception {
        site = StandIn.start();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** Adds the article to the site, and gives it back for keys of its own. */
    Map<String, String> article(String categorie, String titre, String day, boolean image) {
        // Map.of gives an immutable map, so it is copied into a HashMap that callers can add
        // "auteur" to. The day is padded in, so "06" gives "Tue, 06 Mar 2018 10:00:00 +0000"; the
        // weekday stays "Tue" whatever the day.
        Map<String, String> article = new HashMap<>(Map.of("categorie", categorie, "titre", titre,
                "date", "Tue, " + day + " Mar 2018 10:00:00 +0000", "image", image ? "oui" : "non", "texte", "Texte de " + titre));
        site.article(article);
        return article;
    }

    ActivityController<ActualiteActivity> screen;

    ViewPager pager() {
        // setup() runs create, start and resume. The controller is kept so a test can later take
        // the screen through pause, stop and destroy.
        screen = Robolectric.buildActivity(ActualiteActivity.class).setup();
        return screen.get().findViewById(R.id.vpPager);
    }

    /** The RecyclerView of the pager's page, once it lists count rows. */
    static RecyclerView list(ViewPager pager, int page, int count) {
        // Switching without smooth scrolling makes the page current at once, so its fragment is
        // created before the lookup below.
        pager.setCurrentItem(page, false);
        RecyclerView rv = fragment(pager, page, Fragment.class).getView().findViewById(R.id.rv_articles);
        assertTrue(Screens.await(() -> rv.getAdapter().getItemCount() == count));
        return rv;
    }

    /** The fragment of the pager's page, by the tag that FragmentPagerAdapter gives it. */
    static <F extends Fragment> F fragment(View inPager, int page, Class<F> type) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<page>". A page the
        // pager has not made yet gives null, and a fragment of another class makes type.cast throw
        // ClassCastException.
        return type.cast(((ActualiteActivity) inPager.getContext()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + page));
    }

    static String text(RecyclerView rv, int row, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // rows on screen can be read this way.
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    static void scrollToEnd(RecyclerView rv) {
        int last = rv.getAdapter().getItemCount() - 1;
        // Going back to the top first means each call scrolls the list again, even when an earlier
        // call already left it at the last row.
        rv.scrollToPosition(0);
        assertTrue(Screens.await(() -> ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() == 0));
        rv.smoothScrollToPosition(last);
        // Waits until scrolling has stopped and the last row is visible.
        assertTrue(Screens.await(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() == last));
    }

    List<StandIn.Request> feedRequests(String categorie) {
        // Keeps only this category's feed requests, in the order they were recorded, so get(0) is
        // the first page and get(1) the next.
        return site.requests.stream().filter(r -> r.path().equals("/index.php/info/" + categorie)).toList();
    }

    @Test
    public void aCategoryPagesByTenAndStopsAfterAShortPage() {
        // Volley thread count before the test, compared at the end to show that destroying the
        // screen leaves no extra dispatcher threads.
        long threads = Screens.volleyThreads();
        for (int i = 0; i < 12; i++) {
            // Twelve articles dated the 1st to the 12th; %02d turns i = 0 into "01".
            article("societe", "Article " + i, String.format("%02d", i + 1), false);
        }
        // The first page holds 10 of the 12 articles.
        RecyclerView rv = list(pager(), 0, 10);
        assertEquals("Article 0", text(rv, 0, R.id.title));
        // The feed date "Tue, 01 Mar 2018 10:00:00 +0000" is shown as "01/Mar/2018".
        assertEquals("01/Mar/2018", text(rv, 0, R.id.date));
        assertEquals("Article 1", text(rv, 1, R.id.title));
        assertEquals("02/Mar/2018", text(rv, 1, R.id.date));

        scrollToEnd(rv);
        // Reaching the end asks with start=10, which returns the remaining 2, so the list grows to
        // 12.
        assertTrue(Screens.await(() -> rv.getAdapter().getItemCount() == 12));
        assertEquals("10", feedRequests("societe").get(1).params().get("start"));
        // The second page held only 2 rows, fewer than 10, so reaching the end again makes no
        // third request; the count of 2 below confirms it.
        scrollToEnd(rv);
        assertEquals("Article 11", text(rv, 11, R.id.title));
        assertEquals(2, feedRequests("societe").size());
        assertEquals(10, fragment(rv, 0, Fragment_societe.class).minGetIndex);
        screen.pause().stop().destroy();
        assertTrue(Screens.await(() -> Screens.volleyThreads() <= threads));
    }

    @Test
    public void eachTabListsItsOwnCategoryAndSkipsAnItemWithoutAuthor() {
        // Each category gets three articles: one with no "auteur" key, one with an empty "auteur"
        // and one signed. Only the empty-author article is left out of the two rows.
        for (int i = 0; i < 8; i++) {
            article(CATEGORIES[i], "Une de " + TITLES[i], "06", false);
            article(CATEGORIES[i], "Sans auteur", "07", false).put("auteur", "");
            article(CATEGORIES[i], "Suite de " + TITLES[i], "08", false).put("auteur", "Rédaction");
        }
        ViewPager pager = pager();
        for (int i = 0; i < 8; i++) {
            assertEquals(TITLES[i], pager.getAdapter().getPageTitle(i));
            RecyclerView rv = list(pager, i, 2);
            assertEquals("Une de " + TITLES[i], text(rv, 0, R.id.title));
            assertEquals("Suite de " + TITLES[i], text(rv, 1, R.id.title));
            String host = i == 0 || i >= 6 ? NEWS_HOST : "www.ortb.bj";
            StandIn.Request feed = feedRequests(CATEGORIES[i]).get(0);
            assertEquals(host, feed.host());
            // Map equality means the first page sends exactly these three params and nothing more.
            assertEquals(Map.of("start", "0", "format", "feed", "type", "rss"), feed.params());
        }
    }

    /** A failed page, then an empty one, leave the next end of the list free to ask again. */
    @Test
    public void eachTabAsksAgainAfterAFailedOrEmptyPage() throws Exception {
        for (String categorie : CATEGORIES) {
            // Ten articles fill exactly one page, so reaching the end asks for a second page.
            for (int a = 0; a < 10; a++) {
                article(categorie, "Article " + a, "06", false);
            }
        }
        ViewPager pager = pager();
        // Keeps all eight pages alive, so each tab's list and progress bar stay the same views
        // while the test goes through the tabs.
        pager.setOffscreenPageLimit(7);
        for (int i = 0; i < 8; i++) {
            String categorie = CATEGORIES[i];
            RecyclerView rv = list(pager, i, 10);
            ProgressBar loading = ((View) rv.getParent()).findViewById(R.id.progress_load_article);
            // With the site down, the next-page request fails and the tab shows the toast.
            site.stop();
            scrollToEnd(rv);
            assertTrue(Screens.await(() -> "Chargement impossible".equals(ShadowToast.getTextOfLatestToast())));
            ShadowToast.reset();
            // The articles are carried over to the new site, whose request log starts empty, so
            // feedRequests now counts only requests made after the restart.
            Map<String, List<Map<String, String>>> articles = site.articles;
            site = StandIn.start();
            site.articles.putAll(articles);
            scrollToEnd(rv);
            // The one request since the restart asks for start=10 and gets nothing back, since
            // only 10 articles exist. The list stays at 10 and the progress bar is hidden again.
            assertTrue(Screens.await(() -> feedRequests(categorie).size() == 1 && loading.getVisibility() == View.GONE));
            article(categorie, "Article 10", "07", false);
            scrollToEnd(rv);
            assertTrue(Screens.await(() -> rv.getAdapter().getItemCount() == 11));
            // The second request since the restart still asks for start=10: neither the failed
            // page nor the empty one moved the start.
            assertEquals("10", feedRequests(categorie).get(1).params().get("start"));
        }
    }

    @Test
    public void aTabWhoseViewIsMadeAgainKeepsItsList() {
        article("politique", "Premier", "06", false);
        article("politique", "Second", "07", false);
        ViewPager pager = pager();
        list(pager, 1, 2);
        // Page 4 is more than the default one page away from page 1, so page 1's view is destroyed
        // while its fragment is kept, and coming back rebuilds the view.
        pager.setCurrentItem(4, false);
        RecyclerView rv = list(pager, 1, 2);
        assertTrue(Screens.await(() -> rv.getAdapter().getItemCount() == 2
                && ((View) rv.getParent()).findViewById(R.id.progress_load_article).getVisibility() != View.VISIBLE));
        // The rebuilt view reuses the list it already had instead of asking the site again.
        assertEquals(1, feedRequests("politique").size());
        assertEquals(View.INVISIBLE, ((View) rv.getParent()).findViewById(R.id.p2).getVisibility());
    }

    @Test
    public void anArticleShowsItsFeedImageOrGetsHash() {
        article("politique", "Avec image", "06", true);
        article("politique", "Sans image", "07", false);
        RecyclerView rv = list(pager(), 1, 2);
        Fragment_politique fragment = fragment(rv, 1, Fragment_politique.class);
        assertEquals("http://www.ortb.bj/images/politique-0.png", fragment.ArticleArrayList.get(0).getImage());
        assertEquals("#", fragment.ArticleArrayList.get(1).getImage());
        ImageView thumb = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb);
        // Picasso replaces the row's empty thumb with the loaded bitmap. The "#" row is left with
        // no drawable.
        assertTrue(Screens.await(() -> thumb.getDrawable() instanceof BitmapDrawable));
        assertNull(((ImageView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumb)).getDrawable());
    }

    @Test
    public void aTapOpensTheArticleWithoutItsHeaderDateAndFooter() {
        article("societe", "Premier", "06", false);
        article("societe", "Second", "07", false);
        RecyclerView rv = list(pager(), 0, 2);
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        // Base time for the touch events. The second tap starts 1000 ms later, so it is a separate
        // tap and not part of the first gesture.
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Before the layout that follows a change, the row has no position: the tap is dropped.
        rv.getAdapter().notifyDataSetChanged();
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(shadowOf((ActualiteActivity) rv.getContext()).getNextStartedActivity());
        // Waits for the layout that gives row 1 its position again.
        assertTrue(Screens.await(() -> rv.findViewHolderForAdapterPosition(1) != null));
        rv.dispatchTouchEvent(MotionEvent.obtain(now + 1000, now + 1000, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now + 1000, now + 1050, MotionEvent.ACTION_UP, x, y, 0));

        Intent intent = shadowOf((ActualiteActivity) rv.getContext()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 ("Second") links to its index in the category: /index.php/info/societe/1.
        assertEquals("http://" + NEWS_HOST + "/index.php/info/societe/1", intent.getStringExtra("url"));

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        WebView web = detail.findViewById(R.id.desc);
        // DetailActivity fetches the page and shows it with loadDataWithBaseURL, so the test waits
        // for that call.
        assertTrue(Screens.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Texte de Second"));
        // The site's "Accueil" header, the article date and the "Haut de page" footer are cut from
        // the shown page.
        assertFalse(page, page.contains("Accueil"));
        assertFalse(page, page.contains("Mar 2018"));
        assertFalse(page, page.contains("Haut de page"));

        // A page without the header, date and footer markers is shown whole.
        intent.putExtra("url", "http://" + NEWS_HOST + "/index.php/info/societe");
        WebView whole = Robolectric.buildActivity(DetailActivity.class, intent).setup().get().findViewById(R.id.desc);
        assertTrue(Screens.await(() -> shadowOf(whole).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(whole).getLastLoadDataWithBaseURL().data.contains("<h1>societe</h1>"));
    }

    @Test
    public void withoutNetworkTheTabsShowTheAlert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity see no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        pager();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Pas d'accès internet", message.getText().toString());
        // Without a network, no feed request reaches the site.
        assertTrue(site.requests.isEmpty());
    }
}
