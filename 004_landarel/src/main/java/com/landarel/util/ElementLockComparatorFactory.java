/*
 * Builds comparators over ElementLock that compare by element id or by owner lock id, returning 0
 * when the ids are equal and -1 otherwise, so they tell equal from unequal but give no order.
 */
package com.landarel.util;

import com.landarel.entity.ElementLock;

import java.util.Comparator;

public class ElementLockComparatorFactory {

    public static Comparator createElementIdComparator(){
        return new Comparator(){
            public int compare(Object o1, Object o2) {
                ElementLock lock1 = (ElementLock)o1;
                ElementLock lock2 = (ElementLock)o2;

                // A null element id on the first lock throws NullPointerException from equals.
                if(lock1.getElementId().equals(lock2.getElementId())) return 0;
                return -1;
            }
        };
    }

    public static Comparator createOwnerComparator(){
        return new Comparator(){
            public int compare(Object o1, Object o2) {
                ElementLock lock1 = (ElementLock)o1;
                ElementLock lock2 = (ElementLock)o2;

                if(lock1.getOwnerElementLockId().equals(lock2.getOwnerElementLockId())) return 0;
                return -1;
            }
        };
    }
}
