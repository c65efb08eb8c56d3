package net.brirodor.core.testmodel;

/**
 * A plain class for the type Line of the Java mapping tests, named as the default mapping names it.
 */
public class Line {

	private String product;
	private Integer quantity;

	public String getProduct() {
		return product;
	}

	public void setProduct(String pProduct) {
		product = pProduct;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer pQuantity) {
		quantity = pQuantity;
	}
}
