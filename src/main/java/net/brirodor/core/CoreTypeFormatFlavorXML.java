package net.brirodor.core;

import java.text.DateFormat;
import java.text.NumberFormat;

import net.brirodor.util.Binary;

/**
 * The flavor of XML documents: the lexical forms of the XML Schema types that
 * CoreTypeXmlMapping.properties names for the core types, locale-free.
 * <p>
 * It differs from the default flavor in these: timestamps are written as
 * <code>yyyy-MM-dd'T'HH:mm:ss</code> (xsd:dateTime), infinity as <code>INF</code>, booleans are
 * also read from <code>1</code> and <code>0</code>, Base64 is also read with white space in it
 * (xsd:base64Binary), and strings holding characters that XML 1.0 does not allow are rejected.
 * </p>
 */
public class CoreTypeFormatFlavorXML extends CoreTypeFormatFlavor {

	/**
	 * {@inheritDoc}
	 *
	 * @see CoreTypeFormatFlavor#getStringFormat()
	 */
	@Override
	public Format<String> getStringFormat() {
		return new Format<String>() {
			@Override
			public String format(final String pValue) {
				return pValue;
			}

			@Override
			public String parse(final String pText) {
				if (!pText.matches("[\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]*")) {
					throw new IllegalArgumentException("character not allowed in XML: " + pText);
				}
				return pText;
			}
		};
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see CoreTypeFormatFlavor#getBooleanFormat()
	 */
	@Override
	public Format<Boolean> getBooleanFormat() {
		final Format<Boolean> lFormat = super.getBooleanFormat();
		return new Format<Boolean>() {
			@Override
			public String format(final Boolean pValue) {
				return lFormat.format(pValue);
			}

			@Override
			public Boolean parse(final String pText) {
				return lFormat.parse("1".equals(pText) ? "true" : "0".equals(pText) ? "false" : pText);
			}
		};
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see CoreTypeFormatFlavor#getBinaryFormat()
	 */
	@Override
	public Format<Binary> getBinaryFormat() {
		final Format<Binary> lFormat = super.getBinaryFormat();
		return new Format<Binary>() {
			@Override
			public String format(final Binary pValue) {
				return lFormat.format(pValue);
			}

			@Override
			public Binary parse(final String pText) {
				return lFormat.parse(pText.replaceAll("\\s", ""));
			}
		};
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see CoreTypeFormatFlavor#getDecimalFormat()
	 */
	@Override
	public NumberFormat getDecimalFormat() {
		return new PlainNumberFormat(true, "INF");
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see CoreTypeFormatFlavor#getTimestampFormat()
	 */
	@Override
	public DateFormat getTimestampFormat() {
		return new PlainDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	}
}
