package net.brirodor.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Loading XML Schemas and parsing documents validated against them.
 */
public final class XmlSchemaTool {

	/**
	 * Fails on every error of a parse or a schema compilation and ignores warnings, instead of printing them.
	 */
	private static final ErrorHandler STRICT = new ErrorHandler() {
		@Override
		public void warning(final SAXParseException pException) {
		}

		@Override
		public void error(final SAXParseException pException) throws SAXException {
			throw pException;
		}

		@Override
		public void fatalError(final SAXParseException pException) throws SAXException {
			throw pException;
		}
	};

	private XmlSchemaTool() {
	}

	/**
	 * Loads the schema of a class: the resource {@code <SimpleClassName>.xsd} next to the class.
	 * Includes and imports are resolved relative to it.
	 *
	 * @param pClass the class.
	 * @return the schema.
	 * @throws Error if the resource is missing or not a valid schema.
	 */
	public static Schema loadValidClassSchema(final Class<?> pClass) {
		String lName = pClass.getSimpleName() + ".xsd";
		URL lUrl = pClass.getResource(lName);
		if (lUrl == null) {
			throw new Error("schema resource not found: " + lName + " next to " + pClass.getName());
		}
		try {
			return newSchemaFactory().newSchema(lUrl);
		} catch (SAXException e) {
			throw new Error("invalid schema resource " + lUrl + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Compiles a schema held as a document.
	 *
	 * @param pSchema the XML Schema document.
	 * @return the schema.
	 * @throws SAXException if the document is not a valid schema.
	 */
	public static Schema loadSchema(final Document pSchema) throws SAXException {
		return newSchemaFactory().newSchema(new DOMSource(pSchema));
	}

	/**
	 * Parses a document and validates it against a schema. Attributes that the schema gives a
	 * default are in the document with {@code getSpecified()} false when the document leaves them
	 * out.
	 *
	 * @param pSchema the schema.
	 * @param pIn the document.
	 * @return the parsed document.
	 * @throws IOException if reading fails.
	 * @throws SAXException if the document is not well-formed or not valid.
	 */
	public static Document parseValidated(final Schema pSchema, final InputStream pIn)
			throws IOException, SAXException {
		DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
		lFactory.setNamespaceAware(true);
		lFactory.setSchema(pSchema);
		return XmlInstanceTool.parse(lFactory, pIn);
	}

	/**
	 * Creates a document builder that fails on every error.
	 *
	 * @param pFactory the factory to build from.
	 * @return the builder.
	 */
	static DocumentBuilder newDocumentBuilder(final DocumentBuilderFactory pFactory) {
		try {
			DocumentBuilder lBuilder = pFactory.newDocumentBuilder();
			lBuilder.setErrorHandler(STRICT);
			return lBuilder;
		} catch (ParserConfigurationException e) {
			throw new Error("XML parser configuration error: " + e.getMessage(), e);
		}
	}

	private static SchemaFactory newSchemaFactory() {
		SchemaFactory lFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		lFactory.setErrorHandler(STRICT);
		return lFactory;
	}
}
