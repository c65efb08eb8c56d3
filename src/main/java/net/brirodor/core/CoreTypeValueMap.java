package net.brirodor.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EmptyIterator;
import net.brirodor.util.Logger;
import net.brirodor.util.OrderedHashMap;

/**
 * The complex core type 'map'.
 * This is a map of other core types with string keys.
 *
 */
public final class CoreTypeValueMap
	extends CoreTypeValue
	implements CoreTypeContainer {
	
		// fields --------------------------------------------------------------
	
	/**
	 * The logger to use
	 */
	private static final Logger logger = Logger.getLogger(CoreTypeValueMap.class);
	
	private static final long serialVersionUID = 7173826427582410004L;
	
	/**
	 * The index to use if addItem() is called in the instance
	 */
	private transient int itemIndex;
	
		
		// creation ------------------------------------------------------------
	
	/**
	 * The creator. Initializes with a map.
	 */
	public CoreTypeValueMap() {
		setMap(new OrderedHashMap());
	}

	/**
	 * Copy constructor.
	 *
	 * @param pToCopy
	 *		The element to copy
	 */
	public CoreTypeValueMap(CoreTypeValueMap pToCopy) {
		super(pToCopy);
	}
		
		// duplicate -----------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreType#duplicate()
	 */
	public CoreTypeValueMap duplicate() {
		return DuplicateTool.checkDuplicated(this,new CoreTypeValueMap(this));
	}
		
		// infos ---------------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreTypeValue#getValueClass().
	 */
	public Class getValueClass() {
		return OrderedHashMap.class;
	}
		
		// simple properties ---------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreType#isPrimitive()
	 */
	public boolean isPrimitive() {
		return false;
	}
	
		// accessors -----------------------------------------------------------
	
	/**
	 * Returns the map.
	 *
	 * @return
	 * 		The map
	 */
	public OrderedHashMap<String, CoreTypeValue> getMap() {
		return (OrderedHashMap)getValueObject();
	}
	
	/**
	 * Return the map, createing an instance if required
	 * 
	 * @return
	 *		The map
	 */
	public OrderedHashMap<String, CoreTypeValue> getInitializedMap() {
		return (OrderedHashMap)getInitializedValueObject();
	}

	/**
	 * Sets the map.
	 *
	 * @param pMap
	 *		The new map
	 */
	public void setMap(OrderedHashMap<String, CoreTypeValue> pMap) {
		setValueObject(pMap);
	}
	
		// collection handling -------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreTypeContainer#clear()
	 */
	public void clear() {
		// A reset value may have no map to clear, so only an existing one is emptied; the counter
		// restarts at 0 either way.
		if (!isReset()){
			getMap().clear();
		}
		// Numbering for addItem(CoreTypeValue) starts again at "0".
		itemIndex = 0;
	}

	/**
	 * @see net.brirodor.core.CoreTypeIteration#addItem(net.brirodor.core.CoreTypeValue)
	 */
	public void addItem(CoreTypeValue pNewItem) {
		// Creates the map if needed, so adding to a reset value works.
		OrderedHashMap map = getInitializedMap();
		
		// Probes "0", "1", ... for the first free key. With keys "0" and "2" and the counter at 0,
		// the item goes to "1"; the next call probes "1" again, skips it and the taken "2", and
		// uses "3". The counter never goes down, so a key freed below it is not reused until
		// clear() or a new value object.
		while (map.containsKey("" + itemIndex)) {
			itemIndex++;
		}
		
		addItem("" + itemIndex, pNewItem);
	}
	
	/**
	 * @see net.brirodor.core.CoreTypeIteration#addItem(String, net.brirodor.core.CoreTypeValue)
	 */
	public void addItem(String pName, CoreTypeValue pNewItem)
	throws IllegalArgumentException {
		ArgumentTool.nonEmptyString(pName,"pName");
		ArgumentTool.nonNullArgument(pNewItem,"pNewItem");
		
		OrderedHashMap map = getInitializedMap();
		
		// An existing name is rejected instead of being overwritten.
		if (map.containsKey(pName)) {
			throw new IllegalArgumentException("item already exists: " + pName);
		}
		
		map.put(pName, pNewItem);
	}

	/**
	 * @see net.brirodor.core.CoreTypeContainer#getItemCount()
	 */
	public int getItemCount() {
		// A reset value counts as empty.
		return isReset() ? 0 : getMap().size();
	}
	
	/**
	 * @see net.brirodor.core.CoreTypeContainer#getItemNames()
	 */
	public Iterator<String> getItemNames() {
		return isReset() ? new EmptyIterator() : getMap().keyIterator();
	}
	
	/**
	 * @see net.brirodor.core.CoreTypeContainer#getItems()
	 */
	public Iterator<CoreTypeValue> getItems() {
		return isReset() ? new EmptyIterator() : getMap().valueIterator();
	}

	/**
	 * @see net.brirodor.core.CoreTypeIteration#getItem(int)
	 */
	public CoreTypeValue getItem(int pIndex)
	throws IndexOutOfBoundsException  {
		if (isReset()) {
			throw new IndexOutOfBoundsException("no items available");
		}
		
		return getMap().get(pIndex);
	}

	/**
	 * @see net.brirodor.core.CoreTypeIteration#setItem(int, net.brirodor.core.CoreTypeValue)
	 */
	public void setItem(int pIndex, CoreTypeValue pNewItem)
	throws IndexOutOfBoundsException, IllegalArgumentException {
		// Copies the new item's value into the item already stored at that index. The map keeps
		// the same object and pNewItem itself is not stored.
		getItem(pIndex).assign(ArgumentTool.nonNullArgument(pNewItem,"pNewItem"));
	}

	/**
	 * @see net.brirodor.core.CoreTypeIteration#removeItem(int)
	 */
	public CoreTypeValue removeItem(int pIndex)
	throws IndexOutOfBoundsException {
		CoreTypeValue result;

		if (isReset()) {
			throw new IndexOutOfBoundsException("no items available");
		}
		
		result = getMap().remove(pIndex);
		
		return result;
	}
	
	/**
	 * @see net.brirodor.core.CoreTypeAssociation#containsItem(java.lang.String)
	 */
	public boolean containsItem(String pName)
	throws IllegalArgumentException {
		// The name is checked before the reset test, so an empty name throws even on a reset
		// value.
		ArgumentTool.nonEmptyString(pName,"pName");
		return isReset() ? false : getMap().containsKey(pName);
	}

	/**
	 * @see net.brirodor.core.CoreTypeAssociation#getItem(java.lang.String)
	 */
	public CoreTypeValue getItem(String pName)
	throws NoSuchElementException, IllegalArgumentException {
		OrderedHashMap map;
		CoreTypeValue result;

		ArgumentTool.nonEmptyString(pName,"pName");

		map = getMap();
		
		// Tests the map for null instead of calling isReset(). A missing name throws rather than
		// returning null.
		if ((map == null) || !map.containsKey(pName)) {
			throw new NoSuchElementException("item doesn't exist: " + pName);
		}
		
		result = (CoreTypeValue)map.get(pName); 

		return result;
	}

	/**
	 * @see net.brirodor.core.CoreTypeAssociation#setItem(java.lang.String, net.brirodor.core.CoreTypeValue)
	 */
	public void setItem(String pName, CoreTypeValue pNewItem)
	throws NoSuchElementException, IllegalArgumentException {
		// Copies the value into the existing named item, so the name must already exist.
		getItem(pName).assign(ArgumentTool.nonNullArgument(pNewItem,"pNewItem"));
	}

	/**
	 * @see net.brirodor.core.CoreTypeAssociation#removeItem(java.lang.String)
	 */
	public CoreTypeValue removeItem(String pName)
	throws NoSuchElementException, IllegalArgumentException {
		CoreTypeValue result;

		ArgumentTool.nonEmptyString(pName,"pName");

		// A reset value has no map to remove from and is treated as if the name were absent.
		if (isReset() || !getMap().containsKey(pName)) {
			throw new NoSuchElementException("item doesn't exist: " + pName);
		}
		
		result = getMap().remove(pName);

		return result;
	} 

	/**
	 * Return a field that may be nested. The fields names are divided by a '.'. 
	 * If a field can not be found, null is returned
	 * 
	 * @param pName
	 * 		The name of the field to return
	 * @return
	 * 		The core type value with the specified name, or <code>null</code>
	 */
	public CoreTypeValue getPossiblyNestedField(String pName) {
		CoreTypeValue result;
		OrderedHashMap map;

		result = null;
		map = getMap();

		// A null name or a missing map gives null, not an exception.
		if ((pName != null) && (map != null)) {
			pName = pName.trim();

			// An exact key match wins over the dotted form, so a key that itself contains dots is
			// found directly.
			if (map.containsKey(pName)) {
				result = (CoreTypeValue)map.get(pName);
			} else {
				int dotPos;

				dotPos = pName.indexOf('.');

				// A dot at the start or end gives null. For "a.b.c" with no exact match, the name
				// is split at the first dot into "a" and "b.c", and "b.c" is looked up inside "a".
				if ((dotPos > 0) && (dotPos < (pName.length()-1))) {
					String field;

					field = pName.substring(0,dotPos).trim();

					if (logger.isDebugEnabled()) {
						logger.debug("searching for sub-field '" + field + "'");
					}
					
					if (map.containsKey(field)) {
						CoreTypeValue subResult;
						
						subResult = (CoreTypeValue) map.get(field);
						
						// Only complex items are descended into; a plain item named like the
						// prefix gives null.
						if (subResult.isComplex()) {
							CoreTypeValueMap subMap;
							String subField;

							subMap = (CoreTypeValueMap) subResult;
							subField = pName.substring(dotPos+1).trim();

							if (logger.isDebugEnabled()) {
								logger.debug("searching for child field '" + subField + "' in field '" + field + "'");
							}
							
							result = subMap.getPossiblyNestedField(subField);
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "<items=" + super.toString() + ">";
	}

	// abstract methods ----------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreTypeValue#createNewValueObject()
	 */
		protected Object createNewValueObject() {
		// The counter restarts together with the fresh map, so automatic keys begin at "0" again.
		itemIndex = 0;
		return new OrderedHashMap();
	}
	
	// template methods ----------------------------------------------------------
	
	/**
	 * @see net.brirodor.core.CoreTypeValue#doTransformValueForTesting()
	 */
	protected void doTransformValueForTesting() {
		Iterator items;

		items = getItems();

		// Changes every item in place. A reset map yields an empty iterator, so nothing happens.
		while (items.hasNext()) {
			((CoreTypeValue)items.next()).makeTestingTransformation();
		}
	}

	/**
	 * @see net.brirodor.core.CoreTypeValue#doFormat(net.brirodor.core.CoreTypeFormatFlavor)
	 */
	protected String doFormat(CoreTypeFormatFlavor pFormatFlavor) {
		// The format flavor is ignored; the map's own toString() is the text.
		return getMap().toString();
	}
}
