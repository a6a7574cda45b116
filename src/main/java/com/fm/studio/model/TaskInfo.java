package com.fm.studio.model;

/**
 * Plain holder of a title with a display label and a summary. Values are not validated.
 */
public class TaskInfo {

	private String label;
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
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}
