/*
 * Lists files grouped into size bands, with a header row at the start of each band. compare (via
 * compareBySize) orders files by length ascending, sizeRangeOf maps a length to a band, and
 * getItemViewType opens a group whenever a row's band differs from the previous row's.
 * newViewHolder picks the layout by that type, and bindItem sets the band title for group rows.
 * Sorting with this comparator first keeps each band in one contiguous run with one header.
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

public class LargeFileAdapter extends SelectableAdapter<RecyclerView.ViewHolder> implements Comparator{

    /**
     * The megabytes value is what bindItem compares to choose a header title; the band limits
     * themselves are set in sizeRangeOf.
     */
    private static enum FileSizeRange {

        MB_10(10), MB_50(50), MB_100(100), MB_500(500), MB_1024(1024);

        private int megabytes;

        private FileSizeRange(int megabytes) {
            this.megabytes = megabytes;
        }

        public int getMegabytes() {
            return megabytes;
        }
    }

    /**
     * Bands by byte length, with n << 20 meaning n MiB: below 50 MiB is MB_10, 50 to 100 is MB_50,
     * 100 to 500 is MB_100, 500 to 1024 is MB_500, and 1024 or more is MB_1024. Each lower bound
     * is inclusive and each upper bound exclusive. The branches cover every long, so the result is
     * never null, and the largest shift, 1073741824, still fits in an int. Example: a 60 MiB file
     * has 62914560 bytes, at least 52428800 and below 104857600, so it lands in MB_50.
     */
    private FileSizeRange sizeRangeOf(long size) {
        FileSizeRange range = null;
        if (size < 50 << 20) {
            range = FileSizeRange.MB_10;
        } else if (size >= 50 << 20 && size < 100 << 20) {
            range = FileSizeRange.MB_50;
        } else if (size >= 100 << 20 && size < 500 << 20) {
            range = FileSizeRange.MB_100;
        } else if (size >= 500 << 20 && size < 1024 << 20) {
            range = FileSizeRange.MB_500;
        } else if (size >= 1024 << 20) {
            range = FileSizeRange.MB_1024;
        }
        return range;
    }

    @Override
    public int getItemCount() {
        return files == null? 0 : files.size();
    }

    public int compareBySize(File lhs, File rhs) {
        // Ascending by length, so the smallest band leads; files of equal length compare as 0.
        return Long.compare(lhs.length(), rhs.length());
    }

    @Override
    public int getItemViewType(int position) {
        // -1 only occurs for an empty list, where no rows are requested.
        if (this.files == null || this.files.size() <= 0) return -1;

        int viewType;
        if (position == 0) { // the tag of first item.
            viewType = ViewType.ITEM_GROUP.getValue();
        } else {
            final File file = this.files.get(position);
            final File previous = this.files.get(position - 1);
            final FileSizeRange range = sizeRangeOf(file.length());
            final FileSizeRange lastRange = sizeRangeOf(previous.length());
            // Ranges are enum constants, so comparing references tells whether the band changed.
            // Lengths of 20, 30 and 70 MiB give group, normal, group.
            viewType = range != lastRange? ViewType.ITEM_GROUP.getValue() : ViewType.ITEM_NORMAL.getValue();
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public ItemHolder newViewHolder(ViewGroup parent, int viewType) {
        ItemHolder viewHolder;
        // Group rows need a GroupHolder because bindItem casts to it.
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
        if (this.files == null) {
            return;
        }

        final File file = this.files.get(position);
        // The recomputed view type matches the one newViewHolder saw for this position, so the
        // cast to GroupHolder holds.
        if (ViewType.ITEM_GROUP.getValue() == getItemViewType(position)) { // a group of files.
            final FileSizeRange range = sizeRangeOf(file.length());
            if (FileSizeRange.MB_10.getMegabytes() == range.getMegabytes()) {
                ((GroupHolder) holder).title.setText(R.string.large_file_10);
            } else if (FileSizeRange.MB_50.getMegabytes() == range.getMegabytes()) {
                ((GroupHolder) holder).title.setText(R.string.large_file_50);
            } else if (FileSizeRange.MB_100.getMegabytes() == range.getMegabytes()) {
                ((GroupHolder) holder).title.setText(R.string.large_file_100);
            } else if (FileSizeRange.MB_500.getMegabytes() == range.getMegabytes()) {
                ((GroupHolder) holder).title.setText(R.string.large_file_500);
            } else if (FileSizeRange.MB_1024.getMegabytes() == range.getMegabytes()) {
                ((GroupHolder) holder).title.setText(R.string.large_file_1024);
            }
        }
        holder.itemView.setTag(file);
        bindFileIcon(file, holder.icon);
        holder.name.setText(file.getName());
        holder.size.setText(Formatter.formatFileSize(App.instance, file.length()));
        holder.path.setText(file.getAbsolutePath());
        // Check state is matched by absolute path in selectedPaths.
        holder.checkBox.setChecked(this.selectedPaths.contains(file.getAbsolutePath()));
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareBySize((File) o, (File) o1);
    }
}
