/*
 * Base adapter that holds a list of files and the absolute paths of the selected ones, shared with
 * subclasses through protected fields. A click on a view whose tag is a File toggles that file's
 * path in the selection and refreshes its row. It then tells a SelectionListener whether every
 * file is now selected. selectAll adds or clears paths in bulk without calling the listener.
 */
package com.fm.studio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.studio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<T extends RecyclerView.ViewHolder> extends FileIconAdapter<T> {

    protected List<File> files;

    /**
     * Stores paths rather than File objects, so the selection survives setFiles, which doesn't
     * clear it.
     */
    protected List<String> selectedPaths = new ArrayList<>();

    protected SelectionListener selectionListener;

    /**
     * Numbers for grouped and plain rows; nothing in this class reads them.
     */
    protected enum ViewType {
        ITEM_GROUP(0),
        ITEM_NORMAL(1);

        private int value;

        private ViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView name;

        TextView size;

        TextView path;

        CheckBox checkBox;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.file_icon);
            name = (TextView) itemView.findViewById(R.id.file_name);
            size = (TextView) itemView.findViewById(R.id.file_size);
            path = (TextView) itemView.findViewById(R.id.file_path);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    public class GroupHolder extends ItemHolder {

        TextView title;

        public GroupHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.group_tag_title);
        }
    }

    protected void onItemClick(View v) {
        File file = (File) v.getTag();
        // Count before the toggle, used to report only when the selection size changed.
        int originCount = selectedPaths.size();
        if (selectedPaths.contains(file.getAbsolutePath())) {
            selectedPaths.remove(file.getAbsolutePath());
        }
        else {
            selectedPaths.add(file.getAbsolutePath());
        }
        notifyItemChanged(files.indexOf(file));

        // onSelectionCleared fires for any state short of all selected. With 3 files and 2
        // selected, tapping the third gives 3 == 3 and onAllSelected; tapping it again gives 2 and
        // onSelectionCleared.
        if (selectionListener != null && originCount != selectedPaths.size()) {
            if (selectedPaths.size() == files.size()) {
                selectionListener.onAllSelected();
            }
            else {
                selectionListener.onSelectionCleared();
            }
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface SelectionListener {

        public void onAllSelected();

        public void onSelectionCleared();
    }

    /**
     * true adds each missing path and refreshes its row, while false empties the selection; both
     * end with a full refresh.
     */
    public void selectAll(boolean selectAll) {
        if (files != null) {
            if (selectAll) {
                for (int i = 0; i < files.size(); i++) {
                    if (!selectedPaths.contains(files.get(i).getAbsolutePath())) {
                        selectedPaths.add(files.get(i).getAbsolutePath());
                        notifyItemChanged(i);
                    }
                }
            }
            else {
                selectedPaths.clear();
                notifyDataSetChanged();
            }
            notifyDataSetChanged();
        }
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public List<File> getFiles() {
        return files;
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // There is only a default case, so every click goes to onItemClick.
        switch (id) {
            default:
                onItemClick(v);
        }
    }
}
