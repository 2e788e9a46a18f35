/*
 * A Product with the quantity ordered, kept in productAmount.
 */
package com.galroria.app.entity;

public class OrderProduct extends Product {
	private int productAmount;

	public int getProductAmount() {
		return productAmount;
	}

	public void setProductAmount(int productAmount) {
		this.productAmount = productAmount;
	}
}
