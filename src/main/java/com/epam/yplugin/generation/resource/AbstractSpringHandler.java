/*
 * Reads a Spring XML file as a stream of SAX events and collects the beans a subclass is
 * interested in into a shared TagHandlerEntity. Each start and end event is routed by tag name
 * through a map that the subclass fills, and the per-tag operations share three stacks. The
 * element stack tracks open handled tags, and the object stack holds the bean or property being
 * built. The ignore stack skips whole subtrees of unknown tags or unwanted beans.
 */
package com.epam.yplugin.generation.resource;

import com.epam.yplugin.generation.entity.BeanDefinition;
import com.epam.yplugin.generation.entity.BeanProperty;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Responsible for handling of Spring tags
 * 
 *
 */
public abstract class AbstractSpringHandler extends DefaultHandler {
	/**
	 * Keyed by qualified tag name; a tag with no entry makes startElement skip it together with
	 * everything nested inside it.
	 */
	private Map<String, TagHandlerOperation> mapOfTagHandlers;
	/**
	 * Holds all parse state and results. It is what callers read after the parse finishes.
	 */
	private TagHandlerEntity handlerEntity;

	/**
	 * initTagHandlersMap runs inside this constructor, before subclass fields are initialised, so
	 * subclass overrides must not depend on their own instance fields.
	 */
	public AbstractSpringHandler(IResource resource) {
		handlerEntity = new TagHandlerEntity();
		handlerEntity.setResource(resource);
		mapOfTagHandlers = new HashMap<>();
		initTagHandlersMap(mapOfTagHandlers);
	}

	protected abstract void initTagHandlersMap(Map<String, TagHandlerOperation> mapOfTagHandlers);

	/**
	 * Declared as a non-static inner class so each operation can reach the enclosing handler's
	 * entity. A start handler that keeps the tag must push its qName onto the element stack
	 * exactly once, because endElement pops one entry per handled end tag.
	 */
	protected abstract class TagHandlerOperation {
		abstract void handleStartElement(String qName, Attributes attributes);

		void handleEndElement() {
			// by default do nothing
		}
	}

	protected final class BeansTagHandlerOperation extends TagHandlerOperation {

		protected BeansTagHandlerOperation() {
		}

		@Override
		void handleStartElement(final String qName, final Attributes attributes) {
			getHandlerEntity().getElementStack().push(qName);
		}
	}

	protected class BeanTagHandlerOperation extends TagHandlerOperation {

		protected BeanTagHandlerOperation() {
		}

		@Override
		void handleStartElement(final String qName, final Attributes attributes) {
			final BeanDefinition bean = new BeanDefinition();
			bean.setAttributes(getTagAttributes(attributes));
			bean.setResource(getHandlerEntity().getResource());
			// A rejected bean is not pushed at all. Its whole subtree, properties included, is
			// skipped through the ignore stack.
			if (isBeanNeeded(bean)) {
				getHandlerEntity().getObjectStack().push(bean);
				getHandlerEntity().getElementStack().push(qName);
			} else {
				ignoreInnerTags(qName);
			}
		}

		private boolean isBeanNeeded(final BeanDefinition bean) {
			// Keeps a bean if the name, id or class attribute ends with the subclass suffix and
			// there is no abstract attribute. For example, with suffix "Converter",
			// id="productConverter" is kept, but adding abstract="true" drops it.
			if (!isAttributeEndsWithSuffix(bean.getAttribute("name"))
					&& !isAttributeEndsWithSuffix(bean.getAttribute("id"))
					&& !isAttributeEndsWithSuffix(bean.getAttribute("class")) || bean.containsAttribute("abstract")) {
				return false;
			}

			return true;
		}

		private boolean isAttributeEndsWithSuffix(final String attribute) {
			if (attribute != null && attribute.endsWith(getBeanSuffix())) {
				return true;
			}
			return false;
		}

		@Override
		void handleEndElement() {
			// Moves the finished bean from the object stack into the collected results.
			if (getHandlerEntity().getObjectStack().peek() instanceof BeanDefinition) {
				final BeanDefinition bean = (BeanDefinition) getHandlerEntity().getObjectStack().pop();
				getHandlerEntity().getBeans().add(bean);
			} else if (getHandlerEntity().getObjectStack().peek() instanceof BeanDefinition) {
				getHandlerEntity().getObjectStack().pop();
			}
		}
	}

	protected final class PropertyTagHandlerOperation extends TagHandlerOperation {

		protected PropertyTagHandlerOperation() {
		}

		@Override
		void handleStartElement(final String qName, final Attributes attributes) {
			final BeanProperty property = new BeanProperty();
			final Map<String, String> tagAttributes = new HashMap<>();
			// The name and value attributes go to dedicated fields, and every other attribute
			// lands in the separate map.
			populatePropertyAttributes(attributes, property, tagAttributes);
			property.setOtherAttributes(tagAttributes);
			getHandlerEntity().getObjectStack().push(property);
			getHandlerEntity().getElementStack().push(qName);
		}

		private void populatePropertyAttributes(final Attributes attributes, final BeanProperty property,
				final Map<String, String> tagAttributes) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("name".equals(attributes.getQName(i))) {
					property.setName(attributes.getValue(i));
				} else if ("value".equals(attributes.getQName(i))) {
					property.setValue(attributes.getValue(i));
				} else {
					tagAttributes.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		}

		@Override
		void handleEndElement() {
			// The property's enclosing bean is expected to sit directly beneath it on the object
			// stack, and the property is attached to that bean.
			final BeanProperty property = (BeanProperty) getHandlerEntity().getObjectStack().pop();
			((BeanDefinition) getHandlerEntity().getObjectStack().peek()).getProperties().add(property);
		}
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
			throws SAXException {
		// While a subtree is being skipped, every nested start tag is only recorded on the ignore
		// stack so that its end tag can be matched later.
		if (!getHandlerEntity().isIgnoreInnerTags()) {
			if (getMapOfTagHandlers().containsKey(qName)) {
				getMapOfTagHandlers().get(qName).handleStartElement(qName, attributes);
			} else {
				ignoreInnerTags(qName);
			}
		} else {
			getHandlerEntity().getIgnoreStack().push(qName);
		}
	}

	protected abstract String getBeanSuffix();

	/**
	 * Remembers which tag opened the skipped subtree. notIgnoreInnerTags uses it to recognise
	 * where that subtree ends.
	 */
	protected void ignoreInnerTags(final String qName) {
		getHandlerEntity().getIgnoreStack().push(qName);
		getHandlerEntity().setIgnoreInnerTags(true);
		getHandlerEntity().setIgnoreOuterTag(qName);
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		// The element stack is popped before the tag's end handler runs, so inside
		// handleEndElement the top of that stack is the parent tag.
		if (!getHandlerEntity().isIgnoreInnerTags()) {
			getHandlerEntity().getElementStack().pop();
			if (getMapOfTagHandlers().containsKey(qName)) {
				getMapOfTagHandlers().get(qName).handleEndElement();
			}
		} else {
			notIgnoreInnerTags();
		}
	}

	private void notIgnoreInnerTags() {
		// Both checks are needed for nested tags with the same name. With an outer tag a
		// containing an inner a, the inner end pops a, which matches the outer tag, but the stack
		// still holds one entry, so skipping continues until the outer end empties it.
		if (getHandlerEntity().getIgnoreStack().pop().equals(getHandlerEntity().getIgnoreOuterTag())
				&& getHandlerEntity().getIgnoreStack().isEmpty()) {
			getHandlerEntity().setIgnoreInnerTags(false);
			getHandlerEntity().setIgnoreOuterTag(null);
		}
	}

	protected Map<String, String> getTagAttributes(final Attributes attributes) {
		final Map<String, String> tagAttributes = new HashMap<>();
		for (int i = 0; i < attributes.getLength(); i++) {
			tagAttributes.put(attributes.getQName(i), attributes.getValue(i));
		}
		return tagAttributes;
	}

	protected String currentElementParent() {
		// Pops the current tag, peeks at the one beneath it, then pushes the current tag back,
		// leaving the stack unchanged. With fewer than two entries there is no parent, so null is
		// returned.
		if (getHandlerEntity().getElementStack().size() < 2) {
			return null;
		}
		final String current = getHandlerEntity().getElementStack().pop();
		final String parent = getHandlerEntity().getElementStack().peek();
		getHandlerEntity().getElementStack().push(current);
		return parent;
	}

	public Map<String, TagHandlerOperation> getMapOfTagHandlers() {
		return mapOfTagHandlers;
	}

	public void setMapOfTagHandlers(final Map<String, TagHandlerOperation> mapOfTagHandlers) {
		this.mapOfTagHandlers = mapOfTagHandlers;
	}

	public TagHandlerEntity getHandlerEntity() {
		return handlerEntity;
	}

	public void setHandlerEntity(final TagHandlerEntity handlerEntity) {
		this.handlerEntity = handlerEntity;
	}
}
