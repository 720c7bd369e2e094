package me.valvotra.swyncme.network.models.genericdal;

import java.util.List;

/**
 * Local store for one list of server items. Items are told apart by their item id; every write
 * reports whether it reached the storage, which the data handlers pass on as success or error.
 *
 * @param <T> the item type
 */
public interface GenericDataDao<T> {

    /**
     * @return every stored item, an empty list when nothing is stored
     */
    List<T> get();

    /**
     * @return the stored item with this id, or null
     */
    T getById(String id);

    /**
     * Stores a new item. An item with the same id is replaced instead, so ids stay unique.
     */
    boolean add(T item);

    /**
     * Replaces the stored item with the same id; an item not stored yet is added.
     */
    boolean update(T item);

    /**
     * Same as {@link #update(Object)} for each item, written in one go.
     */
    boolean update(List<T> items);

    /**
     * Replaces everything stored with these items.
     */
    boolean save(List<T> items);

    /**
     * Removes the item with this id. Also true when no such item was stored, since afterwards the
     * store holds none either way.
     */
    boolean delete(String id);

    /**
     * Removes everything stored.
     */
    boolean delete();
}
