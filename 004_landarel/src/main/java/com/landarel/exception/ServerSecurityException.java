/*
 * The user may not do what was asked: not the owner, not permitted, the file is locked, or the old
 * password is wrong. The parameters hold the user's login, the entity's name (or id) and the
 * permission's short class name as text, never the entities themselves.
 */
package com.landarel.exception;

import com.landarel.entity.IFileEntity;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;

public class ServerSecurityException extends ServerException
{
    static final long serialVersionUID = -3302718592036187764L;

    public ServerSecurityException()
    {
        super();
    }

    private ServerSecurityException(String errorCode, Object[] parameters)
    {
        super(codeMessage(errorCode, parameters));
        this.errorCode = errorCode;
        this.parameters = parameters;
    }

    private static String userName(IUser user)
    {
        return user == null ? null : user.getLogin();
    }

    private static String entityName(IOwnedEntity entity)
    {
        if (entity == null)
            return null;
        if (entity instanceof IFileEntity && ((IFileEntity) entity).getName() != null)
            return ((IFileEntity) entity).getName();
        return String.valueOf(entity.getId());
    }

    private static String shortClassName(Class cls)
    {
        if (cls == null)
            return null;
        String name = cls.getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static ServerSecurityException createNotOwner(IUser user, IOwnedEntity entity)
    {
        return new ServerSecurityException("notOwner",
                new String[] { userName(user), entityName(entity) });
    }

    public static ServerSecurityException createNotPermitted(IUser user, IOwnedEntity entity, Class permissionClass)
    {
        return new ServerSecurityException("notPermitted",
                new String[] { userName(user), entityName(entity), shortClassName(permissionClass) });
    }

    public static ServerSecurityException createFileLocked(IFileEntity file)
    {
        return new ServerSecurityException("fileLocked", new String[] { entityName(file) });
    }

    public static ServerSecurityException createInvalidPassword()
    {
        return new ServerSecurityException("invalidPassword", null);
    }
}
