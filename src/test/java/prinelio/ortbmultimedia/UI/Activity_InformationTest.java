/*
 * Drives the information screen against a local site started fresh for each test by StandIn; the
 * screen fetches the inform rows queued there, caches them in the DBInform table and lays them out
 * as an expandable list. The tests cover the list layout, the emptying of the cache, the failure
 * paths that must still close the progress dialog, the question dialog's checks, and the mail it
 * sends to a local SMTP server. A last test calls JSONParser2 directly by GET and by POST. Helpers
 * build a row from the fourteen keys in order, open the screen with its url extra and count the
 * cached rows.
 */
package prinelio.ortbmultimedia.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import jakarta.mail.internet.MimeMessage;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import prinelio.ortbmultimedia.Parsers.JSONParser2;
import prinelio.ortbmultimedia.R;
import prinelio.ortbmultimedia.Screens;
import prinelio.ortbmultimedia.db.DBInform;
import standin.MailStandIn;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Activity_InformationTest {
    /**
     * Column keys in the order row() pairs them with its arguments; there are fourteen, as many as
     * the values DBInform.Inserer takes in the cache test.
     */
    static final String[] KEYS = {"necrotv", "necroradio", "bdefi", "bpub", "bapp", "comtv", "comradio",
            "pisite", "ppsite", "rept", "reptr", "vpvi", "vpvv", "comtvs"};
    static final String SERVER_URL = "http://api.newsapp.example/app/get_inform.php";

    StandIn site;

    @Before
    public void startSite() throws Exception {
        site = StandIn.start();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /**
     * Pairs each key with the value at the same index; fewer than fourteen values throws
     * ArrayIndexOutOfBoundsException, and the LinkedHashMap keeps the keys in column order.
     */
    static Map<String, String> row(String... values) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < KEYS.length; i++) {
            row.put(KEYS[i], values[i]);
        }
        return row;
    }

    /** The screen as ServiceFragment's "En savoir +" opens it. */
    static Activity_Information open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Information.class)
                .putExtra("url", "http://regie-pub.ortb.bj/en-savoir-plus/");
        return Robolectric.buildActivity(Activity_Information.class, intent).setup().get();
    }

    /**
     * Opens its own DBInform handle on the application context, counts what recuperer returns and
     * closes both the cursor and the database, so each call leaves nothing open.
     */
    static int storedRows() {
        DBInform db = new DBInform(RuntimeEnvironment.getApplication()).open();
        Cursor rows = db.recuperer();
        int count = rows.getCount();
        rows.close();
        db.close();
        return count;
    }

    @Test
    public void eachHeaderListsItsColumnsNonEmptyValues() {
        // Two rows with gaps, so that some columns are filled in one row only and others in both.
        site.inform.add(row("tv1", "radio1", "bande1", "banniere1", "app1", "comtv1", "", "site1", "psite1", "rep1", "", "img1", "vid1", "fb1"));
        site.inform.add(row("tv2", "", "bande2", "", "app2", "comtv2", "comradio2", "", "", "", "reptr2", "img2", "", "fb2"));
        Activity_Information info = open();
        // The adapter stays null until the fetched answer has been laid out; by then the progress
        // dialog must be closed and both rows cached.
        assertTrue(Screens.await(() -> info.expListView.getExpandableListAdapter() != null));
        assertTrue(!info.progressDialog.isShowing());
        assertEquals(2, storedRows());

        // Ten groups in this order: bapp, pisite, ppsite and comtvs get no group although the rows
        // fill them, and empty cells are left out, so Communiqué radio lists only comradio2 and
        // Reportage TV ou Radios only rep1.
        String[][] expected = {
                {"Annonce nécrologique TV", "tv1", "tv2"}, {"Annonce nécrologique radio", "radio1"},
                {"Bande défilante", "bande1", "bande2"}, {"Bannière publicitaire", "banniere1"},
                {"Communiqué TV", "comtv1", "comtv2"}, {"Communiqué radio", "comradio2"},
                {"Reportage TV ou Radios", "rep1"}, {"Reportage TV et Radios", "reptr2"},
                {"Vu pour vous en image", "img1", "img2"}, {"Vu pour vous en video", "vid1"}};
        ExpandableListAdapter list = info.expListView.getExpandableListAdapter();
        assertEquals(expected.length, list.getGroupCount());
        for (int g = 0; g < expected.length; g++) {
            // Flattens a group into its header followed by its children, so that each expected
            // line compares header and values as one list.
            List<Object> shown = new ArrayList<>(List.of(list.getGroup(g)));
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                shown.add(list.getChild(g, c));
            }
            assertEquals(Arrays.asList((Object[]) expected[g]), shown);
        }
        // Also renders the first header view, to check the text the user sees and not only the
        // adapter's data.
        TextView header = (TextView) list.getGroupView(0, false, null, info.expListView);
        assertEquals("Annonce nécrologique TV", header.getText().toString());
    }

    @Test
    public void anotherSuccessValueEmptiesTheCacheAndSetsNoList() {
        DBInform db = new DBInform(RuntimeEnvironment.getApplication()).open();
        // Seeds the cache with one fourteen-column row, so that the emptying shows as a count of
        // zero.
        db.Inserer("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n");
        db.close();
        Activity_Information info = open();
        assertTrue(Screens.await(() -> !info.progressDialog.isShowing()));
        assertEquals(0, storedRows());
        assertNull(info.expListView.getExpandableListAdapter());
    }

    @Test
    public void anUnreadableAnswerOrAFailedRequestClosesTheDialog() {
        // A row with only necrotv lacks the other thirteen keys, and the screen must close its
        // dialog without setting an adapter; stopping the site afterwards makes the request itself
        // fail, which must also close the dialog.
        site.inform.add(Map.of("necrotv", "tv1"));
        Activity_Information info = open();
        assertTrue(Screens.await(() -> !info.progressDialog.isShowing()));
        assertNull(info.expListView.getExpandableListAdapter());
        site.stop();
        Activity_Information offline = open();
        assertTrue(Screens.await(() -> !offline.progressDialog.isShowing()));
    }

    /** Opens the question dialog from the message field, fills it in and sends it. */
    static Dialog ask(Activity_Information info, String email, String question) {
        info.message.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.loginFormUserName)).setText(email);
        ((EditText) form.findViewById(R.id.loginFormUsermessage)).setText(question);
        form.findViewById(R.id.loginFormLoginButton).performClick();
        return form;
    }

    /**
     * Text of the latest dialog's message view, where the form's refusals appear.
     */
    static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theQuestionDialogRefusesAnEmptyFieldAndABadAddress() {
        Activity_Information info = open();
        info.message.setText("brouillon");
        Dialog form = ask(info, "", "Quels sont vos tarifs ?");
        assertEquals("Email ou mot de passe incorrecte", alert());
        assertTrue(form.isShowing());
        form = ask(info, "lecteur@exemple", "Quels sont vos tarifs ?");
        assertEquals("Entrer un email valide", alert());
        assertTrue(form.isShowing());
        assertEquals("brouillon", info.message.getText().toString());
    }

    @Test
    public void aValidQuestionIsMailedToTheFixedRecipient() throws Exception {
        // MailStandIn serves SMTPS and swaps the JVM's default SSL context, so it is stopped in
        // finally even when an assertion fails.
        MailStandIn mail = MailStandIn.start();
        try {
            Activity_Information info = open();
            info.message.setText("brouillon");
            Dialog form = ask(info, "lecteur@exemple.bj", "Quels sont vos tarifs ?");
            // Waits up to ten seconds for one delivered message before reading its subject,
            // recipient and body.
            assertTrue(mail.greenMail.waitForIncomingEmail(10_000, 1));
            MimeMessage sent = mail.greenMail.getReceivedMessages()[0];
            assertEquals("Nouvelle question posée via l'application NEWSAPP", sent.getSubject());
            assertEquals("webservice@newsapp.example", sent.getAllRecipients()[0].toString());
            String body = sent.getContent().toString();
            assertTrue(body, body.contains("Quels sont vos tarifs ?") && body.contains("E-mail de réponse: lecteur@exemple.bj"));
            // Unlike the refusals above, a successful send clears the message field and dismisses
            // the form.
            assertEquals("", info.message.getText().toString());
            assertTrue(!form.isShowing());
            assertTrue(Screens.await(() -> "Message envoyé".equals(ShadowToast.getTextOfLatestToast())));

            // With the mail server down, the same send must fail and say so in a toast.
            mail.stop();
            ask(info, "lecteur@exemple.bj", "Et vos délais ?");
            assertTrue(Screens.await(() -> "Message non envoyé".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            mail.stop();
        }
    }

    @Test
    public void jsonParser2SendsItsParametersByGetAndByPost() throws Exception {
        site.inform.add(row("tv1", "", "", "", "", "", "", "", "", "", "", "", "", ""));
        // One request per method against the same queued row; the site records each request, so
        // the last recorded one belongs to this round, and the accented value must arrive
        // unchanged in both encodings.
        for (String method : new String[]{"GET", "POST"}) {
            JSONObject json = new JSONParser2().makeHttpRequest(SERVER_URL, method,
                    List.of(new BasicNameValuePair("rubrique", "télé"), new BasicNameValuePair("page", "2")));
            StandIn.Request request = site.requests.get(site.requests.size() - 1);
            assertEquals(method, request.method());
            assertEquals(Map.of("rubrique", "télé", "page", "2"), request.params());
            assertEquals(1, json.getInt("success"));
            assertEquals("tv1", json.getJSONArray("info").getJSONObject(0).getString("necrotv"));
        }
    }
}
