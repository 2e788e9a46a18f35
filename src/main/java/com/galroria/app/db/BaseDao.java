/*
 * A CRUD contract for entity E; delete takes a String id, while select takes an int.
 */
package com.galroria.app.db;

import java.util.List;

public interface BaseDao<E> {
    int add(E e);
    int delete(String id);
    int update(E e);
    E select(int id);
    List<E> selectAll();
}
