/*
 * Shows a list of Article items in a RecyclerView, one row per item built from the list_item_radio
 * layout with a title, a date and a picture. The adapter keeps the caller's list object itself,
 * not a copy, so items the caller adds show up once it calls notifyDataSetChanged.
 * onCreateViewHolder inflates a row and looks up its three views once, then onBindViewHolder fills
 * them for a position while Picasso fetches the picture from the article's image string.
 */
package prinelio.ortbmultimedia.Actualite;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import prinelio.ortbmultimedia.Librairie.ImageLoader;
import prinelio.ortbmultimedia.Models.Article;
import prinelio.ortbmultimedia.R;

import java.util.ArrayList;

public class RvArticleAdapter extends RecyclerView.Adapter<RvArticleAdapter.ArticleViewHolder> {


    /**
     * Same list object the caller passed in; getItemCount and onBindViewHolder read it directly.
     */
    ArrayList<Article> ArticleArrayList;
    Context context;
    public ImageLoader imageLoader;
    public RvArticleAdapter(FragmentActivity activity, ArrayList<Article> ArticleArrayList) {
        this.context = activity;
        this.ArticleArrayList = ArticleArrayList;
        imageLoader = new ImageLoader(this.context);
    }

    public  class ArticleViewHolder extends RecyclerView.ViewHolder
    {

        TextView tvDate;
        TextView tvTitre;
        ImageView img;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.thumb);
            tvDate = itemView.findViewById(R.id.date);
            tvTitre = itemView.findViewById(R.id.title);
        }
    }


    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params but the row is not attached, since RecyclerView adds
        // it itself.
        View itemVieww = LayoutInflater.from(context).inflate(R.layout.list_item_radio,parent,false);
        return new ArticleViewHolder(itemVieww);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {

        holder.tvTitre.setText(ArticleArrayList.get(position).getTitre());
        holder.tvDate.setText(ArticleArrayList.get(position).getDatePublication());

        Picasso.with(context).load(ArticleArrayList.get(position).getImage()).into(holder.img);


    }

    @Override
    public int getItemCount() {
        return ArticleArrayList.size();
    }
}
