package com.epam.yplugin.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Pairs two untyped maps, named forward and reverse, in one serializable value. The setters return
 * this, so calls can be chained. Serialization only succeeds if the map contents are themselves
 * serializable.
 */
public class ItemMaps implements Serializable {

	private static final long serialVersionUID = -4627093425527356104L;

	private Map forwardMap;
	private Map reverseMap;

	public ItemMaps(Map forwardMap, Map reverseMap) {
		this.forwardMap = forwardMap;
		this.reverseMap = reverseMap;
	}

	public Map getForwardMap() {
		return forwardMap;
	}

	public Map getReverseMap() {
		return reverseMap;
	}

	public ItemMaps setForwardMap(Map forwardMap) {
		this.forwardMap = forwardMap;
		return this;
	}

	public ItemMaps setReverseMap(Map reverseMap) {
		this.reverseMap = reverseMap;
		return this;
	}
}
