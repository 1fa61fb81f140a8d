/*
 * Binds the banner model array to card views and turns a tap on a card's footer or image into a
 * store page for that card's package. Each bind loads the bitmap afresh: from the app data
 * directory when the model has a Uri, otherwise from its resource id.
 */
package com.eltefen.codebhak.slider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.R;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context context;
    private DataModel[] arrayList;

    public RecyclerViewAdapter(Context context, DataModel[] arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    /**
     * Tries the store app's market link first. If no activity handles it, the
     * ActivityNotFoundException leads to a web link for the same package, started without the
     * extra flags.
     */
    private void openLink(String packageName) {
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // These flags open the store in a separate task and keep that screen out of the history
        // once the user leaves it.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NO_HISTORY);


        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        if (arrayList != null) return arrayList.length;
        else return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerViewHolder, int i) {
        Bitmap bitmap;
        DataModel model = arrayList[i];
        if (model.getUrlImage() != null){
            // Only the Uri's last path segment is used, as a file name directly under the app's
            // data directory; a Uri ending in banner.png reads dataDir/banner.png.
            bitmap = BitmapFactory.decodeFile(context.getApplicationInfo().dataDir
                    + "/" + model.getUrlImage().getLastPathSegment());
        }else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), model.getResImage());
        }
        recyclerViewHolder.header.setText(model.getHeader());
        recyclerViewHolder.description.setText(model.getDescription());
        recyclerViewHolder.footer.setText(model.getFooter());
        // A failed decode returns null and leaves the image view as it was.
        if (bitmap!= null) recyclerViewHolder.imageview.setImageBitmap(bitmap);
        recyclerViewHolder.footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(model.getPackageName());
            }
        });

        recyclerViewHolder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(model.getPackageName());
            }
        });
    }


    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.help_view_item, viewGroup, false);
        return new RecyclerViewHolder(view);
    }

}
