/*
 * Adapter that shows one row per junk-scan category, in the order of the categories list. Each row
 * has the category's label and either a total byte size or an item count, both taken from the
 * itemsByCategory map. The caller sets both through setters that don't notify, so a refresh call
 * is needed afterwards. Categories are matched by comparing ScanType codes. When a category has
 * items, its list becomes the tag of the row's name view, so code holding the view can reach those
 * items.
 */
package com.fm.studio.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fm.studio.App;
import com.fm.studio.R;
import com.fm.studio.model.ScanItem;
import com.fm.studio.task.JunkScanTask;

import java.util.List;
import java.util.Map;

public class BoostAdapter extends RecyclerView.Adapter {

    /**
     * Row order; a null list gives zero rows.
     */
    private List<JunkScanTask.ScanType> categories;

    /**
     * Items per category; a missing or empty list leaves the row without a size or a tag.
     */
    private Map<JunkScanTask.ScanType, List<ScanItem>> itemsByCategory;

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    /**
     * Every view type gets the same boost_item layout, and the holder is also stored as the view's
     * tag.
     */
    public BoostViewHolder createBoostViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.boost_item, parent, false);
        BoostViewHolder vh = new BoostViewHolder(v);
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Casts unconditionally, since onCreateViewHolder only creates BoostViewHolder.
        bindItem((BoostViewHolder) holder, position);
    }

    public void bindItem(BoostViewHolder holder, int position) {
        // With a null categories list nothing is bound, and getItemCount is zero in that case
        // anyway.
        if (categories != null) {
            // position must be within categories; RecyclerView only binds positions below
            // getItemCount.
            JunkScanTask.ScanType category = categories.get(position);
            long size;
            // A reused holder is cleared first, so a category whose list is absent or empty
            // shows no size and carries no items.
            holder.size.setText("");
            holder.name.setTag(null);
            // Process items are summed through getSize, unlike the file-backed categories below,
            // which sum File.length().
            if (JunkScanTask.ScanType.PROCESS.getCode() == category.getCode()) {
                holder.name.setText(R.string.boost_process);
                if (itemsByCategory != null) {
                    List<ScanItem> items = itemsByCategory.get(JunkScanTask.ScanType.PROCESS);
                    if (items != null && items.size() > 0) {
                        size = 0;
                        for (ScanItem item : items) {
                            size +=  item.getSize();
                        }
                        holder.size.setText(Formatter.formatFileSize(App.instance, size));
                        // The tag is the same list read a few lines above, fetched from the map
                        // again.
                        holder.name.setTag(itemsByCategory.get(JunkScanTask.ScanType.PROCESS));
                    }
                }
            }
            else if (JunkScanTask.ScanType.APK.getCode() == category.getCode()) {
                holder.name.setText(R.string.boost_apk);
                if (itemsByCategory != null) {
                    List<ScanItem> items = itemsByCategory.get(JunkScanTask.ScanType.APK);
                    if (items != null && items.size() > 0) {
                        size = 0;
                        for (ScanItem item : items) {
                            // File.length() is zero for a missing file, so a deleted APK adds
                            // nothing. For example, files of 1,048,576 and 524,288 bytes total
                            // 1,572,864 bytes, shown as roughly 1.5 MB.
                            size +=  item.getFile().length();
                        }
                        holder.size.setText(Formatter.formatFileSize(App.instance, size));
                        holder.name.setTag(itemsByCategory.get(JunkScanTask.ScanType.APK));
                    }
                }
            }
            else if (JunkScanTask.ScanType.CACHE_FILE.getCode() == category.getCode()) {
                // Cache and log rows sum file lengths the same way as APK rows.
                holder.name.setText(R.string.boost_cache);
                if (itemsByCategory != null) {
                    List<ScanItem> items = itemsByCategory.get(JunkScanTask.ScanType.CACHE_FILE);
                    if (items != null && items.size() > 0) {
                        size = 0;
                        for (ScanItem item : items) {
                            size +=  item.getFile().length();
                        }
                        holder.size.setText(Formatter.formatFileSize(App.instance, size));
                        holder.name.setTag(itemsByCategory.get(JunkScanTask.ScanType.CACHE_FILE));
                    }
                }
            }
            else if (JunkScanTask.ScanType.EMPTY_FILE.getCode() == category.getCode()) {
                holder.name.setText(R.string.boost_empty);
                if (itemsByCategory != null) {
                    List<ScanItem> items = itemsByCategory.get(JunkScanTask.ScanType.EMPTY_FILE);
                    if (items != null && items.size() > 0) {
                        // Empty files and folders show a count instead of a size: three items
                        // format boost_item_count with 3.
                        String count = String.format(App.instance.getResources().getString(R.string.boost_item_count), items.size());
                        holder.size.setText(count);
                        holder.name.setTag(itemsByCategory.get(JunkScanTask.ScanType.EMPTY_FILE));
                    }
                }
            }

            else if (JunkScanTask.ScanType.EMPTY_FOLDER.getCode() == category.getCode()) {
                holder.name.setText(R.string.boost_empty_folder);
                if (itemsByCategory != null) {
                    List<ScanItem> items = itemsByCategory.get(JunkScanTask.ScanType.EMPTY_FOLDER);
                    if (items != null && items.size() > 0) {
                        String count = String.format(App.instance.getResources().getString(R.string.boost_item_count), items.size());
                        holder.size.setText(count);
                        holder.name.setTag(itemsByCategory.get(JunkScanTask.ScanType.EMPTY_FOLDER));
                    }
                }
            }

            else if (JunkScanTask.ScanType.LOG_FILE.getCode() == category.getCode()) {
                holder.name.setText(R.string.boost_log);
                if (itemsByCategory != null) {
                    List<ScanItem> items = itemsByCategory.get(JunkScanTask.ScanType.LOG_FILE);
                    if (items != null && items.size() > 0) {
                        size = 0;
                        for (ScanItem item : items) {
                            size +=  item.getFile().length();
                        }
                        holder.size.setText(Formatter.formatFileSize(App.instance, size));
                        holder.name.setTag(itemsByCategory.get(JunkScanTask.ScanType.LOG_FILE));
                    }
                }
            }

        }

    }

    /**
     * Stores the reference without copying or refreshing, so call a notify method afterwards.
     */
    public void setCategories(List<JunkScanTask.ScanType> categories) {
        this.categories = categories;
    }

    public void setItemsByCategory(Map<JunkScanTask.ScanType, List<ScanItem>> itemsByCategory) {
        this.itemsByCategory = itemsByCategory;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is returned for an empty list or an unrecognized code.
        int type = -1;
        if (categories != null && categories.size() > 0) {
            JunkScanTask.ScanType category = categories.get(position);

            // Maps each ScanType to its BoostType number, from 0 for logs up to 5 for processes;
            // onCreateViewHolder ignores the result.
            if (JunkScanTask.ScanType.PROCESS.getCode() == category.getCode()) {
                type = BoostType.PROCESS.getValue();
            }
            else if (JunkScanTask.ScanType.APK.getCode() == category.getCode()) {
                type = BoostType.APK.getValue();
            }
            else if (JunkScanTask.ScanType.CACHE_FILE.getCode() == category.getCode()) {
                type = BoostType.CACHE_FILE.getValue();
            }
            else if (JunkScanTask.ScanType.EMPTY_FILE.getCode() == category.getCode()) {
                type = BoostType.EMPTY_FILE.getValue();
            }
            else if (JunkScanTask.ScanType.EMPTY_FOLDER.getCode() == category.getCode()) {
                type = BoostType.EMPTY_FOLDER.getValue();
            }
            else if (JunkScanTask.ScanType.LOG_FILE.getCode() == category.getCode()) {
                type = BoostType.LOG_FILE.getValue();
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed on but unused, so all rows share one holder type.
        return createBoostViewHolder(parent, viewType);
    }

    /**
     * Holds the label and the size-or-count text of a row.
     */
    public class BoostViewHolder extends RecyclerView.ViewHolder {

        public TextView name;

        public TextView size;

        /**
         * Finds both text views once per inflated row, so binding avoids repeated lookups.
         */
        public BoostViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.boost_item_name);
            size = (TextView) itemView.findViewById(R.id.boost_size);
        }
    }


    /**
     * Fixed view-type numbers returned from getItemViewType.
     */
    public enum BoostType {
        LOG_FILE(0),
        CACHE_FILE(1),
        EMPTY_FILE(2),
        EMPTY_FOLDER(3),
        APK(4),
        PROCESS(5);
        private int value;
        BoostType(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Returns the live list and map rather than copies, so a caller's changes show up on the next
     * bind.
     */
    public List<JunkScanTask.ScanType> getCategories() {
        return categories;
    }

    public Map<JunkScanTask.ScanType, List<ScanItem>> getItemsByCategory() {
        return itemsByCategory;
    }
}
