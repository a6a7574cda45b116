/*
 * Lists the files of one storage location with an icon, a name, a detail line, a modified date and
 * a selection checkbox. The detail line shows the entry count for a directory and the formatted
 * size for a file. Row clicks, checkbox clicks and row long clicks each reach the
 * FileActionListener with the File from the view's tag and its index in files. The checkbox
 * mirrors selectedPaths when bound, but this class does not itself change selectedPaths when it is
 * tapped.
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
import com.fm.studio.util.DeviceUtils;

import java.io.File;
import java.util.List;

public class StorageFileAdapter extends SelectableAdapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {

    public interface FileActionListener {
        void onFileLongClick(File file, int position);
        void onFileCheck(File file, boolean isChecked, int position);
        void onFileClick(File file, int position);
    }

    /**
     * Null until setActionListener is called; each callback checks it first.
     */
    private FileActionListener actionListener;

    public void setActionListener(FileActionListener actionListener) {
        this.actionListener = actionListener;
    }


    /**
     * A field is null when the inflated layout lacks that id, which bindItem checks for the detail
     * and time views.
     */
    public class StorageViewHolder extends RecyclerView.ViewHolder {

        ImageView fileIcon;
        TextView fileName;
        TextView fileDetail;
        ImageView checkbox;
        TextView createTime;

        public StorageViewHolder(View itemView) {
            super(itemView);
            fileIcon = (ImageView) itemView.findViewById(R.id.file_icon);
            fileName = (TextView) itemView.findViewById(R.id.file_name);
            fileDetail = (TextView) itemView.findViewById(R.id.file_detail);
            createTime = (TextView) itemView.findViewById(R.id.create_time);
            checkbox = (ImageView) itemView.findViewById(R.id.checkbox);
        }
    }

    @Override
    public int getItemCount() {
        return this.files == null ? 0 : this.files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public StorageViewHolder newViewHolder(ViewGroup parent, int viewType) {
        StorageViewHolder viewHolder;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_storage_files_item_list, parent, false);
        viewHolder = new StorageViewHolder(itemView);
        // Row clicks and checkbox clicks share this adapter's onClick, which tells them apart by
        // view id.
        viewHolder.itemView.setOnClickListener(this);
        viewHolder.checkbox.setOnClickListener(this);
        viewHolder.itemView.setOnLongClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StorageViewHolder) holder, position);
    }

    @Override
    protected void onItemClick(View view) {
        if (this.actionListener != null) {
            File file = (File) view.getTag();
            // The position comes from indexOf, so it is -1 if the file has left the list and the
            // first match if the file appears twice.
            this.actionListener.onFileClick(file, this.files.indexOf(file));
        }
    }

    public void bindItem(StorageViewHolder holder, int position) {
        if (this.files == null) return;

        final File file = this.files.get(position);
        // Null entries are skipped, leaving the recycled views as they were.
        if (file == null) return;

        bindFileIcon(file, holder.fileIcon);
        holder.fileName.setText(file.getName());

        if (holder.fileDetail != null) { //file detail info
            if (file.isDirectory()) { // sub file number
                // listFiles returns null when the directory cannot be read, shown as 0; otherwise
                // the count covers both files and subdirectories.
                String fileCount = String.format(App.instance.getResources().getString(R.string.storage_item_file_contains),
                        file.listFiles() == null ? "0" : "" + file.listFiles().length);
                holder.fileDetail.setText(fileCount); // sub file or dir numbers.
            } else {
                holder.fileDetail.setText(Formatter.formatFileSize(App.instance, file.length()));
            }
        }

        if (holder.createTime != null) {
            holder.createTime.setText(DeviceUtils.formatDate(file.lastModified()));
        }

        // The checkbox is set on every bind so no state carries over from a recycled row.
        if (this.selectedPaths.contains(file.getAbsolutePath())) { // checked item.
            holder.checkbox.setSelected(true);
        } else {
            holder.checkbox.setSelected(false);
        }

        // The same File goes on both views, so click and long-click handlers can read it back from
        // whichever view fired.
        holder.itemView.setTag(file);
        holder.checkbox.setTag(file);
        // Directories hide the checkbox, so only plain files can be ticked from the row.
        if (file.isDirectory()) {
            holder.checkbox.setVisibility(View.GONE);
        } else {
            holder.checkbox.setVisibility(View.VISIBLE);
        }
    }

    public void setFiles(List<File> files) {
        // Only stores the reference; the RecyclerView must be refreshed separately.
        this.files = files;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox :
                // The state is read back from the view after the toggle, so isChecked reports what
                // the checkbox now shows.
                v.setSelected(!v.isSelected());
                if (this.actionListener != null) {
                    this.actionListener.onFileCheck((File) v.getTag(), v.isSelected(), this.files.indexOf(v.getTag()));
                }
                break;

            default:
                // Any other id, such as the row itself, goes to SelectableAdapter's own click
                // handling.
                super.onClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Without a listener the long press is not consumed; with one, returning true consumes it.
        if (this.actionListener == null) {
            return false;
        }

        File file = (File) v.getTag();
        this.actionListener.onFileLongClick(file, this.files.indexOf(file));
        return true;
    }
}
