package com.landarel.client.external;

import java.net.URLStreamHandler;

/**
 *   Тут мы будем регистрировать обработчики URL,
 * чтоб открывать собственные URL в клиенте.
 *
 */
public interface IURLStreamHandlerRegistry {

        /**
         *   Реализация должна зарегистрировать обработчик протокола.
         *
         * @param protocol   Протокол.
         * @param handler    Обработчик этого протокола.
         */
        public void registerURLStreamHandler( String protocol, URLStreamHandler handler );
}
