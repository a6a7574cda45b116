/*
 * Describes an installed app (name, package, version, install and update times, APK path, several
 * storage sizes, APK size and a signing key hash) and carries it between Android components
 * through a Parcel. Instances are filled by setters, and writeToParcel and CREATOR must list the
 * fields in the same order and with the same types. equals and hashCode use only the package name,
 * so hash-based collections treat two entries with one package as the same app. Sorting goes
 * through compareByName: non-system apps come first, then names are ordered by their first
 * character.
 */
package com.fm.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallApp implements Parcelable, Comparable  {
	
	/** 应用名称 */
	private String name;
	/** 程序包名 */
	private String packageName;
	/** 版本信息 */
	private String versionName;
	/** 版本号*/
	private int versionCode;
	/** 自己的程序还是系统程序 */
	private boolean systemApp;
	/** 首次安装时间 */
	private long firstInstallTime;
	/** 更新时间 */
	private long lastUpdateTime;
	/** APK路径 */
	private String apkPath;
	/** 程序空间 */
	private long appSize;
	/** 缓存空间 */
	private long cacheSize;
	/** 内部空间 */
	private long dataSize;
	/** 外部代码 */
	private long externalCodeSize;
	/** SD卡数据 */
	private long externalDataSize;
	/** SD卡缓存 */
	private long externalCacheSize;
	/** APK大小 */
	private long apkSize;
	/** 签名SHA1 */
	private String keyHash;
	
	/**
	 * @param another
	 * @return int
	 * @Description: 先按是否系统应用，再按应用名称首字母比较
	 */
	public int compareByName(InstallApp another) {
		// Within one group the result is the difference of the first char codes. For example,
		// "Maps" against "Clock" gives 'M' - 'C' = 77 - 67 = 10, so Maps sorts after Clock. Only
		// the first character counts, and the name must be non-empty.
		if (isSystemApp() == another.isSystemApp()) {
			return getName().charAt(0) - another.getName().charAt(0);
		} else {
			// When the groups differ, a system app is always the greater one, so it sorts after
			// every non-system app.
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

	public String getVersionName() {
		return versionName;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	@Override
	public int compareTo(Object another) {
		// Comparable is raw here, so the argument is cast without a check, and a non-InstallApp
		// argument throws ClassCastException.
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

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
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

	public void setKeyHash(String keyHash) {
		this.keyHash = keyHash;
	}

	@Override
	public boolean equals(Object o) {
		// Only package names are compared. The argument is cast without a type check, and this
		// object's package name must be non-null.
		return getPackageName().equals(((InstallApp) o).getPackageName());
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setExternalCodeSize(long externalCodeSize) {
		this.externalCodeSize = externalCodeSize;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setExternalDataSize(long externalDataSize) {
		this.externalDataSize = externalDataSize;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setExternalCacheSize(long externalCacheSize) {
		this.externalCacheSize = externalCacheSize;
	}

	public long getDataSize() {
		return dataSize;
	}

	@Override
	public int hashCode() {
		// Hashes the same package name that equals compares, which keeps the two methods
		// consistent.
		return getPackageName().hashCode();
	}

	public void setApkSize(long apkSize) {
		this.apkSize = apkSize;
	}

	public long getExternalCodeSize() {
		return externalCodeSize;
	}

	public long getExternalDataSize() {
		return externalDataSize;
	}

	public long getExternalCacheSize() {
		return externalCacheSize;
	}

	public long getApkSize() {
		return apkSize;
	}

	public String getKeyHash() {
		return keyHash;
	}

	public boolean isSystemApp() {
		return systemApp;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the parcel format, so any change must be made identically in
		// createFromParcel.
		dest.writeString(name);
		dest.writeString(packageName);
		dest.writeString(versionName);
		dest.writeInt(versionCode);
		dest.writeLong(firstInstallTime);
		dest.writeLong(lastUpdateTime);
		dest.writeString(apkPath);
		dest.writeLong(appSize);
		dest.writeLong(cacheSize);
		dest.writeLong(dataSize);
		dest.writeLong(externalCodeSize);
		dest.writeLong(externalDataSize);
		dest.writeLong(externalCacheSize);
		dest.writeLong(apkSize);
		dest.writeString(keyHash);
		// The flag is written last, as 0 for a system app and -1 otherwise.
		dest.writeInt(systemApp ? 0 : -1);
	}

	public static final Parcelable.Creator<InstallApp> CREATOR = new Parcelable.Creator<InstallApp>() {
		@Override
		public InstallApp createFromParcel(Parcel source) {
			InstallApp bean = new InstallApp();
			bean.setName(source.readString());
			bean.setPackageName(source.readString());
			bean.setVersionName(source.readString());
			bean.setVersionCode(source.readInt());
			bean.setFirstInstallTime(source.readLong());
			bean.setLastUpdateTime(source.readLong());
			bean.setApkPath(source.readString());
			bean.setAppSize(source.readLong());
			bean.setCacheSize(source.readLong());
			bean.setDataSize(source.readLong());
			bean.setExternalCodeSize(source.readLong());
			bean.setExternalDataSize(source.readLong());
			bean.setExternalCacheSize(source.readLong());
			bean.setApkSize(source.readLong());
			bean.setKeyHash(source.readString());
			// Only 0 is read as true, which mirrors how writeToParcel encodes the flag.
			bean.setSystemApp(source.readInt() == 0);
			return bean;
		}

		@Override
		public InstallApp[] newArray(int size) {
			return new InstallApp[size];
		}
	};
}
