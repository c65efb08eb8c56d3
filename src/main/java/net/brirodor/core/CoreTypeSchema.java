package net.brirodor.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.validation.Schema;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.OrderedHashMap;
import net.brirodor.util.ToStringTool;
import net.brirodor.util.Version;
import net.brirodor.util.VersionImpl;
import net.brirodor.util.lang.DescriptionList;
import net.brirodor.util.xml.XmlSchemaTool;

/**
 * A named, versioned set of core type specs, where a spec may inherit
 * from a base spec.
 */
public final class CoreTypeSchema implements Assignable<CoreTypeSchema>,
                                             Comparable<CoreTypeSchema>,
                                             Duplicatable<CoreTypeSchema>,
                                             Serializable,
                                             CoreTypeSpecContainer
{

//
// Attributes.
//

   public static final String BASE_XML_SCHEMA_NAME    = "CoreTypes.xsd";
   public static final String      XML_SCHEMA_NAME    = "CoreTypeSchema.xsd";

   /**
    * Changing this value stops schemas serialized with the old value from being deserialized.
    */
   private static final long    serialVersionUID     = 9067133504482348687L;

   private String                     mName;
   private Version                 mVersion;

   private OrderedHashMap<String,CoreTypeSpec>  mSpecs;
   private HashMap<String,String>               mBaseSpecs;

//
// Construction.
//

   public CoreTypeSchema (String pName)
   {
      setName(pName);
      mVersion   = VersionInfo.INSTANCE.getVersionFull();
      mSpecs     = new OrderedHashMap<String,CoreTypeSpec>();
      mBaseSpecs = new HashMap<String,String>();
      CoreTypeRegistry vRegistry = CoreTypeRegistry.getInstance();
      Iterator<String> vTypeNames = vRegistry.getTypeNames();
      List<String>    vList       = new ArrayList<String>();
      while (vTypeNames.hasNext())
         vList.add(vTypeNames.next());
      String [] vTypeNameArray = new String[vList.size()];
      vList.toArray(vTypeNameArray);
      // Sorting the registry names makes the insertion order of the seeded specs, and so iteration
      // order, the same on every run.
      Arrays.sort(vTypeNameArray);
      // add the type specs
      for (int vI=0; vI < vTypeNameArray.length; vI++)
      {
         String   vN = vTypeNameArray[vI];
         Class<? extends CoreTypeValue> vC = vRegistry.getTypeClass(vN);
         // Each registered type becomes a spec of the same name with no base.
         addSpec(vN, new CoreTypeSpec(vC, true), null);
      }
   }

   public CoreTypeSchema (CoreTypeSchema pSchema)
   {
      super();
      copyFrom(pSchema);
   }

//
// Duplicatable Methods.
//

   @Override
   public CoreTypeSchema duplicate ()
   {
      return DuplicateTool.checkDuplicated(
         this,
         new CoreTypeSchema(this)
      );
   }

//
// Assignable Methods.
//

   @Override
   public final void assign (CoreTypeSchema pOther)
   {
      // A null pOther throws NullPointerException here.
      if (getClass() != pOther.getClass())
         throw new ClassCastException("cannot assign " + pOther.getClass() + " to " + getClass());
      // Assigning a schema to itself leaves it unchanged.
      if (pOther != this)
         doAssign(pOther);
   }

   protected void doAssign (Object pOther)
   {
      copyFrom((CoreTypeSchema) pOther);
   }

//
// Accessors.
//

   public String getName ()
   {
      return (mName);
   }

   public void setName (String pName)
   {
      mName = ArgumentTool.nonEmptyString(pName, "pName");
   }

   public Version getVersion ()
   {
      return (mVersion);
   }

   public void setVersion (Version pVersion)
   {
      // The version is stored as a new VersionImpl built from pVersion, while the constructor
      // stores the version from VersionInfo directly.
      mVersion = new VersionImpl(
         ArgumentTool.nonNullArgument(
            pVersion, "pVersion"
         )
      );
   }

   public void addSpec (String pSpecName, CoreTypeSpec pSpec, String pBaseSpecName)
          throws IllegalArgumentException
   {
      ArgumentTool.nonEmptyString(pSpecName, "pSpecName");
      ArgumentTool.nonNullArgument(pSpec, "pSpec");
      // Names are unique; a second spec with the same name is rejected, including any name already
      // seeded from the registry.
      if (mSpecs.containsKey(pSpecName))
         throw new IllegalArgumentException(pSpecName + " already defined");
      if (!CoreTypes.isValidCoreTypeName(pSpecName))
         throw new IllegalArgumentException("'" + pSpecName + "' is not a valid CoreTypeName");
      if (pBaseSpecName != null)
      {
         ArgumentTool.nonEmptyString(pBaseSpecName, "pBaseSpecName");
         // A base must already be in the schema when the spec naming it is added.
         if (!mSpecs.containsKey(pBaseSpecName))
            throw new NoSuchElementException(pBaseSpecName);
         mBaseSpecs.put(pSpecName, pBaseSpecName);
      }
      mSpecs.put(pSpecName, pSpec);
   }

//
// CoreTypeSpecContainer Methods.
//

   @Override
   public boolean isSpecNameKnown (String pSpecName)
   {
      // addSpec never stores a null spec, so a null here means the name is not defined.
      return (mSpecs.get(pSpecName) != null);
   }

   @Override
   public int getSpecCount ()
   {
      return (mSpecs.size());
   }

   @Override
   public Iterator<String> getSpecNames ()
   {
      return (mSpecs.keyIterator());
   }

   @Override
   public CoreTypeSpec getSpec (String pSpecName)
          throws NoSuchElementException
   {
      CoreTypeSpec   vSpec = mSpecs.get(pSpecName);
      if (vSpec == null)
         throw new NoSuchElementException(pSpecName);
      return (vSpec);
   }

   @Override
   public String getBaseSpecName (String pSpecName)
          throws NoSuchElementException
   {
      if (!mSpecs.containsKey(pSpecName))
         throw new NoSuchElementException(pSpecName);
      // Returns null for a spec with no base; throws only when pSpecName itself is unknown.
      return mBaseSpecs.get(pSpecName);
   }

   public CoreTypeSpec getBaseSpec (String pSpecName)
          throws NoSuchElementException
   {
      String   vBaseSpecName = getBaseSpecName(pSpecName);
      if (vBaseSpecName != null)
         return mSpecs.get(vBaseSpecName);
      return (null);
   }

//
// Operations
//

   // check the head/items of the schema to verify that all the
   // classes referenced by all of it specs exist
   public final void checkSchemaValid ()
          throws ConstraintViolationException
   {
      if ((mName == null) || (mName.length() == 0))
         throw new ConstraintViolationException(getClass(), "schema_missing_name");
      if (mVersion == null)
         throw new ConstraintViolationException(getClass(), "schema_missing_version");
      Iterator<String>  vSpecNames = mSpecs.keyIterator();
      while (vSpecNames.hasNext())
      {
         String   vSpecName = vSpecNames.next();
         CoreTypeSpec   vSpec = mSpecs.get(vSpecName);
         checkSpecConstraints(vSpecName, vSpec);
      }
   }

   private void checkSpecConstraints (String pSpecName, CoreTypeSpec pSpec)
           throws ConstraintViolationException
   {
      Iterator<Constraint> vConstraints = pSpec.getConstraints();
      while (vConstraints.hasNext())
      {
         Constraint vC = vConstraints.next();
         // Only map item constraints name other types, so every other constraint kind is skipped
         // here.
         if (!(vC instanceof ConstraintMapItemSpec))
            continue;
         ConstraintMapItemSpec   vCActual = (ConstraintMapItemSpec) vC;
         String                  vAllItemTypeName = vCActual.getAllItemTypeName();
         if (vAllItemTypeName != null)
         {
            // The first item type missing from the schema throws; later specs are not checked.
            if (mSpecs.get(vAllItemTypeName) == null)
               throw new ConstraintViolationException(
                  getClass(),
                  "schema_missing_item_type",
                  pSpecName, true,
                  vAllItemTypeName, true
               );
         }
         if (vCActual.hasItemSpecs())
         {
            Iterator<String>  vItemSpecNames = vCActual.getItemSpecNames();
            while (vItemSpecNames.hasNext())
            {
               String   vItemSpecName = vItemSpecNames.next();
               // Nested item specs are checked recursively under a dotted name, e.g. spec "Order"
               // with item "lines" is reported as "Order.lines".
               String   vNewSpecName  = pSpecName + "." + vItemSpecName;
               String   vItemTypeName = vCActual.getItemType(vItemSpecName);
               if (mSpecs.get(vItemTypeName) == null)
                  throw new ConstraintViolationException (
                     getClass(),
                     "schema_missing_field_type",
                     vNewSpecName, true,
                     vItemTypeName, true
                  );
               checkSpecConstraints(vNewSpecName, vCActual.getItemSpec(vItemSpecName));
            }
         }
      }
   }

   // assuming pSpecName exists, is the spec refer too
   // a valid spec that can be used to creating empty
   // values
   public final boolean canCreateValue (String pSpecName)
   {
      // An unknown name throws NoSuchElementException from getSpec.
      CoreTypeSpec   vSpec = getSpec(pSpecName);
      return (vSpec.canCreateValue());
   }

   // new value with all the constraints applied
   public CoreTypeValue createValue (String pSpecName)
   {
      return (createValue(pSpecName, true));
   }

   // new value, constraints applied only when pInitialize is set
   public CoreTypeValue createValue (String pSpecName, boolean pInitialize)
   {
      CoreTypeValue      vValue;
      // The named spec creates the value before any inherited spec touches it.
      vValue = getSpec(pSpecName).createValue(false);
      // determine the inheritance list, in reverse order,
      // have the specs construct the value and apply the
      // constraints
      List<String> vInheritance = new ArrayList<String>();
      String   vName = pSpecName;
      // The walk follows base names from pSpecName and stops after the spec that has no base.
      while (isSpecNameKnown(vName))
      {
         vInheritance.add(vName);
         vName = getBaseSpecName(vName);
      }
      // Specs are constructed base first: for C based on B based on A, the list holds [C, B, A]
      // and constructValue runs on A, then B, then C.
      for (int vI=vInheritance.size()-1; vI >= 0; vI--)
      {
         // apply or create
         CoreTypeSpec   vSpec = getSpec(vInheritance.get(vI));
         vSpec.constructValue(vValue);
      }
      // With pInitialize set, applyConstraints runs constructValue over the whole chain a second
      // time before applying constraints.
      if (pInitialize)
         applyConstraints(pSpecName, vValue);
      return (vValue);
   }

   // contruct the value and then applies any constraints
   // of the spec and its inherited specs against the value
   public final boolean applyConstraints (String pSpecName, CoreTypeValue pValue)
   {
      CoreTypeSpec   vSpec = getSpec(pSpecName);
      if (!JavaTool.isAssignableFrom(
             vSpec.getRequiredValueClass(),
             pValue.getClass())
         )
      {
         throw new IllegalArgumentException("cannot apply to " + pValue.getClass().getName()
                                           + ", require a "
                                           + vSpec.getRequiredValueClass().getName()
                                           + " for "
                                           + pSpecName);
      }
      boolean  vOk = false;
      List<String> vInheritance = new ArrayList<String>();
      String   vName = pSpecName;
      while (isSpecNameKnown(vName))
      {
         vInheritance.add(vName);
         vName = getBaseSpecName(vName);
      }
      int vI;
      int vNameCount;
      vNameCount = vInheritance.size();
      // if value does not exist, this will pop in what
      // the inheritance specs require
      for (vI=vNameCount-1; vI >= 0; vI--)
      {
         CoreTypeSpec   vSpecPass = getSpec(vInheritance.get(vI));
         // The result is true when any construct or constraint pass in the chain returned true, so
         // one pass reporting true is enough.
         vOk |= vSpecPass.constructValue(pValue);
      }
      // apply any additional constraints
      for (vI=0; vI < vNameCount; vI++)
      {
         CoreTypeSpec   vSpecPass = getSpec(vInheritance.get(vI));
         vOk |= vSpecPass.applyConstraints(pValue);
      }
      return (vOk);
   }

   // does the given value fit within the constraints for the spec that
   // matches up with the given name
   // pValue is an instance check only against the given spec
   // and its inheritance
   public final boolean isValid (String pSpecName, CoreTypeValue pValue, String pPath)
   {
      return (isValid(pSpecName, pValue, pPath, null));
   }

   public final boolean isValid (String pSpecName, CoreTypeValue pValue, String pPath, String pCheckName)
   {
      DescriptionList   vDescriptionList = new DescriptionList();
      return (validate(pSpecName, pValue, pPath, pCheckName, vDescriptionList));
   }

   // does the given value fit within the constraints for the spec that
   // matches up with the given name
   // pValue is an instance check only against the given spec
   // and its inheritance
   public final void checkValid (String pSpecName, CoreTypeValue pValue, String pPath)
          throws ConstraintViolationException
   {
      checkValid(pSpecName, pValue, pPath, null);
   }

   public final void checkValid (String pSpecName, CoreTypeValue pValue, String pPath, String pCheckName)
          throws ConstraintViolationException
   {
      DescriptionList   vDescriptionList = new DescriptionList();
      validate(pSpecName, pValue, pPath, pCheckName, vDescriptionList);
      // only throw a constraint violation exception if something was actually
      // found to be wrong
      if (vDescriptionList.getDescriptionCount() > 0)
         throw new ConstraintViolationException (vDescriptionList);
   }

   // does the given value fit within the constraints for the spec that
   // matches up with the given name - true for pass, false for fail
   // pValue is an instance check only against the given spec
   // and its inheritance
   public final boolean validate (String pSpecName, CoreTypeValue pValue, String pPath, DescriptionList pDescriptionList)
   {
      return (validate(pSpecName, pValue, pPath, null, pDescriptionList));
   }

   // same as validate but with a name for the outermost container
   public final boolean validate (String  pSpecName,
                                  CoreTypeValue   pValue,
                                  String  pPath,
                                  String  pCheckName,
                                  DescriptionList   pDescriptionList)
   {
      CoreTypeSpec   vSpec = getSpec(pSpecName);
      // A value whose class does not match the spec's required class is an argument error, not a
      // validation failure.
      if (!JavaTool.isAssignableFrom(vSpec.getRequiredValueClass(), pValue.getClass()))
      {
         throw new IllegalArgumentException("cannot validate a " + pValue.getClass().getName()
                                             + " against "
                                             + pSpecName
                                             + ", require a "
                                             + vSpec.getRequiredValueClass().getName());
      }
      boolean  vOk = true;
      int      vInitialCount;
      // keep going even after a violation is found
      // the accumulate the various errors
      vInitialCount = pDescriptionList.getDescriptionCount();
      // starting with the top/most/final spec down - bottom up
      String   vSpecName;
      vSpecName = pSpecName;
      // Every spec in the chain validates, most derived first, even after an earlier one has added
      // a violation, so all errors are collected.
      while (isSpecNameKnown(vSpecName))
      {
         vSpec = getSpec(vSpecName);
         vSpec.validate(pValue, pPath, pCheckName, pDescriptionList);
         vSpecName = getBaseSpecName(vSpecName);
      }
      // Pass or fail comes from how many descriptions were added, so entries already in
      // pDescriptionList before the call do not count as a failure.
      vOk = (vInitialCount == pDescriptionList.getDescriptionCount());
      return (vOk);
   }

//
// Comparable Methods.
//

   @Override
   public final int compareTo (CoreTypeSchema pOther)
   {
      if (this == pOther) return (0);
      // A null schema orders before any schema.
      if (pOther == null) return (1);
      if (getClass() != pOther.getClass())
         return (getClass().getName().compareTo(pOther.getClass().getName()));
      return (compareMembers(pOther));
   }

   protected int compareMembers (Object pOther)
   {
      CoreTypeSchema vActual = (CoreTypeSchema) pOther;
      int vResult;
      // Members are compared in the same order that equals and hashCode use: name, version, specs,
      // base specs.
      if ((vResult = CompareTool.compare(mName,     vActual.mName))     != 0)
        return (vResult);
      if ((vResult = CompareTool.compare(mVersion,  vActual.mVersion))  != 0)
         return (vResult);
      if ((vResult = CompareTool.compare(mSpecs,    vActual.mSpecs))    != 0)
         return (vResult);
      if ((vResult = CompareTool.compare(mBaseSpecs, vActual.mBaseSpecs)) != 0)
         return (vResult);
      return (vResult);
   }

//
// Object Methods.
//

   @Override
   public final boolean equals (Object pOther)
   {
      if (pOther == this) return (true);
      if (pOther == null) return (false);
      if (getClass() != pOther.getClass()) return (false);
      return (isEqual(pOther));
   }

   protected boolean isEqual (Object pOther)
   {
      CoreTypeSchema vActual = (CoreTypeSchema) pOther;
      return (    EqualTool.equals(mName, vActual.mName)
               && EqualTool.equals(mVersion, vActual.mVersion)
               && EqualTool.equals(mSpecs, vActual.mSpecs)
               && EqualTool.equals(mBaseSpecs, vActual.mBaseSpecs));
   }

   @Override
   public final int hashCode ()
   {
      // The class hash is mixed in so the hash matches the class check in equals.
      return (HashTool.combine(getClass().hashCode(), computeHashCode()));
   }

   protected int computeHashCode ()
   {
      return (HashTool.combine(new int[] {
                 HashTool.compute(mName),
                 HashTool.compute(mVersion),
                 HashTool.compute(mSpecs),
                 HashTool.compute(mBaseSpecs)}));
   }

   @Override
   public String toString ()
   {
      StringBuilder  vResult = new StringBuilder(mName);
      vResult.append("-");
      vResult.append(mVersion);
      vResult.append(":specs={");
      // A comma goes before every spec after the first.
      boolean  vAnyWritten = false;
      CoreTypeRegistry vRegistry = CoreTypeRegistry.getInstance();
      Iterator<String> vSpecNames = mSpecs.keyIterator();
      while (vSpecNames.hasNext())
      {
         String   vName = vSpecNames.next();
         // only output the directly defined spec names
         if (vRegistry.isTypeNameKnown(vName))
            continue;
         if (vAnyWritten)
            vResult.append(",");
         vResult.append(vName);
         vResult.append("=");
         vResult.append(mSpecs.get(vName));
         vAnyWritten = true;
      }
      vResult.append("}, inheritance=");
      vResult.append(ToStringTool.render(mBaseSpecs));
      return (vResult.toString());
   }

//
// Static/Class Methods/Members.
//

   /**
    * Returns the XML schema for this class.
    */
   public static Schema getSchema ()
   {
      return (SchemaHolder.schema);
   }

   /**
    * Creates and pre-loads the schema document.
    */
   private static Schema loadSchema ()
   {
      return (XmlSchemaTool.loadValidClassSchema(CoreTypeSchema.class));
   }

   /**
    * This class is held statically and loaded only when accessed. It
    * defers loading of the schema until we need access to it
    */
   private static final class SchemaHolder
   {
      /**
       * The JVM initializes this class on the first getSchema call, once and thread safely; if
       * loading throws there, the class stays unusable and later calls fail with
       * NoClassDefFoundError.
       */
      public static final Schema schema = loadSchema();
   }

//
// Implementation.
//

   private void copyFrom (CoreTypeSchema pOther)
   {
      // Name and version are taken over as references, while both maps go through DuplicateTool.
      mName       = pOther.mName;
      mVersion    = pOther.mVersion;
      mSpecs      = DuplicateTool.duplicate(pOther.mSpecs);
      mBaseSpecs  = DuplicateTool.duplicateMap(pOther.mBaseSpecs);
   }

}
