/*
 * Holds one junk-scan result: a file, its path, a size, a scan type and a file count. Setters
 * store values as given, so path and size are not derived from the file.
 */
package com.fm.studio.model;

import com.fm.studio.task.JunkScanTask;

import java.io.File;

public class ScanItem {

	/**
	 * 文件
	 */
	private File file;
	/**
	 * 路径
	 */
	private String path;
	/**
	 * 文件大小
	 */
	private long size;
	/**
	 * 扫描类型
	 */
	private JunkScanTask.ScanType type;
	/**
	 * 文件个数
	 */
	private int count;
	
	public JunkScanTask.ScanType getType() {
		return type;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setType(JunkScanTask.ScanType type) {
		this.type = type;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public File getFile() {
		return file;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}
}
