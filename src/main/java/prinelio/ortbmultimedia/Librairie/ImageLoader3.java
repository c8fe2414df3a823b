package prinelio.ortbmultimedia.Librairie;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows a placeholder in an ImageView, then the image at an address once Picasso has loaded it.
 */
public class ImageLoader3 {
    private final Context context;

    public ImageLoader3(Context context) {
        this.context = context;
    }

    public void DisplayImage(String url, int placeholderDrawable, ImageView imageView) {
        Picasso.with(context).load(url).placeholder(placeholderDrawable).into(imageView);
    }
}
