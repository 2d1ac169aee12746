/*
 * Presents several ResourceBundles as one: the union of their keys is collected once at
 * construction, and a lookup asks the bundles in array order, the first bundle holding the key
 * winning.
 */
package com.landarel.util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

public class ComposedResourceBundle extends ResourceBundle {
    
    private ResourceBundle[] bundles;
    private Set keySet;

    /**
     * Adapts the key-set iterator to the Enumeration that getKeys must return.
     */
    private static class KeyEnum implements Enumeration {
        
        private Iterator iterator;

        public KeyEnum(Iterator it) {
            iterator = it;
        }

        public boolean hasMoreElements() {
            return iterator.hasNext();
        }

        public Object nextElement() {
            return iterator.next();
        }
    }
    
    public ComposedResourceBundle(ResourceBundle bundles[]) {
        this.bundles = bundles;

        keySet = new HashSet();

        // A key present in several bundles is stored once in the HashSet.
        for (int i = 0; i < bundles.length; i++) {
            addKeys(bundles[i], keySet);
        }
    }
    
    private void addKeys(ResourceBundle b, Set set) {
        Enumeration en = b.getKeys();
        while (en.hasMoreElements()) {
            set.add(en.nextElement());
        }

    }
    
    public Enumeration getKeys() {
        return new KeyEnum(keySet.iterator());
    }

    public Object handleGetObject(String key) {
        if (key == null) {
            return new NullPointerException();
        }

        // getObject throws MissingResourceException when a bundle lacks the key, so catching it
        // moves on to the next bundle; bundles earlier in the array take priority.
        for (int i = 0; i < bundles.length; i++) {
            try {
                return bundles[i].getObject(key);
            } catch (MissingResourceException e) {
                // not in this bundle, try the next one
            }
        }
        // Returning null lets ResourceBundle.getObject try this bundle's parent and then throw
        // MissingResourceException.
        return null;
    }
}
