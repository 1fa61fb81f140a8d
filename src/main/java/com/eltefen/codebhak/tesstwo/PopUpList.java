/*
 * Shows a list of strings in a title-less dialog and reports the tapped row's text and the
 * dialog's dismissal to the host activity. newInstance stores the items both in a field and in the
 * arguments bundle. onCreateView inflates the layout and keeps the ListView, and
 * onActivityCreated, which runs after it, fills that ListView. MyListAdapter binds each string to
 * a reusable row and can apply a font file from the app's data directory.
 */
package com.eltefen.codebhak.tesstwo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.fragment.app.DialogFragment;

import com.eltefen.codebhak.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PopUpList extends DialogFragment implements AdapterView.OnItemClickListener{



    private List<String> listItems;
    private Activity activity;
    public static PopUpList popUpList;
    public static PopUpList newInstance(List<String> items, Activity a){
        PopUpList myFragment = new PopUpList();
        myFragment.listItems = items;
        myFragment.activity = a;
        // A copy the system recreates gets the items back from the arguments.
        Bundle args = new Bundle();
        args.putStringArrayList("items", new ArrayList<>(items));
        myFragment.setArguments(args);
        return myFragment;
    }
    private ListView mylist;

    public interface OnPopUpEventListener{

        void onDismiss();
        void onItemClick(String text);
    }

    public OnPopUpEventListener onPopUpEventListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fields set by newInstance are lost when the fragment is rebuilt through its no-argument
        // constructor, so in that case the list is read back from the bundle.
        if (listItems == null)
            listItems = requireArguments().getStringArrayList("items");
        MyListAdapter adapter = new MyListAdapter(getActivity(), android.R.layout.simple_list_item_1, listItems);
        // Looks for font.ttf in the app's data directory. If the file is absent or the activity is
        // finishing, rows keep the default font. This must run before setAdapter so the first rows
        // are inflated with the font.
        adapter.setTypeface("font.ttf");
        mylist.setAdapter(adapter);
        mylist.setOnItemClickListener(this);
    }

    @Override
    public void onAttach(@NotNull Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnPopUpEventListener; any other activity makes this
        // cast throw ClassCastException.
        onPopUpEventListener = (OnPopUpEventListener) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camer_popup_layout,null, false);
        mylist = view.findViewById(R.id.list);
        // A window feature can only be requested before the dialog's content is set, so the title
        // is dropped here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(onPopUpEventListener!=null)
            onPopUpEventListener.onDismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(onPopUpEventListener!=null) {
            // Rows come from simple_list_item_1, whose root is the TextView itself, so the
            // displayed string is what gets passed on.
            if(view instanceof TextView)
                onPopUpEventListener.onItemClick(((TextView) view).getText().toString());

        }
    }



    /**
     * Rows are reused through a ViewHolder kept in each view's tag, so findViewById runs only once
     * per inflated row.
     */
    public static class MyListAdapter extends BaseAdapter
    {

        @Override
        public Object getItem(int i) {
            return mListItems.get(i);
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public MyListAdapter(Activity act, int resource, List<String> arrayList)
        {
            this.mActivity = act;
            this.mListItems = arrayList;
            this.mResource = resource;
            mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        static class ViewHolder {
            protected TextView textView;
        }
        /**
         * Returns true only for a non-null activity that is not finishing; both setTypeface
         * variants do nothing otherwise.
         */
        private boolean   checkActivityState() {
            if(mActivity==null){
                return false;
            }else{
                return !mActivity.isFinishing();
            }
        }


        private final List<String> mListItems;
        private final int mResource;
        private final LayoutInflater mInflater;
        private final Activity mActivity;

        private final LruCache<String, Typeface> sTypefaceCache = new LruCache<>(12); // create cache map with a size
        private Typeface mTypeface;


        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            ViewHolder holder;
            getItemViewType(position);
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(mResource, null);
                holder.textView =  convertView.findViewById(android.R.id.text1);
                // The font is applied only when a row is first inflated, and reused rows keep it.
                // A typeface set after rows exist therefore reaches only rows inflated later.
                if (mTypeface != null)
                    holder.textView.setTypeface(mTypeface);

                convertView.setTag(holder);


            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(mListItems.get(position));

            return convertView;
        }

        public void setTypeface(File file)
        {

            if(checkActivityState()) {
                if (file.exists()) {
                    mTypeface = Typeface.createFromFile(file);
                }
            }
        }

        public void setTypeface(String path)
        {
            if(checkActivityState()) {
                // The path is taken relative to the app's data directory, so "font.ttf" becomes
                // <dataDir>/font.ttf.
                File file = new File(mActivity.getApplicationInfo().dataDir + "/" + path);


                if (file.exists())
                    mTypeface = Typeface.createFromFile(file);

            }
        }



    }
}
