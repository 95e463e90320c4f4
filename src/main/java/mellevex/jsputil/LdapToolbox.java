/*
 * Looks up and authenticates users against an LDAP directory by running the command-line tools
 * ldapsearch and ldapwhoami through Helper.runCommandEx. The connection settings are keys of the
 * configuration file named by the LDAP_CONF environment entry, and the getters below ask IMEnv for
 * them. getUserInfo builds the search command and turns its plain LDIF output into Properties.
 * verifyPW first calls getUserInfo to find the user's dn, then tries a simple bind as that dn.
 */
package mellevex.jsputil;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class LdapToolbox
{
	private static final String LDAP_CONF = IMEnvBase.getEnv("LDAP_CONF");
	
	public static final boolean isLdap() {
		// LDAP is on only when the file exists and USE_LDAP is exactly "true".
		return new File(LDAP_CONF).exists() && "true".equals(IMEnv.getConfigProperty(LDAP_CONF, "USE_LDAP"));
	}
	private static final String getLdapURI() {
		return IMEnv.getConfigProperty(LDAP_CONF, "LDAP_SERVER_URI");
	}
	private static final String getLdapSearchBase() {
		return IMEnv.getConfigProperty(LDAP_CONF, "LDAP_SEARCH_BASE");
	}
	private static final String getLdapUidFilter(String uid) {
		// The filter comes from the configuration, or the inetOrgPerson default, and the escaped
		// uid replaces every $$USID$$ placeholder, so "a*b" goes in as "a\2ab".
		return Helper.replace(IMEnv.getConfigProperty(LDAP_CONF, "LDAP_UID_FILTER", "(&(objectClass=inetOrgPerson)(uid=$$USID$$))"), "$$USID$$", escapeFilterValue(uid));
	}
	// Escapes the characters that are special in LDAP search filters
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	private static final String getLdapSearchBind() {
		return IMEnv.getConfigProperty(LDAP_CONF, "LDAP_SEARCH_BIND");
	}
	private static final String getLdapSearchPassword() {
		return IMEnv.getConfigProperty(LDAP_CONF, "LDAP_SEARCH_PASSWORD");
	}

	public static Properties parseSearchResult(String ldifOutput) {
		Properties properties = new Properties();
		StringTokenizer t = new StringTokenizer(ldifOutput, "\n");
		String line = "";
		// A line starting with a space continues the previous entry and is appended without that
		// space, so "dn: cn=x,o" and " rg" give "dn: cn=x,org". A line is parsed only once the
		// next non-continuation line begins; blank lines are skipped by the tokenizer.
		while (t.hasMoreTokens()) {
			String next = t.nextToken();
			if (next.startsWith(" ")) {
				line += next.substring(1);
			} else {
				parseLine(line, properties);
				line = next;
			}
		}
		// don't forget the last line
		parseLine(line, properties);
		return properties;
	}
	private static void parseLine(String line, Properties properties) {
		if (line == null || 
				line.length() == 0 ||
				line.startsWith("#")) {
			return;
		}
		// The key ends at the first colon, so later colons stay in the value, and a repeated key
		// keeps its last value.
		int colon = line.indexOf(":");
		if (colon < 0) {
			return;
		}
		String key = line.substring(0, colon).trim();
		String value = line.substring(colon+1).trim();
		properties.setProperty(key, value);
	}

	
	public static boolean verifyPW(String uid, String pw) {
		// a simple bind with an empty password is an unauthenticated bind, which may succeed
		if (pw == null || pw.length() == 0)
			return false;
		String dn = getUserInfo(uid, new String[] {"dn"}).getProperty("dn");
		// A missing dn means the search found no entry or failed, so the bind is not tried.
		if (dn == null || dn.length() == 0) {
			Helper.ERRORLOG("Querying LDAP for UID " + uid + " did not return a dn.");
			return false;
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add("ldapwhoami");
		cmd.add("-H"); // URI format
		cmd.add(getLdapURI());
		cmd.add("-D");
		cmd.add(dn);
		cmd.add("-x"); // Simple authentication
		cmd.add("-w");
		cmd.add(pw);
		// The password is accepted only when ldapwhoami exits with code 0.
		return (Helper.runCommandEx(cmd.toArray(new String[0]), new String[0]).getExitCode() == 0);
	}
	public static Properties getUserInfo(String uid, String[] dataToQuery) {
		List<String> cmd = new ArrayList<String>();
		cmd.add("ldapsearch");
		cmd.add("-H"); // URI format
		cmd.add(getLdapURI());
		cmd.add("-x"); // Simple authentication
		cmd.add("-LLL"); // Plain LDIF output
		String ldapSearchBase = getLdapSearchBase();
		// The base, bind dn and password options are added only when configured and non-empty.
		if (ldapSearchBase != null && ldapSearchBase.length() > 0) {
			cmd.add("-b"); // Base
			cmd.add(ldapSearchBase);
		}
		String ldapSearchBind = getLdapSearchBind();
		if (ldapSearchBind != null && ldapSearchBind.length() > 0) {
			cmd.add("-D"); // Binddn
			cmd.add(ldapSearchBind);
		}
		String ldapSearchPassword = getLdapSearchPassword();
		if (ldapSearchPassword != null && ldapSearchPassword.length() > 0) {
			cmd.add("-w"); // Password
			cmd.add(ldapSearchPassword);
		}
		// ldapsearch expects the filter after all options, followed by the names of the attributes
		// to return.
		cmd.add(getLdapUidFilter(uid)); // Filter
		// attributes to return
		if (dataToQuery != null) {
			for (String arg : dataToQuery) {
				cmd.add(arg);
			}
		}
		return parseSearchResult(Helper.runCommandEx(cmd.toArray(new String[0]), new String[0]).getOutput());
	}
}
