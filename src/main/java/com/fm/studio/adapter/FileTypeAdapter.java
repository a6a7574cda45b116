/*
 * Lists files grouped into four kinds: .log files, .tmp files, other non-directories and
 * directories, with a header row opening each run of one kind. kindOf classifies a file, compare
 * (through compareByKind) orders kinds by descending weight, and getItemViewType marks a row as a
 * group when its kind differs from the row before. Sorting the list with this comparator first is
 * what keeps each kind to a single header. newViewHolder picks the layout from that view type, and
 * bindItem fills the header title and a kind-specific icon.
 */
package com.fm.studio.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fm.studio.App;
import com.fm.studio.R;
import com.fm.studio.util.DeviceUtils;

import java.io.File;
import java.util.Comparator;

public class FileTypeAdapter extends SelectableAdapter<RecyclerView.ViewHolder> implements Comparator{

    /**
     * Weights set both the sort order and which group a file belongs to; higher weights come
     * first.
     */
    private static enum FileKind {

        LOG_FILE(4), CACHE_FILE(3), EMPTY_FILE(2), EMPTY_FOLDER(1);

        private int weight;

        FileKind(int weight) {
            this.weight = weight;
        }

        public int getWeight() {
            return weight;
        }
    }

    /**
     * Extension checks run before the directory test, so a directory whose name ends in .log or
     * .tmp is classed by its extension. Any other non-directory counts as EMPTY_FILE, whatever its
     * length.
     */
    private FileKind kindOf(File file) {
        final String lowerName = DeviceUtils.getFileExtension(file.getName()).toLowerCase();
        if (".log".equals(lowerName)) {
            return FileKind.LOG_FILE;
        }

        if (".tmp".equals(lowerName)) {
            return FileKind.CACHE_FILE;
        }

        if (!file.isDirectory()) { //empty file..
            return FileKind.EMPTY_FILE;
        }

        return FileKind.EMPTY_FOLDER;
    }

    @Override
    public int getItemCount() {
        return files == null? 0 : files.size();
    }

    public int compareByKind(File lhs, File rhs) {
        FileKind lhsKind = kindOf(lhs);
        FileKind rhsKind = kindOf(rhs);
        // Subtracting lhs weight from rhs weight sorts descending: a .log (4) against a .tmp (3)
        // gives 3 - 4 = -1, so the log comes first.
        return rhsKind.getWeight() - lhsKind.getWeight();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is returned only for an empty list, where getItemCount is 0 and no rows are
        // requested.
        if (this.files == null || this.files.size() <= 0) return -1;

        int viewType;
        if (position == 0) { // the tag of first item.
            viewType = ViewType.ITEM_GROUP.getValue();
        } else {
            final File file = this.files.get(position);
            final File previous = this.files.get(position - 1);
            final FileKind kind = kindOf(file);
            final FileKind lastKind = kindOf(previous);
            // For a sorted list [a.log, b.log, c.tmp], position 0 is a group, 1 matches the
            // previous kind and is normal, and 2 changes weight from 4 to 3 and opens a new group.
            viewType = kind.getWeight() != lastKind.getWeight() ? ViewType.ITEM_GROUP.getValue() : ViewType.ITEM_NORMAL.getValue();
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public ItemHolder newViewHolder(ViewGroup parent, int viewType) {
        ItemHolder viewHolder;
        // Group rows use the group layout and a GroupHolder, which bindItem relies on when it
        // casts.
        if (ViewType.ITEM_GROUP.getValue() == viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_files_item_group, parent, false);
            viewHolder = new GroupHolder(itemView);
        } else {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_files_item, parent, false);
            viewHolder = new ItemHolder(itemView);
        }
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
        // The view type is recomputed here, so only rows that newViewHolder built as GroupHolder
        // are cast to it.
        if (ViewType.ITEM_GROUP.getValue() == getItemViewType(position)) {
            final FileKind fileKind = kindOf(file);
            if (FileKind.LOG_FILE.getWeight() == fileKind.getWeight()) {
                ((GroupHolder) holder).title.setText(R.string.rdd_file_log);
            } else if (FileKind.CACHE_FILE.getWeight() == fileKind.getWeight()) {
                ((GroupHolder) holder).title.setText(R.string.rdd_file_cache);
            } else if (FileKind.EMPTY_FILE.getWeight() == fileKind.getWeight()) {
                ((GroupHolder) holder).title.setText(R.string.rdd_file_empty_file);
            } else if (FileKind.EMPTY_FOLDER.getWeight() == fileKind.getWeight()) {
                ((GroupHolder) holder).title.setText(R.string.rdd_file_empty_folder);
            }
        }
        holder.itemView.setTag(file);
        FileKind fileKind = kindOf(file);
        // Log, cache and directory rows get fixed icons; only EMPTY_FILE rows fall through to
        // bindFileIcon.
        if (FileKind.LOG_FILE.getWeight() == fileKind.getWeight()) { // log file icon
            holder.icon.setImageResource(R.mipmap.icon_filemanager_doc);
        } else if (FileKind.CACHE_FILE.getWeight() == fileKind.getWeight()) { // cache file icon
            holder.icon.setImageResource(R.mipmap.icon_filemanager_file);
        } else if (FileKind.EMPTY_FOLDER.getWeight() == fileKind.getWeight()) { // empty dir icon
            holder.icon.setImageResource(R.mipmap.icon_resource_files);
        } else {
            bindFileIcon(file, holder.icon);
        }
        holder.name.setText(file.getName());
        holder.size.setText(Formatter.formatFileSize(App.instance, file.length()));
        holder.path.setText(file.getAbsolutePath());
        // Checked state is looked up by absolute path in selectedPaths.
        holder.checkBox.setChecked(this.selectedPaths.contains(file.getAbsolutePath()));
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareByKind((File) o, (File) o1);
    }
}
