/*
 * Lists ThemeItem entries in a dialog, one row per item showing its name and author. A row is
 * dimmed with the theme's selected alpha when isSelected equals 1 and with the normal alpha
 * otherwise. Row views are reused through a ViewHolder stored in the view's tag. getCount reads
 * the list held here, because the ArrayAdapter base is given no items. setData replaces that list
 * and triggers a redraw.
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
import com.jallevia.laisim.silver.entity.ThemeItem;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;

import java.util.List;

public class ThemeListDialogAdapter extends ArrayAdapter<ThemeItem> {
    private List<ThemeItem> mItemList;
    private LayoutInflater mInflater;
    /**
     * Read once in the constructor; a later theme switch is not seen by this adapter.
     */
    private Theme mTheme;

    public ThemeListDialogAdapter(Context context,
                                  List<ThemeItem> items) {
        super(context, 0);
        this.mItemList = items;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mTheme = ThemeManager.getSelectedTheme();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mItemList == null ? 0 : mItemList.size();
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder vHolder;
        // Only a fresh inflate looks up the text views; reused views get them back from the holder
        // in their tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.dialog_theme_list_item,
                    parent, false);
            vHolder = new ViewHolder();
            vHolder.tvName = (TextView) view
                    .findViewById(R.id.tv_theme_list_dialog_name);
            vHolder.tvAuthor = (TextView) view
                    .findViewById(R.id.tv_theme_list_dialog_author);

            view.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) view.getTag();
        }

        vHolder.tvName.setText(mItemList.get(position).name);

        vHolder.tvAuthor.setText(mItemList.get(position).author);

        // Alpha is written on every bind so that a reused view does not keep the previous row's
        // dimming.
        if (mItemList.get(position).isSelected == 1) {
            view.setAlpha(mTheme.getSelectedItemListAlpha());
        } else {
            view.setAlpha(mTheme.getNormalItemListAlpha());
        }
        return view;
    }

    /**
     * Swaps the list reference and notifies listeners so the dialog redraws with the new items.
     */
    public void setData(List<ThemeItem> items) {
        this.mItemList = items;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView tvName;
        public TextView tvAuthor;
    }
}
