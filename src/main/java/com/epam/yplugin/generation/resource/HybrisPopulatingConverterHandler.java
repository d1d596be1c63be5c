/*
 * Collects beans whose name, id or class ends with "Converter", along with their properties. It
 * also handles list and ref tags nested in a property, gathering the referenced beans as
 * lightweight BeanDefinitions, and records alias tags as a map from a bean name to all of its
 * aliases. The list and ref operations communicate through the entity's temporary list, which a
 * list start tag replaces.
 */
package com.epam.yplugin.generation.resource;

import com.epam.yplugin.generation.entity.BeanDefinition;
import com.epam.yplugin.generation.entity.BeanProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.xml.sax.Attributes;

public class HybrisPopulatingConverterHandler extends AbstractSpringHandler {
	private static final String CONVERTER_SUFFIX = "Converter";

	public HybrisPopulatingConverterHandler(final IResource resource) {
		super(resource);
	}

	@Override
	protected void initTagHandlersMap(final Map<String, TagHandlerOperation> mapOfTagHandlers) {
		mapOfTagHandlers.put("beans", new BeansTagHandlerOperation());
		mapOfTagHandlers.put("bean", new BeanTagHandlerOperation());
		mapOfTagHandlers.put("property", new PropertyTagHandlerOperation());
		mapOfTagHandlers.put("alias", new AliasTagHandlerOperation());
		mapOfTagHandlers.put("ref", new RefTagHandlerOperation());
		mapOfTagHandlers.put("list", new ListTagHandlerOperation());
	}

	@Override
	protected String getBeanSuffix() {
		return CONVERTER_SUFFIX;
	}

	private final class ListTagHandlerOperation extends TagHandlerOperation {

		private ListTagHandlerOperation() {
		}

		@Override
		void handleStartElement(final String qName, final Attributes attributes) {
			// A fresh list is created for each list tag, so refs from an earlier list never leak
			// into a later one.
			getHandlerEntity().setTemporaryList(new ArrayList<BeanDefinition>());
			getHandlerEntity().getElementStack().push(qName);
		}

		@Override
		void handleEndElement() {
			((BeanProperty) getHandlerEntity().getObjectStack().peek())
					.setBeans(getHandlerEntity().getTemporaryList());
		}
	}

	private final class RefTagHandlerOperation extends TagHandlerOperation {

		private RefTagHandlerOperation() {
		}

		@Override
		void handleStartElement(final String qName, final Attributes attributes) {
			getHandlerEntity().getElementStack().push(qName);
			// Runs after ref itself is pushed, so the parent is the enclosing tag. Only refs
			// directly inside a list are collected, and only their attributes are stored.
			if ("list".equals(currentElementParent())) {
				final BeanDefinition bean = new BeanDefinition();
				bean.setAttributes(getTagAttributes(attributes));
				getHandlerEntity().getTemporaryList().add(bean);
			}
		}
	}

	private final class AliasTagHandlerOperation extends TagHandlerOperation {

		private AliasTagHandlerOperation() {
		}

		@Override
		void handleStartElement(final String qName, final Attributes attributes) {
			getHandlerEntity().getElementStack().push(qName);
			final String name = attributes.getValue("name");
			final String alias = attributes.getValue("alias");
			final Map<String, List<String>> aliases = getHandlerEntity().getAliases();
			// Repeated alias tags for the same name accumulate in one list, and duplicates are
			// kept.
			if (!aliases.containsKey(name)) {
				aliases.put(name, new ArrayList<String>());
			}
			aliases.get(name).add(alias);
		}
	}
}
