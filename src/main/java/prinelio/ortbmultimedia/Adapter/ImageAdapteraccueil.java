/*
 * Fills a grid of menu cells, each pairing a label from the given array with a fixed drawable at
 * the same index. The count comes from the three drawables in mThumbIds, so position n shows
 * mobileValues[n] beside the nth image.
 */
package prinelio.ortbmultimedia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import prinelio.ortbmultimedia.R;

public class ImageAdapteraccueil extends BaseAdapter {
        private Context mContext;
        private final String[] mobileValues;

       // Constructor
       public ImageAdapteraccueil(Context c, String[] mobileValues){
               this.mContext = c;
               this.mobileValues = mobileValues;
         }

        public int getCount() {
            // The label array has to hold at least three entries, since getView indexes it with
            // each of these positions.
            return mThumbIds.length;
        }

        /**
         * No backing item or stable id: getItem returns null and every id is 0.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new item view when none is recycled
        public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // A recycled convertView is reused, and bound again to the new position.
                if (convertView == null) {

                        // get layout from menu.xml
                        convertView = inflater.inflate(R.layout.menu, null);
                }

                        // set value into textview
                        TextView textView = convertView.findViewById(R.id.grid_item_label);
                        textView.setText(mobileValues[position]);

                       ImageView imageView = convertView.findViewById(R.id.grid_item_image);
                       // Position 0 shows jt, 1 shows icradioac and 2 shows clientele.
                       imageView.setImageResource(mThumbIds[position]);



                return convertView;
        }


        // references to our images
        private Integer[] mThumbIds = {

        R.drawable.jt,R.drawable.icradioac,R.drawable.clientele
        };

}
