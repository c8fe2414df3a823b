package prinelio.ortbmultimedia.Drp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prinelio.ortbmultimedia.R;

/**
 * Shows the section of the advertising site that the extra "url" names ("communiques-annonces"
 * from ServiceFragment's "Annonces" button) in a WebView under a toolbar whose back icon closes it.
 */
public class ArticleAffiche extends AppCompatActivity {
    // The site of ServiceFragment's "En savoir +" link
    static final String SITE = "http://regie-pub.ortb.bj/";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(titre());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.retour);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.desc);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(SITE + rubrique() + "/");
    }

    protected String titre() {
        return "Annonces";
    }

    protected String rubrique() {
        return getIntent().getStringExtra("url");
    }
}
