package net.brirodor.core.testmodel;

import java.util.ArrayList;

/**
 * A plain class for the list type LineList of the Java mapping tests.
 */
public class LineList extends ArrayList<Line> {

	private static final long serialVersionUID = 1L;
}
