/*
 * Mapping-test bean whose properties cover text, number, date, binary, a nested object, a list and
 * a wrapped simple type, each read and written through a getter and setter pair.
 */
package net.brirodor.core.testmodel;

import java.util.Date;

import net.brirodor.util.Binary;

/**
 * A plain class for the type Order of the Java mapping tests: members with getters and setters.
 */
public class Order {

	/**
	 * The m prefix makes field names differ from the property names given by the accessors, such
	 * as mName against getName.
	 */
	private String mName;
	private Double mAmount;
	private Date mCreated;
	private Binary mData;
	private Address mAddress;
	/**
	 * LineList extends ArrayList of Line, so the element type comes from the class, not from this
	 * field.
	 */
	private LineList mLines;
	private Percent mDiscount;

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		mName = pName;
	}

	public Double getAmount() {
		return mAmount;
	}

	public void setAmount(Double pAmount) {
		mAmount = pAmount;
	}

	public Date getCreated() {
		return mCreated;
	}

	public void setCreated(Date pCreated) {
		mCreated = pCreated;
	}

	public Binary getData() {
		return mData;
	}

	public void setData(Binary pData) {
		mData = pData;
	}

	public Address getAddress() {
		return mAddress;
	}

	public void setAddress(Address pAddress) {
		mAddress = pAddress;
	}

	public LineList getLines() {
		return mLines;
	}

	public void setLines(LineList pLines) {
		// Keeps the caller's list itself, so later changes to that list show through getLines.
		mLines = pLines;
	}

	public Percent getDiscount() {
		return mDiscount;
	}

	public void setDiscount(Percent pDiscount) {
		mDiscount = pDiscount;
	}
}
