/*
 * Checks that HashUtil.digest gives the same value for the same input, differs for one changed or
 * recased character, contains no space, fits User.MAX_SIZE_PASSWORD and passes User.setPassword.
 */
package com.landarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.landarel.entity.User;

import org.junit.Test;

public class CommonHashUtilTest {

	@Test
	public void digestIsStableFitsThePasswordColumnAndTellsPasswordsApart() {
		String digest = HashUtil.digest("admin");
		assertEquals(digest, HashUtil.digest("admin"));
		assertNotEquals(digest, HashUtil.digest("admin1"));
		assertNotEquals(digest, HashUtil.digest("Admin"));
		assertTrue(digest.length() <= User.MAX_SIZE_PASSWORD);
		assertFalse(digest.indexOf(' ') >= 0);
		// the stored password goes through User's own size check
		new User().setPassword(digest);
	}
}
