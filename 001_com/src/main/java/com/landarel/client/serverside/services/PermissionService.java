package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.IOwnedEntity;
import com.landarel.entity.IUser;
import com.landarel.entity.Permission;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.entity.permission.QueryTransformationManagementPermission;
import com.landarel.entity.permission.UserManagementPermission;
import com.landarel.exception.ServerException;

import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

import org.apache.commons.lang.ArrayUtils;

/**
 * Сервис для работы с разрешениями.
 */
public class PermissionService {


    /**
     * Возвращает разрешения на объект.
     *
     * @param entity объект
     * @return массив с разрешениями на этот объект
     * @throws ServerSideException ошибка соединения с сервером
     */
    public static UserPermission[] getEntityPermissions(IOwnedEntity entity)
            throws ServerSideException {
        try {
            return ServerKeeper.getServerSide().getEntityPermissions(entity,
                    Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotGetPermissions", ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotGetPermissions");
        }
    }

    /**
     * Возвращает разрешения заданного класса именно на этот объект.
     *
     * @param entity     объект
     * @param permission класс разрешения
     * @return массив с разрешениями на этот объект
     * @throws ServerSideException ошибка соединения с сервером
     */
    public static UserPermission[] getExactlyEntityPermittes(
            IOwnedEntity entity, Class permission) throws ServerSideException {
        try {
            return ServerKeeper.getServerSide().getExactlyEntityPermitted(
                    entity, permission, Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotGetPermissions", ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotGetPermissions");
        }
    }

    /**
     * Отвечает, есть ли у пользователя разрешение на объекты определеннго класса.
     *
     * @param entitie             обЪекты
     * @param user                пользователь
     * @param permissionPapameter тип разрешений
     * @return да/нет
     * @throws ServerSideException ошибка соединения с сервером
     */
    public static boolean[] getPermitted(IOwnedEntity[] entitie, IUser user,
                                         Class permissionPapameter) throws ServerSideException {
        try {
            if (entitie.length == 0) {
                return ArrayUtils.EMPTY_BOOLEAN_ARRAY;
            }
            return ServerKeeper.getServerSide().getPermitted(entitie, user,
                    permissionPapameter, Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotGetPermissions", ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotGetPermissions");
        }
    }

    /**
     * Возвращает информацию о разрешениях, используемых в системе.
     *
     * @return описатели разрешений
     * @throws ServerSideException ошибка соединения с сервером
     */
    public static Permission[] getRegisteredPemissions()
            throws ServerSideException {
        try {
            return ServerKeeper.getServerSide().getRegisteredPermissions(
                    Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotGetPermissionDescriptions", ex);
        } catch (RemoteException e) {
            throw ServerSideException
                    .create("error.cannotGetPermissionDescriptions");
        }
    }

    /**
     * Отвечает, есть ли у пользователя разрешение на использование в системе.
     *
     * @param permissionClass класс разрешения
     * @param user            пользователь
     * @return да/нет
     * @throws ServerSideException ошибка соединения с сервером
     */
    public static boolean isPermitted(Class permissionClass, IUser user)
            throws ServerSideException {
        try {
            return ServerKeeper.getServerSide().getPermitted(permissionClass,
                    user, Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotCheckPermission", ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotCheckPermission");
        }
    }

    /**
     * Сохраняет разрешения субъектов на объекты.
     *
     * @param userPermissions разрешения пользователей
     * @param emode           режим сохранения
     * @throws ServerSideException ошибка соединения с сервером
     */
    public static void setUserPermissions(
            UserPermission[] userPermissions, int emode)
            throws ServerSideException {
        try {
            ServerKeeper.getServerSide().setUserPermissions(userPermissions,
                    emode, Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotSetPermissions", ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotSetPermissions");
        }
    }

    /**
     * Задает разрешения по умолчанию для нового пользователя.
     *
     * @param user пользователь
     * @throws ServerSideException ошибка соединения с сервером
     */
    public static void setDefaultUserPermissions(User user) throws ServerSideException {
        UserPermission up1 = new UserPermission();
        up1.setTargetUser(user);
        up1.setValue(new Byte((byte) 0));

        up1.setPermission(PermissionRegistry.getPermission(UserManagementPermission.class));

        UserPermission up2 = new UserPermission();
        up2.setTargetUser(user);
        up2.setValue(new Byte((byte) 0));

        up2.setPermission(PermissionRegistry.getPermission(QueryTransformationManagementPermission.class));

        PermissionService.setUserPermissions(
                new UserPermission[]{up1, up2}, 1);
    }

    /**
     * Включает/выключает право для объектов.
     *
     * @param sourceUser субъект права
     * @param targetUser объект
     * @param prmClass   класс права для удаления или добавления
     * @throws ServerSideException ошибка соединения с сервером
     */
    public static void toggleCommonPermission(Class prmClass, IUser sourceUser,
                                              IUser targetUser) throws ServerSideException {
        try {
            ServerKeeper.getServerSide().toggleCommonPermission(prmClass,
                    sourceUser, targetUser, Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.cannotSetPermissions", ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.cannotSetPermissions");
        }
    }
}
