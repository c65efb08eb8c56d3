package net.brirodor.util;

/**
 * Copying the state of one object into another.
 */
public final class AssignTool {

	private AssignTool() {
	}

	/**
	 * Copies a source into a target: an {@link Assignable} target of the source's class is assigned
	 * the source and kept; otherwise the result is a duplicate of the source
	 * ({@link DuplicateTool#duplicate(Object)}).
	 *
	 * @param pTarget the object to copy into, may be null.
	 * @param pSource the object to copy, may be null.
	 * @return the target holding the copy, or the duplicate; null if the source is null.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> T assign(final T pTarget, final T pSource) {
		if (pSource == null) {
			return null;
		} else if (pTarget instanceof Assignable && pTarget.getClass() == pSource.getClass()) {
			((Assignable) pTarget).assign(pSource);
			return pTarget;
		}
		return DuplicateTool.duplicate(pSource);
	}
}
