/*
 * Adapts a two-level folder list for an ExpandableListView. The groups come from a list of
 * FolderItem, and each group's children are looked up in a map keyed by that group's folderName.
 * Each row is inflated from its layout when no recycled view is passed in, labelled with the
 * folder name, and dimmed with the current theme's selected or normal alpha. A group row's
 * checkbox click is passed to the registered listener with the group position and the new checked
 * state. The adapter never changes isSelected itself, so the caller must update the data and
 * refresh before a row shows the change.
 */
package com.jallevia.laisim.silver.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.entity.FolderItem;
import com.jallevia.laisim.silver.theme.ThemeManager;

import java.util.HashMap;
import java.util.List;

public class ScanFolderExpandableListAdapter extends BaseExpandableListAdapter {
    private List<FolderItem> mGroupItems;
    /**
     * Keyed by a group's folderName. getChildrenCount treats a missing key as zero children, but
     * getChild assumes an entry exists.
     */
    private HashMap<String, List<FolderItem>> mChildItems;
    private Context mContext;
    /**
     * Optional: while it is null, checkbox clicks are ignored.
     */
    private onSavedFolderChangedListerner mOnSaveFolderChanged;

    /**
     * Fired from a group row's checkbox, where isAdded is the checkbox state after the click.
     */
    public interface onSavedFolderChangedListerner {
        void onGroupFolderChanged(int parentPosition, boolean isAdded);
    }

    public ScanFolderExpandableListAdapter(Context c, List<FolderItem> groups,
                                           HashMap<String, List<FolderItem>> childItems) {
        this.mContext = c;
        this.mGroupItems = groups;
        this.mChildItems = childItems;
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        // Resolves the group's folderName first, then indexes into that group's child list.
        return this.mChildItems.get(mGroupItems.get(groupPos).folderName).get(childPos);
    }

    @Override
    public long getChildId(int groupPosition, int childPos) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPos;
    }


    public void setOnSavedFolderGroupChangedListener(onSavedFolderChangedListerner
                                                             event) {
        this.mOnSaveFolderChanged = event;
    }

    @SuppressLint("NewApi")
    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        FolderItem childContent = (FolderItem) getChild(
                groupPosition, childPosition);
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_scan_folder_sub_item, parent, false);
        }
        TextView tv = (TextView) convertView
                .findViewById(R.id.tv_scan_folder_dialog_sub_item);

        // Alpha is set in both branches because a recycled view still carries the alpha of the row
        // it showed before.
        if (childContent.isSelected == true) {
            convertView
                    .setAlpha(ThemeManager.getSelectedTheme().getSelectedItemListAlpha());
        } else {
            convertView
                    .setAlpha(ThemeManager.getSelectedTheme().getNormalItemListAlpha());
        }

        tv.setText(childContent.folderName);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose folderName has no map entry reports 0 children instead of throwing.
        return mChildItems.get(mGroupItems.get(groupPosition).folderName) == null ? 0
                : this.mChildItems.get(mGroupItems.get(groupPosition).folderName)
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("NewApi")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        final FolderItem groupItem = (FolderItem) getGroup(groupPosition);

        if (convertView == null) {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_scan_folder_group_item, parent, false);
        }
        TextView tv = (TextView) convertView
                .findViewById(R.id.tv_scan_folder_dialog_group_item);
        final CheckBox chk = (CheckBox) convertView
                .findViewById(R.id.chkbox_scan_folder_dialog_group_item);
        // A new listener is attached on every bind, so a recycled view reports the group position
        // it shows now, not the one it was first created for.
        chk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnSaveFolderChanged != null) {
                    // By the time onClick runs the checkbox has already toggled, so isChecked()
                    // passes the new state.
                    mOnSaveFolderChanged.onGroupFolderChanged(
                            groupPosition, chk.isChecked());
                }
            }
        });
        // Checked state and alpha are reset on every bind, so a recycled row never keeps another
        // group's check mark.
        if (groupItem != null) {
            if (groupItem.isSelected == true) {
                chk.setChecked(true);
                convertView.setAlpha(ThemeManager.getSelectedTheme()
                        .getSelectedItemListAlpha());
            } else {
                chk.setChecked(false);
                convertView.setAlpha(ThemeManager.getSelectedTheme()
                        .getNormalItemListAlpha());
            }
            tv.setText(groupItem.folderName);
        }
        return convertView;
    }

    /**
     * Ids are positions, so they shift whenever the group or child lists change.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
