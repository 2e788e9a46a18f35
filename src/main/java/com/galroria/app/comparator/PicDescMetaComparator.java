/*
 * Comparator for ProductPicDescMeta entries by index number; Integer.compare avoids the overflow
 * that subtracting the two values could hit.
 */
package com.galroria.app.comparator;

import com.galroria.app.entity.ProductPicDescMeta;

import java.util.Comparator;

public class PicDescMetaComparator implements Comparator<ProductPicDescMeta> {

    @Override
    public int compare(ProductPicDescMeta lhs, ProductPicDescMeta rhs) {
        // Sorts by indexNum ascending; equal values give 0.
        return Integer.compare(lhs.getIndexNum(), rhs.getIndexNum());
    }
}
