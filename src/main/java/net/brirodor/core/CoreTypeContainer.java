package net.brirodor.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Ordered collection of non-null CoreTypeValue items. Items can be reached by index from zero to
 * getItemCount minus one, or by a unique name when they were added with one. A read-only container
 * throws UnsupportedOperationException from every method, reads included. A null value is rejected
 * on add and set. Removing by index shifts the positions of the items after it.
 */
public interface CoreTypeContainer {

	/**
	 * Remove all items from the container. After the method has returned, <see>getItemCount</see> will return {@code zero}.
	 * 
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 */
	void clear() throws UnsupportedOperationException;
	
	/**
	 * Add a new item to the container.
	 * 
	 * @param value Reference to the value object which is the new item.
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 * @throws java.lang.NullPointerException Thrown if the parameter is {@code null}.
	 */
	void addItem(CoreTypeValue value) throws UnsupportedOperationException;
	
	/**
	 * Add a new item with a name to the container.
	 * 
	 * @param name Name of the new item to show in by name access.
	 * @param value Reference to the value object which is the new item.
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 * @throws java.lang.NullPointerException Thrown if the {@code value} parameter is {@code null}.
	 * @throws java.lang.IllegalArgumentException Thrown if the name parameter is already used or if it is not a valid name(e.g. empty string or contains whitespace)
	 */
	void addItem(String name, CoreTypeValue value) throws UnsupportedOperationException, IllegalArgumentException;

	/**
	 * Provide a count of all items which are stored in the container.
	 * 
	 * @return Number of items which are currently known. This can be {@code zero}.
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 */
	int getItemCount() throws UnsupportedOperationException;

	/**
	 * Get an iterator for the names of the items in the container.
	 * 
	 * @return Iterator over the names of the named items.
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 */
    Iterator getItemNames() throws UnsupportedOperationException;

	/**
	 * Get an iterator for all items which are managed by this container.
	 * 
	 * @return Iterator which returns the individual items. The number of items which are supplied through the iterator is equal to the count of items managed in the container and
	 * each of these items is non null.
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 */
	Iterator getItems() throws UnsupportedOperationException;
	
	/**
	 * Get a specific item based on a numeric index.
	 * 
	 * @param index Index in the numerically ordered list of all items. You can retrieve all items in the container through this method with an iteration from zero to the container's item count.
	 * @return CoreTypeValue instance stored at the supplied index. The result cannot be {@code null}.
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 * @throws java.lang.IndexOutOfBoundsException Thrown if the index parameter exceeds the value of the item count.
	 */
	CoreTypeValue getItem(int index) throws UnsupportedOperationException, IndexOutOfBoundsException;

	/**
	 * Replace the current item at a specific index with a new item.
	 * 
	 * @param index The index position.
	 * @param value The new value for the item which is to be stored at the specified {@code index} position.
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 * @throws java.lang.IndexOutOfBoundsException Thrown if the index parameter exceeds the value of the item count.
	 * @throws java.lang.IllegalArgumentException Thrown if the {@code value} parameter is {@code null}.
	 */
	void setItem(int index, CoreTypeValue value) throws UnsupportedOperationException, IndexOutOfBoundsException, IllegalArgumentException;

	/**
	 * Remove a specific element from the container at a supplied index.
	 * 
	 * @param index Numeric index position at which the element should be removed.
	 * @return Removed element. The returned value is probably needed to verify, if the correct element was removed. The container must not return {@code null}, thus you can verify the element by
	 * simply comparing it for identity.
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 * @throws java.lang.IndexOutOfBoundsException Thrown if the index parameter exceeds the value of the item count.
	 */
	CoreTypeValue removeItem(int index) throws UnsupportedOperationException, IndexOutOfBoundsException;
	
	/**
	 * Query method to identify, if the supplied name is registered as a valid name for an item in the container.
	 * 
	 * @param name Name for which to query.
	 * @return {@code true} if the specified name exists in the container, {@code false} otherwise.
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 * @throws java.lang.IllegalArgumentException Thrown if the string parameter is empty or white space.
	 */
	boolean containsItem(String name) throws UnsupportedOperationException, IllegalArgumentException;

	/**
	 * Retrieve a specific item by its name.
	 * 
	 * @param name Name to use for the retrieval.
	 * @return CoreTypeValue instance stored under the supplied name. The result cannot be {@code null}.
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 * @throws java.util.NoSuchElementException Thrown if the name parameter is not a valid name for an element of the container.
	 * @throws java.lang.IllegalArgumentException Thrown if the string parameter is empty or white space.
	 */
	CoreTypeValue getItem(String name) throws UnsupportedOperationException, NoSuchElementException, IllegalArgumentException;
	
	/**
	 * Set a new value for a given name. Example:
	 * 
	 * <pre>
	 *   sc1.setItem("pal123", cv);
	 * </pre>
	 * 
	 * @param name Name to use for the retrieval.
	 * @param value The new value for the item which is to be stored at the specified {@code name} id.
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 * @throws java.util.NoSuchElementException Thrown if the name parameter is not a valid name for an element of the container.
	 * @throws java.lang.IllegalArgumentException Thrown if the string parameter is empty or white space or if the {@code value} parameter is {@code null}.
	 */
	void setItem(String name, CoreTypeValue value) throws UnsupportedOperationException, NoSuchElementException, IllegalArgumentException;

	/**
	 * Remove a specific element from the container with a supplied name.
	 * 
	 * @param name Name of the item which should be removed from the container.
	 * @return Removed element. The returned value is probably needed to verify, if the correct element was removed.
	 * @throws java.lang.UnsupportedOperationException Thrown if the container is read only.
	 */
	CoreTypeValue removeItem(String name) throws UnsupportedOperationException, NoSuchElementException, IllegalArgumentException;
}
