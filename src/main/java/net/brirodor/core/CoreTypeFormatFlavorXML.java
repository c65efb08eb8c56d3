package net.brirodor.core;

import java.text.DateFormat;
import java.text.NumberFormat;

/**
 * The flavor of XML documents: the lexical forms of the XML Schema types that
 * CoreTypeXmlMapping.properties names for the core types, locale-free.
 * <p>
 * It differs from the default flavor in these: timestamps are written as
 * <code>yyyy-MM-dd'T'HH:mm:ss</code> (xsd:dateTime), infinity as <code>INF</code>, booleans are
 * also read from <code>1</code> and <code>0</code>, and strings holding characters that XML 1.0
 * does not allow are rejected.
 * </p>
 */
public class CoreTypeFormatFlavorXML extends CoreTypeFormatFlavor {

	public CoreTypeFormatFlavorXML() {
	}

	public Format<String> getStringFormat() {
		return new Format<String>() {
			public String format(final String pValue) {
				return pValue;
			}

			public String parse(final String pText) {
				if (!pText.matches("[\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]*")) {
					throw new IllegalArgumentException("character not allowed in XML: " + pText);
				}
				return pText;
			}
		};
	}

	public Format<Boolean> getBooleanFormat() {
		final Format<Boolean> lFormat = super.getBooleanFormat();
		return new Format<Boolean>() {
			public String format(final Boolean pValue) {
				return lFormat.format(pValue);
			}

			public Boolean parse(final String pText) {
				return lFormat.parse("1".equals(pText) ? "true" : "0".equals(pText) ? "false" : pText);
			}
		};
	}

	public NumberFormat getDecimalFormat() {
		return new PlainNumberFormat(true, "INF");
	}

	public DateFormat getTimestampFormat() {
		return new PlainDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	}
}
