/*
 * Shows the news section: a toolbar titled "Infos" whose back icon closes the screen, above a
 * ViewPager of eight category pages. The nested pager adapter creates each category's fragment
 * from its position and supplies the matching tab title. The page-change callbacks hold no code,
 * so paging is left entirely to the ViewPager and its adapter.
 */
package prinelio.ortbmultimedia.Actualite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import prinelio.ortbmultimedia.R;

public class ActualiteActivity extends AppCompatActivity
{
    Toolbar toolbar;
    MyPagerAdapter adapterViewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualite);

        // Must follow setContentView, because initToolBar looks the toolbar up in the inflated
        // layout and would get null before it.
        initToolBar();


        ViewPager vpPager = findViewById(R.id.vpPager);
        // FragmentPagerAdapter keeps the fragments it creates in this fragment manager and reuses
        // them, so getItem runs only the first time a position needs a page.
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);
        vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });



    }

    /**
     * The title is set before setSupportActionBar, and the navigation icon after it; tapping that
     * icon finishes the activity and returns to the previous screen.
     */
    public void initToolBar()
    {
        toolbar = findViewById(R.id.toolbarjournal);
        toolbar.setTitle("Infos");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.retour);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
    }

    /**
     * Being a static nested class, the adapter holds no reference to the enclosing activity.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must equal the number of positions handled in getItem and getPageTitle (0 to 7); a
         * larger count would make getItem return null for the extra positions.
         */
        private static int NUM_ITEMS = 8;

        public MyPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            // Each position maps to one category fragment; newInstance receives the position and a
            // label string that the fragment keeps in its arguments.
            switch (position){
                case 0:
                    fragment=Fragment_societe.newInstance(0,"Page # 0");
                    break;
                case 1:
                    fragment=Fragment_politique.newInstance(1, "Page # 1");
                    break;
                case 2:
                    fragment=Fragment_economie.newInstance(2, "Page # 2");
                    break;
                case 3:
                    fragment=Fragment_sante.newInstance(3, "Page # 3");
                    break;
                case 4:
                    fragment=Fragment_environnement.newInstance(4, "Page # 4");
                    break;
                case 5:
                    fragment=Fragment_culture.newInstance(5, "Page # 4");
                    break;
                case 6:
                    fragment=Fragment_sport.newInstance(6, "Page # 4");
                    break;
                case 7:
                    fragment=Fragment_tech.newInstance(7, "Page # 4");
                    break;
            }

            return fragment;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 to 7 give the category names in the same order as getItem; any other
            // value falls through to "Page " plus the number (position 9 gives "Page 9"), though
            // getCount never exposes such a position.
            if(position==0)
            {
               return "Société";
            }
            else if(position==1)
            {
                return "Politique";
            }
            else if(position==2)
            {
                return "Économie";
            }
            else if(position==3)
            {
               return "Santé";
            }
            else if(position==4)
            {
               return "Environnement";
            }
            else if(position==5)
            {
                return "Culture";
            }
            else if(position==6)
            {
               return "Sport";
            }
            else if(position==7)
            {
               return "Tech";
            }
            else
            {
                return "Page " + position;
            }

        }

    }
}
