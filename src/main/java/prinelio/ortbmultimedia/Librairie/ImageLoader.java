package prinelio.ortbmultimedia.Librairie;

import android.content.Context;

/**
 * Image loader held by RvArticleAdapter, which binds its images with Picasso instead.
 */
public class ImageLoader {
    public ImageLoader(Context context) {
    }
}
