/*
 * Shows the economie category of a remote RSS feed as a one-column list that grows page by page.
 * onCreateView checks for a network, wires the RecyclerView to an adapter over ArticleArrayList,
 * and calls getArticle while that list is empty. A scroll listener calls getArticle again when the
 * last row is reached. getArticle sends a Volley GET with the current start offset, cuts the
 * answer into items by plain string splitting and appends one Article per usable item. The list,
 * the paging counters and the request queue are fields, so they outlive a recreated view and are
 * shared by the listeners and the response callbacks.
 */
package prinelio.ortbmultimedia.Actualite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import prinelio.ortbmultimedia.Models.Article;
import prinelio.ortbmultimedia.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class Fragment_economie extends Fragment {
    private String title;
    private int page;
    /**
     * Puts page and title in the arguments bundle under the keys that onCreate reads back, so they
     * come back when the system recreates the fragment.
     */
    public static Fragment_economie newInstance(int page, String title) {
        Fragment_economie fragment_economie = new Fragment_economie();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment_economie.setArguments(args);
        return fragment_economie;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These reads assume arguments were set, as newInstance does. A missing int key gives 0
        // and a missing title gives null.
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onResume()
    {
        Log.i("","onResume");
        super.onResume();
    }
    @Override
    public void onPause()
    {
        Log.i("","Pause");
        super.onPause();
    }
    @Override
    public void onStop()
    {
        Log.i("","Stop");
        super.onStop();
    }
    @Override
    public void onDestroyView()
    {

        super.onDestroyView();

    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The null check covers a fragment that never sent a request, such as one whose view was
        // built offline.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
    @Override
    public void onDetach()
    {
        super.onDetach();
    }
    RecyclerView rvArticle;

    RvArticleAdapter adapter;
    /**
     * The adapter is built over this list, and getArticle appends to it and then calls
     * notifyDataSetChanged. As a field initializer it keeps its items when only the view is
     * recreated.
     */
    ArrayList<Article> ArticleArrayList = new ArrayList<>();
    String categorie;
    ImageView btRefreshArticle;
    ProgressBar progressBar;
    /**
     * pb is the first-load indicator, hidden once an article is added or a request fails.
     * progressBar is shown for each request and hidden when it ends.
     */
    ProgressBar pb;
    Context context;

    // Offset sent as the feed's start parameter; it is set to the number of items received
    // before each further page is requested.
    int minGetIndex = 0;
    // Counts how often the bottom of the list is reached since the last answer; only the first
    // hit loads more, and each answer or failure resets it to 0.
    int nbrTireRv = 0;
    // Items the feed has sent, skipped ones included: the next page starts there.
    int nbrArticlesRecus = 0;
    // One queue for the fragment's requests, stopped in onDestroy.
    RequestQueue requestQueue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_economie, container, false);
        // Keeps the device screen on while this view is displayed.
        v.setKeepScreenOn(true);
        rvArticle = v.findViewById(R.id.rv_articles);
        progressBar = v.findViewById(R.id.progress_load_article);
        // Hidden until getArticle shows it at the start of a request.
        progressBar.setVisibility(View.INVISIBLE);
        pb = v.findViewById(R.id.p2);

        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only with an active, available and connected network are the adapter, context and
        // listeners set up and the first page requested. Otherwise the bare view is returned
        // behind a dialog, and getArticle, which needs adapter and context, is never reached.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()){

        ButterKnife.bind(getActivity());

        context = getActivity();
        // A span count of 1 with vertical orientation makes the grid a plain list. glm is final
        // because the scroll listener reads it.
        final GridLayoutManager glm = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        rvArticle.setLayoutManager(glm);

        adapter = new RvArticleAdapter(getActivity(), ArticleArrayList);
        rvArticle.setAdapter(adapter);

        // Inserted into the feed URL path by getArticle.
        categorie = "economie";

        // A view made again for the same fragment shows the list that it kept.
        if (ArticleArrayList.isEmpty()) {
            getArticle(categorie);
        } else {
            pb.setVisibility(View.INVISIBLE);
        }

        /////Gestion clique sur un article
        rvArticle.addOnItemTouchListener(
                new Fragment_societe.RecyclerItemTouchListener(context, rvArticle, new Fragment_societe.RecyclerItemTouchListener.ClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position indexes ArticleArrayList because the adapter shows that
                        // list. The tapped article's page link goes to DetailActivity under the
                        // extra key "url".
                        Intent i = new Intent(context, DetailActivity.class);
                        i.putExtra("url", ArticleArrayList.get(position).getLienVersPage());
                        startActivity(i);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );
        /////Gestion swype

        rvArticle.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int totalItemCount = glm.getItemCount();
                int lastVisible = glm.findLastVisibleItemPosition();
                // With one item or none, no paging is tried, so an empty or single-item first
                // answer never leads to another request from here.
                if (totalItemCount > 1){
                    Log.e("total item count",">1");
                    // findLastVisibleItemPosition gives the index of the lowest shown row.
                    // Reaching totalItemCount - 1 means the last row is on screen; with 10 items,
                    // index 9 qualifies.
                    if (lastVisible >= totalItemCount - 1){
                        Log.e("dernier visible","visible");
                        // A drag and then a settle at the bottom raise this to 1 and then 2, so
                        // only the first state change requests a page until an answer or error
                        // resets it.
                        nbrTireRv++;
                        if (nbrTireRv == 1){
                            Log.e("nbreTire","1");
                            // A further page is asked for only when the count is a multiple of 10,
                            // taken here as a full last page; 20 items received loads from
                            // start=20, while 17 stops further loading.
                            if (nbrArticlesRecus%10 == 0) {
                                minGetIndex = nbrArticlesRecus;
                                Log.e("get", "get true");
                                getArticle(categorie);
                            }
                        }
                    }
                }else{
                    Log.e("total item count","<1");
                    ////On a recu aucun element.
                }
            }
        });

    }else {
            // Not cancelable by back or outside touch, so OK is the only way to dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Pas d'accès internet");
            builder.setCancelable(false);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

        return v;
    }

    private void getArticle(String categ) {
        // Needs adapter and context from the online branch of onCreateView. The small loader stays
        // visible until the answer or error arrives.
        progressBar.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
        // The category goes in the path and minGetIndex in the start parameter, for instance
        // start=10 once ten items have been received.
        String url = "http://www.ortb.bj/index.php/info/" + categ+"?start="+String.valueOf(minGetIndex)+"&format=feed&type=rss";
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Splitting on <item> leaves the channel header at index 0, so the loop starts at
                // 1. A feed with 10 items gives 11 pieces and adds 10 to the count; with no <item>
                // there is one piece and nothing is added.
                String artic[] = response.split("<item>");
                // Each answer re-arms the scroll trigger so that the next bottom hit can fetch
                // again.
                nbrTireRv = 0;
                nbrArticlesRecus += artic.length - 1;
                for (int i = 1; i < artic.length; i++) {
                    String r = artic[i].replace("</item>", "");
                    // The limit -1 keeps trailing empty strings, so a piece ending right after a
                    // tag still splits into two parts. Each value is the text between its first
                    // opening tag and its closing tag; the title is what precedes the first
                    // </title>.
                    String[] titleParts = r.split("</title>", -1);
                    String[] linkParts = r.split("<link>", -1);
                    String[] dateParts = r.split("<pubDate>", -1);
                    String[] authorParts = r.split("<author>", -1);
                    // Items without a link, pubDate or author tag are skipped, because index 1 is
                    // read from each of those splits; nbrArticlesRecus still counts them.
                    if (linkParts.length < 2 || dateParts.length < 2 || authorParts.length < 2) {
                        continue;
                    }
                    String titreArticle = titleParts[0].replace("<title>", "").trim();
                    System.out.println("titreArticletitreArticletitreArticletitreArticletitreArticletitreArticletitreArticle " + titreArticle);
                    String lienWebPage = linkParts[1].split("</link>", -1)[0].replace("<link>", "").trim();
                    String date = dateParts[1].split("</pubDate>", -1)[0].replace("<pubDate>", "").trim();
                    String author = authorParts[1].split("</author>", -1)[0].replace("<author>", "").trim();
                    // The address is the text between the first parentheses. With neither present,
                    // both indexes are -1 and the result is an empty string.
                    int authorOpen = author.indexOf("(");
                    int authorClose = author.indexOf(")");
                    String emailAuthor = (authorClose > authorOpen) ? author.substring(authorOpen + 1, authorClose) : "";
                    Log.e("contenu article", r);
                    // A pubDate in the usual RSS form splits on spaces into weekday, day, month
                    // name, year and time, so tokens 1 to 3 become day/month/year. Fewer than four
                    // tokens skips the item.
                    String[] dateTab = date.split(" ");
                    if (dateTab.length < 4) {
                        continue;
                    }
                    String dateString = dateTab[1] + "/" + dateTab[2] + "/" + dateTab[3];

                    // The image URL lies between the first src=" and the first " alt=", and first
                    // + 5 skips the five characters of src=". Items that lack those markers in
                    // that order, or lack K2FeedImage, get "#" as their image.
                    int first = r.indexOf("src=\"");
                    int last = r.indexOf("\" alt=\"");
                    if (r.contains("K2FeedImage") && first >= 0 && last >= first + 5) {
                        System.out.println("...........................................................: " + r.substring(first + 5, last));
                        Article article = new Article();
                        article.setDatePublication(dateString);
                        article.setLienVersPage(lienWebPage);
                        article.setTitre(titreArticle);
                        article.setImage(r.substring(first + 5, last));
                        ArticleArrayList.add(article);
                        // Each added article refreshes the whole list. pb is hidden as soon as the
                        // list holds one item.
                        adapter.notifyDataSetChanged();
                        if (!ArticleArrayList.isEmpty()){
                            pb.setVisibility(View.INVISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    } else {
                        Article article = new Article();
                        article.setDatePublication(dateString);
                        article.setLienVersPage(lienWebPage);
                        article.setTitre(titreArticle);
                        article.setImage("#");
                        ArticleArrayList.add(article);
                        adapter.notifyDataSetChanged();
                        if (!ArticleArrayList.isEmpty()){
                            pb.setVisibility(View.INVISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // Also hides the loader when no item in the answer could be used.
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Resetting the trigger lets the next bottom hit retry. nbrArticlesRecus is
                // unchanged, so the retry asks for the same offset.
                nbrTireRv = 0;
                progressBar.setVisibility(View.INVISIBLE);
                pb.setVisibility(View.INVISIBLE);
                Toast.makeText(context, "Chargement impossible", Toast.LENGTH_LONG).show();

            }
        });
        // A 30-second timeout with zero retries means a slow answer goes straight to
        // onErrorResponse.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The queue is created on the first request and reused for later pages.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(strReq);

    }
}
