/*
 * Lists culture news in a single-column RecyclerView, filled from the site's RSS feed, which is
 * parsed by plain string splitting. More items are loaded when the user scrolls to the end, and
 * tapping an item opens DetailActivity. Each fetch asks the feed for items starting at
 * minGetIndex; the response appends Article objects to ArticleArrayList, which is the list the
 * adapter shows, and adds to nbrArticlesRecus, from which the next start is taken. nbrTireRv makes
 * sure repeated end-of-list scroll events start only one fetch until a response or an error clears
 * it. Without a network connection the fragment only shows an alert.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import prinelio.ortbmultimedia.Models.Article;
import prinelio.ortbmultimedia.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class Fragment_culture extends Fragment {

    /**
     * Set only on the connected path of onCreateView; getArticle uses it to build the request
     * queue and to show the error toast.
     */
    Context context;


    RecyclerView rvArticle;
    RvArticleAdapter adapter;
    /**
     * The path segment of the feed URL; it is set to "culture" before the first fetch.
     */
    String categorie;

    ProgressBar progressBar;


    /**
     * The same list object is handed to the adapter and is also read by the click listener.
     * Because it is a field, it survives when the view is rebuilt for the same fragment instance.
     */
    ArrayList<Article> ArticleArrayList = new ArrayList<>();
    /**
     * The feed offset sent as "start"; a scroll-triggered fetch copies nbrArticlesRecus into it
     * first.
     */
    int minGetIndex=0;
    /**
     * Counts end-of-list scroll events since the last response or error; only the first of them
     * can start a fetch.
     */
    int nbrTireRv=0;
    // Items the feed has sent, skipped ones included: the next page starts there.
    int nbrArticlesRecus=0;
    // One queue for the fragment's requests, stopped in onDestroy.
    RequestQueue requestQueue;
   /**
    * pb is the initial loader, hidden once any article is added or a request fails, while
    * progressBar marks each individual request.
    */
   ProgressBar pb;
    ImageView btRefreshArticle;



    // Store instance variables
    private String title;
    private int page;

    // newInstance constructor for creating fragment with arguments
    public static Fragment_culture newInstance(int page, String title) {
        // The values are stored in the arguments Bundle rather than in fields, so they are still
        // there when the framework re-creates the fragment.
        Fragment_culture fragmentFirst = new Fragment_culture();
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
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_culture, container, false);

        // Keeps the screen on for as long as this view is displayed.
        view.setKeepScreenOn(true);

        rvArticle = view.findViewById(R.id.rv_articles);
        progressBar=view.findViewById(R.id.progress_load_article);
        progressBar.setVisibility(View.INVISIBLE);
        pb=view.findViewById(R.id.p2);

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network must exist, be available and be connected; if not, the else branch
        // only shows an alert and no list is set up.
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected())
        {
            ButterKnife.bind(getActivity());
            context = getActivity();

            // One span in the vertical direction makes a plain list. glm is final so that the
            // scroll listener can query it.
            final GridLayoutManager glm=new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
            rvArticle.setLayoutManager(glm);

            // The adapter receives ArticleArrayList itself, so items appended to it appear after
            // notifyDataSetChanged.
            adapter = new RvArticleAdapter(getActivity(),ArticleArrayList);
            rvArticle.setAdapter(adapter);

            categorie="culture";
            // A view made again for the same fragment shows the list that it kept.
            if (ArticleArrayList.isEmpty()) {
                getArticle(categorie);
            } else {
                pb.setVisibility(View.INVISIBLE);
            }


            // The tap position is used as an index into ArticleArrayList, and the item's page link
            // is passed to DetailActivity as the "url" extra.
            rvArticle.addOnItemTouchListener(new Fragment_societe.RecyclerItemTouchListener(context, rvArticle, new Fragment_societe.RecyclerItemTouchListener.ClickListener()
            {
                @Override
                public void onItemClick(View view, int position)
                {
                    Intent intent=new Intent(context, DetailActivity.class);
                    intent.putExtra("url",ArticleArrayList.get(position).getLienVersPage());
                    startActivity(intent);
                }

                @Override
                public void onItemLongClick(View view, int position)
                {

                }
            }));

            // Set Scroll Listener.
            rvArticle.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                // This fires on scroll-state changes such as dragging, settling and idle, not on
                // every pixel, so one gesture that reaches the end can pass the check several
                // times; nbrTireRv limits that to a single fetch.
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);

                    int totalItemCount = glm.getItemCount();

                    int lastVisibleItemPosition = glm.findLastVisibleItemPosition();

                    // Lists with zero or one item never page.
                    if (totalItemCount > 1)
                    {
                        Log.e("total item count",">1");
                        // Reached when the last item is visible; with 10 items that means the last
                        // visible position is 9.
                        if (lastVisibleItemPosition >= totalItemCount-1) {

                            Log.e("dernier visible", "visible");

                            nbrTireRv++;

                            if (nbrTireRv == 1)
                            {
                                Log.e("nbreTire","1");
                                // The code fetches more only when the count received is a multiple
                                // of 10: after 10 items the next start is 10, but after a page of
                                // 7 the count is 17, so no more fetches follow. In that case
                                // nbrTireRv is not reset, so later scrolls do nothing.
                                if(nbrArticlesRecus%10==0)
                                {
                                    minGetIndex=nbrArticlesRecus;
                                    Log.e("get","get true");
                                    getArticle(categorie);
                                }
                            }
                        }
                    }
                    else
                    {
                     Log.e("total item count","<1");
                    }
                }

            });

        }
        else
        {
            // The dialog cannot be dismissed by back or an outside tap; only OK closes it.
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

        return view;
    }


    // Fetches the K2 RSS feed of the given category, starting at minGetIndex
    private void getArticle(String categorie)
    {
            // Shown for each request and hidden again in either the response or the error
            // listener.
            progressBar.setVisibility(View.VISIBLE);

            adapter.notifyDataSetChanged();
            
            // For example, with minGetIndex 10 this gives
            // ".../info/culture?start=10&format=feed&type=rss".
            String url= "http://www.ortb.bj/index.php/info/"+categorie+"?start="+String.valueOf(minGetIndex)+"&format=feed&type=rss";

            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,

                    new Response.Listener<String>()
                    {
                        public void onResponse( String response )
                        {
                            // Part 0 is the channel header before the first item, so the items are
                            // parts 1 to length-1; a feed of 10 items splits into 11 parts.
                            String[] split = response.split("<item>");
                            // Cleared so that the next end-of-list scroll can trigger a fetch.
                            nbrTireRv=0;
                            // Counted before any item is skipped: if 10 items arrive and 2 are
                            // skipped, the list grows by 8 but the next start is still 10.
                            nbrArticlesRecus+=split.length-1;

                            for (int i = 1; i < split.length; i++)
                            {
                                String contenuArticle= split[i].replace("</item>","");

                                // The title is the text before the first "</title>", with the
                                // opening tag removed.
                                String[] titles = contenuArticle.split("</title>");
                                String titreArticle = titles[0].replace("<title>","").trim();
                                System.out.println("titreArticletitreArticletitreArticletitreArticletitreArticletitreArticletitreArticle "+ titreArticle);

                                // An item without link, pubDate or author is skipped.
                                if (!contenuArticle.contains("<link>") || !contenuArticle.contains("<pubDate>") || !contenuArticle.contains("<author>"))
                                {
                                    continue;
                                }

                                // links[1] always exists here because the contains check above
                                // passed; the link is the text up to "</link>".
                                String[] links = contenuArticle.split("<link>");
                                String[] linkss= links[1].split("</link>");
                                String lien = linkss[0].replace("<link>","").trim();

                                String[] datePubs = contenuArticle.split("<pubDate>");
                                String[] npPubs = datePubs[1].split("</pubDate>");
                                String datePub = npPubs[0].replace("<pubDate>","").trim();


                                String[] authors = contenuArticle.split("<author>");
                                String[] aut= authors[1].split("</author>");
                                String auteur = aut[0].replace("<author>","").trim();


                                // vraiAutor is the text inside the first pair of parentheses, so
                                // "a (B)" gives "B"; it is empty when ")" does not come after "(".
                                int idDeb=auteur.indexOf("(");
                                int idFin=auteur.indexOf(")");

                                String vraiAutor=idFin>idDeb ? auteur.substring(idDeb+1,idFin) : "";


                                Log.e("contenu article",contenuArticle);


                                // Tokens 1 to 3 of an RSS date are the day, the month abbreviation
                                // and the year, which are joined as day/month/year. A date with
                                // fewer than four space-separated tokens makes datP[3] throw.
                                String[] datP = datePub.split(" ");

                                String jourPublication=datP[1];
                                String moisPublication=datP[2];
                                String anneePublication=datP[3];

                                String datePublication = jourPublication + "/" +moisPublication + "/" + anneePublication;



                                // Adding 5 skips the five characters of src=" so that the image
                                // address runs up to the first " alt="; items without the
                                // K2FeedImage marker get "#" as their image instead.
                                if(contenuArticle.contains("K2FeedImage"))
                                {

                                    int indVImgDeb =contenuArticle.indexOf("src=\"") ;
                                    int indVImgFin =contenuArticle.indexOf("\" alt=\"") ;



                                    System.out.println("...........................................................: "+contenuArticle.substring(indVImgDeb+5,indVImgFin));

                                    Article a= new Article();
                                    a.setDatePublication(datePublication);
                                    a.setLienVersPage(lien);
                                    a.setTitre(titreArticle);
                                    a.setImage(contenuArticle.substring(indVImgDeb+5,indVImgFin));

                                    // Each article is appended and the adapter refreshed one item
                                    // at a time, so the list grows while the response is being
                                    // parsed.
                                    ArticleArrayList.add(a);
                                    adapter.notifyDataSetChanged();



                                    if (!ArticleArrayList.isEmpty())
                                    {
                                        pb.setVisibility(View.INVISIBLE);
                                    }

                                    progressBar.setVisibility(View.GONE);

                                }
                                else
                                {

                                    Article a= new Article();
                                    a.setDatePublication(datePublication);
                                    a.setLienVersPage(lien);
                                    a.setTitre(titreArticle);
                                    a.setImage("#");

                                    ArticleArrayList.add(a);
                                    adapter.notifyDataSetChanged();


                                    if (!ArticleArrayList.isEmpty())
                                    {
                                        pb.setVisibility(View.INVISIBLE);
                                    }

                                    progressBar.setVisibility(View.GONE);
                                }

                            }
                            // Also hides the spinner when every item was skipped or the feed held
                            // no items.
                            progressBar.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        // Clearing nbrTireRv lets a later end-of-list scroll retry with the same
                        // minGetIndex.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            nbrTireRv=0;

                            progressBar.setVisibility(View.INVISIBLE);
                            pb.setVisibility(View.INVISIBLE);
                            Toast.makeText(context, "Chargement impossible", Toast.LENGTH_LONG).show();

                        }
                    }
            );

            // A 30000 ms timeout with 0 retries means a failed request is not resent
            // automatically; the error listener handles it instead.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Created on the first request and reused for every later one.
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
        // Stays null when the view was created without a network connection, because then no
        // request was ever made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
