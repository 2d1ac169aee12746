/*
 * Contract for one tab of the user editor: it takes a user, reports pending edits and applies
 * them.
 */
package com.landarel.tools.usermanager;

import com.landarel.entity.User;

import javax.swing.JComponent;

public interface IEditUserDataPanel
{
    public User applyUpdates() throws Exception;


    public JComponent getComponent();


    public String getTitleKey();


    public boolean isUpdated();


    public void setUser(User object);

}
