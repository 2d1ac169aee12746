package com.landarel.web;

import com.landarel.server.ServerFixture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.rmi.RMISecurityManager;
import java.util.Collections;
import java.util.Properties;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web portal (006_web's webapp folder) in an embedded Jetty 9.4, once per test JVM, against the
 * RMI server of ServerFixture. As in a war, the portal's classes and its config.properties are
 * loaded by the web application's class loader; the settings are the shipped ones with
 * ipad.server.baseurl pointing at the test server. The common model classes come from the test
 * class path, where the server running in this JVM loads them too.
 */
public final class WebPortalFixture {

	private static Server jetty;
	private static String baseUrl;

	private WebPortalFixture() {
	}

	/** http://127.0.0.1:port/ipad, the portal's context URL; starts server and portal on first use. */
	public static synchronized String baseUrl() throws Exception {
		if (jetty == null) {
			start();
		}
		return baseUrl;
	}

	private static void start() throws Exception {
		int rmiPort = ServerFixture.port();
		File webapp = new File("006_web/src/main/webapp");
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(new File(webapp, "WEB-INF/classes/config.properties"))) {
			settings.load(in);
		}
		settings.setProperty("ipad.server.baseurl", "rmi://127.0.0.1:" + rmiPort + "/serverside");
		File classes = new File("target/web-test/classes");
		classes.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(classes, "config.properties"))) {
			settings.store(out, "web portal settings of the tests");
		}

		jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext context = new WebAppContext(webapp.getPath(), "/" + settings.getProperty("project.name"));
		String codeRoot = new File(WebPortalFixture.class.getResource("/com/landarel/web/Config.class").toURI())
				.getParentFile().getParentFile().getParentFile().getParentFile().getPath();
		context.setExtraClasspath(classes.getPath() + ";" + codeRoot);
		context.getSystemClasspathPattern().add("com.landarel.");
		context.getSystemClasspathPattern().add("-com.landarel.web.");
		// JSP support as in Jetty's embedded examples; the struts jar holds the tag libraries
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-[^/]*\\.jar$");
		context.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		context.addBean(new ServletContainerInitializersStarter(context), true);
		jetty.setHandler(context);
		jetty.start();
		if (!context.isAvailable()) {
			throw new IllegalStateException("the web portal did not start", context.getUnavailableException());
		}
		// the RMI security manager that the server's hung-server check (and the portal's first server call)
		// installs later, now: an HTTP request in flight when it comes fails its permission check
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new RMISecurityManager());
		}
		baseUrl = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort()
				+ context.getContextPath();
	}

	/** A browser: keeps its cookies and follows redirects. */
	public static final class Browser {
		final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies)
				.followRedirects(HttpClient.Redirect.NORMAL).build();

		public HttpResponse<byte[]> send(String path, String... form) throws Exception {
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : baseUrl() + path));
			if (form.length > 0) {
				StringBuilder body = new StringBuilder();
				for (int i = 0; i < form.length; i += 2) {
					body.append(i > 0 ? "&" : "").append(form[i]).append('=')
							.append(URLEncoder.encode(form[i + 1], "UTF-8"));
				}
				request.header("Content-Type", "application/x-www-form-urlencoded")
						.POST(HttpRequest.BodyPublishers.ofString(body.toString()));
			}
			return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		}

		/** The page's text; path is relative to the context URL, form holds name, value pairs for a POST. */
		public String page(String path, String... form) throws Exception {
			HttpResponse<byte[]> response = send(path, form);
			String text = new String(response.body(), StandardCharsets.UTF_8);
			if (response.statusCode() != 200) {
				throw new AssertionError(response.statusCode() + " for " + path + ":\n" + text);
			}
			return text;
		}

		public HttpCookie cookie(String name) {
			for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
				if (cookie.getName().equals(name)) {
					return cookie;
				}
			}
			return null;
		}
	}
}
