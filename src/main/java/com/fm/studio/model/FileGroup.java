/*
 * Holds one storage category together with the files grouped under it and a total size; the size
 * is stored as given and is never recomputed from the file list.
 */
package com.fm.studio.model;

import com.fm.studio.task.StorageStatsTask;

import java.io.File;
import java.util.List;

public class FileGroup {

	/** 分类名 */
	private StorageStatsTask.StorageCategory category;
	/** 文件路径集合 */
	private List<File> files;
	/** 分类总大小 */
	private long size;

	public StorageStatsTask.StorageCategory getCategory() {
		return category;
	}

	public void setCategory(StorageStatsTask.StorageCategory category) {
		this.category = category;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	public List<File> getFiles() {
		return files;
	}

	public void setFiles(List<File> files) {
		this.files = files;
	}

}
