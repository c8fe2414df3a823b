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

        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        url=getIntent().getStringExtra("url");

        webView=(WebView)findViewById(R.id.desc);

        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);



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

        getArticle2();
    }

    public void initToolBar()
    {
        toolbar=(Toolbar) findViewById(R.id.toolbar);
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
    private void getArticle2()
    {

        try
        {
            Ion.with(getApplicationContext())
                    .load(url)
                    .asString()
                    .setCallback(new FutureCallback<String>()
                    {
                        @Override
                        public void onCompleted(Exception e, String response1)
                        {
                            if (e != null || response1 == null)
                            {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(DetailActivity.this, "Chargement impossible", Toast.LENGTH_LONG).show();
                                return;
                            }

                            int idx = response1.indexOf("<!-- Body -->");
                            int idx2 = response1.indexOf("<!-- Begin Content -->");
                            int idx01= response1.indexOf("<div class=\"itemBackToTop\">");
                            int idx02 =response1.indexOf("</body>");
                            int dateD1= response1.indexOf("<!-- Date created -->");
                            int dateD2= response1.indexOf("<!-- Item title -->");

                            String ododo = idx >= 0 && idx2 >= idx ? response1.substring(idx, idx2) : "";
                            String ohoho = idx01 >= 0 && idx02 >= idx01 ? response1.substring(idx01,idx02) : "";
                            String dateD = dateD1 >= 0 && dateD2 >= dateD1 ? response1.substring(dateD1,dateD2) : "";


                            String odhrng = response1.replace(ododo, "").replace(ohoho,"").replace(dateD,"");

                            webView.loadDataWithBaseURL("",odhrng,"text/html","UTF-8","");

                        }
                    });

        }catch (Exception e)
        {
        }
    }

}
