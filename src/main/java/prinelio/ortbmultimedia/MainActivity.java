/*
 * Builds the home grid from parallel label and screen arrays and opens the screen at the tapped
 * position. When the device reports a connected network at creation, it also posts once to
 * get_pub.php on a one-off Volley queue. The answer's adverts are then rewritten into DBPub, which
 * ServiceFragment reads from. Offline, the table keeps whatever an earlier run stored.
 */
package prinelio.ortbmultimedia;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinelio.ortbmultimedia.Actualite.ActualiteActivity;
import prinelio.ortbmultimedia.Adapter.ImageAdapteraccueil;
import prinelio.ortbmultimedia.UI.ServiceFragment;
import prinelio.ortbmultimedia.UI.TVFragment;
import prinelio.ortbmultimedia.db.DBPub;

/**
 * Home screen: a grid of the app's three parts, each cell opening its screen. When online it also
 * refreshes the adverts that ServiceFragment shows from DBPub.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Parallel to ecrans: the label at index i opens the screen at index i, so both arrays must
     * keep the same length and order.
     */
    static final String[] menu = new String[]{"Infos", "Direct TV", "Relations publiques"};
    /**
     * For example, tapping position 1, "Direct TV", starts TVFragment through an Intent.
     */
    static final Class<?>[] ecrans = new Class<?>[]{ActualiteActivity.class, TVFragment.class, ServiceFragment.class};

    // Beside ServiceFragment's impression script
    private static final String URL_PUB = "http://ortbmobile.media/app/get_pub.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(new ImageAdapteraccueil(this, menu));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes ecrans directly, so a grid with more cells than ecrans
                // would throw ArrayIndexOutOfBoundsException here.
                startActivity(new Intent(MainActivity.this, ecrans[position]));
            }
        });

        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null without a network, so the null test has to come first.
        // Only a connected network triggers the advert refresh.
        if (manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isAvailable() && manager.getActiveNetworkInfo().isConnected()) {
            Pubtask();
        }
    }

    /**
     * Replaces the stored adverts with those that get_pub.php answers, or empties them when it
     * answers another success value than 1.
     */
    private void Pubtask() {
        // A new queue for each call. newRequestQueue starts its dispatcher threads, and both
        // listeners stop the queue, so those threads end after this single request.
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, URL_PUB, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The queue serves only this request, so it is stopped as soon as the answer
                // arrives.
                queue.stop();
                try {
                    // A body that is not JSON throws here, before the database is opened, so the
                    // stored adverts stay as they were.
                    JSONObject reponse = new JSONObject(response);
                    DBPub db = new DBPub(MainActivity.this);
                    db.open();
                    // The table is emptied before the success check and before the loop, so it
                    // ends up holding only this answer's adverts; an answer with two items leaves
                    // exactly two rows.
                    db.Truncate();
                    if (reponse.getInt("success") == 1) {
                        JSONArray pubs = reponse.getJSONArray("pub");
                        for (int i = 0; i < pubs.length(); i++) {
                            JSONObject p = pubs.getJSONObject(i);
                            // Each item needs all four keys. A missing one throws JSONException,
                            // which ends the loop and keeps only the items inserted before it.
                            db.Inserer(p.getString("libelle"), p.getString("videoid"), p.getString("lien"), p.getString("titre"));
                        }
                    }
                    db.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Stopping on failure as well keeps the queue's threads from outliving the one
                // request.
                queue.stop();
            }
        });
        // A 30000 ms timeout with 0 retries gives a single attempt, so the backoff multiplier
        // never comes into play.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley sends the request on its own threads and calls the listeners back on the main
        // thread.
        queue.add(request);
    }
}
