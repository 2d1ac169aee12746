/*
 * List cell renderer that shows a user's title and a user or group icon, and a fixed "all users"
 * label for a null entry.
 */
package com.landarel.tools.usermanager;

import com.landarel.client.images.Images;
import com.landarel.client.util.Inter;
import com.landarel.entity.User;
import com.landarel.util.CommonUtilities;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class UserRenderer extends DefaultListCellRenderer
{
    private static final String ALL_USERS_VALUE
        = Inter.get("value.allUsers");

    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus)
    {
        super.getListCellRendererComponent(
            list, value, index, isSelected, cellHasFocus);

        // A null value stands for the all-users choice; the superclass already cleared the icon
        // for it.
        if (value == null)
        {
            setText(ALL_USERS_VALUE);
        }
        else
        {
            if (value instanceof User)
            {
                User user = (User) value;
                setText(CommonUtilities.getUserTitle(user).trim());

                // getIsGroup returns a Boolean, so a null flag is drawn as a user, not a group.
                String iconName = Boolean.TRUE.equals(user.getIsGroup())
                    ? "group" : "user";
                setIcon(Images.getIcon(iconName));
            }
        }


        // An empty border replaces the focus border set by the superclass, so the focused cell
        // looks like the others.
        setBorder(BorderFactory.createEmptyBorder());
        return this;
    }
}
