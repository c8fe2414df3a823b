/*
 * Feeds a grid or list with one item_radio cell per station name in the given array, showing the
 * name and an icon. getCount follows the array length, and getView sets both the label and the
 * icon from the name at that position, so every cell, new or reused, is fully set again.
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

public class ImageAdapterRadio extends BaseAdapter {
    private Context context;
    private final String[] mobileValues;


    public ImageAdapterRadio(Context context, String[] mobileValues) {
        this.context = context;
        this.mobileValues = mobileValues;
    }

    public int getCount() {

        return mobileValues.length;
    }

    /**
     * No item object or stable id is provided: getItem gives null and every id is 0.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new item view when none is recycled
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only new views are inflated. A reused convertView gets the label and icon of its new
        // position.
        if (convertView == null) {

            // get layout from item_radio.xml
            convertView = inflater.inflate(R.layout.item_radio, null);
        }

            // set value into textview
            TextView textView = convertView.findViewById(R.id.grid_item_label);
            textView.setText(mobileValues[position]);

            // set image based on selected text
            ImageView imageView = convertView.findViewById(R.id.grid_item_image);

            String mobile = mobileValues[position];

            // Names must match exactly, case included. Only "Atlantic Fm" gets its own drawable;
            // every other name, listed or not, falls back to the launcher icon.
            if (mobile.equals("Radio Bénin")) {
                imageView.setImageResource(R.drawable.launcher);
            } else if (mobile.equals("Radio Parakou")) {
                imageView.setImageResource(R.drawable.launcher);
            } else if (mobile.equals("Atlantic Fm")) {
                imageView.setImageResource(R.drawable.atlantic);
            } else if (mobile.equals("Alafia FM")) {
                imageView.setImageResource(R.drawable.launcher);
            } else {
                imageView.setImageResource(R.drawable.launcher);
            }


        return convertView;
    }

}
