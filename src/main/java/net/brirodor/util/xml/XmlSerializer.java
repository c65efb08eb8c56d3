package net.brirodor.util.xml;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes documents as indented XML text.
 */
public class XmlSerializer {

	private String mEncoding = "UTF-8";

	/**
	 * Sets the character encoding of the text; UTF-8 unless set.
	 *
	 * @param pEncoding the encoding's name.
	 */
	public void setEncoding(final String pEncoding) {
		mEncoding = pEncoding;
	}

	/**
	 * Writes a document.
	 *
	 * @param pDocument the document.
	 * @param pOut where to write it; it stays open.
	 * @throws IOException if writing fails.
	 */
	public void serialize(final Document pDocument, final OutputStream pOut) throws IOException {
		try {
			Transformer lTransformer = TransformerFactory.newInstance().newTransformer();
			lTransformer.setOutputProperty(OutputKeys.ENCODING, mEncoding);
			lTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
			lTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			lTransformer.transform(new DOMSource(pDocument), new StreamResult(pOut));
			pOut.flush();
		} catch (TransformerException e) {
			throw new IOException("cannot write the document: " + e.getMessage(), e);
		}
	}
}
