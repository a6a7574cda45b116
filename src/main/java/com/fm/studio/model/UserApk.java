/*
 * Describes an APK or app by name, path, version, icon path, minimum SDK, package and install
 * time, and passes it through an Android Parcel. Equality and hash use only the package name.
 * Sorting puts non-system entries first, then orders them by the first character of the name.
 */
package com.fm.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 安装APK信息
 */
public class UserApk implements Parcelable, Comparable {
	
	/** 应用名称 */
	private String name;
	/** apk路径 */
	private String apkPath;
	/** 版本名 */
	private String versionName;
	/** APK图标 */
	private String iconPath;
	/** 版本号 */
	private int versionCode;
	/** 支持最低SDK版本号 */
	private int minSdk;
	/** 程序包名 */
	private String packageName;
	/** 文件安装时间 */
	private long installTime;
	/** 是否系统应用 */
	private boolean systemApp;
	
	/**
	 * 先按是否系统应用，再按应用名称首字母比较
	 * 
	 * @param another 待比较对象
	 */
	public int compareByName(UserApk another) {
		// Entries in the same group differ by the char codes of their first letters, so "b"
		// against "a" gives 1. Names must be non-empty.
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

	public void setInstallTime(long installTime) {
		this.installTime = installTime;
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

	public void setMinSdk(int minSdk) {
		this.minSdk = minSdk;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public boolean isSystemApp() {
		return systemApp;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	@Override
	public int compareTo(Object another) {
		return compareByName((UserApk) another);
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// The argument is cast without a type check, and this object's package name must be set.
		return getPackageName().equals(((UserApk) o).getPackageName());
	}

	@Override
	public int hashCode() {
		return getPackageName().hashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(apkPath);
		dest.writeString(versionName);
		dest.writeString(iconPath);
		dest.writeInt(versionCode);
		dest.writeInt(minSdk);
		dest.writeString(packageName);
		dest.writeLong(installTime);
		// True is written as 0 and false as -1; createFromParcel maps only 0 back to true.
		dest.writeInt(systemApp ? 0 : -1);
	}

	public static final Parcelable.Creator<UserApk> CREATOR = new Parcelable.Creator<UserApk>() {
		@Override
		public UserApk createFromParcel(Parcel source) {
			// Reads must follow the same order and types as writeToParcel, otherwise fields
			// receive each other's values.
			UserApk bean = new UserApk();
			bean.setName(source.readString());
			bean.setApkPath(source.readString());
			bean.setVersionName(source.readString());
			bean.setIconPath(source.readString());
			bean.setVersionCode(source.readInt());
			bean.setMinSdk(source.readInt());
			bean.setPackageName(source.readString());
			bean.setInstallTime(source.readLong());
			bean.setSystemApp(source.readInt() == 0);
			return bean;
		}

		@Override
		public UserApk[] newArray(int size) {
			return new UserApk[size];
		}
	};
}
