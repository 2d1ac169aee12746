/*
 * Maps each tab class to the classes of its controller, action manager, menu builder and tool bar
 * builder, then builds instances of those by reflection for an ActionDataProvider. registerTabType
 * fills static class tables that every registry shares, and getInstance keeps one registry per
 * provider. Each registry lazily creates and caches action managers, menu builders and tool bar
 * builders per tab class. Menu and tool bar builders receive the tab's action manager as their
 * ActionMap, so it is fetched first. Controllers are created only when initialize runs, so that
 * call must follow registration.
 */
package com.landarel.client;

import com.landarel.client.menu.BaseMenuBuilder;
import com.landarel.client.menu.DefaultToolBarBuilder;
import com.landarel.client.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ActionMap;

public class TabTypeRegistry
{
  /**
   * Registering the same tab class again replaces its classes, but registries that already cached
   * instances keep them.
   */
  public static void registerTabType( Class tabClass, Class controller,
      Class actionManager, Class menuBuilder , Class toolBarBuilder)
  {
    controllerClasses.put( tabClass, controller );
    actionManagerClasses.put( tabClass, actionManager );
    menuBuilderClasses.put( tabClass, menuBuilder );
    toolBarBuilderClasses.put( tabClass, toolBarBuilder );
  }

  /**
   * Providers are HashMap keys, so providers that compare equal share one registry.
   */
  public static TabTypeRegistry getInstance( ActionDataProvider info )
  {
    if ( !registryMap.containsKey( info ) )
    {
      TabTypeRegistry registry = new TabTypeRegistry( info );
      registryMap.put( info, registry );
      return registry;
    }
    else
    {
      return (TabTypeRegistry) registryMap.get( info );
    }
  }

  private static Map actionManagerClasses = new HashMap();

  private static Map controllerClasses = new HashMap();
  private static Map menuBuilderClasses = new HashMap();
  private static Map toolBarBuilderClasses = new HashMap();

  private static Map registryMap = new HashMap();

  private Map actionManagers = new HashMap();
  private ActionDataProvider info;
  private Map menuBuilders = new HashMap();
  private Map tabControllers = new HashMap();
  private Map toolBarBuilders = new HashMap();

  private TabTypeRegistry( ActionDataProvider info )
  {
    this.info = info;
  }

  /**
   * The registered class needs a public constructor taking an ActionDataProvider; any failure,
   * including an unregistered tab class whose lookup gives null, is logged and yields null.
   */
  private ActionManager createActionManager( Class tabClass )
  {
    Class amClass = (Class) actionManagerClasses.get( tabClass );

    try
    {
      return (ActionManager) amClass.getConstructor(
          new Class[] { ActionDataProvider.class } ).
          newInstance( new Object[] { info } );
    }
    catch ( Exception ex )
    {
      LogUtils.log( ex );
      return null;
    }

  }

  private BaseMenuBuilder createMenuBuilder( Class tabClass )
  {
    Class mbClass = (Class) menuBuilderClasses.get( tabClass );

    try
    {
      // Creates or reuses the cached action manager, so the menu builder and tool bar builder of
      // one tab class share the same instance.
      ActionMap actionMap = getActionManager( tabClass );

      return (BaseMenuBuilder) mbClass.getConstructor(
          new Class[] { ActionMap.class } ).
          newInstance( new Object[] { actionMap } );
    }
    catch ( Exception ex )
    {
      LogUtils.log( ex );
      return null;
    }

  }

  private BaseTabController createTabController( Class tabClass )
  {
    Class cClass = (Class) controllerClasses.get( tabClass );

    // Unlike the other factories, an unregistered class returns null here without logging.
    if ( cClass == null ) return null;

    try
    {
      return (BaseTabController) cClass.getConstructor(
          new Class[] { ActionDataProvider.class } ).
          newInstance( new Object[] { info } );
    }
    catch ( Exception ex )
    {
      LogUtils.log( ex );
      return null;
    }
  }

  private void createTabControllers()
  {
    // Only classes that are registered at this moment get controllers, and any that fail to
    // construct are left out of tabControllers.
    Object[] classes = controllerClasses.keySet().toArray();

    for ( int i = 0; i < classes.length; i++ )
    {
      BaseTabController controller = createTabController( (Class)classes[ i ] );

      if ( controller != null )
      {
        tabControllers.put( classes[ i ], controller );
      }
    }
  }

  private DefaultToolBarBuilder createToolBarBuilder( Class tabClass )
  {
    Class tbClass = (Class) toolBarBuilderClasses.get( tabClass );

    try
    {
      ActionMap actionMap = getActionManager( tabClass );

      return (DefaultToolBarBuilder) tbClass.getConstructor(
          new Class[] { ActionMap.class } ).
          newInstance( new Object[] { actionMap } );
    }
    catch ( Exception ex )
    {
      LogUtils.log( ex );
      return null;
    }
  }

  public ActionManager getActionManager( Class tabClass )
  {
    // Uses containsKey rather than a null check, so a failed creation caches null and is not
    // retried on later calls.
    if ( !actionManagers.containsKey( tabClass ) )
    {
      ActionManager manager = createActionManager( tabClass );
      actionManagers.put( tabClass, manager );
      return manager;
    }
    else
    {
      return (ActionManager) actionManagers.get( tabClass );
    }
  }

  public BaseMenuBuilder getMenuBuilder( Class tabClass )
  {
    if ( !menuBuilders.containsKey( tabClass ) )
    {
      BaseMenuBuilder builder = createMenuBuilder( tabClass );
      menuBuilders.put( tabClass, builder );
      return builder;
    }
    else
    {
      return (BaseMenuBuilder) menuBuilders.get( tabClass );
    }
  }

  public DefaultToolBarBuilder getToolBarBuilder( Class tabClass )
  {
    if ( !toolBarBuilders.containsKey( tabClass ) )
    {
      DefaultToolBarBuilder builder = createToolBarBuilder( tabClass );
      toolBarBuilders.put( tabClass, builder );
      return builder;
    }
    else
    {
      return (DefaultToolBarBuilder) toolBarBuilders.get( tabClass );
    }
  }

  public void initialize()
  {
    createTabControllers();
  }

}
