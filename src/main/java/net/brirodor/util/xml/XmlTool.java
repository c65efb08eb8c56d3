package net.brirodor.util.xml;

import java.util.regex.Pattern;

/**
 * XML names and the comments of generated documents.
 */
public final class XmlTool {

	private static final String NAME_START = ":A-Z_a-z\\u00C0-\\u00D6\\u00D8-\\u00F6\\u00F8-\\u02FF\\u0370-\\u037D"
			+ "\\u037F-\\u1FFF\\u200C-\\u200D\\u2070-\\u218F\\u2C00-\\u2FEF\\u3001-\\uD7FF\\uF900-\\uFDCF\\uFDF0-\\uFFFD";

	/**
	 * The Name production of XML 1.0.
	 */
	private static final Pattern NAME = Pattern.compile("[" + NAME_START + "][" + NAME_START
			+ "\\-.0-9\\u00B7\\u0300-\\u036F\\u203F-\\u2040]*");

	private static final String RULE = "==================================================================";

	private XmlTool() {
	}

	/**
	 * Tells whether a text is an XML name.
	 *
	 * @param pName the text, may be null.
	 * @return true if it is a name.
	 */
	public static boolean isValidName(final String pName) {
		return pName != null && NAME.matcher(pName).matches();
	}

	/**
	 * Returns the text of the header comment of a generated XML Schema file.
	 *
	 * @param pAuthor who wrote the file.
	 * @param pSchemaName the name of the schema.
	 * @return the comment's text.
	 */
	public static String getXmlSchemaFileHeader(final String pAuthor, final String pSchemaName) {
		return " " + RULE + "\n  XML Schema " + pSchemaName + "\n  written by " + pAuthor + "\n " + RULE + " ";
	}

	/**
	 * Returns the text of a comment that separates parts of a file.
	 *
	 * @return the comment's text.
	 */
	public static String getDelimiterComment() {
		return " " + RULE + " ";
	}

	/**
	 * Returns the text of a comment that starts a part of a file.
	 *
	 * @param pTitle the title of the part.
	 * @return the comment's text.
	 */
	public static String getDelimiterComment(final String pTitle) {
		return " " + RULE + "\n  " + pTitle + "\n " + RULE + " ";
	}

	/**
	 * Returns the text of the comment that ends a file.
	 *
	 * @return the comment's text.
	 */
	public static String getEOFComment() {
		return " " + RULE + "\n  end of file\n " + RULE + " ";
	}
}
