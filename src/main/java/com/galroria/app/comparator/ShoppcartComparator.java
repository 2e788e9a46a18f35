/*
 * Comparator for ShoppCart entries by price type; passing the arguments to Integer.compare in
 * reverse order gives the descending order.
 */
package com.galroria.app.comparator;

import com.galroria.app.entity.ShoppCart;

import java.util.Comparator;

public class ShoppcartComparator implements Comparator<ShoppCart> {

    @Override
    public int compare(ShoppCart lhs, ShoppCart rhs) {
        // Sorts by priceType descending; equal values give 0.
        return Integer.compare(rhs.getPriceType(), lhs.getPriceType());
    }
}
