package net.brirodor.core.testmodel;

/**
 * A plain class for the simple type Percent of the Java mapping tests: a wrapper of its value member.
 */
public class Percent {

	public Integer mValue;
}
