/*
 * An ActionMap that fills itself through the subclass's registerActions during construction, then
 * lets a component's own actions be plugged in behind wrapper entries stored under the same keys.
 */
package com.landarel.client;

import com.landarel.client.components.ActionWrapper;

import javax.swing.ActionMap;
import javax.swing.JComponent;

public abstract class ActionManager extends ActionMap {

    protected ActionDataProvider info;


    public ActionManager(ActionDataProvider info) {

        this.info = info;
        // Called from the superclass constructor, so subclass field initialisers have not yet run;
        // registerActions may rely only on info.
        registerActions();
    }

    protected abstract void registerActions();
    
    public void setSource(JComponent c)  {
        
        ActionMap amap = c.getActionMap();
        Object[] actionKeys = amap.allKeys();
        
        for (int i = 0 ; i<actionKeys.length ;i++ ) {
            
            // Only keys whose entry here is an ActionWrapper are retargeted; other keys from the
            // component's map are ignored.
            if (get(actionKeys[i]) instanceof ActionWrapper) {
                ActionWrapper w = (ActionWrapper)get(actionKeys[i]);
                w.setAction(amap.get(actionKeys[i]));
            }
            
        }
    }
    
}
