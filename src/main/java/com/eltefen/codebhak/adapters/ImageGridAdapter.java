/*
 * Binds a list of image addresses into grid cells with Glide, showing a local drawable as a
 * thumbnail while each image loads. When an address fails to load, the listener removes it from
 * the list and tells the grid, so broken images drop out. A tap passes the cell's address to the
 * ImageGridOnClickListener. setmDataSet keeps the caller's list itself, so removals here also
 * change the caller's list.
 */
package com.eltefen.codebhak.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.eltefen.codebhak.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {

    /**
     * Must be set through setmDataSet before the grid asks for its size, or getItemCount throws a
     * NullPointerException.
     */
    private List<String> mDataSet;
    private ImageGridOnClickListener imageGridOnClickListener;
    private Context aContext;

    public ImageGridAdapter(Context aContext) {

        this.aContext = aContext;

    }

    private void onImageClicked(String imageUrl, View view) {

        // The listener must be set before a tap, since it is called without a check.
        imageGridOnClickListener.onClick(imageUrl);

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Captured once so the failure callback and the click handler refer to this address even
        // after rows shift.
        final String image_url = mDataSet.get(position);

        Glide.with(aContext)
                .load(image_url)
                .thumbnail(Glide.with(aContext).load(R.drawable.background_image_grid))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        // Earlier removals shift the rows, so the failed image is looked up by its address.
                        final int failed = mDataSet.indexOf(image_url);
                        // indexOf gives -1 if the address is already gone, so a second failure for
                        // it does nothing; with duplicate addresses, the first match is removed.
                        if(failed >= 0) {
                            // remove the item that failed to load
                            mDataSet.remove(failed);
                            notifyItemRemoved(failed);
                            // Rebinds the rows from the removed position onward so their positions
                            // match the shortened list.
                            notifyItemRangeChanged(failed, mDataSet.size());
                        }
                        // Returning false leaves Glide to apply its usual failure handling to the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the view itself.
                        return false;
                    }
                })
                .into(holder.imageView);

        // Set on every bind so a recycled cell reports the address it currently shows.
        holder.itemView.setOnClickListener(v -> onImageClicked(image_url, v));


    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_grid_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        ViewHolder(View v) {

            super(v);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            RelativeLayout rootRelativeLayout = (RelativeLayout) v.findViewById(R.id.rootRelativeLayout);

        }
    }

    public void setImageGridOnClickListener(ImageGridOnClickListener imageGridOnClickListener){
        this.imageGridOnClickListener = imageGridOnClickListener;
    }

 

 

    public void setmDataSet(List<String> mDataSet){

        // Keeps the reference, not a copy, so changes the caller makes need a notify call to
        // appear.
        this.mDataSet = mDataSet;
    }


    public interface ImageGridOnClickListener {
        void onClick(String imageUrl);
    }


}
