/*
 * Works like the other video list adapter, but its rows use the textvideo2 layout and the film
 * drawable. Each Video row shows a thumbnail and a title; the constructor records, for each
 * upper-cased first letter, the position of the first title beginning with it, and sorts those
 * letters into the sections a fast-scrolling list uses. getPositionForSection looks the letter up
 * again to find where to jump. Changes to the list after construction do not update this index.
 */
package prinelio.ortbmultimedia.Adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import prinelio.ortbmultimedia.Librairie.ImageLoader3;
import prinelio.ortbmultimedia.Models.Video;
import prinelio.ortbmultimedia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Custom adapter for displaying an array of Video objects.
 */
public class Videoadapterconseil extends ArrayAdapter<Video> implements SectionIndexer {

   private final Context context;
   private final ArrayList<Video> itemsArrayList;
   ContentResolver resolver;
   Resources resource;
   HashMap<String,Integer> alphaIndexer;
   String[] sections;
   private ImageLoader3 imgLoader;
   public Videoadapterconseil(Context context, ArrayList<Video> itemsArrayList, ContentResolver contentResolver,Resources resources) {

      // The layout passed to super is textvideo, but getView creates rows itself and inflates
      // textvideo2.
      super(context, R.layout.textvideo, itemsArrayList);
      
      this.context = context;
      this.itemsArrayList = itemsArrayList;
      this.resolver = contentResolver;
      this.resource = resources;
      alphaIndexer=new HashMap<String, Integer>();
      
		int size = itemsArrayList.size();
		
		for (int i = 0; i < size; i++)
		{
			
			// An empty title has no first letter to index.
			if (itemsArrayList.get(i).getVideoTitle().isEmpty())
				continue;
			//We store the first letter of the word, and its index.
			String element = itemsArrayList.get(i).getVideoTitle().substring(0, 1).toUpperCase();
			
			// Keeps the earliest index per letter: "zebra", "Zoo", "apple" map Z to 0 and A to 2.
			if(!alphaIndexer.containsKey(element))
			alphaIndexer.put(element, i);
		
			
		}
		
      imgLoader = new ImageLoader3(context);
		
		Set<String> sectionLetters = alphaIndexer.keySet();
		
		// create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		
		Collections.sort(sectionList); 
		
		sections = new String[sectionList.size()];
		
		// sections holds the letters in String order; getSections hands this same array to the
		// list.
		sections =  sectionList.toArray(sections);
		
		this.notifyDataSetChanged();
	

   }

   @Override
   public View getView(int position, View contentView, ViewGroup parent) {
      RelativeLayout rowView = null;

      //No view is available
      if (contentView == null) {
         RelativeLayout relativeLayout = new RelativeLayout(getContext());

         LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // attachToRoot is true, so the new RelativeLayout wraps the row and is what later reuse
         // casts back.
         li.inflate(R.layout.textvideo2, relativeLayout, true);
         rowView = relativeLayout;
      } else {
         rowView = (RelativeLayout) contentView;
      }

      ImageView imageView = rowView.findViewById(R.id.tumbhid); 
      TextView label = rowView.findViewById(R.id.label); 
     // R.drawable.film is the resource id handed to the loader together with the thumbnail string.
     imgLoader.DisplayImage(itemsArrayList.get(position).getVideoThumbnail(), R.drawable.film, imageView); 
     label.setText(itemsArrayList.get(position).getVideoTitle());

      return rowView;
   }

@Override
public int getPositionForSection(int section) {
    // The letter at index section is looked up in alphaIndexer to get the list position.
    return alphaIndexer.get(sections[section]);

}

@Override
public int getSectionForPosition(int position) {
	return 0;
}

@Override
public Object[] getSections() {
	return sections;
}
}
