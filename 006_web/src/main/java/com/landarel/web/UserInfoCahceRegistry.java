/*
 * Holds one UserDataCache per MUID in a lazily created singleton. registerUser builds a new cache,
 * which loads users and directories from the server, and replaces any earlier one for that uid;
 * getUserCache returns null for ids that were never registered or have been removed.
 */
package com.landarel.web;

import com.landarel.util.MUID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserInfoCahceRegistry
{
    private static UserInfoCahceRegistry Instance;

    public static synchronized UserInfoCahceRegistry getInstance()
    {
        if (Instance == null)
        {
            Instance = new UserInfoCahceRegistry();
        }
        return Instance;
    }

    private Map userInfoMap = Collections.synchronizedMap(new HashMap());

    private UserInfoCahceRegistry()
    {
    }

    public UserDataCache getUserCache
        (MUID uid) throws Exception
    {
        return (UserDataCache)userInfoMap.get(uid);
    }

    public UserDataCache registerUser(MUID uid) throws Exception
    {
        UserDataCache result = new UserDataCache(uid);
        userInfoMap.put(uid, result);
        return result;
    }

    public void unregisterUser(MUID uid)
    {
        userInfoMap.remove(uid);
    }
}
