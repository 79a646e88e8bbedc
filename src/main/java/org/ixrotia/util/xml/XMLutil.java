package org.ixrotia.util.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers for reading XML documents.
 */
public class XMLutil {

	/**
	 * Parses a string into a document.
	 * @param xml the XML text
	 * @param namespaceAware whether the parser keeps namespaces
	 * @param validating whether the parser validates the document
	 * @return the parsed document
	 */
	public static Document getDocument(String xml, boolean namespaceAware, boolean validating)
	throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		factory.setValidating(validating);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * @return the first element below the given one with that namespace and local name,
	 * or null if there is none
	 */
	public static Element getNodeByName(Element element, String namespace, String localName) {
		return (Element)element.getElementsByTagNameNS(namespace, localName).item(0);
	}

	/**
	 * @return the first child element with that namespace and local name, or null if there is none
	 */
	public static Element getChildElement(Element element, String namespace, String localName) {
		NodeList children = element.getChildNodes();
		for(int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE && namespace.equals(child.getNamespaceURI()) &&
					localName.equals(child.getLocalName())) {
				return (Element)child;
			}
		}
		return null;
	}

	/**
	 * @return the text of the element
	 */
	public static String getElementValue(Element element) {
		return element.getTextContent();
	}
}
