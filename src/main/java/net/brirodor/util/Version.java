package net.brirodor.util;

import java.io.Serializable;

/**
 * A version number made of dotted numeric components, for example "0.21.824" or "2".
 * <p>
 * Versions compare numerically component by component, so "1.10" is greater than "1.9".
 * The text form of {@link Object#toString()} is the dotted numbers and reads back through
 * {@link VersionImpl#VersionImpl(String)}. {@link VersionImpl} is its implementation.
 * </p>
 */
public interface Version extends Comparable<Version>, Serializable {
}
