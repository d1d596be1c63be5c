/*
 * Parses a Spring XML resource with one of the two handlers and returns that handler's filled
 * TagHandlerEntity. Both public methods differ only in the handler they build. The file is located
 * through the handler's resource, streamed into a freshly configured SAX parser, and closed
 * afterwards. Any failure is rethrown as SpringXmlParseException carrying the resource.
 */
package com.epam.yplugin.generation.resource;

import com.epam.yplugin.exception.SpringXmlParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IResource;
import org.xml.sax.SAXException;

public class SpringResourceParser {

	public TagHandlerEntity parseSpringConverterBeans(final IResource resource) {
		return parseSpringBeans(new HybrisPopulatingConverterHandler(resource));
	}

	public TagHandlerEntity parseSpringInterceptorMappingBeans(final IResource resource) {
		return parseSpringBeans(new HybrisInterceptorMappingHandler(resource));
	}

	private TagHandlerEntity parseSpringBeans(final AbstractSpringHandler parseHandler) {
		// try-with-resources closes the stream on both success and failure. Catching Throwable
		// means errors from opening the file, configuring the parser or handling tags all surface
		// as the same exception type.
		try (FileInputStream stream = getFileStreamFromHandler(parseHandler)) {
			getSaxParser().parse(stream, parseHandler);
			return parseHandler.getHandlerEntity();
		} catch (final Throwable cause) {
			throw new SpringXmlParseException(cause, parseHandler.getHandlerEntity().getResource());
		}
	}

	private FileInputStream getFileStreamFromHandler(final AbstractSpringHandler parseHandler)
			throws FileNotFoundException {
		return getStream(getResourceLocationURI(parseHandler));
	}

	private URI getResourceLocationURI(final AbstractSpringHandler parseHandler) {
		return parseHandler.getHandlerEntity().getResource().getLocationURI();
	}

	private FileInputStream getStream(final URI uri) throws FileNotFoundException {
		// The File(URI) constructor accepts only absolute hierarchical file-scheme URIs and throws
		// IllegalArgumentException otherwise.
		return new FileInputStream(new File(uri));
	}

	private SAXParser getSaxParser() throws ParserConfigurationException, SAXException {
		// A new factory and parser are created for every parse, so no parser state is shared
		// between calls.
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		// no external entities or DTDs are resolved while reading project files
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newSAXParser();
	}
}
