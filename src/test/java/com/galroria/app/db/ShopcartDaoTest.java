/*
 * Checks the local cart DAO. Adding a product already in the cart adds to that row's amount
 * instead of inserting a second row. Update with a new p1 entry sets its amount, and delete
 * removes a row by id. selectAll returns rows in insertion order, with the fields the helper sets
 * intact.
 */
package com.galroria.app.db;

import static org.junit.Assert.assertEquals;

import com.galroria.app.AppTest;
import com.galroria.app.entity.ShoppCart;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class ShopcartDaoTest extends AppTest {
	private ShopcartDao dao;

	@Before
	public void setUp() {
		dao = localCart();
	}

	@Test
	public void addMergesTheSameProductThenUpdateAndDeleteChangeRows() {
		dao.add(cart("p1", 1));
		dao.add(cart("p1", 2));
		dao.add(cart("p2", 4));
		List<ShoppCart> carts = dao.selectAll();
		assertEquals(2, carts.size());
		assertEquals("p1", carts.get(0).getProductId());
		// The two p1 adds merge into one row: 1 + 2 gives 3.
		assertEquals(3, carts.get(0).getAmount());
		assertEquals("名称p1", carts.get(0).getProductName());
		assertEquals(9.5, carts.get(0).getDiscountPrice(), 0);
		assertEquals("颜色", carts.get(0).getSpecsType());
		assertEquals("红", carts.get(0).getSpecsValue());
		assertEquals(20, carts.get(0).getStockAmount());
		assertEquals(4, carts.get(1).getAmount());

		// Update sets the amount to 7 rather than adding it to 3.
		dao.update(cart("p1", 7));
		dao.delete(carts.get(1).getId());
		carts = dao.selectAll();
		assertEquals(1, carts.size());
		assertEquals(7, carts.get(0).getAmount());
	}

	/**
	 * Builds a cart entry with a fixed price, specs and stock, so entries differ only in product
	 * and amount.
	 */
	private ShoppCart cart(String productId, int amount) {
		ShoppCart cart = new ShoppCart();
		cart.setProductId(productId);
		cart.setProductName("名称" + productId);
		cart.setDiscountPrice(9.5);
		cart.setAmount(amount);
		cart.setPreviewPicUrl("pic/" + productId + ".png");
		cart.setSpecsType("颜色");
		cart.setSpecsValue("红");
		cart.setStockAmount(20);
		return cart;
	}
}
