/*
 * Checks signing in against the test directory, and checks two helpers of LdapToolbox: parsing a
 * search result and verifying a password for a uid.
 */
package mellevex;

import static org.junit.Assert.*;

import mellevex.jsputil.LdapToolbox;

import java.util.Properties;

import org.junit.Test;

public class LoginTest extends WebAppTest {

	@Test
	public void signsInWithTheRightPasswordOnly () throws Exception
	{
		Client alice = new Client();
		String page = alice.signIn("alice", "alice-secret");
		assertTrue(page, page.contains("Alice Archer") && page.contains("alice@example.org"));
		assertTrue(alice.isSignedIn());

		// The cases are a wrong password, an unknown uid and an empty password. The last must fail
		// too, even though the test directory accepts an empty-password bind.
		String[][] failures = {{"alice", "bob-secret"}, {"nobody", "alice-secret"}, {"alice", ""}};
		for (String[] failure : failures) {
			Client client = new Client();
			page = client.signIn(failure[0], failure[1]);
			// The error box repeats the uid as the bold, italic extension of the message box.
			assertTrue(page, page.contains("<TH>Error</TH>") && page.contains("<FONT COLOR=red>The user or the password is wrong.</FONT>")
				&& page.contains("<B><I>" + failure[0] + "</I></B>"));
			assertFalse(client.isSignedIn());
		}
	}

	@Test
	public void parsesLdif ()
	{
		// The comment line and the line without a colon are dropped, which the size of 3 confirms.
		// The line starting with a space continues "cn": one leading space is removed, so "
		// Archer" is appended to "Alice".
		Properties p = LdapToolbox.parseSearchResult("# a comment: no value\ndn: uid=alice,dc=example,dc=org\ncn: Alice\n  Archer\nno colon here\nmail: a@b\n");
		assertEquals("uid=alice,dc=example,dc=org", p.getProperty("dn"));
		assertEquals("Alice Archer", p.getProperty("cn"));
		assertEquals("a@b", p.getProperty("mail"));
		assertEquals(3, p.size());
	}

	@Test
	public void escapesTheUidInTheFilter ()
	{
		// As a search filter "*" would match any entry, so both passwords must fail.
		assertFalse(LdapToolbox.verifyPW("*", "alice-secret"));
		assertFalse(LdapToolbox.verifyPW("*", "bob-secret"));
	}
}
