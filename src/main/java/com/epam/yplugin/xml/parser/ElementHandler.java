/*
 * Base for per-tag callbacks: handleStart must push onto the elements stack or begin nesting, and
 * handleEnd runs after that entry has been popped.
 */
package com.epam.yplugin.xml.parser;

import org.xml.sax.Attributes;

public abstract class ElementHandler {
		
	protected final SpringXmlHandler parser;
	
	protected ElementHandler(SpringXmlHandler parser) {
		this.parser = parser;
	}
	
	abstract void handleStart(String qName, Attributes attributes);

	void handleEnd() {
		//do nothing
	}
	
}
