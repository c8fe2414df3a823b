/*
 * Shows a live-TV screen with two channel images. Tapping either one only shows a long toast
 * saying that channel's live stream is unavailable. Both the toolbar back icon and the back key
 * finish the activity.
 */
package prinelio.ortbmultimedia.UI;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import prinelio.ortbmultimedia.R;

public class TVFragment extends AppCompatActivity {
    Toolbar toolbar;
    ImageView ort,bb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        initToolBar();

        // Both ids must exist in activity_tv, or setting the listeners below throws.
        ort=findViewById(R.id.ortb);
        bb=findViewById(R.id.bb24);

        ort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TVFragment.this, "Direct ORTB non disponible", Toast.LENGTH_LONG).show();
            }
        });
        bb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TVFragment.this, "Direct BB24 non disponible", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Installs the toolbar as the action bar and makes its navigation icon close the screen.
     */
    public void initToolBar()
    {
        toolbar =findViewById(R.id.toolbar);
        toolbar.setTitle("DIRECT TV");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.retour);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }
    /**
     * Replaces the default back handling with a direct finish.
     */
    @Override
    public void onBackPressed() {
        finish();

    }
}
