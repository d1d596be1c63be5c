/*
 * SAX handler base for the bean parsers: each start tag is routed by qualified name to the
 * ElementHandler a subclass registers. Any tag without a handler, together with everything inside
 * it, is skipped by switching to nested mode. All handlers share one ParseContext, whose elements
 * stack tracks open handled tags and whose names stack tracks tags inside the skipped subtree.
 */
package com.epam.yplugin.xml.parser;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

abstract public class SpringXmlHandler extends DefaultHandler {

	private Map handlers;
	private ParseContext context = new ParseContext();

	/**
	 * registerHandlers runs inside this constructor, before subclass instance fields are assigned,
	 * so an override may rely only on static fields and this; the context already exists because
	 * field initializers run first.
	 */
	public SpringXmlHandler(IResource resource) {
		getContext().setResource(resource);
		setHandlers(new HashMap());
		registerHandlers(getHandlers());
	}
	
	protected abstract void registerHandlers(Map handlers);

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (!getContext().isNested()) {
			if (getHandlers().containsKey(qName)) {
				ElementHandler handler = (ElementHandler) getHandlers().get(qName);
				handler.handleStart(qName, attributes);
			} else {
				beginNestedElement(qName);
			}
		} else {
			getContext().getNames().push(qName);
		}
	}

	/**
	 * @return suffix that a bean's name, id or class must end with for the bean to be collected
	 */
	abstract protected String getBeanSuffix();

	/**
	 * Called for an unhandled tag and by BeanTagHandler for a skipped bean; the elements stack is
	 * not touched, which stays balanced because this tag's end arrives in nested mode.
	 */
	protected void beginNestedElement(String qName) {
		getContext().getNames().push(qName);
		getContext().setNested(true);
		getContext().setRootName(qName);
	}

	public void endElement(String uri, String localName, String qName) {
		if (!getContext().isNested()) {
			// Popped before handleEnd, so every handled start must have pushed exactly one entry,
			// and handleEnd sees the enclosing tag on top.
			getContext().getElements().pop();
			if (getHandlers().containsKey(qName)) {
				ElementHandler handler = (ElementHandler) getHandlers().get(qName);
				handler.handleEnd();
			}
		} else {
			finishElement();
		}
	}

	private void finishElement() {
		String element = (String) getContext().getNames().pop();
		// For <x><y/><x/></x> skipped from the outer x, the inner x also equals the root name but
		// leaves [x] on the stack, so nesting ends only when the outer x is popped and the stack
		// is empty.
		if (element.equals(getContext().getRootName()) && getContext().getNames().isEmpty()) {
			getContext().setNested(false);
			getContext().setRootName(null);
		}
	}

	protected Map toAttributeMap(Attributes attributes) {
		Map result = new HashMap();
		for (int i = 0; i < attributes.getLength(); i++) {
			result.put(attributes.getQName(i), attributes.getValue(i));
		}
		return result;
	}

	/**
	 * Returns the enclosing handled tag of the one on top, or null with fewer than two entries;
	 * the top is popped and pushed back, leaving the stack unchanged.
	 */
	protected String getParentElementName() {
		String result = null;
		if (getContext().getElements().size() >= 2) {
		    String current = (String)getContext().getElements().pop();
		    result = (String)getContext().getElements().peek();
		    getContext().getElements().push(current);
		}
		return result;
	}

	public Map getHandlers() {
		return handlers;
	}

	public void setHandlers(Map handlers) {
		this.handlers = handlers;
	}

	public ParseContext getContext() {
		return context;
	}

	public void setContext(ParseContext context) {
		this.context = context;
	}
}
