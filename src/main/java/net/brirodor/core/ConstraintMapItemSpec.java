/*
 * Constrains the entries of a map value in three ways: one spec applied to every entry, a type
 * name whose spec and chain of base specs (looked up in a spec library) apply to every entry, and
 * specs keyed by entry name, each optionally tied to a type name whose chain also applies.
 * Construction adds unnamed entries of the common type up to a minimum count, creates missing
 * named entries from their specs, and fills nested maps up to their declared minimum size. doApply
 * runs that construction first and then applies the specs to the matching entries, while
 * doValidate checks the same specs and reports failing or missing entries into a DescriptionList.
 * The spec library is state read by all three paths; without it only the directly held specs take
 * effect.
 */
package net.brirodor.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.OrderedHashMap;
import net.brirodor.util.ToStringTool;
import net.brirodor.util.lang.Description;
import net.brirodor.util.lang.DescriptionList;

/**
 * classe di constraint su mappe usata per definire constraint
 * sui tipi delle entry di una MAP<br> 
 */
public class ConstraintMapItemSpec extends ConstraintMap {
	
	private static final Logger logger	= Logger.getLogger(ConstraintMapItemSpec.class);
	
	/**
	 * Message key of the summary description added when an entry fails the common spec or a spec
	 * of the common type's chain.
	 */
	public static final String MESSAGE_KEY = "map_invalid_item";
	
	private static final long serialVersionUID = -5402551279711808495L;

	/** numero minimo di items da creare nella mappa per tutti gli items del tipo generale */
	private transient int 							 minSize;
	
	/** spec dell'item in una mappa che ha gruppi numerati */
	private CoreTypeSpec							 mAllItemSpec;
	
	
	/** nome del tipo base di tutti gli items in una mappa */
	private String									 mAllItemTypeName;
	
	/** spec degli item particolari in una mappa che ha item singoli nominati */
	private OrderedHashMap<String,CoreTypeSpec> 	 mItemSpecs;
	
	
	/** mappa che associa i nomi degli items particolari ai tipi da cui ereditano altri vincoli */
	private HashMap<String,String>					 mFieldTypeNames;
	
	
	/** spec library per risolvere riferimenti ad altri vincoli */
	private CoreTypeSpecContainer					 mSpecLibrary;	
	
	public ConstraintMapItemSpec()										{}
	public ConstraintMapItemSpec(String pContextName)					{super(pContextName);}
	public ConstraintMapItemSpec(String[] pContextNames) 				{super(pContextNames);}
	/**
	 * Constructors taking an all-item spec route it through setAllItemSpec, so a null spec is
	 * rejected.
	 */
	public ConstraintMapItemSpec(CoreTypeSpec pAllItemSpec) 			{setAllItemSpec(pAllItemSpec);}
	public ConstraintMapItemSpec(String pContextName,CoreTypeSpec pAllItemSpec)		{super(pContextName);setAllItemSpec(pAllItemSpec);}
	public ConstraintMapItemSpec(String[] pContextNames,CoreTypeSpec pAllItemSpec)	{super(pContextNames);setAllItemSpec(pAllItemSpec);}
	/**
	 * Superclass state is copied by super, then this class's members by assignFrom.
	 */
	public ConstraintMapItemSpec(ConstraintMapItemSpec pSource) 		{super(pSource);assignFrom(pSource);}
		
	@Override
	public ConstraintMapItemSpec duplicate()
	{
		return DuplicateTool.checkDuplicated(this,new ConstraintMapItemSpec(this));
	}
	
	@Override
	protected void doAssign(Object pSource)
	{
		super.doAssign(pSource);
		// The cast requires pSource to be a ConstraintMapItemSpec; any other type fails with
		// ClassCastException.
		assignFrom((ConstraintMapItemSpec)pSource);
	}
	public CoreTypeSpecContainer getSpecLibrary() 							{return mSpecLibrary;}
	public void				   setSpecLibrary(CoreTypeSpecContainer value)	{mSpecLibrary = value;}
		
	public CoreTypeSpec getAllItemSpec() 		{return mAllItemSpec;}
	
	/** 
	 * indica il tipo che hanno in comune tutti gli item di una collezione
	 * che sia espresso con un tipo.
	 * La mappa descritta da questo vincolo deve poter essere inizializzata
	 * hanno l'indicazione di questo tipo. 
	 * @see ConstraintMapItemSpec#setAllItemTypeName(String)
	 */
	public String 		getAllItemTypeName()	{return mAllItemTypeName;}
	
	
	/**
	 * indica il tipo che hanno in comune tutti gli item di una collezione
	 * che sia espresso con un tipo da ricercare all'interno della spec library
	 * eventualmente settata.
	 * La mappa descritta da questo vincolo deve poter essere inizializzata
	 * hanno l'indicazione di questo tipo.
	 * Vincoli contenuti nel tipo associato verrano anche seguiti per determinare 
	 * come inizializzare gli item nella mappa.
	 */
	public void			setAllItemTypeName(String pTypeName)	{mAllItemTypeName = pTypeName;}
		
	
	/**
	 * restituisce il nome del tipo di un item specificato con uno o più vincoli
	 */
	public String getItemType(String pItemName)
	{
		// Throws NoSuchElementException when no spec was added under the name. A type name given
		// to addItemSpec wins over the spec's own type name: after addItemSpec("x","T",spec) this
		// returns "T" whatever spec.getTypeName() yields.
		if (mItemSpecs==null || !mItemSpecs.containsKey(pItemName)) throw new NoSuchElementException(pItemName);
		String lResult = null;
		if (mFieldTypeNames!=null) lResult = mFieldTypeNames.get(pItemName);
		if (lResult==null) lResult = getItemSpec(pItemName).getTypeName();
		return lResult;
	}
	
	/**
	 * inserisce l'indicazione delle specifiche da applicare agli item di un derivato
	 * purche` sia una collezione "NOMINATA". Al momento dell'inizializzazione in caso di tipi recursivi 
	 * viene inizializzato solo un livello dell'item.
	 */
	public final void addItemSpec(String pItemName,CoreTypeSpec pSpec)	{addItemSpec(pItemName,null,pSpec);}


	/**
	 * Registers a spec under an item name and, when pItemType is non-empty, records that type so
	 * its spec and base specs from the library are also constructed, applied and validated for the
	 * item.
	 */
	public final void addItemSpec(String pItemName,String pItemType,CoreTypeSpec pItemSpec)
	{
		ArgumentTool.nonEmptyString(pItemName,"pItemName");
		ArgumentTool.nonNullArgument(pItemSpec,"pItemSpec");
		if (mItemSpecs==null) mItemSpecs = new OrderedHashMap<String,CoreTypeSpec>();
		// Each name can be registered once; a second call for the same name throws before anything
		// is stored, leaving the earlier spec and type in place.
		if (mItemSpecs.containsKey(pItemName)) throw new IllegalArgumentException("contains already a spec for item " + pItemName);
		mItemSpecs.put(pItemName,pItemSpec);
		// registra eventaule tipo dell'item
		if (pItemType!=null && pItemType.length()>0)
		{
			// mFieldTypeNames is filled only here, after mItemSpecs exists, so every name in it
			// also has a spec.
			if (mFieldTypeNames==null) mFieldTypeNames = new HashMap<String,String>();
			mFieldTypeNames.put(pItemName,pItemType);
		}
	}
	public boolean 					hasItemSpecs()							{return (mItemSpecs!=null && mItemSpecs.size()>0);}
	/**
	 * mItemSpecs is created by the first addItemSpec, so call this only when hasItemSpecs() is
	 * true.
	 */
	public Iterator<String>			getItemSpecNames()						{return mItemSpecs.keyIterator();}
	
	
	public CoreTypeSpec 			getItemSpec(String pItemName)
	{
		// Null is returned both when no specs were added and when the name is unknown.
		if (mItemSpecs==null) return null;
		return mItemSpecs.get(pItemName);
	}
	@Override
	protected int compareMembers(Object pOther)
	{
		int lResult;
		// gerarchia
		if ((lResult = super.compareMembers(pOther))!=0) return lResult;		
		// altri membri
		ConstraintMapItemSpec lOther = (ConstraintMapItemSpec)pOther;
		// Members are compared in a fixed order after the superclass members; the first non-zero
		// result decides.
		if ((lResult = CompareTool.compare(mAllItemSpec,lOther.mAllItemSpec))!=0) return lResult;
		if ((lResult = CompareTool.compare(mAllItemTypeName,lOther.mAllItemTypeName))!=0) return lResult;
		if ((lResult = CompareTool.compare(mItemSpecs,lOther.mItemSpecs))!=0) return lResult;
		if ((lResult = CompareTool.compare(mFieldTypeNames,lOther.mFieldTypeNames))!=0) return lResult;
		return lResult;		
	}
	
	@Override
	protected boolean isEqual(Object pOther)
	{
		ConstraintMapItemSpec lOther = (ConstraintMapItemSpec)pOther;
		// Equality covers the same four members as compareMembers and computeHashCode; the spec
		// library and minSize take no part, so instances differing only there are equal.
		return (super.isEqual(pOther)
				&& EqualTool.equals(mAllItemSpec,lOther.mAllItemSpec)
				&& EqualTool.equals(mAllItemTypeName,lOther.mAllItemTypeName)
				&& EqualTool.equals(mItemSpecs,lOther.mItemSpecs)
				&& EqualTool.equals(mFieldTypeNames,lOther.mFieldTypeNames));
	}
	
	@Override
	protected int computeHashCode()
	{
		return HashTool.combine(
					super.computeHashCode(),
					HashTool.compute(mAllItemSpec),
					HashTool.compute(mAllItemTypeName),
					HashTool.compute(mItemSpecs),
					HashTool.compute(mFieldTypeNames));
	}
	@Override
	public String toString()
	{
		StringBuilder lBuf = new StringBuilder(super.toString());
		lBuf.append(": all=");
		// The common spec is always shown, as "-" when absent; the other members appear only when
		// set.
		if (mAllItemSpec!=null) lBuf.append(mAllItemSpec.toString());	else lBuf.append("-");
		if (mAllItemTypeName!=null) {lBuf.append(", itemType="); lBuf.append(mAllItemTypeName);}
		if (mItemSpecs!=null)   {lBuf.append(", fields="); lBuf.append(mItemSpecs.toString());}
		if (mFieldTypeNames!=null) 	{lBuf.append(", fieldTypes="); lBuf.append(ToStringTool.render(mFieldTypeNames));}		
		return lBuf.toString();
	}
	

	@Override
	public boolean canBeApplied()
	{
		// Returns true as soon as any source could act on an entry: the common spec, a spec in the
		// common type's chain, a named item spec, or a spec in a named item's type chain. Chains
		// follow getBaseSpecName and stop at the first name the library does not know.
		if (mAllItemSpec!=null && mAllItemSpec.canAnythingBeApplied()) return true;
		if (mAllItemTypeName!=null && mSpecLibrary!=null)
		{
			String lName = mAllItemTypeName;
			while (lName!=null && mSpecLibrary.isSpecNameKnown(lName))
			{
				CoreTypeSpec lSpec = mSpecLibrary.getSpec(lName);
				if (lSpec.canAnythingBeApplied()) return true;
				if (lSpec.canCreateValue()) return true;
				lName = mSpecLibrary.getBaseSpecName(lName);
			}
		}
		if (mItemSpecs!=null)
		{
			// Named specs are checked without the library, so they count even when none is set.
			Iterator lNames = mItemSpecs.keyIterator();
			while (lNames.hasNext())
			{
				String 		lName = (String)lNames.next();
				CoreTypeSpec lSpec = mItemSpecs.get(lName);
				if (lSpec.canAnythingBeApplied()) return true;
				if (lSpec.canCreateValue()) return true;
			}
		}
		if (mFieldTypeNames!=null && mSpecLibrary!=null)
		{
			for (String lName : mFieldTypeNames.values())
			{
				while (lName!=null && mSpecLibrary.isSpecNameKnown(lName))
				{
					CoreTypeSpec lSpec = mSpecLibrary.getSpec(lName);
					if (lSpec.canAnythingBeApplied()) return true;
					if (lSpec.canCreateValue()) return true;
					lName = mSpecLibrary.getBaseSpecName(lName);
				}
			}			
		}
		// False means no held spec and no reachable library spec can apply anything or create a
		// value.
		return false;
	}

	
	@Override
	public int getApplyOrder()	{return -10;}
	
	@Override
	protected boolean doConstruct(CoreTypeValue pValue)
	{
		CoreTypeValueMap lMap;
		lMap = ArgumentTool.nonNullArgument(getValueMap(pValue),"lMap");
		return constructItems(lMap);
	}
	
	
	/**
	 * aggiunge items controllando deroglie
	 * @param pItems
	 * @param pItemType
	 * @param pMinSize
	 * @return <true> se sono stati aggiunti dei items
	 */
	private boolean createItems(CoreTypeValueMap pItems,String pItemType,int pMinSize) 
	{
		boolean lResult = false;
		// Nothing is added unless a type name and a library exist and the map holds fewer than
		// pMinSize items, so a minimum of 0 never adds items.
		if (pItemType!=null && mSpecLibrary!=null && pItems.getItemCount()<pMinSize)
		{
			// aggiunge nuovi item in mappa già creata
			if (mSpecLibrary.isSpecNameKnown(pItemType))
			{
				// Example: pMinSize 3 with one existing item gives lMissing 2.
				int lMissing = pMinSize - pItems.getItemCount();
				CoreTypeSpec lElementSpec = mSpecLibrary.getSpec(pItemType);
				if (lElementSpec.canCreateValue())
				{			
					if (logger.isDebugEnabled()) logger.debug("creating " + lMissing + " item(s) of type " + pItemType);
					// compila lista dei tipi della derivazione
					String lElementTypeName =  pItemType;
					// Collects the type and its bases from most derived to most basic, e.g. [B, A]
					// when B's base is A; an unknown name ends the list with a warning.
					ArrayList lTypeList = new ArrayList();
					while(lElementTypeName!=null)
					{
						if (mSpecLibrary.isSpecNameKnown(lElementTypeName))
						{
							lTypeList.add(lElementTypeName);
							lElementTypeName = mSpecLibrary.getBaseSpecName(lElementTypeName);
						}
						else
						{
							logger.warn("unknown type '" +lElementTypeName + "' skipping derived items for generic item");
							lElementTypeName = null;							
						}
					}
					// compone il nuovo elemento
					int			  lTypeCount = lTypeList.size();
					for (int i=0;i<lMissing;i++)
					{
						// Each new item is made by createValue(false), then the chain is
						// constructed from the end of the list backwards (A before B in the
						// example), so derived specs work on values already shaped by their bases.
						CoreTypeValue lValue = lElementSpec.createValue(false);
						for (int j=lTypeCount-1;j>=0;j--) lResult |= mSpecLibrary.getSpec((String)lTypeList.get(j)).constructValue(lValue);
						// New items are added without passing an item name.
						pItems.addItem(lValue);
					}
					// Reports a change whenever items were created, even if no constructValue call
					// returned true.
					lResult = true;
				}
				else logger.warn("type '" +pItemType + "' cannot create new values");
			}
			else logger.warn("unknown type '" +pItemType + "' skipping creation of collection items");
		}
		return lResult;
	}
	
	/**
	 * controlla che un tipo sia gia` presente come derivato di un item
	 */
	public final boolean containsItemOfType(String pTypeName)
	{
		boolean lResult = false;
		// Returns false unless named specs, registered item types and a spec library all exist.
		if (mItemSpecs!=null && mItemSpecs.size()>0 && mFieldTypeNames!=null && mSpecLibrary!=null)
		{
			Iterator lNames = mItemSpecs.keyIterator();
			while (lNames.hasNext() && !lResult)
			{
				String lItemName = (String)lNames.next();
				// Matches the type name registered with addItemSpec, not the spec's own type name;
				// pTypeName must be non-null once the loop runs.
				if (pTypeName.equals(mFieldTypeNames.get(lItemName)))	lResult = true;
			}			
		}
		return lResult;
	}
		
	
	private boolean constructItems(CoreTypeValueMap pItems) 
	{
		// init if not useable
		boolean lResult = false;
		// A missing library only warns: named items can still be built from their own specs, while
		// the library-based steps below do nothing.
		if (mSpecLibrary==null) logger.warn("no spec library set, skipping construction of derived items");
		// Tops up the map with unnamed items of the common type to minSize, set only through the
		// package-level setMinSize; the field is transient, so Java serialization does not write
		// it.
		lResult |= createItems(pItems,mAllItemTypeName,minSize);
		if (mItemSpecs!=null && mItemSpecs.size()>0)
		{
			Iterator lNames = mItemSpecs.keyIterator();
			while (lNames.hasNext())
			{
				String 		lName = (String)lNames.next();
				CoreTypeSpec lSpec = mItemSpecs.get(lName);
				// il nuovo valore potrebbe servire per settare la dimensione
				CoreTypeValue 	lNestedValue = null;
				// se non c`e` ancora
				if (!pItems.containsItem(lName) && lSpec.canCreateValue())
				{
					// Only items absent from the map whose spec can create values are built;
					// existing items keep their content.
					if (logger.isDebugEnabled()) logger.debug("creating field " + lName);
					// crea nuovo item
					lNestedValue = lSpec.createValue(false);
					// applica constraint di derivazione
					boolean	lRecursive = true;
					// When the item has a registered type, that type's chain of specs is collected
					// and constructed from base to derived onto the new value.
					if (mFieldTypeNames!=null && mSpecLibrary!=null)	
					{
						String lElementTypeName = mFieldTypeNames.get(lName);
						if (lElementTypeName!=null)
						{
							ArrayList lSpecList = new ArrayList();
							while(lElementTypeName!=null)
							{
								if (mSpecLibrary.isSpecNameKnown(lElementTypeName))
								{
									
									CoreTypeSpec lElementSpec = mSpecLibrary.getSpec(lElementTypeName);
									// If a spec in the chain already holds an item of its own
									// type, building it would nest the same type again, so only
									// one level is made: nothing from the chain is constructed and
									// the new item is not added.
									if (lElementSpec.containsItemOfType(lElementTypeName))
									{
										// recursive
										if (logger.isDebugEnabled()) logger.debug("encountered recursive item: " + lName + " of type " + lElementTypeName);
										lRecursive = false;
										lElementTypeName = null;
									}
									else
									{
										lSpecList.add(lElementSpec);
										lElementTypeName = mSpecLibrary.getBaseSpecName(lElementTypeName);
									}
								}
								else
								{
									logger.warn("unknown type '" +lElementTypeName + "' skipping derived items for " + lName);
									lElementTypeName = null;
								}
							}	
							if (lRecursive)
							{
								// Reverse order constructs base specs before derived ones.
								for (int i=lSpecList.size()-1;i>=0;i--) lResult |= ((CoreTypeSpec)lSpecList.get(i)).constructValue(lNestedValue);
							}
						}
					}
					if (lRecursive)
					{
						// Only non-recursive items are added under their name, and the addition
						// alone makes the result true.
						pItems.addItem(lName,lNestedValue);
						lResult = true;
					}
					else if (logger.isDebugEnabled()) logger.debug("discarding recursive item: " + lName);
				}
				// minimum children
				if (lSpec.isComplex())
				{
					// For complex specs the largest ConstraintMapMinSize among its constraints
					// sets how many children the item's map needs, e.g. two such constraints with
					// 2 and 5 give 5.
					int lNeededCount = 0;
					Iterator lConstraints = lSpec.getConstraints();
					while(lConstraints.hasNext())
					{
						Constraint lCurrent = (Constraint)lConstraints.next();
						if (lCurrent instanceof ConstraintMapMinSize) lNeededCount=Math.max(lNeededCount,((ConstraintMapMinSize)lCurrent).getMinSize());
					}
					// Runs for an item built just now or one already in the map, and only when
					// some minimum above 0 was found.
					if (lNeededCount>0 && (lNestedValue!=null || pItems.containsItem(lName)))
					{
						// controlla se esiste
						if (lNestedValue == null) lNestedValue = pItems.getItem(lName);
						if (lNestedValue instanceof CoreTypeValueMap)
						{
							String lElementTypeName = null;
							String lSourceType = null;
							// The element type comes from the first spec in the item's registered
							// type chain that names a collection element type; with no registered
							// type or no library none is found and a warning is logged.
							if (mFieldTypeNames!=null && mSpecLibrary!=null) lSourceType = mFieldTypeNames.get(lName);
							while(lElementTypeName==null && lSourceType!=null)
							{
								if (mSpecLibrary.isSpecNameKnown(lSourceType))
								{									
									CoreTypeSpec lElementSpec = mSpecLibrary.getSpec(lSourceType);
									lElementTypeName = lElementSpec.getCollectionElementTypeName();
									if (lElementTypeName==null) 	lSourceType = mSpecLibrary.getBaseSpecName(lSourceType);
									else							lSourceType = null;
								}
								else
								{
									logger.warn("unknown type '" +lSourceType + "' skipping derived items for " + lName);
									lSourceType = null;
								}
							}
							if (lElementTypeName!=null)
							{
								CoreTypeValueMap lNestedMap = (CoreTypeValueMap)lNestedValue;
								if (lNestedMap.getItemCount()<lNeededCount)
								{
									if (logger.isDebugEnabled()) logger.debug("initializing minimum size for field " + lName + " with items of type " + lElementTypeName);
									// createItems adds unnamed children of that element type until
									// the nested map holds lNeededCount items.
									lResult |= createItems(lNestedMap,lElementTypeName,lNeededCount);
								}
								else if (logger.isDebugEnabled()) logger.debug("minimum size for field " + lName + " is already met");
							}		
							else logger.warn("cannot create minimum needed children for item " + lName + " because no item type could be determined");
						}
						else logger.warn("item " + lName + " is not a container: " + lNestedValue.getClass().getName());
					}					
				}
			}
		}		
		// True when any item or child was added or any constructValue call reported true.
		return lResult;
	}
	
	@Override
	protected boolean doApply(CoreTypeValue pValue)
	{
		boolean lResult = false;
				
		// ATTENZIONE: VA INIZIALIZZATO SEMPRE PER GARANTIRE LA VERIFICA DI PRESENZA DI UNA MAPPA
		CoreTypeValueMap lMap = getValueMap(pValue);		
		// Construction always runs first, so entries the specs call for exist before constraints
		// are applied.
		lResult |= constructItems(ArgumentTool.nonNullArgument(lMap,"lMap"));
		
		// item singoli particolari
		if (mItemSpecs!=null && mItemSpecs.size()>0)
		{
			Iterator lNames = mItemSpecs.keyIterator();
			while (lNames.hasNext())
			{
				String 		lName = (String)lNames.next();
				CoreTypeSpec lSpec = mItemSpecs.get(lName);
				// Named specs apply only to items present in the map.
				if (lMap.containsItem(lName))
				{
					CoreTypeValue lValue = lMap.getItem(lName);
					if (logger.isDebugEnabled()) logger.debug("applying constraints for field " + lName);
					lResult |= lSpec.applyConstraints(lValue);
				}
			}
		}
		
		// generale
		if (mAllItemSpec!=null)
		{
			if (logger.isDebugEnabled()) logger.debug("applying generic constraints for all fields");
			// The common spec then applies to every entry, named ones included, so a named item
			// can receive both its own and the common constraints.
			Iterator lValues = lMap.getItems();
			while (lValues.hasNext())
			{
				CoreTypeValue lValue = (CoreTypeValue)lValues.next();
				lResult |= mAllItemSpec.applyConstraints(lValue);
			}
		}
		
		// tipo generale
		if (mAllItemTypeName!=null)
		{
			if (mSpecLibrary!=null)
			{
				if (logger.isDebugEnabled()) logger.debug("applying type constraints for all fields");
				Iterator lNameIter = lMap.getItemNames();
				while (lNameIter.hasNext())
				{
					String lName = (String)lNameIter.next();
					CoreTypeValue lValue = lMap.getItem(lName);
					// The common type's chain applies from the named type toward its bases, the
					// reverse of the construction order, and stops at the first unknown name.
					String lSourceName = mAllItemTypeName;
					while (lSourceName!=null)
					{
						if (mSpecLibrary.isSpecNameKnown(lSourceName))
						{
							CoreTypeSpec lSpec = mSpecLibrary.getSpec(lSourceName);
							lResult |= lSpec.applyConstraints(lValue);
							lSourceName = mSpecLibrary.getBaseSpecName(lSourceName);
						}
						else
						{
							logger.warn("unknown type '" +lSourceName + "' skipping derived constraints for " + lName);
							lSourceName = null;
						}
					}
				}
			}
			else logger.warn("no spec library set, skipping type constraints for all fields");
		}
		
		// vincoli derivati
		if (mFieldTypeNames!=null)
		{
			if (mSpecLibrary!=null)
			{
				// mItemSpecs is non-null here because addItemSpec creates it before any type name
				// is recorded.
				Iterator lNames = mItemSpecs.keyIterator();
				while (lNames.hasNext())
				{
					String lName = (String)lNames.next();
					if (lMap.containsItem(lName))
					{
						CoreTypeValue lValue = lMap.getItem(lName);
						String lSourceName = mFieldTypeNames.get(lName);
						if (lSourceName!=null)
						{
							if (logger.isDebugEnabled()) logger.debug("applying inherited constraints for field " + lName);
							while (lSourceName!=null)
							{
								if (mSpecLibrary.isSpecNameKnown(lSourceName))
								{
									CoreTypeSpec lSpec = mSpecLibrary.getSpec(lSourceName);
									lResult |= lSpec.applyConstraints(lValue);
									lSourceName = mSpecLibrary.getBaseSpecName(lSourceName);
								}
								else
								{
									logger.warn("unknown type '" +lSourceName + "' skipping derived constraints for " + lName);
									lSourceName = null;
								}
							}
						}
					}
				}
			}
			else logger.warn("no spec library set, skipping derived constraints for all fields");
		}
				
		// True if construction or any applyConstraints call reported true.
		return lResult;
	}
	
	@Override
	protected final void doValidate(CoreTypeValue pValue,String pPath,String pContext,DescriptionList pResult)
	{						
		CoreTypeValueMap lMap = getValueMap(pValue);
		
		// generici
		if (lMap!=null && lMap.getItemCount()>0 && (mAllItemSpec!=null || mAllItemTypeName!=null))
		{
			// Each entry is checked against the common spec and every spec in the common type's
			// chain; checks continue after a failure, so every validator reports its own findings.
			Iterator lNames = lMap.getItemNames();
			int 	 lCount = 0;
			while (lNames.hasNext())
			{
				String 			lName  = (String)lNames.next();
				CoreTypeValue    lValue = lMap.getItem(lName);
				boolean lFound  = true;
				if (mAllItemSpec!=null)	if (!mAllItemSpec.validate(lValue,lName,pContext,pResult)) lFound = false;
				if (mAllItemTypeName!=null)
				{
					if (mSpecLibrary!=null)
					{
						String lSourceName = mAllItemTypeName;
						while (lSourceName!=null)
						{
							if (mSpecLibrary.isSpecNameKnown(lSourceName))
							{
								CoreTypeSpec lSpec = mSpecLibrary.getSpec(lSourceName);
								if (!lSpec.validate(lValue,lName,pContext,pResult)) lFound = false;
								lSourceName = mSpecLibrary.getBaseSpecName(lSourceName);
							}
							else
							{
								logger.warn("unknown type '" +lSourceName + "' skipping derived constraints for " + lName);
								lSourceName = null;
							}
						}
					}
					else logger.warn("no spec library set, skipping type constraints for field" + lName);
				}
				// One summary description per failing entry carries its 1-based position in
				// iteration order, e.g. a failure on the third entry gives 3.
				if (!lFound) pResult.addDescription(new Description(getClass(),MESSAGE_KEY,pPath,false,Integer.valueOf(lCount+1),true));
				lCount++;
			}
		}
													
		// singoli particolari
		if (mItemSpecs!=null && mItemSpecs.size()>0)
		{
			Iterator lNames = mItemSpecs.keyIterator();
			while (lNames.hasNext())
			{
				String 		lName = (String)lNames.next();
				CoreTypeSpec lSpec = mItemSpecs.get(lName);
				// cerca item
				CoreTypeValue lValue = null;
				if (lMap!=null && lMap.containsItem(lName)) lValue = lMap.getItem(lName);
				if (lValue!=null)
				{
					// Named-item results are not summarised; each validator writes into pResult
					// directly.
					lSpec.validate(lValue,lName,pContext,pResult);
					// eventuali vincoli derivati
					if (mFieldTypeNames!=null)
					{
						String lSourceName = mFieldTypeNames.get(lName);
						if (lSourceName!=null)
						{
							if (mSpecLibrary!=null)
							{
								while (lSourceName!=null)
								{
									if (mSpecLibrary.isSpecNameKnown(lSourceName))
									{
										CoreTypeSpec lDerivSpec = mSpecLibrary.getSpec(lSourceName);
										lDerivSpec.validate(lValue,lName,pContext,pResult);
										lSourceName = mSpecLibrary.getBaseSpecName(lSourceName);
									}
									else
									{
										logger.warn("unknown type '" +lSourceName + "' skipping derived constraints for " + lName);
										lSourceName = null;
									}
								}
							}
							else logger.warn("no spec library set, skipping derived constraints for " + lName);
						}
					}
				}
				else if (!lMap.isReset())
				{						
					// segnala l'item mancante solo se la spec contiene vincoli
					if (lSpec!=null && lSpec.getConstraints().hasNext())
					{
						// An absent named item is reported only when the map is not reset and its
						// spec holds at least one constraint, using ConstraintMap's missing-item
						// key with the item name.
						pResult.addDescription(new Description(ConstraintMap.class,MESSAGE_KEY_MISSING_ITEM,pPath,false,lName,false));						
					}
				}
			}
		}
	}
		
	/**
	 * indica il numero minimo di item di una mappa
	 * @param pMinSize 
	 */
	void		setMinSize(int pMinSize)		{this.minSize = pMinSize;}

	private void assignFrom(ConstraintMapItemSpec pSource)
	{
		// Specs and the type-name map go through DuplicateTool, while the library reference is
		// assigned directly, so both instances use the same library.
		mAllItemSpec   = DuplicateTool.duplicate(pSource.mAllItemSpec);
		mAllItemTypeName = pSource.mAllItemTypeName;
		mItemSpecs	  = DuplicateTool.duplicate(pSource.mItemSpecs);
		mFieldTypeNames = DuplicateTool.duplicateMap(pSource.mFieldTypeNames);
		mSpecLibrary   = pSource.mSpecLibrary;
	}
	
	/**
	 * Used only by constructors; a null spec is rejected.
	 */
	private void setAllItemSpec(CoreTypeSpec pAllItemSpec) 	{mAllItemSpec = ArgumentTool.nonNullArgument(pAllItemSpec,"pAllItemSpec");}
}
