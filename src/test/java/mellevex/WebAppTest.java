/*
 * Starts, once per JVM in the static initializer, what the page tests need: temporary folders
 * published as system properties, an H2 database URL, an in-memory LDAP server, and Jetty serving
 * the web application on a free port. Subclasses use it through TMP, BASE, sql, encode and Client.
 * Everything started here, including database rows and files, stays for every test class in the
 * same JVM.
 */
package mellevex;

import mellevex.imsession.IMEnv;

import java.io.File;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindResult;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.ResultCode;

/**
 * Serves the pages as the application does: Jetty on src/main/webapp (and src/test/webapp), an
 * H2 database in memory, folders in a temporary folder and the directory of stubs/ldap/users.ldif.
 */
public abstract class WebAppTest {

	protected static final File TMP;
	static final String BASE;

	static {
		try {
			// A new temporary folder is made on each run, so files from earlier runs are not seen.
			TMP = Files.createTempDirectory("mellevex").toFile();
			for (String name : new String[] {"LOGIN_TMP", "DICOM_VAR", "CONF", "CASES_HOME"}) {
				new File(TMP, name).mkdirs();
				// The properties are set before the server starts, so the application finds the
				// folders when its pages first run.
				System.setProperty(name, new File(TMP, name).getPath());
			}
			// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection
			// closes. INIT runs schema.sql whenever a connection is opened.
			System.setProperty("DB_URL", "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");

			InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=org");
			// Port 0 lets the system pick a free port, which getListenPort reads when the config
			// file is written.
			config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
			// as in directories that allow unauthenticated binds, a DN with an empty password binds anonymously
			config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
				@Override
				public void processSimpleBindResult (InMemoryInterceptedSimpleBindResult result)
				{
					// An empty password turns the bind into a success. LoginTest's empty-password
					// sign-in can then fail only if the application itself refuses it.
					if (result.getRequest().getPassword().getValue().length == 0)
						result.setResult(new BindResult(result.getResult().getMessageID(), ResultCode.SUCCESS, null, null, null, null));
				}
			});
			InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
			// With true, existing entries are cleared before the import. The LDIF path is relative
			// to the working directory.
			ldap.importFromLDIF(true, "stubs/ldap/users.ldif");
			ldap.startListening();
			File ldapConf = new File(TMP, "ldap.conf");
			Files.writeString(ldapConf.toPath(), "USE_LDAP=true\nLDAP_SERVER_URI=ldap://127.0.0.1:" + ldap.getListenPort()
				+ "\nLDAP_SEARCH_BASE=dc=example,dc=org\n");
			System.setProperty("LDAP_CONF", ldapConf.getPath());

			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			// Annotation scanning is inserted before the jetty-web.xml step, so annotated
			// components in the web application are registered.
			Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
			WebAppContext webapp = new WebAppContext();
			webapp.setContextPath("/");
			// Resources are looked up in src/main/webapp first, so test pages only add files the
			// main folder lacks.
			webapp.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", "src/test/webapp"}));
			server.setHandler(webapp);
			server.start();
			// Because the server was bound to port 0, the real port is read from the first
			// connector once started.
			BASE = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		} catch (Exception e) {
			// Failing class initialisation makes every subclass fail to load instead of running
			// against half-started services.
			throw new ExceptionInInitializerError(e);
		}
	}

	protected static void sql (String sql, String... values) throws Exception
	{
		// Values are bound in order as strings to placeholders numbered from 1; with no values the
		// statement runs as written.
		try (PreparedStatement ps = IMEnv.getDB().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	protected static String encode (String s)
	{
		// Form encoding turns spaces into "+": "O'Brien & co" becomes "O%27Brien+%26+co".
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** a browser: keeps the session's cookie */
	public static class Client {
		/**
		 * Each Client has its own cookie store, so each one holds a separate session.
		 */
		final CookieManager cookies = new CookieManager();
		final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();

		public HttpResponse<String> request (String path, String form) throws Exception
		{
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + path));
			// With a form the request is a POST of URL-encoded fields; otherwise it is a GET.
			if (form != null)
				request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
			return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
		}

		public String get (String path) throws Exception
		{
			return request(path, null).body();
		}

		public String signIn (String uid, String password) throws Exception
		{
			return request("/login.jsp", "uid=" + encode(uid) + "&password=" + encode(password)).body();
		}

		public boolean isSignedIn () throws Exception
		{
			// Signed-in status is judged only by whether the session page answers 200.
			return request("/viewer/session.jsp?ViewSessionID=none", null).statusCode() == 200;
		}

		public String sessionCookie ()
		{
			// Only the first stored cookie is read; the tests use it as the session cookie.
			return cookies.getCookieStore().getCookies().get(0).getValue();
		}
	}
}
