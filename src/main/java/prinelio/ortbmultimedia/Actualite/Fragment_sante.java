/*
 * Shows the health ("sante") category of the site's RSS feed as a paged, one-column list, and
 * opens a tapped article's link in DetailActivity. onCreateView checks for a network, sets the
 * adapter on ArticleArrayList and fetches the first page. A scroll listener asks for the next page
 * when the end is reached. getArticle splits the feed text into items and appends Article objects
 * to that shared list. Row taps go through the touch listener nested in Fragment_societe.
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
public class Fragment_sante extends Fragment {

    private int page;
    private String title;

    /**
     * The arguments Bundle carries page and title under "someInt" and "someTitle". onCreate reads
     * them with the same keys after a recreation.
     */
    public static Fragment_sante newInstance(int page, String title) {
        Fragment_sante fragment = new Fragment_sante();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    RecyclerView rvArticle;
    RvArticleAdapter adapter;
    /**
     * The adapter receives this same list object. The response handler appends to it, and the
     * click handler indexes it by adapter position.
     */
    ArrayList<Article> ArticleArrayList = new ArrayList<>();
    Context context;
    // This is the feed's start offset, set to the number of items received before each later
    // page: 10, 20, and so on.
    int minGetIndex = 0;
    // Only the first end-of-list scroll after an answer fetches (value 1). Each answer or failure
    // sets it back to 0.
    int nbrTireRv = 0;
    // Items the feed has sent, skipped ones included: the next page starts there.
    int nbrArticlesRecus = 0;
    // One queue for the fragment's requests, stopped in onDestroy.
    RequestQueue requestQueue;
    ProgressBar progressBar, pb;
    ImageView btRefreshArticle;
    String categorie;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sante, container, false);
        view.setKeepScreenOn(true);
        rvArticle = view.findViewById(R.id.rv_articles);
        progressBar = view.findViewById(R.id.progress_load_article);
        progressBar.setVisibility(View.INVISIBLE);
        pb = view.findViewById(R.id.p2);

        // Without an active, connected network, only the no-internet dialog is set up. context,
        // adapter and listeners stay null, so no request is sent for this view.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
            ButterKnife.bind(getActivity());
            context = getActivity();

            final GridLayoutManager glm = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
            rvArticle.setLayoutManager(glm);
            adapter = new RvArticleAdapter(getActivity(), ArticleArrayList);
            rvArticle.setAdapter(adapter);
            categorie = "sante";
            // A view made again for the same fragment shows the list that it kept.
            if (ArticleArrayList.isEmpty()) {
                getArticle(categorie);
            } else {
                pb.setVisibility(View.INVISIBLE);
            }
            // The touch listener class is the one nested in Fragment_societe. The click position
            // is used directly as an index into ArticleArrayList.
            rvArticle.addOnItemTouchListener(new Fragment_societe.RecyclerItemTouchListener(context, rvArticle, new Fragment_societe.RecyclerItemTouchListener.ClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent it = new Intent(context, DetailActivity.class);
                    it.putExtra("url", ArticleArrayList.get(position).getLienVersPage());
                    startActivity(it);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

            // Loads the next page once the last item is reached and the previous page was full
            rvArticle.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int totalItemCount = glm.getItemCount();
                    int dernierItemVisible = glm.findLastVisibleItemPosition();
                    // Paging needs more than one row and the last row visible. For 10 rows,
                    // findLastVisibleItemPosition must reach 9.
                    if (totalItemCount > 1) {
                        Log.e("total item count", ">1");
                        if (dernierItemVisible >= (totalItemCount - 1)) {
                            Log.e("dernier visible", "visible");
                            nbrTireRv++;
                            if (nbrTireRv == 1) {
                                Log.e("nbreTire", "1");
                                // Only a total that is a multiple of 10 allows another page: 10
                                // asks for start=10. A short page such as 14 stops all later
                                // requests.
                                if (nbrArticlesRecus % 10 == 0) {
                                    minGetIndex = nbrArticlesRecus;
                                    Log.e("get", "get true");
                                    getArticle(categorie);
                                }
                            }
                        }
                    } else {
                        Log.e("total item count", "<1");
                    }
                }
            });
        } else {
            // The dialog can only be closed with OK. An empty view is still returned.
            AlertDialog.Builder networkAlert = new AlertDialog.Builder(getActivity());
            networkAlert.setMessage("Pas d'acc\u00e8s internet");
            networkAlert.setCancelable(false);
            networkAlert.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = networkAlert.create();
            alert.show();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        Log.i("", "onResume");

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i("", "Pause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i("", "Stop");

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Ends the queue's worker threads only when the fragment is destroyed. A view rebuild
        // keeps the queue.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shows progressBar and requests the page at minGetIndex. It must run after onCreateView's
     * online branch, which sets adapter, progressBar and context. Results come back on the main
     * thread.
     */
    private void getArticle(String categorie) {
        progressBar.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        String url = "http://www.ortb.bj/index.php/info/"+categorie+"?start=" + String.valueOf(minGetIndex) + "&format=feed&type=rss";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The text before the first "<item>" is the channel header, so k starts at 1. Ten
                // items give 11 parts and add 10 to nbrArticlesRecus.
                String[] splitContent = response.split("<item>");
                nbrTireRv = 0;
                nbrArticlesRecus += splitContent.length - 1;
                for (int k = 1; k < splitContent.length; k++) {
                    String content = splitContent[k].replace("</item>", "");

                    // Everything before the first "</title>", with "<title>" removed and
                    // surrounding whitespace trimmed.
                    String titreArticle = content.split("</title>")[0].replace("<title>", "").trim();
                    System.out.println("titreArticletitreArticletitreArticletitreArticletitreArticletitreArticletitreArticle " + titreArticle);

                    String lienVersPage = extraireBalise(content, "link");
                    String pubDate = extraireBalise(content, "pubDate");
                    String auteur = extraireBalise(content, "author");
                    // An item is skipped when its link, pubDate or author is missing, so the page
                    // can end up shorter than ten; nbrArticlesRecus still counts it.
                    if (lienVersPage == null || pubDate == null || auteur == null) {
                        continue;
                    }
                    int ouvrante = auteur.indexOf("(");
                    int fermante = auteur.indexOf(")");
                    // "x (y)" gives "y". With no ")" after "(", the result is "".
                    String mailAuteur = fermante > ouvrante ? auteur.substring(ouvrante + 1, fermante) : "";
                    Log.e("contenu article", content);

                    // In the RSS date layout "Day, DD Mon YYYY time zone", indexes 1 to 3 become
                    // "DD/Mon/YYYY". Dates with fewer than four space-separated fields skip the
                    // item.
                    String[] champsDate = pubDate.split(" ");
                    if (champsDate.length < 4) {
                        continue;
                    }
                    String datePublication = champsDate[1] + "/" + champsDate[2] + "/" + champsDate[3];

                    int d = content.indexOf("src=\"");
                    int f = content.indexOf("\" alt=\"");
                    // The image link runs from just after src=" (5 characters past d) up to f.
                    // With both markers present and in order, substring cannot go out of range.
                    if (content.contains("K2FeedImage") && d >= 0 && f >= d + 5) {
                        String lienImage = content.substring(d + 5, f);
                        System.out.println("...........................................................: " + lienImage);

                        Article article = new Article();
                        article.setDatePublication(datePublication);
                        article.setLienVersPage(lienVersPage);
                        article.setTitre(titreArticle);
                        article.setImage(content.substring(d + 5, f));
                        ArticleArrayList.add(article);
                        adapter.notifyDataSetChanged();
                        if (!ArticleArrayList.isEmpty()) {
                            pb.setVisibility(View.INVISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    } else {
                        Article article = new Article();
                        article.setDatePublication(datePublication);
                        article.setLienVersPage(lienVersPage);
                        article.setTitre(titreArticle);
                        // "#" is stored when the item has no usable image link.
                        article.setImage("#");
                        ArticleArrayList.add(article);
                        adapter.notifyDataSetChanged();
                        if (!ArticleArrayList.isEmpty()) {
                            pb.setVisibility(View.INVISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // Also hides progressBar when no article was added from this page.
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The counters stay as they were, so the next end-of-list scroll repeats the same
                // start value.
                error.printStackTrace();
                nbrTireRv = 0;
                progressBar.setVisibility(View.INVISIBLE);
                pb.setVisibility(View.INVISIBLE);
                Toast.makeText(context, "Chargement impossible", Toast.LENGTH_LONG).show();
            }
        });
        // 30 s timeout with no retries, so a page is requested at most once per scroll trigger.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Built lazily from the activity context on the first fetch, then shared by all pages.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);
    }

    /**
     * Takes the trimmed text between the first opening tag and the following closing tag, and
     * returns null if the opening tag never appears. An empty element yields "" because split
     * drops the trailing empty parts.
     */
    private static String extraireBalise(String content, String balise) {
        String[] apres = content.split("<" + balise + ">");
        if (apres.length < 2) {
            return null;
        }
        String[] avant = apres[1].split("</" + balise + ">");
        return avant.length > 0 ? avant[0].trim() : "";
    }

}
