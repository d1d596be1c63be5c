/*
 * Serializable holder for the import history. It keeps the last selected file path as a
 * one-element list that may hold null, and a list of folder paths whose size and order
 * ImportHistory controls; addHistory only appends.
 */
package com.epam.yplugin.importer.history;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryData implements Serializable {
	private List<String> selected = Collections.singletonList(null);
	private List<String> history = new ArrayList(5);

	public List<String> getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = Collections.singletonList(selected);
	}

	public List<String> getHistory() {
		return history;
	}

	public void addHistory(String path) {
		history.add(path);
	}

}
