/*
 * Lists installed apps with header rows marking user apps and system apps. getItemViewType
 * compares each app's system flag with the previous app's and returns a user or system tag type at
 * the start of the list and wherever the flag changes. newViewHolder inflates the group layout for
 * either tag type. bindItem fills the tag, the icon from the package manager, label, version text,
 * last change time and APK size. Card clicks go to the registered ItemClickListener, and long
 * clicks are not consumed.
 */
package com.fm.studio.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.studio.App;
import com.fm.studio.R;
import com.fm.studio.model.InstallApp;
import com.fm.studio.util.DeviceUtils;

import java.util.List;

public class InstallAppAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Null until setClickListener is called; onClick checks it before use.
     */
    private ItemClickListener clickListener;

    /**
     * setApps only stores the reference, so a caller that changes the list must refresh the
     * RecyclerView itself.
     */
    private List<InstallApp> apps;

    /**
     * Stored by setSelectionListener; the interface declares no methods.
     */
    private SelectionListener selectionListener;

    public interface SelectionListener {

    }

    public interface ItemClickListener {
        void onItemClick(View view);
    }

    /**
     * Views are looked up once per holder, so binding only sets their content.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView icon;
        TextView label;
        TextView version;
        TextView modifyTime;
        TextView apkSize;

        public AppViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (TextView) itemView.findViewById(R.id.label);
            version = (TextView) itemView.findViewById(R.id.version);
            modifyTime = (TextView) itemView.findViewById(R.id.modify_time);
            apkSize = (TextView) itemView.findViewById(R.id.apk_size);
        }
    }

    /**
     * The header variant keeps every normal row view and adds the tag icon and tag title.
     */
    public class AppGroupViewHolder extends AppViewHolder {
        ImageView tagIcon;
        TextView tagTitle;

        public AppGroupViewHolder(View itemView) {
            super(itemView);
            this.tagIcon = (ImageView) itemView.findViewById(R.id.group_tag_icon);
            this.tagTitle = (TextView) itemView.findViewById(R.id.group_tag_title);
        }
    }

    /**
     * Values are the RecyclerView view type ints; both TAG types map to the group layout.
     */
    public enum AppItemType {
        TAG_USER_ITEM(0),
        NORMAL_ITEM(1),
        TAG_SYS_ITEM(2);

        private int value;

        private AppItemType(int v) {
            this.value = v;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 only occurs for an empty list, where no rows are requested.
        if (this.apps == null || this.apps.size() <= 0) return -1;

        final InstallApp app = this.apps.get(position);
        int viewType;
        if (position == 0) { // the tag of first item.
            viewType = app.isSystemApp() ? AppItemType.TAG_SYS_ITEM.getValue() : AppItemType.TAG_USER_ITEM.getValue();
        } else {
            final InstallApp previous = this.apps.get(position - 1);
            // For [user, user, system, system] the types are TAG_USER_ITEM, NORMAL_ITEM,
            // TAG_SYS_ITEM, NORMAL_ITEM. Apps must be ordered so each flag forms one run, or a
            // second header of the same kind appears.
            viewType = app.isSystemApp() == previous.isSystemApp() ? AppItemType.NORMAL_ITEM.getValue()
                    : app.isSystemApp() ? AppItemType.TAG_SYS_ITEM.getValue() : AppItemType.TAG_USER_ITEM.getValue();
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public AppViewHolder newViewHolder(final ViewGroup parent, final int viewType) {
        AppViewHolder viewHolder;

        // Either tag type needs the group layout, so a holder made here can be cast to
        // AppGroupViewHolder in bindItem.
        if ((AppItemType.TAG_USER_ITEM.getValue() == viewType) || (AppItemType.TAG_SYS_ITEM.getValue() == viewType)) { // IS app group.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_install_apps_item_group, parent, false);
            viewHolder = new AppGroupViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_install_apps_item, parent, false);
            viewHolder = new AppViewHolder(itemView);
        }

        // Listeners go on the card view, so the View handed to onClick is that card.
        viewHolder.cardView.setOnClickListener(this);
        viewHolder.cardView.setOnLongClickListener(this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((AppViewHolder) holder, position);
    }

    public void bindItem(AppViewHolder holder, int position) {
        if (this.apps == null) return;

        final InstallApp app = this.apps.get(position);
        // Header rows store the app as the card view's tag, and normal rows store it as the item
        // view's tag.
        if (AppItemType.TAG_USER_ITEM.getValue() == getItemViewType(position)) {
            ((AppGroupViewHolder)holder).tagIcon.setImageResource(R.mipmap.user_app_tag);
            ((AppGroupViewHolder)holder).tagTitle.setText(R.string.item_user_app_tag);
            holder.cardView.setTag(app);
        } else if (AppItemType.TAG_SYS_ITEM.getValue() == getItemViewType(position)) {
            ((AppGroupViewHolder)holder).tagIcon.setImageResource(R.mipmap.sys_app_tag);
            ((AppGroupViewHolder)holder).tagTitle.setText(R.string.item_sys_app_tag);
            holder.cardView.setTag(app);
        } else {
            holder.itemView.setTag(app);
        }

        // If the package is no longer installed, getApplicationInfo throws, the error is logged
        // and the icon view is left as it was.
        try {
            final ApplicationInfo appInfo = App.instance.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
            holder.icon.setImageDrawable(appInfo.loadIcon(App.instance.getPackageManager()));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(null, "load app icon error");
        }

        holder.label.setText(app.getName());
        // Arguments go in as version name and then version code, and must match the placeholders of
        // item_version in that order.
        String info = String.format(App.instance.getResources().getString(R.string.item_version), app.getVersionName(), app.getVersionCode());
        holder.version.setText(info);
        // -1 marks an app that was never updated, so it last changed when it was installed.
        holder.modifyTime.setText(DeviceUtils.formatDate(-1 == app.getLastUpdateTime() ? app.getFirstInstallTime() : app.getLastUpdateTime()));
        // Size is shown in human-readable units formatted for the app's locale.
        holder.apkSize.setText(Formatter.formatFileSize(App.instance, app.getApkSize()));
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setApps(List<InstallApp> apps) {
        this.apps = apps;
    }

    public List<InstallApp> getApps() {
        return this.apps;
    }

    @Override
    public void onClick(View v) {
        if (this.clickListener != null) {
            this.clickListener.onItemClick(v);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
