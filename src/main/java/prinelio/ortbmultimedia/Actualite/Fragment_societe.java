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
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

/**
 * Fragment showing the "societe" news feed as a one-column list, loaded page by page from an RSS
 * feed as the user scrolls to the bottom.
 */
@SuppressLint("NewApi")
public class Fragment_societe extends Fragment {
     // Backing list shared with the adapter; parsed articles are only ever appended, never
     // removed, so a list position maps straight to an index here.
     ArrayList<Article> ArticleArrayList=new ArrayList<Article>() ;
    RecyclerView rvArticle ;
    RvArticleAdapter adapter ;
    ImageView btRefreshArticle ;
    Context context ;
    ProgressBar pb,progressBar ;
    // Value sent as "start" in the feed URL; it is set to the number of items received before
    // each follow-up page request, so it counts articles already sent by the feed.
    int minGetIndex =0 ;
    // Counts how often the list bottom was reached since the last response; only the first hit
    // requests a page, and each answer or failure resets it to 0 so the next bottom hit can load
    // again.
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
    public static Fragment_societe newInstance(int page, String title) {
        Fragment_societe fragmentFirst = new Fragment_societe();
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
        // getArguments() is null when the fragment is built without newInstance, which would throw
        // here.
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }
    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_societe, container, false);
        view.setKeepScreenOn(true);
        rvArticle = view.findViewById(R.id.rv_articles);
        progressBar = view.findViewById(R.id.progress_load_article) ;
        progressBar.setVisibility(View.INVISIBLE);
        pb= view.findViewById(R.id.p2);
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Everything below, including the adapter, is set up only when a network is connected;
        // offline, adapter stays null and only the dialog is shown.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            ButterKnife.bind(getActivity());
            //constructeur de la gridview
            context = getActivity() ;
            // One span, vertical, not reversed: a plain vertical list.
            final GridLayoutManager glm=new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
            rvArticle.setLayoutManager(glm);
            adapter=new RvArticleAdapter(getActivity(),ArticleArrayList);
            rvArticle.setAdapter(adapter);
            categorie="societe" ;
            // A view made again for the same fragment shows the list that it kept.
            if (ArticleArrayList.isEmpty()) {
                getArticle(categorie);
            } else {
                pb.setVisibility(View.INVISIBLE);
            }
            rvArticle.addOnItemTouchListener(new RecyclerItemTouchListener(context,rvArticle,new RecyclerItemTouchListener.ClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(context, DetailActivity.class);

                    // Position comes from the touched child's adapter position, which indexes
                    // ArticleArrayList because the adapter wraps that same list.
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
                    // Runs on every scroll state change, so reaching the end can fire several
                    // times; nbrTireRv keeps this to one request per page.
                    int itemCount = glm.getItemCount();
                    int findLastVisibleItemPosition = glm.findLastVisibleItemPosition();
                    if (itemCount>1){
                        Log.e("total item count",">1");

                        // True once the last item is on screen, e.g. 10 items and last visible
                        // position 9.
                        if (findLastVisibleItemPosition>=(itemCount-1)){
                            Log.e("dernier visible","visible");
                            nbrTireRv++ ;
                            if (nbrTireRv==1){
                                Log.e("nbreTire",""+1);
                                // Pages arrive in groups of 10, so a count that is not a multiple
                                // of 10 (e.g. 17) means the last page was short and no further
                                // request is made.
                                if (nbrArticlesRecus%10==0){
                                    // Next page starts after the items already received: with 20
                                    // received, start=20.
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
    // Turns raw touches on the list into item click and long-press callbacks; shared by the sport
    // fragment too.
    public static class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

        private Fragment_societe.RecyclerItemTouchListener.ClickListener clickListener;
        private GestureDetector mGestureDetector;

        public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, Fragment_societe.RecyclerItemTouchListener.ClickListener clickListener) {
            this.clickListener = clickListener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true reports a completed tap, which onInterceptTouchEvent uses as
                    // the click signal.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if(child != null && clickListener != null) {
                        clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View child = view.findChildViewUnder(e.getX(), e.getY());
            // The detector sees every event, but only a completed single tap over a child returns
            // true and triggers a click; not while the child has no adapter position (NO_POSITION
            // until the layout that follows a data change).
            if(child != null && clickListener != null && mGestureDetector.onTouchEvent(e)
                    && view.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(child, view.getChildAdapterPosition(child));
            }
            // Never consumes the event, so the list keeps scrolling and its children still get
            // their touches.
            return false;
        }

        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

        public  interface ClickListener {
            public void onItemClick(View view, int position);
            public void onItemLongClick(View view, int position);
        }
    }
    // Requests one page of the feed for the category at offset minGetIndex and appends the parsed
    // items to the list.
    private void getArticle(String categorie) {
        progressBar.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        String url = "http://www.news-portal.example/index.php/info/"+ categorie + "?start=" + String.valueOf(minGetIndex) + "&format=feed&type=rss";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //Recupéré les information objet d'un top article,pour les enregistrer dans la liste
                        String[] articleData = response.split("<item>");
                        // Any answer re-enables loading on the next bottom scroll.
                        nbrTireRv=0 ;
                        nbrArticlesRecus+=articleData.length-1 ;
                        // Index 0 holds the channel header before the first <item>, so parsing
                        // starts at 1.
                        for (int j = 1; j < articleData.length; j++) {
                            String articleString = articleData[j].replace("</item>", "");
                            // Splitting on </title> and removing <title> keeps only the item's
                            // title text.
                            String titreArticle = articleString.split("</title>")[0];
                            titreArticle = titreArticle.replace("<title>", "").trim();
                            System.out.println("titreArticletitreArticletitreArticletitreArticletitreArticletitreArticletitreArticle "+titreArticle);
                              // Each split(...)[1] needs the tag to be present, so an item without
                              // <link>, <pubDate> or <author> is skipped.
                              if (!articleString.contains("<link>") || !articleString.contains("<pubDate>") || !articleString.contains("<author>")) {
                                  continue;
                              }
                              String lienDetailArticle = articleString.split("<link>")[1].split("</link>")[0];

                            lienDetailArticle = lienDetailArticle.replace("<link>", "").trim();
                            String datePublication = articleString.split("<pubDate>")[1].split("</pubDate>")[0];
                            datePublication = datePublication.replace("<pubDate>", "").trim();
                            String auteurArticle = articleString.split("<author>")[1].split("</author>")[0];
                            auteurArticle = auteurArticle.replace("<author>", "").trim();

                            // Keeps only the text inside the first parentheses of the author
                            // field, e.g. "mail (Name)" gives "Name"; without both parentheses
                            // it gives "".
                            auteurArticle = auteurArticle.indexOf(")") > auteurArticle.indexOf("(") ? auteurArticle.substring(
                                    auteurArticle.indexOf("(") + 1,
                                    auteurArticle.indexOf(")")
                            ) : "";
                            Log.e("contenu article",""+articleString);

                            String[] tableauDate = datePublication.split(" ");

                            // Takes tokens 1 to 3 of an RFC 822 date, e.g. "Mon, 05 Mar 2018
                            // 10:00:00 +0000" gives "05/Mar/2018".
                            String dateP = tableauDate[1]+"/"+tableauDate[2]+"/"+tableauDate[3] ;

                            if(articleString.contains("K2FeedImage")) {
                                // Image URL is the text between the first src=" and the first "
                                // alt="; +5 skips the src=" prefix itself.
                                int srcDeb = articleString.indexOf("src=\"");
                                int srcFin = articleString.indexOf("\" alt=\"");
                                System.out.println("...........................................................: "+articleString.substring(srcDeb + 5, srcFin));
                                Article article = new Article();
                                article.setDatePublication(dateP);
                                article.setLienVersPage(lienDetailArticle);
                                article.setTitre(titreArticle);
                                article.setImage(articleString.substring(srcDeb + 5, srcFin));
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
                                // "#" marks an article without an image.
                                article.setImage("#");
                                ArticleArrayList.add(article);
                                adapter.notifyDataSetChanged();
                                if (!ArticleArrayList.isEmpty()) {
                                    pb.setVisibility(View.INVISIBLE);
                                }
                                progressBar.setVisibility(View.GONE);
                            }




                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                nbrTireRv=0 ;
                progressBar.setVisibility(View.INVISIBLE);
                pb.setVisibility(View.INVISIBLE);
                Toast.makeText(context, "Chargement impossible", Toast.LENGTH_LONG).show();
            }
        });
        // 30 s timeout and 0 retries: a failed page is not re-sent; the failure hides the spinners
        // and says so.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(stringRequest);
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
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
