/*
 * Shows one news category from the site's RSS feed as a paged, one-column list, and opens a tapped
 * article's page link in DetailActivity. onCreateView checks for a network, attaches the adapter
 * to ArticleArrayList and starts the first fetch. A scroll listener calls getArticle again for
 * each later page. getArticle's Volley response handler cuts the feed into items with plain string
 * splitting, builds Article objects and appends them to the shared list. The scroll listener and
 * the response and error handlers share the counters minGetIndex, nbrArticlesRecus and nbrTireRv.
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

@SuppressLint("NewApi")
public class Fragment_politique extends Fragment {

    private int page;
    private String title;

    /**
     * Stores page and title in the arguments Bundle under "someInt" and "someTitle". onCreate
     * reads them back with the same keys, so both places must change together. The framework keeps
     * arguments across recreation, so a rebuilt fragment can read them again.
     */
    public static Fragment_politique newInstance(int page, String title) {
        Fragment_politique fragment = new Fragment_politique();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless arguments were set, as newInstance does. A missing
        // "someInt" key gives page 0.
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    RecyclerView rvArticle;
    RvArticleAdapter adapter;
    /**
     * The same list object is given to the adapter, read by the click handler and appended to by
     * the response handler, so articles appear in the order the feed sends them.
     */
    ArrayList<Article> ArticleArrayList = new ArrayList<>();
    Context context;
    // This is the feed's start offset. It is set to the number of items received before each
    // follow-up request, so the second page asks for start=10.
    int minGetIndex = 0;
    // Counts end-of-list scroll events since the last answer. Only the first one (value 1)
    // triggers a fetch, which stops one fling from sending several requests. Each answer or
    // failure sets it back to 0.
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
        View view = inflater.inflate(R.layout.fragment_politic, container, false);
        view.setKeepScreenOn(true);
        rvArticle = view.findViewById(R.id.rv_articles);
        progressBar = view.findViewById(R.id.progress_load_article);
        progressBar.setVisibility(View.INVISIBLE);
        pb = view.findViewById(R.id.p2);
        // Connectivity is checked once per view creation. Offline, only the dialog is shown:
        // context, adapter and both listeners stay unset, so nothing is fetched until a later
        // onCreateView finds a network.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
            ButterKnife.bind(getActivity());
            context = getActivity();

            // A span count of 1 lays the grid out as a plain vertical list. glm is final so the
            // scroll listener can read its counts.
            final GridLayoutManager glm = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
            rvArticle.setLayoutManager(glm);
            adapter = new RvArticleAdapter(getActivity(), ArticleArrayList);
            rvArticle.setAdapter(adapter);
            categorie = "politique";
            // A view made again for the same fragment shows the list that it kept.
            if (ArticleArrayList.isEmpty()) {
                getArticle(categorie);
            } else {
                pb.setVisibility(View.INVISIBLE);
            }
            rvArticle.addOnItemTouchListener(new RecyclerItemTouchListener(context, rvArticle, new RecyclerItemTouchListener.ClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position comes from getChildAdapterPosition and is used as an index into
                    // ArticleArrayList, so the adapter must show that list in order. The detail
                    // screen gets the article's page link under the "url" extra.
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
                    // This runs on scroll state changes (dragging, settling, idle), not on every
                    // pixel scrolled. With 10 rows and row 9 last visible, 9 >= 9 counts as the
                    // end. Lists of 0 or 1 rows never page.
                    int totalItemCount = glm.getItemCount();
                    int dernierItemVisible = glm.findLastVisibleItemPosition();
                    if (totalItemCount > 1) {
                        Log.e("total item count", ">1");
                        if (dernierItemVisible >= (totalItemCount - 1)) {
                            Log.e("dernier visible", "visible");
                            nbrTireRv++;
                            if (nbrTireRv == 1) {
                                Log.e("nbreTire", "1");
                                // A count that is a multiple of 10 means every page so far was
                                // full, so more may exist. A short page stops paging. An empty
                                // feed also passes (0 % 10 == 0).
                                if (nbrArticlesRecus % 10 == 0) {
                                    // After two full pages, 20 % 10 == 0 and the request asks for
                                    // start=20. If the second page had 7 items, 17 % 10 != 0 and
                                    // no more requests are sent.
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
            // The dialog cannot be cancelled, so only OK closes it. The view is still returned,
            // with an empty list.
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


    /**
     * Sends one GET for the page at minGetIndex, so callers set minGetIndex first. It needs
     * progressBar, adapter and context, which are set only in onCreateView's online branch. Volley
     * delivers results on the main thread by default, so the handlers can change views and the
     * shared counters directly.
     */
    private void getArticle(String categorie) {
        progressBar.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        // With "politique" and minGetIndex 10, the query is ?start=10&format=feed&type=rss.
        String url = "http://www.ortb.bj/index.php/info/"+categorie+"?start=" + String.valueOf(minGetIndex) + "&format=feed&type=rss";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Element 0 holds the channel header before the first item, so the loop starts at
                // 1. A feed with 10 items splits into 11 pieces and adds 10 to the count; a feed
                // with no items gives one piece and adds 0.
                String[] splitContent = response.split("<item>");
                // Lets the next end-of-list scroll trigger a fetch.
                nbrTireRv = 0;
                nbrArticlesRecus += splitContent.length - 1;
                for (int k = 1; k < splitContent.length; k++) {
                    String content = splitContent[k].replace("</item>", "");

                    // The title is the text before the first "</title>" with "<title>" removed,
                    // and trim drops the newlines around it. An item with no "</title>" keeps its
                    // whole text as the title.
                    String titreArticle = content.split("</title>")[0].replace("<title>", "").trim();
                    System.out.println("titreArticletitreArticletitreArticletitreArticletitreArticletitreArticletitreArticle " + titreArticle);

                    String lienVersPage = extraireBalise(content, "link");
                    String pubDate = extraireBalise(content, "pubDate");
                    String auteur = extraireBalise(content, "author");
                    // Items missing a link, pubDate or author are skipped, so one page can add
                    // fewer than ten items; nbrArticlesRecus still counts them.
                    if (lienVersPage == null || pubDate == null || auteur == null) {
                        continue;
                    }
                    // The author's value inside its first "(" and ")" pair: "x (y)" gives "y". If
                    // ")" is missing or comes before "(", the result is "". If only ")" is
                    // present, ouvrante is -1 and the text before ")" is taken.
                    int ouvrante = auteur.indexOf("(");
                    int fermante = auteur.indexOf(")");
                    String mailAuteur = fermante > ouvrante ? auteur.substring(ouvrante + 1, fermante) : "";
                    Log.e("contenu article", content);

                    // An RSS pubDate has the shape "Day, DD Mon YYYY hh:mm:ss zone". Splitting on
                    // spaces puts day, month and year at indexes 1 to 3, which are joined as
                    // "DD/Mon/YYYY". Fewer than 4 fields skips the item.
                    String[] champsDate = pubDate.split(" ");
                    if (champsDate.length < 4) {
                        continue;
                    }
                    String datePublication = champsDate[1] + "/" + champsDate[2] + "/" + champsDate[3];

                    // 5 is the length of src=" so d + 5 is where the link starts. For content <img
                    // src="a.jpg" alt=..., d is 5, the link starts at 10 and f is 15, giving
                    // "a.jpg". The check f >= d + 5 keeps substring within range. Only the first
                    // src in the item is read.
                    int d = content.indexOf("src=\"");
                    int f = content.indexOf("\" alt=\"");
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
                        // Items without a usable image get the same fields, with "#" stored in
                        // place of an image link.
                        Article article = new Article();
                        article.setDatePublication(datePublication);
                        article.setLienVersPage(lienVersPage);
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
                // Reached even when every item was skipped or the feed was empty. pb is hidden
                // only once the list holds an article, so an empty first page leaves it shown.
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    // Resetting nbrTireRv lets the next end-of-list scroll try the same page
                    // again, since minGetIndex and nbrArticlesRecus are unchanged.
                    error.printStackTrace();
                    nbrTireRv = 0;
                    progressBar.setVisibility(View.INVISIBLE);
                    pb.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, "Chargement impossible", Toast.LENGTH_LONG).show();
            }
        });
        // 30 s timeout and 0 retries, so a slow or failed page is not requested twice. A failure
        // hides the spinners and says so; the next end-of-list scroll asks again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is made on the first fetch from the activity context and reused for every
        // later page.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);
    }

    /**
     * Returns the trimmed text between the first <balise> and the next </balise>, or null when the
     * opening tag is missing. "<link> u </link>" gives "u". "<link></link>" gives "" because
     * Java's split drops trailing empty strings and leaves no elements. The tag name is used as a
     * regex, which works for plain names such as link, pubDate and author.
     */
    private static String extraireBalise(String content, String balise) {
        String[] apres = content.split("<" + balise + ">");
        if (apres.length < 2) {
            return null;
        }
        String[] avant = apres[1].split("</" + balise + ">");
        return avant.length > 0 ? avant[0].trim() : "";
    }

    /**
     * These lifecycle overrides only call super or log. The list, counters and queue are fields,
     * so they live as long as the fragment instance, even while its view is destroyed and rebuilt.
     */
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
        // Stops the queue's dispatch threads when the fragment itself ends, not merely its view.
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
     * Turns RecyclerView touches into row callbacks through a GestureDetector, without taking the
     * touch stream away from scrolling.
     */
    public static class  RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener  {

        public interface  ClickListener {
            void onItemClick(View view , int position);
            void onItemLongClick(View view , int position);
        }

        private GestureDetector mGestureDetector;

        private ClickListener clickListener;

        public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes mGestureDetector.onTouchEvent return true for the up
                    // event that ends a tap, which is what triggers onItemClick.
                    return true;
                }
                @Override
                public void  onLongPress(MotionEvent e) {
                    // Long presses arrive here from the detector rather than through
                    // onInterceptTouchEvent. The row under the press is looked up again from the
                    // event's coordinates.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean  onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // getChildAdapterPosition returns NO_POSITION (-1) for a row being removed or
            // animated, or until the layout that follows a data change: such a tap is dropped.
            if (child != null && clickListener != null && mGestureDetector.onTouchEvent(e)
                    && rv.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false means the RecyclerView never gives this listener the gesture, so
            // scrolling and flinging behave normally.
            return false;
        }

        @Override
        public void  onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
