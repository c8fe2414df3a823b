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
import android.support.v7.widget.LinearLayoutManager;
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

/**
 * Suppresses the NewApi lint check for the whole class, so calls above the minimum API level are
 * not flagged here.
 */
@SuppressLint("NewApi")
public class Fragment_tech extends Fragment {

	private int page;
	private String title;
	ArrayList<Article> ArticleArrayList = new ArrayList<Article>();
	ProgressBar pb;
	ProgressBar progressBar;
	// Start offset for the next feed request; it is set to the number of items received just
	// before loading more.
	int minGetIndex = 0;
	// Counts bottom-reached scroll events since the last answer, so one bottom-reached event
	// starts only one request.
	int nbrTireRv = 0;
	// Items the feed has sent, skipped ones included: the next page starts there.
	int nbrArticlesRecus = 0;
	// One queue for the fragment's requests, stopped in onDestroy.
	RequestQueue requestQueue;
	String categorie;
	Context context;
	RecyclerView rvArticle;
	RvArticleAdapter adapter;
	ImageView btRefreshArticle;
	// The argument keys "someInt" and "someTitle" must match the keys read back in onCreate.
	public static Fragment_tech newInstance(int page, String title) {
		Fragment_tech fragmentc = new Fragment_tech();
		Bundle args = new Bundle();
		args.putInt("someInt", page);
		args.putString("someTitle", title);
		fragmentc.setArguments(args);
		return fragmentc;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is only non-null when the fragment was built through newInstance.
		page = getArguments().getInt("someInt", 0);
		title = getArguments().getString("someTitle");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tech, container, false);
		view.setKeepScreenOn(true);
		rvArticle = view.findViewById(R.id.rv_articles);
		progressBar = view.findViewById(R.id.progress_load_article);
		progressBar.setVisibility(View.INVISIBLE);
		pb = view.findViewById(R.id.p2);
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The adapter, listeners and first load are set up only when a network is connected.
		// Offline, adapter stays null and only the dialog is shown, so getArticle must not run in
		// that case.
		if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected())
		{
			ButterKnife.bind(getActivity());
			context = getActivity();
			final GridLayoutManager glm = new GridLayoutManager(context, 1, LinearLayoutManager.VERTICAL, false);
			rvArticle.setLayoutManager(glm);
			  // The adapter gets the same list object, so items appended later appear after
			  // notifyDataSetChanged.
			  adapter = new RvArticleAdapter(getActivity(),ArticleArrayList);
			rvArticle.setAdapter(adapter);

			//categorie

			categorie = "tech";

			//lancement

			// A view made again for the same fragment shows the list that it kept.
			if (ArticleArrayList.isEmpty()) {
				getArticle(categorie);
			} else {
				pb.setVisibility(View.INVISIBLE);
			}


			//*******************************************************
			//Recycler view click pour afficher details d'un artile

			rvArticle.addOnItemTouchListener(new Fragment_societe.RecyclerItemTouchListener(context, rvArticle, new Fragment_societe.RecyclerItemTouchListener.ClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					Intent intent = new Intent(context,DetailActivity.class);
					// The position indexes ArticleArrayList directly, which works because the
					// adapter displays that same list in the same order.
					intent.putExtra("url", ArticleArrayList.get(position).getLienVersPage());
					startActivity(intent);
				}

				@Override
				public void onItemLongClick(View view, int position) {

				}
			}

			));
			//*******************************************************
			//Recyceler view on scroll down

			rvArticle.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					//----------------------------------------------------
					//calcul du nombre de position total de l'adapter et du dernier element visible
					int itemCount = glm.getItemCount();
					int lastVisible = glm.findLastVisibleItemPosition();
					//----------------------------------------------------
					final boolean endHasBeenReached = lastVisible >= itemCount - 1;
					if (itemCount > 1) { //plus d'un article dans le recycler view
						Log.e("total item count", ">1");

						//Si le dernier element visible est le dernier element de l'adapter
						if (endHasBeenReached) {
							Log.e("dernier visible", "visible");
							nbrTireRv++;
							// Later scroll events at the bottom only increase the counter. It goes
							// back to 0 when an answer or a failure arrives, which allows the next
							// load.
							if (nbrTireRv==1)
							{
								//Tire une seule fois
								Log.e("nbreTire","1");
								//Si la taille actuelle de l'arraylist article est un multiple de 10 cela suppose qu'il y a du contenu à télécharger
								int modulo= nbrArticlesRecus%10;
								// A count that is a multiple of 10 is taken to mean a full last
								// page, so more may exist. With 20 items received the next request
								// uses start=20. With 23 items no request is made. An empty feed
								// also passes this test.
								if (modulo==0)
								{
									minGetIndex = nbrArticlesRecus;
									//get articles from web
									Log.e("get", "get true");
									getArticle(categorie);
								}

							}

						}
					} else {//Au plus un article dans le recylerview
						Log.e("total item count", "<1");
					}

				}
			});
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Pas d'accès internet");
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
									final int which) {
					dialog.cancel();

				}
			});
			AlertDialog alerte = builder.create();
			alerte.show();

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
		super.onDestroy();
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void getArticle(final String categorie) {

		progressBar.setVisibility(View.VISIBLE);
		// Runs before any response arrives. The adapter must already exist, so this method is only
		// called after onCreateView has set it up.
		adapter.notifyDataSetChanged();
		// The categorie and minGetIndex values go into the query string as given, without
		// encoding.
		String url = "http://www.news-portal.example/index.php/info/"+categorie+"?start="+String.valueOf(minGetIndex)+"&format=feed&type=rss";
		StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new com.android.volley.Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{

				//----------------
				//découpage rss par article
				String[] data = response.split("<item>");
				// Each answer re-enables loading more on the next bottom scroll.
				nbrTireRv = 0;
				nbrArticlesRecus += data.length - 1;
				// Starts at 1 because data[0] holds the channel header before the first item.
				for (int i = 1; i < data.length; i++) {
					//Suite du découpage
					String contenuArticle = data[i];
					contenuArticle = contenuArticle.replace("</item>","");
					String titreArticle = contenuArticle.split("</title>")[0].replace("<title>","").trim();
					System.out.println("titreArticletitreArticletitreArticletitreArticletitreArticletitreArticletitreArticle "+titreArticle);
					// The [1] indexes need the link, pubDate and author tags: an item that lacks
					// one is skipped.
					if (!contenuArticle.contains("<link>") || !contenuArticle.contains("<pubDate>") || !contenuArticle.contains("<author>")) {
						continue;
					}
					String lienVerspage = contenuArticle.split("<link>")[1].split("</link>")[0].replace("<link>","").trim();
					String datePublication = contenuArticle.split("<pubDate>")[1].split("</pubDate>")[0].replace("<pubDate>","").trim();
					String auteurPublication = contenuArticle.split("<author>")[1].split("</author>")[0].replace("<author>","").trim();
					// Keeps only the text inside the first parentheses of the author field.
					// Without "(" and ")" it is "".
					int start = auteurPublication.indexOf("(") + 1;
					int end = auteurPublication.indexOf(")");
					auteurPublication = end >= start ? auteurPublication.substring(start,end) : "";
					Log.e("contenu article",contenuArticle);

					// Expects a date in the form "Day, DD Mon YYYY ...". Tokens 1, 3 and 2 give
					// "DD/Mon/YYYY".
					String[] splitDate = datePublication.split(" ");
					String jour = splitDate[1];
					String annee = splitDate[3];
					String mois = splitDate[2];
					datePublication = jour+"/"+mois+"/"+annee;
					//Si l'article estil contient une image
					if (contenuArticle.contains("K2FeedImage")) {
						// The image URL runs from just after the first src=" to the first " alt=".
						// The 5 skips the length of src=".
						int debut = contenuArticle.indexOf("src=\"");//recherche le debut de l'image
						int fin = contenuArticle.indexOf("\" alt=\"");//recherche la fin de l'image
						debut = debut + 5;//shif apres les caractere de réconnaissance
						String lienImageArticle = contenuArticle.substring(debut,fin);

						//Affectation dans les variables de l'article
						System.out.println("...........................................................: " + lienImageArticle);
						Article article = new Article();
						article.setDatePublication(datePublication);
						article.setLienVersPage(lienVerspage);
						article.setTitre(titreArticle);
						article.setImage(lienImageArticle);
						ArticleArrayList.add(article);
						adapter.notifyDataSetChanged();
						if (!ArticleArrayList.isEmpty())
						{
							pb.setVisibility(View.INVISIBLE);
						}
						progressBar.setVisibility(View.GONE);

					}
					//S'il ne contient pas d'image
					else
					{
						Article article = new Article();
						article.setDatePublication(datePublication);
						article.setLienVersPage(lienVerspage);
						article.setTitre(titreArticle);
						// "#" marks an article with no image and is passed to the image loader as
						// its path.
						article.setImage("#");
						ArticleArrayList.add(article);
						adapter.notifyDataSetChanged();
						if (!ArticleArrayList.isEmpty())
						{
							pb.setVisibility(View.INVISIBLE);
						}
						progressBar.setVisibility(View.GONE);
					}
				}
				progressBar.setVisibility(View.GONE);
			}
		}, new com.android.volley.Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				error.printStackTrace();
				nbrTireRv = 0;
				progressBar.setVisibility(View.INVISIBLE);
				pb.setVisibility(View.INVISIBLE);
				Toast.makeText(context, "Chargement impossible", Toast.LENGTH_LONG).show();
			}
		});

		// 30-second timeout with 0 retries, so a failed load is reported once and not repeated.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		requestQueue.add(stringRequest);
	}

}
