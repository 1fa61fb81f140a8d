/*
 * Lists phrases for the home screen and, unless Constant.PRODUCT_PURCHASED is set, mixes native ad
 * rows in at the positions Utils reports. A phrase row shows the phrase text and a forward arrow.
 * When the image search setting is on and an address was saved for the phrase id in
 * ImageGridActivity's preferences, it also shows that image through Glide, cropped to a circle.
 * Taps and every bound phrase row are reported to the ListAdapterListener. setPhrases swaps the
 * data and chooses between a full refresh and per-row change notices.
 */
package com.eltefen.codebhak.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.activities.ImageGridActivity;
import com.eltefen.codebhak.constant.Constant;
import com.eltefen.codebhak.enums.SettingsEnum;
import com.eltefen.codebhak.interfaces.ListAdapterListener;
import com.eltefen.codebhak.models.Phrase;
import com.eltefen.codebhak.utils.Utils;
import com.eltefen.codebhak.viewholders.AdHolder;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int PHRASE_ITEM_VIEW_TYPE = 0;
    private final static int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;

    /**
     * Must be set through setListAdapterListener before any phrase row binds, because binding and
     * taps call it without a null check.
     */
    private ListAdapterListener listAdapterListener;
    private Context aContext;
    private ArrayList<Phrase> aPhrases;

    public HomeListAdapter(ArrayList<Phrase> aPhrases, Context aContext){

        this.aPhrases = aPhrases;
        this.aContext = aContext;
    }

    private void onPhraseClicked(String phrase, Integer id, View view){

        listAdapterListener.onClick(phrase, id);
    }

    @Override
    public int getItemCount() {

        if(!Constant.PRODUCT_PURCHASED){
            // Without the purchase, the Utils count of ad rows for this many phrases is added to
            // the phrase count.
            return aPhrases.size() + Utils.Companion.getAdditionalCount(aPhrases.size());
        }

        return aPhrases.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Ad rows exist only while the product is not purchased; otherwise every position is a
        // phrase row.
        return (Utils.Companion.isAdPosition(position) && !Constant.PRODUCT_PURCHASED)?UNIFIED_NATIVE_AD_VIEW_TYPE: PHRASE_ITEM_VIEW_TYPE;
    }

    public void notifyChangeHomeList(){

        // Notifies each phrase position but skips ad rows, so ads already shown are not rebound
        // and reloaded.
        for(int k = 0; k < getItemCount(); k++){

            if(getItemViewType(k) == UNIFIED_NATIVE_AD_VIEW_TYPE) continue;

            notifyItemChanged(k);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int adapterPosition) {

        // These params are used only for ad rows, giving them 10 dp side margins.
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parentParams.setMargins((int)Utils.Companion.convertDpToPixel(10, aContext), 0, (int)Utils.Companion.convertDpToPixel(10, aContext), 0);


        if(getItemViewType(adapterPosition) == PHRASE_ITEM_VIEW_TYPE){


            // The phrase index is the position minus adapterPosition / LIST_AD_DELTA, the number
            // of ad rows this formula counts before it; with a delta of 10, position 23 maps to
            // phrase 21. Positions whose index falls past the list go to the else branch.
            if(adapterPosition - adapterPosition / Constant.LIST_AD_DELTA < aPhrases.size()){

                ViewHolder phraseCell = (ViewHolder) holder;

                Phrase phrase = aPhrases.get(adapterPosition - adapterPosition/Constant.LIST_AD_DELTA);

                TextView nameTextView  = phraseCell.nameTextView;
                ImageView explanationImageView  = phraseCell.explanationImageView;
                ImageView forwardImageView  = phraseCell.forwardImageView;

                String aName = phrase.phrase;
                Integer aId = phrase.id;


                nameTextView.setText(aName);
                forwardImageView.setImageResource(R.drawable.forward_grey_1x);

                SharedPreferences sharedPref = aContext.getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE);
                // An empty default means no image has been chosen for this phrase.
                String image_url = sharedPref.getString(String.valueOf(aId), "");

                SharedPreferences SharedPref2 = aContext.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
                // The image search setting counts as on until SettingsAdapter has saved a value
                // under the same file and key.
                boolean imageSearchSettingEnabled = SharedPref2.getBoolean(SettingsEnum.IMAGE_SEARCH.getKey(aContext), true);

                if (image_url.length() > 0 && imageSearchSettingEnabled) {

                    Glide.with(aContext).load(image_url).apply(RequestOptions.circleCropTransform()).into(explanationImageView);


                } else {
                    // Resource 0 clears the image so a recycled row does not keep the previous
                    // phrase's picture.
                    explanationImageView.setImageResource(0);
                }


                // The listener is replaced on every bind so a recycled row reports its current
                // phrase.
                phraseCell.rowView.setOnClickListener(v -> onPhraseClicked(aName, aId, v));

                // Called once for every phrase row that binds.
                listAdapterListener.onStartLoadRow(aId);

            } else {

                // A position past the phrase list is collapsed to zero size instead of showing
                // stale content.
                RelativeLayout.LayoutParams zeroHeight = new RelativeLayout.LayoutParams(0, 0);
                holder.itemView.setLayoutParams(zeroHeight);

            }



        } else if (!Constant.PRODUCT_PURCHASED){

            AdHolder adViewHolder = (AdHolder) holder;

            // The ad loads each time its row binds.
            adViewHolder.load(null, null);
            adViewHolder.itemView.setLayoutParams(parentParams);


        }

    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // The ad layout is used only while not purchased; in every other case a phrase row is
        // built.
        if(viewType == UNIFIED_NATIVE_AD_VIEW_TYPE && !Constant.PRODUCT_PURCHASED){


            LayoutInflater inflater = LayoutInflater.from(aContext);

            View adLayoutView = inflater.inflate(R.layout.item_native_ad, parent, false);


            return new AdHolder(adLayoutView, aContext);
        }


        LayoutInflater inflater = LayoutInflater.from(aContext);

        View rowView = inflater.inflate(R.layout.main_list_item, parent, false);

        return  new ViewHolder(rowView);
    }


    /**
     * Caches the row's views; rowView is the whole item view and receives the taps.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;
        ImageView explanationImageView;
        View rowView;
        ImageView forwardImageView;


        ViewHolder(View v) {

            super(v);

            nameTextView  = (TextView) v.findViewById(R.id.nameTextView);
            explanationImageView  = (ImageView) v.findViewById(R.id.explanationImageView);
            forwardImageView  = (ImageView) v.findViewById(R.id.forward);


            rowView = v;
        }
    }


    public interface MainListCursorAdapterListener {
        void onClick(Phrase aPhrase, Integer wordId);
    }


    public void setListAdapterListener(ListAdapterListener listAdapterListener){

        this.listAdapterListener = listAdapterListener;
    }

    public void setPhrases(ArrayList<Phrase> aPhrases) {

        // Row-by-row change notices hold only while the row count stays the same.
        int oldCount = getItemCount();
        // oldCount is read before the swap because getItemCount depends on the current phrase
        // list.
        this.aPhrases = aPhrases;

        // Lists under 20 phrases always get a full refresh, whether or not the count changed.
        if(aPhrases.size() < 20 || getItemCount() != oldCount){

            notifyDataSetChanged();

        } else {

            notifyChangeHomeList();

        }

    }
}
