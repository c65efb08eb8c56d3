package net.brirodor.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates objects of one class and reads and writes their members through reflection: through a
 * getter or setter when one is named, else through the field itself. Members are searched in the
 * class and its superclasses.
 */
public class Reflector {

	private final Class<?> mClass;

	private boolean mbAccessChecks = true;

	/**
	 * Constructor.
	 *
	 * @param pClass the class of the objects.
	 */
	public Reflector(final Class<?> pClass) {
		mClass = pClass;
	}

	/**
	 * Turns off the access checks, so that members that are not public can be used too.
	 */
	public void disableAccessChecks() {
		mbAccessChecks = false;
	}

	/**
	 * Creates an object with the class's no-argument constructor.
	 *
	 * @return the new object.
	 * @throws ReflectorException if it can't be created.
	 */
	public Object createInstance() throws ReflectorException {
		try {
			return accessible(mClass.getDeclaredConstructor()).newInstance();
		} catch (InvocationTargetException e) {
			throw new ReflectorException("cannot create " + mClass.getName() + ": " + e.getCause());
		} catch (Exception e) {
			throw new ReflectorException("cannot create " + mClass.getName() + ": " + e);
		}
	}

	/**
	 * Reads a member of an object.
	 *
	 * @param pTarget the object.
	 * @param pMemberName the name of the field, used when no getter is named.
	 * @param pGetterName the name of the getter, or null.
	 * @return the member's value.
	 * @throws ReflectorException if the member can't be read.
	 */
	public Object getField(final Object pTarget, final String pMemberName, final String pGetterName)
			throws ReflectorException {
		try {
			if (pGetterName != null) {
				return accessible(findMethod(pGetterName, 0, null)).invoke(pTarget);
			}
			return accessible(findField(pMemberName)).get(pTarget);
		} catch (InvocationTargetException e) {
			throw new ReflectorException("cannot read " + describe(pMemberName, pGetterName) + ": " + e.getCause());
		} catch (Exception e) {
			throw new ReflectorException("cannot read " + describe(pMemberName, pGetterName) + ": " + e);
		}
	}

	/**
	 * Writes a member of an object.
	 *
	 * @param pTarget the object.
	 * @param pMemberName the name of the field, used when no setter is named.
	 * @param pSetterName the name of the setter, or null.
	 * @param pType not used: the setter is the one whose parameter accepts the value.
	 * @param pValue the value, may be null.
	 * @throws ReflectorException if the member can't be written.
	 */
	public void setField(final Object pTarget, final String pMemberName, final String pSetterName,
			final Class<?> pType, final Object pValue) throws ReflectorException {
		try {
			if (pSetterName != null) {
				accessible(findMethod(pSetterName, 1, valueClass(pValue))).invoke(pTarget, pValue);
			} else {
				accessible(findField(pMemberName)).set(pTarget, pValue);
			}
		} catch (InvocationTargetException e) {
			throw new ReflectorException("cannot write " + describe(pMemberName, pSetterName) + ": " + e.getCause());
		} catch (Exception e) {
			throw new ReflectorException("cannot write " + describe(pMemberName, pSetterName) + ": " + e);
		}
	}

	private String describe(final String pMemberName, final String pMethodName) {
		return mClass.getName() + "." + ((pMethodName != null) ? pMethodName + "()" : pMemberName);
	}

	private static Class<?> valueClass(final Object pValue) {
		return (pValue == null) ? null : pValue.getClass();
	}

	/**
	 * Finds a method by name and number of parameters in the class and its superclasses.
	 *
	 * @param pName the name.
	 * @param pParameterCount the number of parameters.
	 * @param pArgumentClass the class of the one argument that the method must accept, or null.
	 */
	private Method findMethod(final String pName, final int pParameterCount, final Class<?> pArgumentClass)
			throws NoSuchMethodException {
		for (Class<?> lClass = mClass; lClass != null; lClass = lClass.getSuperclass()) {
			for (Method lMethod : lClass.getDeclaredMethods()) {
				if (lMethod.getName().equals(pName) && lMethod.getParameterCount() == pParameterCount
						&& (pArgumentClass == null || accepts(lMethod.getParameterTypes()[0], pArgumentClass))) {
					return lMethod;
				}
			}
		}
		throw new NoSuchMethodException(mClass.getName() + "." + pName);
	}

	private static boolean accepts(final Class<?> pParameter, final Class<?> pArgument) {
		if (!pParameter.isPrimitive()) {
			return pParameter.isAssignableFrom(pArgument);
		}
		// A primitive parameter accepts its wrapper class, whose field TYPE holds the primitive class.
		try {
			return pArgument.getField("TYPE").get(null) == pParameter;
		} catch (Exception e) {
			return false;
		}
	}

	private Field findField(final String pName) throws NoSuchFieldException {
		for (Class<?> lClass = mClass; lClass != null; lClass = lClass.getSuperclass()) {
			try {
				return lClass.getDeclaredField(pName);
			} catch (NoSuchFieldException e) {
				// searched in the superclass next
			}
		}
		throw new NoSuchFieldException(mClass.getName() + "." + pName);
	}

	private <T extends AccessibleObject> T accessible(final T pMember) {
		if (!mbAccessChecks) {
			pMember.setAccessible(true);
		}
		return pMember;
	}
}
