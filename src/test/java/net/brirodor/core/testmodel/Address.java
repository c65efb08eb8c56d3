package net.brirodor.core.testmodel;

/**
 * A plain class for the type Address of the Java mapping tests: members without accessors.
 */
public class Address {

	public String street;
	public String city;
}
