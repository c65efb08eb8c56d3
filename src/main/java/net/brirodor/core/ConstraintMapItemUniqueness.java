/*
 * Reports every value in a map value that equals an earlier value, one description per repeat
 * carrying the repeated value's object.
 */
package net.brirodor.core;

import java.util.HashMap;
import java.util.Iterator;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.OrderedHashMap;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

public class ConstraintMapItemUniqueness extends ConstraintMap 
{
	private static final long serialVersionUID = -4545737926649232806L;

	public ConstraintMapItemUniqueness()											{}
	public ConstraintMapItemUniqueness(String pContextName)							{super(pContextName);}
	public ConstraintMapItemUniqueness(String[] pContextNames)						{super(pContextNames);}
	public ConstraintMapItemUniqueness(ConstraintMapItemUniqueness pSource)			{super(pSource);}
	
	@Override
	public ConstraintMapItemUniqueness duplicate()
	{
		return DuplicateTool.checkDuplicated(this,new ConstraintMapItemUniqueness(this));
	}
	
	@Override
	protected final void doValidate(CoreTypeValue pValue,String pPath,DescriptionList pResult)
	{
		CoreTypeValueMap lMap = getValueMap(pValue);		
		OrderedHashMap lItems = lMap.getMap();
		// An absent or empty item map produces no descriptions.
		if (lItems!=null && lItems.size()>0)
		{
			Iterator   lValues = lItems.valueIterator();
			// Values serve as HashMap keys, so CoreTypeValue equality and hashing decide what
			// counts as a repeat; values a, b, a, a give two descriptions, both for a.
			HashMap	   lSet	  = new HashMap();
			while (lValues.hasNext())
			{
				// garantisce che i CoreTypeValue della mappa siano univoci
				CoreTypeValue lCurrent = (CoreTypeValue)lValues.next();
				if (lSet.containsKey(lCurrent)) pResult.addDescription(
						new Description(getClass(),getMessageKey(),pPath,false,
								lCurrent.getValueObject(),true));
				else							lSet.put(lCurrent,lCurrent);
			}	
		}
	}
}
