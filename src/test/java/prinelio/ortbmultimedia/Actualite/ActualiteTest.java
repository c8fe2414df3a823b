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
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import prinelio.ortbmultimedia.R;
import prinelio.ortbmultimedia.Screens;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ActualiteTest {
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

    void article(String categorie, String titre, String day, boolean image) {
        site.article(Map.of("categorie", categorie, "titre", titre, "date", "Tue, " + day + " Mar 2018 10:00:00 +0000",
                "image", image ? "oui" : "non", "texte", "Texte de " + titre));
    }

    ViewPager pager() {
        return Robolectric.setupActivity(ActualiteActivity.class).findViewById(R.id.vpPager);
    }

    /** The RecyclerView of the pager's page, once it lists count rows. */
    static RecyclerView list(ViewPager pager, int page, int count) {
        pager.setCurrentItem(page, false);
        RecyclerView rv = fragment(pager, page, Fragment.class).getView().findViewById(R.id.rv_articles);
        assertTrue(Screens.await(() -> rv.getAdapter().getItemCount() == count));
        return rv;
    }

    /** The fragment of the pager's page, by the tag that FragmentPagerAdapter gives it. */
    static <F extends Fragment> F fragment(View inPager, int page, Class<F> type) {
        return type.cast(((ActualiteActivity) inPager.getContext()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + page));
    }

    static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    static void scrollToEnd(RecyclerView rv) {
        int last = rv.getAdapter().getItemCount() - 1;
        rv.smoothScrollToPosition(last);
        assertTrue(Screens.await(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() == last));
    }

    List<StandIn.Request> feedRequests(String categorie) {
        return site.requests.stream().filter(r -> r.path().equals("/index.php/info/" + categorie)).toList();
    }

    @Test
    public void aCategoryPagesByTenAndStopsAfterAShortPage() {
        for (int i = 0; i < 12; i++) {
            article("societe", "Article " + i, String.format("%02d", i + 1), false);
        }
        RecyclerView rv = list(pager(), 0, 10);
        assertEquals("Article 0", text(rv, 0, R.id.title));
        assertEquals("01/Mar/2018", text(rv, 0, R.id.date));
        assertEquals("Article 1", text(rv, 1, R.id.title));
        assertEquals("02/Mar/2018", text(rv, 1, R.id.date));

        scrollToEnd(rv);
        assertTrue(Screens.await(() -> rv.getAdapter().getItemCount() == 12));
        assertEquals("10", feedRequests("societe").get(1).params().get("start"));
        scrollToEnd(rv);
        assertEquals("Article 11", text(rv, 11, R.id.title));
        assertEquals(2, feedRequests("societe").size());
        assertEquals(10, fragment(rv, 0, Fragment_societe.class).minGetIndex);
    }

    @Test
    public void eachTabListsItsOwnCategory() {
        for (int i = 0; i < 8; i++) {
            article(CATEGORIES[i], "Une de " + TITLES[i], "06", false);
            article(CATEGORIES[i], "Suite de " + TITLES[i], "07", false);
        }
        ViewPager pager = pager();
        for (int i = 0; i < 8; i++) {
            assertEquals(TITLES[i], pager.getAdapter().getPageTitle(i));
            RecyclerView rv = list(pager, i, 2);
            assertEquals("Une de " + TITLES[i], text(rv, 0, R.id.title));
            String host = i == 0 || i >= 6 ? NEWS_HOST : "www.ortb.bj";
            assertEquals(host, feedRequests(CATEGORIES[i]).get(0).host());
        }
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
        assertTrue(Screens.await(() -> thumb.getDrawable() instanceof BitmapDrawable));
        assertNull(((ImageView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumb)).getDrawable());
    }

    @Test
    public void aTapOpensTheArticleWithoutItsHeaderDateAndFooter() {
        article("societe", "Premier", "06", false);
        article("societe", "Second", "07", false);
        RecyclerView rv = list(pager(), 0, 2);
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent intent = shadowOf((ActualiteActivity) rv.getContext()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://" + NEWS_HOST + "/index.php/info/societe/1", intent.getStringExtra("url"));

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        WebView web = detail.findViewById(R.id.desc);
        assertTrue(Screens.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Texte de Second"));
        assertFalse(page, page.contains("Accueil"));
        assertFalse(page, page.contains("Mar 2018"));
        assertFalse(page, page.contains("Haut de page"));
    }

    @Test
    public void withoutNetworkTheTabsShowTheAlert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        pager();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Pas d'accès internet", message.getText().toString());
        assertTrue(site.requests.isEmpty());
    }
}
