/*
 * Shows a services screen with a randomly picked advert image and reports which advert was shown
 * to a server. On create it checks connectivity. When online it starts Affichepub and wires three
 * buttons; otherwise a blocking dialog closes the screen. Affichepub reads the stored adverts from
 * DBPub on a worker thread and posts the image load to the main thread. It then stores the chosen
 * row's libelle in lid and calls Incrementepub, which sends lid in one Volley POST.
 */
package prinelio.ortbmultimedia.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import prinelio.ortbmultimedia.Drp.ArticleAffiche;
import prinelio.ortbmultimedia.R;
import prinelio.ortbmultimedia.db.DBPub;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends AppCompatActivity {
    Toolbar toolbar;
    Button drp, radio, tv, clo, comu, coman, savoir;

    static final String[] menu = new String[]{"Annonces", "Offres", "Commandez", "En savoir +"};
    ProgressDialog progressDialog;

    int tailleDeLaBoucle = 0;
    /**
     * Holds column 2 of every DBPub row in cursor order, filled by Affichepub before a random
     * index into it is picked.
     */
    String[] listeStrings;
    ImageView publicite;
    DBPub db;
    /**
     * Column 1 of the advert row Affichepub picked; Incrementepub and MyAsyncTask send it as the
     * Idpub form field.
     */
    String lid;

    String urlImpression = "http://ortbmobile.media/app/script_impression.php";
    /**
     * Set by MyAsyncTask to the response body stream.
     */
    InputStream is = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        initToolBar();

        ConnectivityManager inf = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        // A null active network skips straight to the dialog branch; otherwise the network must be
        // both available and connected.
        if(inf.getActiveNetworkInfo()!=null && inf.getActiveNetworkInfo().isAvailable()&& inf.getActiveNetworkInfo().isConnected())
        {

            // The task starts before publicite is looked up, yet the image still reaches it: the
            // load is posted to the main looper, which cannot run it until this onCreate returns.
            Affichepub Affi = new Affichepub();
            Affi.execute();


        // Views and listeners are bound only in the online branch.
        publicite=findViewById(R.id.imagepub);
        savoir=findViewById(R.id.savoirplus);
        comu=findViewById(R.id.comunique);
        coman=findViewById(R.id.comande);

        savoir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent Go =new Intent(ServiceFragment.this,Activity_Information.class);
                Go.putExtra("url", "http://regie-pub.ortb.bj/en-savoir-plus/");
                startActivity(Go);
            }
        });
        comu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent Go =new Intent(ServiceFragment.this, ArticleAffiche.class);
                Go.putExtra("url", "communiques-annonces");
                startActivity(Go);
            }
        });
        coman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent Go =new Intent(ServiceFragment.this,ServiceActivity.class);
                startActivity(Go);
            }
        });
            }
            else
            {
                AlertDialog.Builder dial=new AlertDialog.Builder(this);
                dial.setMessage("Pas d'accès internet");
                // Not cancelable, so back or an outside touch cannot dismiss it; only OK, which
                // finishes the activity, closes it.
                dial.setCancelable(false);
                dial.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dial.create().show();
            }
    }
    public void initToolBar()
    {
        toolbar =findViewById(R.id.toolbar);
        toolbar.setTitle("Relations publiques");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.retour);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }


    /**
     * Takes no input and returns nothing useful; its output goes into the activity's fields and
     * the network report.
     */
    class Affichepub extends AsyncTask<String,String,String>
    {
        @Override
        protected String doInBackground(String... params) {
            db =new DBPub(getBaseContext());
            db.open();
            Cursor c=db.recuperer();
            // The row count sizes the array; an empty table gives length 0 and skips the whole
            // display-and-report branch.
            tailleDeLaBoucle = c.getCount();
            listeStrings = new String [tailleDeLaBoucle];
            for(int i = 0 ; i < tailleDeLaBoucle;i++) {
                c.moveToPosition(i);
                // Index 2 in recuperer's column order is videoid, which Picasso then loads as the
                // image address.
                listeStrings[i] = c.getString(2);
            }
            c.close();
            db.close();
/*******************RECUPERER L'INDICES du libellé*****************************************************/

            final int index;
            int taille=listeStrings.length; System.out.println("taille de la liste ...................."+taille);
            // Guards nextInt, which throws when its bound is zero.
            if(taille>0)
            {  Random random = new Random();
                // Uniform pick in 0..n-1; with 3 rows it gives 0, 1 or 2, and that same number
                // selects both the image and the row whose id is reported.
                index = random.nextInt(listeStrings.length); System.out.println("le nombre choisit ...................."+index);
                /******************************AFFICHER LA PUBLICITE****************/
                Handler mainHandler = new Handler(Looper.getMainLooper());

                // Picasso's into must run on the main thread, so the load is posted there rather
                // than called from doInBackground.
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(ServiceFragment.this).load(listeStrings[index]).into(publicite);

                    }
                };

                mainHandler.post(myRunnable);
                /**********************************RECUPERER LE LIBELLE********************/

                db =new DBPub(getBaseContext());
                // The table is read again and the cursor moved to the same position, which relies
                // on the row order and count not changing between the two reads.
                db.open();
                Cursor c1=db.recuperer();
                c1.moveToPosition(index);
                // lid must be set here, before Incrementepub reads it.
                lid=c1.getString(1);
                c1.close();
                db.close();

                /*********************************LOGIQUE POUR INCREMENTER LE NOMBRE DE VISITES**********************/
                Incrementepub();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


        }

    }



    /**
     * Runs on Affichepub's worker thread; Volley performs the request on its own threads and
     * delivers both listeners on the main thread, which stop the queue.
     */
    private void Incrementepub()
    {  final String Idpub=lid;
        final RequestQueue mRequestQueue = Volley.newRequestQueue(this);

        StringRequest mStringRequest = new StringRequest(Request.Method.POST, urlImpression, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mRequestQueue.stop();
                int success;

                try {
                    JSONObject reader = new JSONObject(response);
                    // A body that is not JSON or lacks the success key lands in the catch and is
                    // only printed.
                    success=reader.getInt("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mRequestQueue.stop();
            }
        })
        {
            // Volley calls this when building the body, after Incrementepub has returned, so it
            // reads the copy Idpub taken on entry rather than the shared lid.
            @Override
            protected Map<String, String> getParams() {
                Map < String, String > map = new HashMap < > ();
                map.put("Idpub", Idpub);

                return map;
            }
        };
// Add the request to the queue...
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The policy gives a 30 second timeout and zero retries, so each shown advert is reported
        // at most once.
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Sends the same Idpub form POST as Incrementepub, but synchronously through Apache HttpClient
     * on the task's worker thread.
     */
    class MyAsyncTask extends AsyncTask<Void, Integer, String>{

        @Override
        protected String doInBackground(Void... params) {
            try{
                List< NameValuePair> nvp = new ArrayList <NameValuePair> ();
                nvp.add(new BasicNameValuePair("Idpub", lid));


                HttpClient client = new DefaultHttpClient ();
                HttpPost httpPost = new HttpPost (urlImpression);
                httpPost.setEntity(new UrlEncodedFormEntity(nvp));
                HttpResponse response = client.execute(httpPost);

                HttpEntity entity = response.getEntity();
                // The stream is stored in the shared field is; it is not read or closed here.
                is= entity.getContent();
                Log.i("Le retour2",""+is);

            }
            catch(Exception e)
            {
                // Any failure, including no network, is printed and the fixed message is still
                // returned.
                e.printStackTrace();
            }


            return "J'ai fini de parcourrir le net";
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a dialog that was never created.
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.cancel();
    }
}
