/*
 * Keeps a process-wide list of permission instances and answers lookups by concrete permission
 * class, entity class or id. Entries exist only after registerPermission builds them by
 * reflection, and every lookup scans the list in insertion order and returns the first match.
 */
package com.landarel.entity.permission;

import com.landarel.entity.Permission;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class PermissionRegistry
{
    private static final Class[] CONSTRUCTOR_PARAMETER_TYPES = new Class[] { Long.class };
    private static Logger logger = Logger.getLogger(PermissionRegistry.class.getName());
    /**
     * Shared static list with no duplicate check, so a later entry with the same class and entity
     * is hidden behind the earlier one.
     */
    private static List permissions = new ArrayList();

    public static Permission getPermission(Class cl)
    {
        return getPermission(cl, null);
    }

    /**
     * Classes are compared by identity, so a subclass of cl does not match; a null entityClass
     * skips the entity check and returns the first permission of class cl.
     */
    public static Permission getPermission(Class cl, Class entityClass)
    {
        Iterator it = PermissionRegistry.permissions.iterator();

        while (it.hasNext()) {
            Permission p = (Permission)it.next();
            if (p.getClass() == cl && (entityClass == null || p.getEntityClass() == entityClass)) {
                return p;
            }
        }

        return null;
    }

    public static Permission getPermissionById(Long id) {
        Iterator it = PermissionRegistry.permissions.iterator();

        while (it.hasNext()) {
            Permission p = (Permission)it.next();
            // A null id argument never matches, because Long.equals(null) is false.
            if (p.getId().equals(id)) {
                return p;
            }
        }

        return null;
    }

    public static Permission[] getPermissions(Class cl)
    {
        List result = new ArrayList();
        Iterator it = PermissionRegistry.permissions.iterator();

        while (it.hasNext()) {
            Permission p = (Permission)it.next();
            if (p.getClass() == cl) {
                result.add(p);
            }
        }

        return (Permission[])result.toArray(new Permission[result.size()]);
    }

    public static Permission[] getRegisteredPermissions() {
        return (Permission[])permissions.toArray(new Permission[permissions.size()]);
    }

    public static Permission getWriteFilePermission(Class fileClass) {
        return getPermission(WriteEntityPermission.class, fileClass);
    }

    public static void registerPermission(Permission source) throws Exception {
        // Instantiate the concrete permission class through its (Long id) constructor
        Class cl = Class.forName(source.getClassName());
        // The class named by source must have a public constructor taking one Long; if the class
        // or constructor is missing, the exception leaves this method before anything is added.
        Permission p = (Permission)cl.getConstructor(CONSTRUCTOR_PARAMETER_TYPES).newInstance(new Object[] { source.getId() });
        p.setClassName(p.getClass().getName());
        p.setEntityClassName(source.getEntityClassName());
        permissions.add(p);
    }
}
