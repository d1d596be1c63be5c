/*
 * Keeps import paths across sessions by serializing one HistoryData to importhistory.data under
 * the plugin's user data path. The constructor loads it and falls back to empty data. Each
 * selectPath or addPath call rewrites the whole file. Folder paths are capped at five, and the
 * path added or reused last is placed at index 0.
 */
package com.epam.yplugin.importer.history;

import com.epam.yplugin.core.PluginHome;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.logging.impl.SimpleLog;

public class ImportHistory {
	private final static SimpleLog log = new SimpleLog(ImportHistory.class.getName());

	private static final String historyFileName = "importhistory.data";
	private static final int maxHistory = 5;
	
	private HistoryData data;

	public ImportHistory() {
		data = load();
	}

	public void selectPath(String path) {
		data.setSelected(path);
		save();
	}

	public void addPath(String path) {
		// A path already in the list is not added again; it is only moved to the front below.
		if (!data.getHistory().contains(path)) {
			trimHistory();
			data.addHistory(path);
		}
		moveToFront(path);
		save();
	}

	public String getSelected() {
		// null when no file has been selected yet, because HistoryData starts with a singleton
		// null.
		return data.getSelected().get(0);
	}

	public Collection getHistory() {
		return data.getHistory();
	}

	private void trimHistory() {
		if (data.getHistory().size() == maxHistory) {
			// Drops the last entry to make room. Example: with [a,b,c,d,e], adding f removes e,
			// appends f, and the swap below gives [f,b,c,d,a].
			data.getHistory().remove(maxHistory - 1);
		}

	}

	private void moveToFront(String path) {
		int oldIndex = data.getHistory().indexOf(path);
		// This is a swap, not a shift: the old front entry takes the moved path's old index.
		Collections.swap(data.getHistory(), oldIndex, 0);
	}

	private HistoryData load() {
		HistoryData history = null;
		File file = new File(PluginHome.userDataPath, historyFileName);
		if (file.exists()) {
			try (FileInputStream f_in = new FileInputStream(file)){
				try (ObjectInputStream obj_in = new ObjectInputStream (f_in)){
					history = (HistoryData) obj_in.readObject();
				}
			} catch (IOException | ClassNotFoundException e) {
				// A missing, unreadable or incompatible file is only logged, and the caller gets
				// empty history.
				log.error(e.getMessage());
			}
		}
		
		if (history == null) {
			history = new HistoryData();
		}
		return history;
	}

	private void save() {
		File file = new File(PluginHome.userDataPath, historyFileName);
		try (FileOutputStream f_out = new FileOutputStream(file)){
			try (ObjectOutputStream obj_out = new ObjectOutputStream (f_out)) {
				obj_out.writeObject(data);
			}
		} catch (IOException e) {
			// A failed write is logged, and the in-memory data stays as updated.
			log.error(e.getMessage());
		}
	}
}
