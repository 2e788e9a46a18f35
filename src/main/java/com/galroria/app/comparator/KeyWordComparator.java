package com.galroria.app.comparator;

import com.galroria.app.entity.KeyWord;

import java.util.Comparator;

public class KeyWordComparator implements Comparator<KeyWord> {

    @Override
    public int compare(KeyWord lhs, KeyWord rhs) {
        // Sorts by routerType descending; equal values give 0.
        return Integer.compare(rhs.getRouterType(), lhs.getRouterType());
    }
}
