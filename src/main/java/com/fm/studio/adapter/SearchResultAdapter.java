/*
 * Adapter for search hits that shows each File's icon, name, size and absolute path, plus a
 * selected mark read from the inherited selectedPaths list. Each row and its mark carry the File
 * as a tag, and all three gestures are forwarded to a SearchResultListener. A row tap reports
 * onFileClicked in place of the inherited selection toggle, a tap on the mark flips it and reports
 * onCheckChanged, and a long press reports onFileLongClicked. Positions passed to the listener
 * come from files.indexOf, so they are -1 for a file not in the list.
 */
package com.fm.studio.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.studio.App;
import com.fm.studio.R;

import java.io.File;
import java.util.List;

public class SearchResultAdapter extends SelectableAdapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private SearchResultListener listener;

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    public SearchResultHolder createSearchResultHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_search_result_item, parent, false);
        SearchResultHolder vh = new SearchResultHolder(v);
        // One adapter instance handles clicks and long clicks for every row; the File tag set in
        // bindItem tells the rows apart.
        vh.itemView.setOnClickListener(this);
        vh.checkBox.setOnClickListener(this);
        vh.itemView.setOnLongClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchResultHolder) holder, position);
    }

    @Override
    protected void onItemClick(View v) {
        if (listener != null) {
            File file = (File) v.getTag();
            // Overrides the base toggle, so a row tap changes no selection here.
            listener.onFileClicked(file, files.indexOf(file));
        }
    }

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    public void bindItem(SearchResultHolder holder, int position) {
        if (files != null) {
            File file = files.get(position);
            if (file != null) {
                bindFileIcon(file, holder.icon);
                holder.name.setText(file.getName());
                holder.size.setText(Formatter.formatFileSize(App.instance, file.length()));
                holder.path.setText(file.getAbsolutePath());
                // Selection is keyed by absolute path, so a rebound row shows the state recorded
                // in selectedPaths.
                if (selectedPaths.contains(file.getAbsolutePath())) {
                    holder.checkBox.setSelected(true);
                }
                else {
                    holder.checkBox.setSelected(false);
                }
                holder.itemView.setTag(file);
                holder.checkBox.setTag(file);
            }
        }
    }

    public class SearchResultHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView name;

        TextView size;

        TextView path;

        /**
         * An ImageView whose selected state stands for the check, unlike the CheckBox in the base
         * ItemHolder.
         */
        ImageView checkBox;

        public SearchResultHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.file_icon);
            name = (TextView) itemView.findViewById(R.id.file_name);
            size = (TextView) itemView.findViewById(R.id.file_size);
            path = (TextView) itemView.findViewById(R.id.file_path);
            checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
        }
    }

    public interface SearchResultListener {

        public void onFileClicked(File file, int position);

        public void onCheckChanged(File file, boolean selected, int position);

        public void onFileLongClicked(File file, int position);
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSearchResultHolder(parent, viewType);
    }

    @Override
    public List<File> getFiles() {
        return files;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                // Only the view's state flips and selectedPaths is left as is, so the next bind
                // redraws the mark from that list unless the listener updates it.
                v.setSelected(!v.isSelected());
                if (listener != null) {
                    listener.onCheckChanged((File) v.getTag(), v.isSelected(), files.indexOf(v.getTag()));
                }
                break;
            default:
                // Other ids fall through to the base onClick, which calls the overriding
                // onItemClick above.
                super.onClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed when no listener is set; returning true
        // stops a click from following it.
        if (listener == null) return false;

        File file = (File) v.getTag();
        listener.onFileLongClicked(file, files.indexOf(file));
        return true;
    }
}
