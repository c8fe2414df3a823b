/*
 * Shows a paged list of sport articles read from an RSS feed. When the view is created with a
 * connected network, it sets up a one-column RecyclerView over ArticleArrayList, fetches the first
 * page if that list is empty, opens DetailActivity with an item's link on tap, and asks for the
 * next page when a scroll stops with the last item visible. getArticle builds the feed URL from
 * categorie and minGetIndex, cuts the response text at item tags and appends the parsed Article
 * objects to the shared list, telling the adapter after each one. The counters nbrTireRv and
 * nbrArticlesRecus are shared by the scroll listener and the request callbacks: the first decides
 * whether a bottom hit may load, the second gives the next offset and whether more pages are
 * expected. Without a network only a dialog is shown and nothing is loaded.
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
public class Fragment_sport extends Fragment {
     ArrayList<Article> ArticleArrayList=new ArrayList<Article>() ;
    RecyclerView rvArticle ;
    RvArticleAdapter adapter ;
    ImageView btRefreshArticle ;
    Context context ;
    ProgressBar pb,progressBar ;
    // Offset sent as "start"; set to the number of items received before each follow-up page.
    int minGetIndex =0 ;
    // Bottom-of-list hits since the last response; only the first hit loads, and each answer or
    // failure resets it to 0.
    int nbrTireRv=0 ;
    // Items the feed has sent, skipped ones included: the next page starts there.
    int nbrArticlesRecus=0 ;
    // One queue for the fragment's requests, stopped in onDestroy.
    RequestQueue requestQueue ;
    String categorie ;
    // Store instance variables
    private String title;
    private int page;

    // newInstance constructor for creating fragment with arguments
    public static Fragment_sport newInstance(int page, String title) {
        Fragment_sport fragmentFirst = new Fragment_sport();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for a fragment made without arguments, so this fragment must be
        // created through newInstance.
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }
    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sport, container, false);
        view.setKeepScreenOn(true);
        rvArticle = view.findViewById(R.id.rv_articles);
        progressBar = view.findViewById(R.id.progress_load_article) ;
        progressBar.setVisibility(View.INVISIBLE);
        pb= view.findViewById(R.id.p2);
        // The network check runs once, when the view is made; if it fails, no adapter or listeners
        // are set and the list stays empty even after the connection returns.
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            ButterKnife.bind(getActivity());
            //constructeur de la gridview
            context = getActivity() ;
            final GridLayoutManager glm=new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
            rvArticle.setLayoutManager(glm);
            // The adapter gets the same list that getArticle appends to, so notifyDataSetChanged
            // is enough to show new items.
            adapter=new RvArticleAdapter(getActivity(),ArticleArrayList);
            rvArticle.setAdapter(adapter);
            categorie="sport" ;
            // A view made again for the same fragment shows the list that it kept.
            if (ArticleArrayList.isEmpty()) {
                getArticle(categorie);
            } else {
                pb.setVisibility(View.INVISIBLE);
            }
            // The touch listener nested in Fragment_societe reports the tapped child's adapter
            // position.
            rvArticle.addOnItemTouchListener(new Fragment_societe.RecyclerItemTouchListener(context,rvArticle,new Fragment_societe.RecyclerItemTouchListener.ClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(context, DetailActivity.class);

                    // The position indexes ArticleArrayList directly because the adapter shows
                    // that list in order.
                    intent.putExtra("url", ArticleArrayList.get(position).getLienVersPage());
                    startActivity(intent);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));
            //listener de recycler
            rvArticle.addOnScrollListener( new RecyclerView.OnScrollListener(){

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // findLastVisibleItemPosition gives NO_POSITION (-1) when no item is laid out.
                    int itemCount = glm.getItemCount();
                    int findLastVisibleItemPosition = glm.findLastVisibleItemPosition();
                    // With zero or one item no page is requested, so a list holding a single
                    // article never loads more by scrolling.
                    if (itemCount>1){
                        Log.e("total item count",">1");

                        // With 10 items the last index is 9, so a stop with position 9 visible
                        // counts as reaching the bottom.
                        if (findLastVisibleItemPosition>=(itemCount-1)){
                            Log.e("dernier visible","visible");
                            // Further stops at the bottom while a request is pending push the
                            // count past 1, so no duplicate request is sent until onResponse or
                            // onErrorResponse resets it to 0.
                            nbrTireRv++ ;
                            if (nbrTireRv==1){
                                Log.e("nbreTire",""+1);
                                // A count that is not a multiple of 10 means the last page came
                                // back short, so loading stops.
                                if (nbrArticlesRecus%10==0){
                                    // With 30 items received, the next request uses start=30.
                                    minGetIndex=nbrArticlesRecus ;
                                    Log.e("get","get true");
                                    getArticle(categorie);
                                }
                            }

                        }
                    }else {
                        Log.e("total item count","<1");
                    }
                }
            });
        } else {
            // OK only closes this dialog; the fragment then shows its inflated layout with no
            // adapter.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage("Pas d'accès internet");

            dialog.setCancelable(false);
            dialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
            AlertDialog alert = dialog.create();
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
        // Stopping the queue ends its dispatchers, so queued requests are no longer handled after
        // the fragment is destroyed.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    private void getArticle(String categorie) {
        // progressBar is the loading indicator for each request; pb covers the first load and is
        // hidden once any article exists or a request fails.
        progressBar.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        // For categorie "sport" and minGetIndex 20, the path ends in info/sport and the query is
        // start=20, format=feed, type=rss.
        String url = "http://www.news-portal.example/index.php/info/"+ categorie + "?start=" + String.valueOf(minGetIndex) + "&format=feed&type=rss";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //Recupéré les information objet d'un top article,pour les enregistrer dans la liste
                        String[] articleData = response.split("<item>");
                        nbrTireRv=0 ;
                        // Splitting on the item tag gives one leading part plus one per item: 10
                        // items give 11 parts and add 10, a response with no item gives 1 part and
                        // adds 0.
                        nbrArticlesRecus+=articleData.length-1 ;
                        // j starts at 1 because part 0 is the channel text before the first item.
                        for (int j = 1; j < articleData.length; j++) {
                            String articleString = articleData[j].replace("</item>", "");
                            // The title is all text before the first closing title tag; without
                            // that tag split returns the whole item text.
                            String titreArticle = articleString.split("</title>")[0];
                            titreArticle = titreArticle.replace("<title>", "").trim();
                            System.out.println("titreArticletitreArticletitreArticletitreArticletitreArticletitreArticletitreArticle "+titreArticle);
                              // Each [1] index needs its tag to exist, so an item that lacks one
                              // is skipped.
                              if (!articleString.contains("<link>") || !articleString.contains("<pubDate>") || !articleString.contains("<author>")) {
                                  continue;
                              }
                              // Index 1 is the text after the first link tag, cut at its closing
                              // tag; the earlier contains check guarantees that index exists.
                              String lienDetailArticle = articleString.split("<link>")[1].split("</link>")[0];

                            lienDetailArticle = lienDetailArticle.replace("<link>", "").trim();
                            String datePublication = articleString.split("<pubDate>")[1].split("</pubDate>")[0];
                            datePublication = datePublication.replace("<pubDate>", "").trim();
                            String auteurArticle = articleString.split("<author>")[1].split("</author>")[0];
                            auteurArticle = auteurArticle.replace("<author>", "").trim();

                            // Keeps the text between the parentheses, e.g. "mail (Name)" becomes
                            // "Name"; missing parentheses give "".
                            auteurArticle = auteurArticle.indexOf(")") > auteurArticle.indexOf("(") ? auteurArticle.substring(
                                    auteurArticle.indexOf("(") + 1,
                                    auteurArticle.indexOf(")")
                            ) : "";
                            Log.e("contenu article",""+articleString);

                            // The date parts are taken by position, so pubDate needs at least four
                            // space-separated fields.
                            String[] tableauDate = datePublication.split(" ");

                            // A date laid out as "Day, DD Mon YYYY hh:mm:ss zone" gives
                            // "DD/Mon/YYYY".
                            String dateP = tableauDate[1]+"/"+tableauDate[2]+"/"+tableauDate[3] ;

                            // Only items carrying the K2FeedImage marker are searched for an image
                            // URL; the others get "#" as their image value.
                            if(articleString.contains("K2FeedImage")) {
                                // The URL is read between the first src=" and the first " alt=" in
                                // the item; the +5 skips the five characters of src=", so
                                // src="a.jpg" alt=" yields a.jpg.
                                int srcDeb = articleString.indexOf("src=\"");
                                int srcFin = articleString.indexOf("\" alt=\"");
                                System.out.println("...........................................................: "+articleString.substring(srcDeb + 5, srcFin));
                                Article article = new Article();
                                article.setDatePublication(dateP);
                                article.setLienVersPage(lienDetailArticle);
                                article.setTitre(titreArticle);
                                article.setImage(articleString.substring(srcDeb + 5, srcFin));
                                // Each article is added and announced on its own, so items appear
                                // one by one and both indicators are hidden as soon as the first
                                // is added.
                                ArticleArrayList.add(article);
                                adapter.notifyDataSetChanged();
                                if (!ArticleArrayList.isEmpty()) {
                                    pb.setVisibility(View.INVISIBLE);
                                }
                                progressBar.setVisibility(View.GONE);
                            }else {
                                Article article = new Article();
                                article.setDatePublication(dateP);
                                article.setLienVersPage(lienDetailArticle);
                                article.setTitre(titreArticle);
                                article.setImage("#");
                                ArticleArrayList.add(article);
                                adapter.notifyDataSetChanged();
                                if (!ArticleArrayList.isEmpty()) {
                                    pb.setVisibility(View.INVISIBLE);
                                }
                                progressBar.setVisibility(View.GONE);
                            }




                        }
                        // Also hides the indicator when the response had no items or every item
                        // was skipped.
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // minGetIndex and nbrArticlesRecus are unchanged on failure, so resetting the
                // counter lets the next bottom hit request the same offset again.
                nbrTireRv=0 ;
                progressBar.setVisibility(View.INVISIBLE);
                pb.setVisibility(View.INVISIBLE);
                Toast.makeText(context, "Chargement impossible", Toast.LENGTH_LONG).show();
            }
        });
        // 30 s timeout, no retries; a failure hides the spinners and says so.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is made on the first request and reused for every later page.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(stringRequest);
    }
}
