/*
 * Keeps one lazily created registry that maps a class to the IContextMenuBuilder for objects of
 * exactly that class.
 */
package com.landarel.client.menu;

import java.util.HashMap;
import java.util.Map;

public class ContextMenuRegistry
{
   private static ContextMenuRegistry Instance;

   public static ContextMenuRegistry getInstance()
   {
      if (Instance == null)
      {
         Instance = new ContextMenuRegistry();
      }
      return Instance;
   }
   private Map builderMap;

   private ContextMenuRegistry()
   {
      builderMap = new HashMap();
   }

   public IContextMenuBuilder getBuilder(Object srcObject)
   {
      // The lookup uses the runtime class only, so an instance of an unregistered subclass raises
      // IllegalArgumentException. Registering a class again replaces its earlier builder.
      Object retVal = builderMap.get(srcObject.getClass());
      if (retVal == null)
      {
         throw new IllegalArgumentException(
            "There is no builder registered for "
            + srcObject.getClass().getName());
      }
      return (IContextMenuBuilder) retVal;
   }

   public void register(Class regClass, IContextMenuBuilder newBuilder)
   {
      builderMap.put(regClass, newBuilder);
   }
}
