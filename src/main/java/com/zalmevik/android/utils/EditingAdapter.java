/*
 * Fills a list with EffectListItem rows, each an image and an optional title. It reuses row views
 * through a Holder kept in the view tag. setDatalist swaps the whole list and asks the list to
 * redraw.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.android.R;

import java.util.ArrayList;

public class EditingAdapter extends BaseAdapter{

    Context context;
    ArrayList<EffectListItem> listItemArray;

    public EditingAdapter(Context context, ArrayList<EffectListItem> listItemArray){
        this.context = context;
        this.listItemArray = listItemArray;
    }

    public void setDatalist(ArrayList<EffectListItem> listItemArray){
        this.listItemArray = listItemArray;
        // Needed so views already shown redraw from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItemArray.size();
    }

    @Override
    public EffectListItem getItem(int position) {
        return listItemArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change whenever the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops any layout params set on the root of the row
            // layout.
            view = inflater.inflate(R.layout.editing_adapter, null);

            holder = new Holder(view);
            view.setTag(holder);
        }
        else
            holder = (Holder) view.getTag();


        holder.ivImage.setImageResource(getItem(position).ImgId);
        final int stringId = getItem(position).TitleId;
        // A title id of 0 means no title, and the text is hidden with GONE so it takes no space.
        // VISIBLE is set again because a recycled row may have been hidden before.
        if (stringId != 0) {
            holder.tvText.setText(stringId);
            holder.tvText.setVisibility(View.VISIBLE);
        } else
            holder.tvText.setVisibility(View.GONE);

        return view;
    }

    /**
     * Caches the row's image and text views so each bind skips the findViewById lookups.
     */
    class Holder {
        ImageView ivImage;
        TextView tvText;

        Holder(View view){
            ivImage = (ImageView) view.findViewById(R.id.editing_adapter_iv_image);
            tvText = (TextView) view.findViewById(R.id.editing_adapter_tv_text);
        }
    }
}
