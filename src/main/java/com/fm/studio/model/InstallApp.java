package com.fm.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Equality and hashCode use only packageName, which must be non-null. Two entries for the same
 * package are equal even when their versions or sizes differ.
 */
public class InstallApp implements Parcelable, Comparable  {
	
	/** 应用名称 */
	private String name;
	/** 程序包名 */
	private String packageName;
	/** APK路径 */
	private String apkPath;
	/** 版本号*/
	private int versionCode;
	/** 自己的程序还是系统程序 */
	private boolean systemApp;
	/** 首次安装时间 */
	private long firstInstallTime;
	/** 更新时间 */
	private long lastUpdateTime;
	/** 版本信息 */
	private String versionName;
	/** 程序空间 */
	private long appSize;
	/** 缓存空间 */
	private long cacheSize;
	/** 内部空间 */
	private long dataSize;
	/** 内部代码 */
	private long codeSize;
	/** SD卡程序 */
	private long sdSize;
	/** SD卡缓存 */
	private long externalSize;
	/** 内存总占用 */
	private long totalSize;
	/** 图标 */
	private String iconPath;
	
	/**
	 * @param another
	 * @return int
	 * @Description: 先按是否系统应用，再按应用名称首字母比较
	 */
	public int compareByName(InstallApp another) {
		// Non-system apps sort before system apps. Within a group, only the first character of the
		// name is compared, so "Alpha" and "Apple" compare as 0. An empty or null name throws.
		if (isSystemApp() == another.isSystemApp()) {
			return getName().charAt(0) - another.getName().charAt(0);
		} else {
			return isSystemApp() ? 1 : -1;
		}
	}

	public String getName() {
		return name;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setFirstInstallTime(long firstInstallTime) {
		this.firstInstallTime = firstInstallTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSystemApp(boolean systemApp) {
		this.systemApp = systemApp;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	@Override
	public int compareTo(Object another) {
		// Passing anything other than an InstallApp throws ClassCastException.
		return compareByName((InstallApp) another);
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getFirstInstallTime() {
		return firstInstallTime;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public void setIconPath(String icon) {
		this.iconPath = icon;
	}

	@Override
	public boolean equals(Object o) {
		// o must be a non-null InstallApp; otherwise the cast or the call throws.
		return getPackageName().equals(((InstallApp) o).getPackageName());
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setCodeSize(long codeSize) {
		this.codeSize = codeSize;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setSdSize(long sdSize) {
		this.sdSize = sdSize;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setExternalSize(long externalSize) {
		this.externalSize = externalSize;
	}

	public long getDataSize() {
		return dataSize;
	}

	@Override
	public int hashCode() {
		return getPackageName().hashCode();
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getCodeSize() {
		return codeSize;
	}

	public long getSdSize() {
		return sdSize;
	}

	public long getExternalSize() {
		return externalSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public String getIconPath() {
		return iconPath;
	}

	public boolean isSystemApp() {
		return systemApp;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in CREATOR field for field. Any
		// reordering on one side corrupts every later field.
		dest.writeString(name);
		dest.writeString(packageName);
		dest.writeString(apkPath);
		dest.writeInt(versionCode);
		dest.writeLong(firstInstallTime);
		dest.writeLong(lastUpdateTime);
		dest.writeString(versionName);
		dest.writeLong(appSize);
		dest.writeLong(cacheSize);
		dest.writeLong(dataSize);
		dest.writeLong(codeSize);
		dest.writeLong(sdSize);
		dest.writeLong(externalSize);
		dest.writeLong(totalSize);
		dest.writeString(iconPath);
		// systemApp is written as 0 for true and -1 for false. createFromParcel treats only 0 as
		// true.
		dest.writeInt(systemApp ? 0 : -1);
	}

	public static final Parcelable.Creator<InstallApp> CREATOR = new Parcelable.Creator<InstallApp>() {
		@Override
		public InstallApp createFromParcel(Parcel source) {
			InstallApp bean = new InstallApp();
			bean.setName(source.readString());
			bean.setPackageName(source.readString());
			bean.setApkPath(source.readString());
			bean.setVersionCode(source.readInt());
			bean.setFirstInstallTime(source.readLong());
			bean.setLastUpdateTime(source.readLong());
			bean.setVersionName(source.readString());
			bean.setAppSize(source.readLong());
			bean.setCacheSize(source.readLong());
			bean.setDataSize(source.readLong());
			bean.setCodeSize(source.readLong());
			bean.setSdSize(source.readLong());
			bean.setExternalSize(source.readLong());
			bean.setTotalSize(source.readLong());
			bean.setIconPath(source.readString());
			bean.setSystemApp(source.readInt() == 0);
			return bean;
		}

		@Override
		public InstallApp[] newArray(int size) {
			return new InstallApp[size];
		}
	};
}
