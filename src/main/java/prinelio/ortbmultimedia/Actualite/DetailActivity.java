/*
 * Displays one article. It takes the page address from the "url" intent extra, downloads the page
 * as a string with Ion, cuts out the header, footer and date sections it can find, and renders
 * what remains in a WebView. The progress bar is shown from the start and hidden either when the
 * WebView finishes rendering or when the download fails. The toolbar's back icon closes the
 * screen.
 */
package prinelio.ortbmultimedia.Actualite;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import prinelio.ortbmultimedia.R;

public class DetailActivity extends AppCompatActivity {

    Toolbar toolbar;
    WebView webView;
    String html;
    TextView title;
    ProgressBar progressBar;

    RelativeLayout rl;


    String url;

    WebView desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail2);

        initToolBar();

        progressBar=findViewById(R.id.progressBar);
        // Stays visible from here until onPageFinished, or until the download callback reports a
        // failure.
        progressBar.setVisibility(View.VISIBLE);

        // This is the key Fragment_culture uses when it opens this screen for a tapped article.
        url=getIntent().getStringExtra("url");

        webView=findViewById(R.id.desc);

        webView.setWebChromeClient(new WebChromeClient());
        // Lets scripts in the article page run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom is enabled, while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // SINGLE_COLUMN lays the content out in one column that fits the screen width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);



        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser; onPageFinished is the only callback here that changes the UI.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
               progressBar.setVisibility(View.GONE);
            }


            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this).setMessage("Un");
            }
        });

        // Runs after the WebView and its client are set up, because the callback loads its HTML
        // into webView and relies on onPageFinished to hide the progress bar.
        getArticle();
    }

    public void initToolBar()
    {
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle("ORTB");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.retour);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }

    // Downloads the article page and strips the header, footer and date blocks, those whose markers
    // it finds, before display
    private void getArticle()
    {

        try
        {
            Ion.with(getApplicationContext())
                    .load(url)
                    .asString()
                    .setCallback(new FutureCallback<String>()
                    {
                        @Override
                        public void onCompleted(Exception e, String response)
                        {
                            // On a failed or empty download the WebView is left blank; only the
                            // spinner is hidden and a toast is shown.
                            if (e != null || response == null)
                            {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(DetailActivity.this, "Chargement impossible", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Each section starts at its start marker and ends just before its end
                            // marker; indexOf gives -1 for any marker that is absent.
                            int debutEntete = response.indexOf("<!-- Body -->");
                            int finEntete = response.indexOf("<!-- Begin Content -->");
                            int debutPied= response.indexOf("<div class=\"itemBackToTop\">");
                            int finPied =response.indexOf("</body>");
                            int debutDate= response.indexOf("<!-- Date created -->");
                            int finDate= response.indexOf("<!-- Item title -->");

                            // A section is cut only when its start marker exists and its end
                            // marker is at or after it; otherwise it is an empty string. For
                            // example, a header start at 100 and a content marker at 400 remove
                            // characters 100 to 399.
                            String entete = debutEntete >= 0 && finEntete >= debutEntete ? response.substring(debutEntete, finEntete) : "";
                            String pied = debutPied >= 0 && finPied >= debutPied ? response.substring(debutPied,finPied) : "";
                            String date = debutDate >= 0 && finDate >= debutDate ? response.substring(debutDate,finDate) : "";


                            // Replacing an empty string with an empty string leaves the page
                            // unchanged, so a missing section costs nothing; a section that is
                            // found is removed at every place its exact text occurs.
                            String page = response.replace(entete, "").replace(pied,"").replace(date,"");

                            // The trimmed HTML is passed in as UTF-8 text with empty base and
                            // history URLs; rendering it ends in onPageFinished.
                            webView.loadDataWithBaseURL("",page,"text/html","UTF-8","");

                        }
                    });

        }catch (Exception e)
        {
        }
    }

}
