package net.brirodor.util.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Creating and parsing XML documents, namespace aware.
 */
public final class XmlInstanceTool {

	private XmlInstanceTool() {
	}

	/**
	 * Creates an empty document.
	 *
	 * @return the document.
	 */
	public static Document newDocument() {
		return XmlSchemaTool.newDocumentBuilder(newFactory()).newDocument();
	}

	/**
	 * Parses a document without validating it.
	 *
	 * @param pIn the document.
	 * @return the parsed document.
	 * @throws IOException if reading fails.
	 * @throws SAXException if the document is not well-formed.
	 */
	public static Document parse(final InputStream pIn) throws IOException, SAXException {
		return parse(newFactory(), pIn);
	}

	static Document parse(final DocumentBuilderFactory pFactory, final InputStream pIn)
			throws IOException, SAXException {
		return XmlSchemaTool.newDocumentBuilder(pFactory).parse(pIn);
	}

	private static DocumentBuilderFactory newFactory() {
		DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
		lFactory.setNamespaceAware(true);
		return lFactory;
	}
}
