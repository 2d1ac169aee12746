package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.cache.ServerUserPermissionCache;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.Permission;
import com.landarel.entity.User;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.exception.DuplicateLoginException;
import com.landarel.exception.LoginException;
import com.landarel.exception.ServerException;
import com.landarel.services.IServerSideConstants;
import com.landarel.util.MUID;

import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

/**
 * Сервис для авторизации и других нужд пользователя.
 */
public class LoginService {


	/**
	 * Закрывает сессию пользователя.
	 */
	public static void closeSession() {
		// Принудительно выключаем статус OnLine
		OnlineStatusManager.getInstance().setOnline(false);
		// Очищаем кэша
		ServerUserCache.uninitialize();
		ServerUserPermissionCache.unitinialize();
		// Закрываем соединение с сервером
		ServerKeeper.setServerSide(null);
		// Закрываем сессию
		Session.closeSession();
	}

	/**
	 * Регистрирует в PermissionRegistry разрешения, полученные с сервера.
	 */
	public static void initializePermissionRegistry() throws ServerSideException {
		try {
			Permission[] prms = PermissionService.getRegisteredPemissions();
			for (int i = 0; i < prms.length; i++) {
				PermissionRegistry.registerPermission(prms[i]);
			}
		} catch (Exception e) {
			LogUtils.log(e);
			throw ServerSideException.create("error.cannotGetPermissionDescriptions");
		}
	}

	/**
	 * Аутентифициорует пользователя с заданным логином и паролем
	 *
	 * @param login          логин пользователя
	 * @param passwordDigest хэш его пароля
	 * @param force          принудительный вход
	 * @return уникальный идентификатор запущенной сессии
	 * @throws LoginException - ошибка входа
	 * @throws ServerSideException         ошибка соединения
	 */
	public static MUID login(String login, String passwordDigest, boolean force)
			throws LoginException, ServerSideException {
		int loginMode;
		try {
			loginMode = force ? IServerSideConstants.FORCED_VALUABLE_LOGIN_MODE
					: IServerSideConstants.VALUABLE_LOGIN_MODE;
			return ServerKeeper.getServerSide().login(login, passwordDigest, loginMode);
		} catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
		} catch (DuplicateLoginException ex) {
			throw ex;
		} catch (ServerException ex) {
			throw ServerSideException.create(ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.cannotLogin");
		}

	}

	/**
	 * Осуществляет выход из сессии.
	 *
	 * @throws ServerSideException ошибка соединения
	 */
	public static void logout() throws ServerSideException {
		try {
			ServerKeeper.getServerSide().logout(Session.getUID());
			ServerUserCache.clearCache();
		} catch (ServerException ex) {
			throw ServerSideException.create("error.logout", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.logout");
		} finally {
            closeSession();
		}
	}

	/**
	 * Определяет пользователя текущей сессии.
	 *
	 * @return объект пользователя
	 * @throws ServerSideException ошибка соединения
	 */
	public static User whoAmI() throws ServerSideException {
		try {
			return ServerKeeper.getServerSide().whoAmI(Session.getUID());
		} catch (ServerException ex) {
			throw ServerSideException.create("error.cannotLogin", ex);
		} catch (RemoteException e) {
			throw ServerSideException.create("error.cannotLogin");
		}
	}

	//   prohibit instantiating
	private LoginService() {

	}

}
