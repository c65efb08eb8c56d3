package net.brirodor.util.lang;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of descriptions, to which descriptions are only appended. Equal descriptions
 * are kept each time they are added.
 */
public class DescriptionList implements Serializable {

	private static final long serialVersionUID = -3806158283715012547L;

	private final List<Description> mDescriptions = new ArrayList<Description>();

	/**
	 * Appends a description.
	 *
	 * @param pDescription the description.
	 */
	public void addDescription(final Description pDescription) {
		mDescriptions.add(pDescription);
	}

	/**
	 * Returns the number of descriptions.
	 *
	 * @return the count.
	 */
	public int getDescriptionCount() {
		return mDescriptions.size();
	}

	/**
	 * Returns the texts of the descriptions, one a line.
	 *
	 * @return the texts.
	 */
	@Override
	public String toString() {
		StringBuilder lText = new StringBuilder();
		for (Description lDescription : mDescriptions) {
			lText.append((lText.length() > 0) ? "\n" : "").append(lDescription.getText());
		}
		return lText.toString();
	}
}
