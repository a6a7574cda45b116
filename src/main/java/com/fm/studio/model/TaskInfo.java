package com.fm.studio.model;

/**
 * Plain holder of a path with a display title and summary. Values are not validated.
 */
public class TaskInfo {

	private String path;
	private String title;
	private String summary;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
