/*
 * Parses one XML resource: each public method builds the matching SpringXmlHandler, streams the
 * file at the resource's location URI through a fresh SAX parser, and returns the handler's filled
 * ParseContext. Any failure while opening or parsing is rethrown as a ResourceException carrying
 * the resource.
 */
package com.epam.yplugin.xml.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IResource;
import org.xml.sax.SAXException;

import com.epam.yplugin.exceptions.ResourceException;

public class XmlDefinitionLoader {

	public ParseContext parseConverters(IResource resource) {
		return parseDocument(new ConverterParser(resource));
	}

	public ParseContext parseInterceptors(IResource resource) {
		return parseDocument(new InterceptorMappingParser(resource));
	}

	private ParseContext parseDocument(SpringXmlHandler handler) {
		// The stream is closed whether parsing succeeds or fails; catching Throwable also wraps
		// runtime errors raised by handlers, such as ClassCastException from an unexpected tag
		// order.
		try (FileInputStream in = openStream(handler)) {
			createSaxParser().parse(in, handler);
			return handler.getContext();
		} catch (Throwable e) {
			throw new ResourceException(e, handler.getContext().getResource());
		}
	}

	private FileInputStream openStream(SpringXmlHandler handler) throws FileNotFoundException {
		return openFile(getLocation(handler));
	}

	private URI getLocation(SpringXmlHandler handler) {
		return handler.getContext().getResource().getLocationURI();
	}

	private FileInputStream openFile(URI location) throws FileNotFoundException {
		// new File(URI) accepts only absolute file URIs and throws IllegalArgumentException
		// otherwise, which parseDocument turns into a ResourceException.
		return new FileInputStream(new File(location));
	}

	private SAXParser createSaxParser() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// external entities and DTDs are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// setFeature throws when the factory does not recognise or support a feature, and that
		// exception also reaches parseDocument's catch.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newSAXParser();
	}
}
