package prinelio.ortbmultimedia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import prinelio.ortbmultimedia.R;

/**
 * Grid menu adapter that pairs each label with a fixed drawable at the same index.
 */
public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private final String[] mobileValues;
       
       // Constructor
       public ImageAdapter(Context c, String[] mobileValues){
               this.mContext = c;
               this.mobileValues = mobileValues;
         }
       
        public int getCount() {
            // The count comes from the four drawables, so mobileValues needs at least four entries
            // or getView will index past its end.
            return mThumbIds.length;
        }
       
        public Object getItem(int position) {
            return null;
        }
       
        public long getItemId(int position) {
            return 0;
        }
       
        // create a new item view when none is recycled
        public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
               
                // A recycled convertView is reused, and its label and image are set again for the
                // new position.
                if (convertView == null) {

                        // get layout from menu.xml
                        // Inflated with a null parent, so layout params from the root of menu.xml
                        // are not applied.
                        convertView = inflater.inflate(R.layout.menu, null);
                }
                       
                        // set value into textview
                        TextView textView = convertView.findViewById(R.id.grid_item_label);
                        textView.setText(mobileValues[position]);
                       
                       ImageView imageView = convertView.findViewById(R.id.grid_item_image);
                       imageView.setImageResource(mThumbIds[position]);



                return convertView;
        }
       
       
        // references to our images
        private Integer[] mThumbIds = {
               
        R.drawable.communique,R.drawable.ofrre,R.drawable.serviceenligne,R.drawable.info
        
        };
          
}
