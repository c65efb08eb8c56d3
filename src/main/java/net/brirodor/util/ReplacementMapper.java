package net.brirodor.util;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A store of named text variables that fills templates: every <code>${name}</code> in a template
 * is replaced by the value of the variable, whose own references are filled in turn.
 * <p>
 * Names are made of letters, digits and the characters <code>. - _</code>. A value is stored as
 * given, with its references unfilled, so a reference resolves to the value that its variable has
 * when a template is filled. The variable {@value #DATE} is built in: unless it is set, it is the
 * current date as <code>yyyy-MM-dd</code>.
 * </p>
 */
public class ReplacementMapper {

	/**
	 * The name of the built-in variable of the current date.
	 */
	private static final String DATE = "date";

	private static final Pattern REFERENCE = Pattern.compile("\\$\\{([A-Za-z0-9._\\-]+)\\}");

	private final Map<String, String> mVariables = new HashMap<String, String>();

	/**
	 * Sets a variable.
	 *
	 * @param pName the name.
	 * @param pValue the value, which may hold references to other variables.
	 */
	public void setVariable(final String pName, final String pValue) {
		mVariables.put(pName, pValue);
	}

	/**
	 * Tells whether a variable is set.
	 *
	 * @param pName the name.
	 * @return true if set.
	 */
	public boolean containsVariable(final String pName) {
		return mVariables.containsKey(pName);
	}

	/**
	 * Returns the value of a variable, with its references unfilled.
	 *
	 * @param pName the name.
	 * @return the value, or null if the variable is not set.
	 */
	public String getVariable(final String pName) {
		return mVariables.get(pName);
	}

	/**
	 * Fills a template.
	 *
	 * @param pTemplate the template.
	 * @return the text with every reference replaced.
	 * @throws ReplacementException if a reference names a variable that is not set.
	 */
	public String fill(final String pTemplate) throws ReplacementException {
		Matcher lMatcher = REFERENCE.matcher(pTemplate);
		StringBuilder lResult = new StringBuilder();
		int lEnd = 0;
		while (lMatcher.find()) {
			String lName = lMatcher.group(1);
			String lValue = mVariables.containsKey(lName) ? mVariables.get(lName)
					: DATE.equals(lName) ? LocalDate.now().toString() : null;
			if (lValue == null) {
				throw new ReplacementException("unknown variable: ${" + lName + "}");
			}
			lResult.append(pTemplate, lEnd, lMatcher.start()).append(fill(lValue));
			lEnd = lMatcher.end();
		}
		return lResult.append(pTemplate, lEnd, pTemplate.length()).toString();
	}
}
