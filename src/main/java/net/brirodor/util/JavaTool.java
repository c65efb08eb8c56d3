package net.brirodor.util;

import javax.lang.model.SourceVersion;

/**
 * Tools for Java classes and names.
 */
public final class JavaTool {

	private JavaTool() {
	}

	/**
	 * Tells whether a class is the base class or an interface of another, or the class itself.
	 *
	 * @param pBase the base class.
	 * @param pDerived the class to test.
	 * @return true if objects of pDerived can be assigned to pBase.
	 */
	public static boolean isAssignableFrom(final Class pBase, final Class pDerived) {
		return pBase.isAssignableFrom(pDerived);
	}

	/**
	 * Returns the name of a class's package.
	 *
	 * @param pClass the class.
	 * @return the package name, for example "net.brirodor.core".
	 */
	public static String getPackageName(final Class pClass) {
		return pClass.getPackageName();
	}

	/**
	 * Returns the class name without its package.
	 *
	 * @param pClassName the fully qualified class name, for example "java.util.ArrayList".
	 * @return the text after the last dot, for example "ArrayList".
	 */
	public static String getPureClassName(final String pClassName) {
		return pClassName.substring(pClassName.lastIndexOf('.') + 1);
	}

	/**
	 * Returns the class name without its package.
	 *
	 * @param pClass the class.
	 * @return the name after the last dot.
	 */
	public static String getPureClassName(final Class pClass) {
		return getPureClassName(pClass.getName());
	}

	/**
	 * Tells whether a text is a legal Java class name.
	 *
	 * @param pName the name.
	 * @param pbQualified whether a package-qualified name is accepted.
	 * @return true if legal.
	 */
	public static boolean isValidJavaClassName(final String pName, final boolean pbQualified) {
		if (pName == null) {
			return false;
		}
		String[] lParts = pbQualified ? pName.split("\\.", -1) : new String[] {pName};
		for (int i = 0; i < lParts.length; i++) {
			if (!isValidJavaIdentifier(lParts[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tells whether a text is a legal Java identifier that is not a keyword.
	 *
	 * @param pName the name, may be null.
	 * @return true if legal.
	 */
	public static boolean isValidJavaIdentifier(final String pName) {
		if (pName == null || pName.length() == 0 || !Character.isJavaIdentifierStart(pName.charAt(0))) {
			return false;
		}
		for (int i = 1; i < pName.length(); i++) {
			if (!Character.isJavaIdentifierPart(pName.charAt(i))) {
				return false;
			}
		}
		return !SourceVersion.isKeyword(pName);
	}
}
