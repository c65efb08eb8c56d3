package net.brirodor.util;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import net.brirodor.util.xml.XmlInstanceTool;

/**
 * Reads the variables of a {@link ReplacementMapper} from an XML document:
 *
 * <pre>
 * &lt;replacements&gt;
 *   &lt;variable name="greeting"&gt;Hello ${name}&lt;/variable&gt;
 *   &lt;include resource="more.xml"/&gt;
 * &lt;/replacements&gt;
 * </pre>
 *
 * A variable's value is its text exactly as written, white space and line breaks included. An
 * include reads the variables of another such document, opened through the resource locator.
 */
public final class ReplacementMapperConfigXmlHelper {

	private static final String VARIABLE_TAG = "variable";

	private static final String INCLUDE_TAG = "include";

	private ReplacementMapperConfigXmlHelper() {
	}

	/**
	 * Reads a configuration.
	 *
	 * @param pIn the document; it is closed.
	 * @param pLocator the locator of included documents.
	 * @return the mapper holding the variables.
	 * @throws IOException if a document can't be read.
	 * @throws SAXException if a document is not well-formed, or a variable or include has no name
	 *             or resource.
	 */
	public static ReplacementMapper parse(final InputStream pIn, final ResourceLocator pLocator)
			throws IOException, SAXException {
		ReplacementMapper lMapper = new ReplacementMapper();
		parse(pIn, pLocator, lMapper);
		return lMapper;
	}

	private static void parse(final InputStream pIn, final ResourceLocator pLocator, final ReplacementMapper pMapper)
			throws IOException, SAXException {
		Element lRoot;
		try {
			lRoot = XmlInstanceTool.parse(pIn).getDocumentElement();
		} finally {
			pIn.close();
		}
		NodeList lChildren = lRoot.getChildNodes();
		for (int i = 0; i < lChildren.getLength(); i++) {
			Node lNode = lChildren.item(i);
			if (lNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element lElement = (Element) lNode;
			if (VARIABLE_TAG.equals(lElement.getTagName())) {
				pMapper.setVariable(required(lElement, "name"), lElement.getTextContent());
			} else if (INCLUDE_TAG.equals(lElement.getTagName())) {
				parse(pLocator.open(required(lElement, "resource")), pLocator, pMapper);
			}
		}
	}

	private static String required(final Element pElement, final String pAttribute) throws SAXException {
		String lValue = pElement.getAttribute(pAttribute);
		if (lValue.isEmpty()) {
			throw new SAXException("<" + pElement.getTagName() + "> without " + pAttribute);
		}
		return lValue;
	}
}
