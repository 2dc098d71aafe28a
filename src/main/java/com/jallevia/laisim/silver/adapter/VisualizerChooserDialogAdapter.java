/*
 * Lists visualizer names from a string array, one row each. A row's text takes the theme's
 * selected dialog colour when its position appears in the selected-positions list and the normal
 * dialog colour otherwise. Rows are recycled through a ViewHolder kept in the view's tag.
 * setItemsSelected replaces the highlighted positions and redraws.
 */
package com.jallevia.laisim.silver.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;

import java.util.List;

public class VisualizerChooserDialogAdapter extends
        ArrayAdapter<String> {
    private String[] mItemList;
    private LayoutInflater mInflater;
    private Theme mTheme;
    /**
     * Indexes into mItemList that should be highlighted; it must not be null when rows are drawn.
     */
    private List<Integer> mItemsSelected;

    public VisualizerChooserDialogAdapter(Context context,
                                          String[] itemList, List<Integer> itemsSelected) {
        super(context, 0);
        this.mItemList = itemList;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mTheme = ThemeManager.getSelectedTheme();
        this.mItemsSelected = itemsSelected;
    }

    @Override
    public int getCount() {
        // A null array shows as an empty list.
        return mItemList == null ? 0 : mItemList.length;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder vHolder;
        // Inflate and cache the text view only for new views; recycled ones return their holder
        // via getTag.
        if (view == null) {
            view = mInflater.inflate(
                    R.layout.dialog_visualizer_chooser_list_item, parent, false);
            vHolder = new ViewHolder();
            vHolder.tvName = (TextView) view
                    .findViewById(R.id.tv_visualizer_chooser_dialog_name);
            view.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) view.getTag();
        }

        vHolder.tvName.setText(mItemList[position]);

        // The int position is boxed, so List.contains matches by value. For example, with [0, 2]
        // rows 0 and 2 get the selected colour.
        if (mItemsSelected.contains(position)) {
            vHolder.tvName.setTextColor(mTheme.getDialogTextSelectedColor());
        } else {
            vHolder.tvName.setTextColor(mTheme.getDialogTextColor());
        }
        return view;
    }

    /**
     * Replaces the highlighted positions and redraws every row with the new colours.
     */
    public void setItemsSelected(List<Integer> items) {
        this.mItemsSelected = items;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView tvName;
    }
}
