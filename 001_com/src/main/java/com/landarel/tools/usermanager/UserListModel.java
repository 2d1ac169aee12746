/*
 * Swing list model that keeps users sorted by a shared comparator and tells listeners about each
 * change. Every mutating method re-sorts the backing list and then fires an event, so indexes seen
 * by a view are positions after sorting. Callers get back the new index of an added or updated
 * user so they can select it.
 */
package com.landarel.tools.usermanager;

import com.landarel.entity.IUser;
import com.landarel.entity.User;
import com.landarel.util.UserComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

public class UserListModel extends AbstractListModel
{
    /**
     * One comparator instance is shared by all models, since it keeps no per-model state.
     */
    private static UserComparator userComparator = new UserComparator();

    private List users;


    public UserListModel()
    {
        super();

        this.users = new ArrayList();
    }


    /**
     * The returned index is the position after sorting, not the end of the list; for example,
     * adding a user who sorts first returns 0.
     */
    public int addUser(IUser user)
    {
        users.add(user);

        Collections.sort(users, userComparator);

        int index = users.indexOf(user);
        fireIntervalAdded(this, index, index);

        return index;
    }


    public void deleteUser(int index)
    {
        users.remove(index);

        fireIntervalRemoved(this, index, index);
    }


    /**
     * If the user is not in the list, indexOf gives -1 and remove throws
     * IndexOutOfBoundsException.
     */
    public void deleteUser(IUser user)
    {
        int index = users.indexOf(user);
        users.remove(index);

        fireIntervalRemoved(this, index, index);
    }


    /**
     * Keeps only entries whose isGroup() is true; each element is cast to User, so every entry
     * must be a User here.
     */
    public void deleteWhoUser()
    {
        ArrayList user = new ArrayList();
        for (Iterator iter = users.iterator(); iter.hasNext();) {
            User element = (User) iter.next();
            if (element.isGroup())
            {
                user.add(element);
            }
        }
        this.users = null;
        this.users = new ArrayList();
        this.users.addAll(user);

        Collections.sort(users, userComparator);

        fireContentsChanged(this, 0, users.size());
    }


    public Object getElementAt(int index)
    {
        return users.get(index);
    }


    public Iterator getIterator()
    {
        return users.iterator();
    }


    public int getSize()
    {
        return users.size();
    }


    public int indexOf(User user)
    {
        return users.indexOf(user);
    }


    public void setUsers(IUser[] users)
    {
        this.users.clear();
        this.users.addAll(Arrays.asList(users));

        Collections.sort(this.users, userComparator);

        fireContentsChanged(this, 0, this.users.size());
    }


    /**
     * Call this after changing a user's fields in place. Its sort position may move, so the whole
     * range is reported as changed.
     */
    public int updateUser(IUser user)
    {
        Collections.sort(users, userComparator);

        int index = users.indexOf(user);
        fireContentsChanged(this, 0, users.size());

        return index;
    }
}
