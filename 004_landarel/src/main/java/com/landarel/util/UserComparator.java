/*
 * Orders User objects with groups before individual users, then by getUserTitle ignoring case.
 * Arguments that are not Users make the casts throw ClassCastException.
 */
package com.landarel.util;

import com.landarel.entity.User;

import java.util.Comparator;

public class UserComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		User user1 = (User)o1;
		User user2 = (User)o2;

		if (user1.isGroup() && !user2.isGroup()) {
			return -1;
		}
		else if (!user1.isGroup() && user2.isGroup()) {
			return 1;
		}
		String title1 = CommonUtilities.getUserTitle(user1);
		String title2 = CommonUtilities.getUserTitle(user2);

		return title1.compareToIgnoreCase(title2);
	}
}
