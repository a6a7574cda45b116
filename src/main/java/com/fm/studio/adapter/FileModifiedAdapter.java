/*
 * Shows files in one layout, each row with an icon, name, formatted size, absolute path and a
 * check state taken from the selectedPaths set of SelectableAdapter. The class is also the
 * Comparator for its own rows, ordering files by last-modified time so callers can sort the list
 * before binding.
 */
package com.fm.studio.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fm.studio.App;
import com.fm.studio.R;

import java.io.File;
import java.util.Comparator;

public class FileModifiedAdapter extends SelectableAdapter<RecyclerView.ViewHolder> implements Comparator{

    @Override
    public int getItemCount() {
        return files == null? 0 : files.size();
    }

    public int compareByModified(File lhs, File rhs) {
        // Orders oldest first: with lhs modified at 1000 ms and rhs at 2000 ms, Long.compare
        // returns a negative value, so lhs sorts ahead.
        return Long.compare(lhs.lastModified(), rhs.lastModified());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public ItemHolder newViewHolder(ViewGroup parent, int viewType) {
        ItemHolder viewHolder;
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_files_item, parent, false);
        // Every row gets a GroupHolder over the plain item layout, since this adapter has only one
        // view type.
        viewHolder = new GroupHolder(itemView);
        viewHolder.itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    public void bindItem(ItemHolder holder, int position) {
        if (this.files == null) return;

        final File file = this.files.get(position);
        holder.itemView.setTag(file);
        bindFileIcon(file, holder.icon);
        holder.name.setText(file.getName());
        holder.size.setText(Formatter.formatFileSize(App.instance, file.length()));
        holder.path.setText(file.getAbsolutePath());
        // Check state is matched by absolute path, so selectedPaths must hold paths in that same
        // form.
        holder.checkBox.setChecked(this.selectedPaths.contains(file.getAbsolutePath()));
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareByModified((File) o, (File) o1);
    }
}
