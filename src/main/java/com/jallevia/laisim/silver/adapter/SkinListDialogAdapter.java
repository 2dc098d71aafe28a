/*
 * Shows a list of SkinItem entries, one row per item with its name and author. A row is dimmed
 * with the current theme's selected alpha when isSelected is 1 and with the normal alpha
 * otherwise. Rows are recycled through a ViewHolder kept in each view's tag. The row count comes
 * from the list held here, not from ArrayAdapter's own storage, which is created empty and never
 * filled. setData swaps in a new list and redraws.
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
import com.jallevia.laisim.silver.entity.SkinItem;
import com.jallevia.laisim.silver.entity.ThemeItem;
import com.jallevia.laisim.silver.theme.Theme;
import com.jallevia.laisim.silver.theme.ThemeManager;

import java.util.List;

public class SkinListDialogAdapter extends ArrayAdapter<ThemeItem> {
    private List<SkinItem> mItemList;
    private LayoutInflater mInflater;
    /**
     * Captured once at construction, so a theme chosen later does not reach an adapter that
     * already exists.
     */
    private Theme mTheme;

    public SkinListDialogAdapter(Context context,
                                 List<SkinItem> items) {
        super(context, 0);
        this.mItemList = items;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mTheme = ThemeManager.getSelectedTheme();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty dialog.
        return mItemList == null ? 0 : mItemList.size();
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder vHolder;
        // A new view is inflated and its text views are cached in a holder; a recycled view reuses
        // the holder from its tag, so findViewById is not called on every bind.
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

        // Both branches set alpha, because a recycled view keeps the alpha of its previous row.
        if (mItemList.get(position).isSelected == 1) {
            view.setAlpha(mTheme.getSelectedItemListAlpha());
        } else {
            view.setAlpha(mTheme.getNormalItemListAlpha());
        }
        return view;
    }

    /**
     * Stores the given list reference and notifies the view so it redraws; a null list empties the
     * dialog.
     */
    public void setData(List<SkinItem> items) {
        this.mItemList = items;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView tvName;
        public TextView tvAuthor;
    }
}
