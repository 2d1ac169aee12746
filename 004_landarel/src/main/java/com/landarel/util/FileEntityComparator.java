/*
 * Orders a mixed list of Dir objects, other IFileEntity objects and JDOM Elements for display. The
 * public compare first checks whether either operand is a Dir. It puts Dirs before everything
 * else, or after when dirsAreFirst is false. Otherwise it passes the pair to a typed private
 * overload. Two root Dirs are ordered by the users whose home they are, looked up through the
 * supplied provider and then UserComparator. Other pairs fall back to a case-insensitive name
 * order.
 */
package com.landarel.util;

import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.IUser;

import java.util.Comparator;

import org.jdom.Element;

/**
 *  A comparator that can sort FileEntities.  The sort order is 
 *  dirs are first followed by all sorts of FileEntities (including dirs),
 *  alphabetically
 */

public class FileEntityComparator implements Comparator {
    private static Comparator userComparator = new UserComparator();
    /** If false, dirs are sorted after the other entities.  */
    private boolean dirsAreFirst;
    public interface IUserProvider {
        abstract public IUser getUserByHomeId(Long homeId);
    }
    private IUserProvider userProvider;

    public FileEntityComparator(IUserProvider userProvider) {
        this(userProvider, true);
    }

    public FileEntityComparator(IUserProvider userProvider, boolean dirsAreFirst) {
        this.userProvider = userProvider;
        this.dirsAreFirst = dirsAreFirst;
    }

    private int compare(Dir dir1, Dir dir2) {
        // A dir without a parent is a root. Users decide the order only when both are roots and
        // both resolve to a user. If one root has no owner, the names decide instead.
        if (dir1.getParentDirId() == null && dir2.getParentDirId() == null) {
            IUser u1, u2;
            u1 = userProvider.getUserByHomeId(dir1.getId());
            u2 = userProvider.getUserByHomeId(dir2.getId());
            if ((u1 != null) && (u2 != null)) {
                return userComparator.compare(u1, u2);
            }
        }
        return dir1.getName().toLowerCase().compareTo(dir2.getName().toLowerCase());
    }

    private int compare(Element e1, Element e2) {
        // no interfaces in common.  
        return e1.getName().toLowerCase().compareTo(e2.getName().toLowerCase());
    }
    
    private int compare(IFileEntity e1, IFileEntity e2) {
        // The null check on e1 runs first, so a null name on e1 sorts e1 ahead whatever e2 holds.
        if (e1.getName() == null) return -1;
        if (e2.getName() == null) return 1;
        
        return e1.getName().compareToIgnoreCase(e2.getName());
    }
    
    public int compare(Object obj1, Object obj2) {               
        if (obj1 instanceof Dir && !(obj2 instanceof Dir)) {
            return dirsAreFirst ? -1 : 1;
        } else if (obj2 instanceof Dir && !(obj1 instanceof Dir)) {
            return dirsAreFirst ? 1 : -1;
        } else if (obj1 instanceof Dir && obj2 instanceof Dir) {
            return compare((Dir)obj1, (Dir)obj2);
        } else if ((obj1 instanceof IFileEntity) && (obj2 instanceof IFileEntity)) {
            return compare((IFileEntity)obj1, (IFileEntity)obj2);
        } else if ((obj1 instanceof Element) && (obj2 instanceof Element)) {
            return compare((Element)obj1, (Element)obj2);
        }

        // Pairs of unrelated types, such as an IFileEntity against an Element, compare as equal.
        return 0;
    }
  
    
}
