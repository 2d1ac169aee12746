/*
 * Wraps a replaceable delegate Action so that components can stay bound to one stable action while
 * the delegate that does the work is swapped through setAction. A private listener on the current
 * delegate copies its enabled state onto the wrapper and re-fires its other property changes. The
 * constant display properties (name, descriptions, accelerator, icon) are not forwarded, so the
 * wrapper keeps its own. Values stored under the transparent keys are written through to the
 * delegate as well. The wrapper starts disabled and stays disabled while no delegate is set.
 */
package com.landarel.client.components;

import com.landarel.client.actions.ActionUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.apache.commons.lang.ArrayUtils;

public class ActionWrapper extends AbstractAction
{

    /**
     * Keys the wrapper keeps as its own; changes to them on the delegate are not re-fired.
     */
    private static final String CONSTANT_PROPERTIES[] = {
        "Name", "ShortDescription", "LongDescription", "AcceleratorKey", "SmallIcon"
    };
    /**
     * Keys that putValue also writes into the delegate.
     */
    private static final String TRANSPARENT_PROPERTIES[] = {
        "available-values-paramter"
    };
    private Action action;

    private static boolean isMutable(String prop)
    {
        return !ArrayUtils.contains(CONSTANT_PROPERTIES, prop);
    }
    private WrapperPropertyChangeListener propertyChangeListener;

    private class WrapperPropertyChangeListener
        implements PropertyChangeListener
    {

        public void propertyChange(PropertyChangeEvent evt)
        {
            String name = evt.getPropertyName();
            // Enabled is applied through setEnabled rather than re-fired; a null new value
            // disables the wrapper.
            if("enabled".equals(name))
            {
                Boolean val = (Boolean)evt.getNewValue();
                setEnabled(val == null ? false : val.booleanValue());
            } else
            if(isMutable(name))
                firePropertyChange(name, evt.getOldValue(), evt.getNewValue());
        }

        private WrapperPropertyChangeListener()
        {
        }

    }


    public ActionWrapper()
    {
        propertyChangeListener = new WrapperPropertyChangeListener();
        setEnabled(false);
    }

    public ActionWrapper(String key)
    {
        propertyChangeListener = new WrapperPropertyChangeListener();
        ActionUtils.configureAction(this, key);
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
        // With no delegate set, the event cannot be handled and an IllegalStateException is
        // raised.
        if(action == null)
        {
            throw new IllegalStateException("No wrapped action");
        } else
        {
            action.actionPerformed(e);
            return;
        }
    }

    private void configureProperties(Action action)
    {
        copyProperty("selected");
        setEnabled(action.isEnabled());
    }

    /**
     * Setting null first means the second putValue sees a null old value, so a change event fires
     * even when the wrapper already held an equal value.
     */
    private void copyProperty(String key)
    {
        putValue(key, null);
        putValue(key, action.getValue(key));
    }

    public Action getAction()
    {
        return action;
    }

    public void putValue(String key, Object value)
    {
        super.putValue(key, value);
        if(ArrayUtils.contains(TRANSPARENT_PROPERTIES, key))
            action.putValue(key, value);
    }

    public void setAction(Action a)
    {
        // The listener is detached from the previous delegate so that it no longer drives this
        // wrapper.
        if(action != null)
            action.removePropertyChangeListener(propertyChangeListener);
        action = a;
        if(action != null)
        {
            // Properties are copied before the listener is attached, so the wrapper starts in step
            // with the new delegate.
            configureProperties(action);
            action.addPropertyChangeListener(propertyChangeListener);
        } else
        {
            setEnabled(false);
        }
    }
}
