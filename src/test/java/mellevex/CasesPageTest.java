/*
 * Checks the case-list page: which filter lists a user's menu offers, how the chosen list is
 * marked, and what an administrator, the read-only form and the upload applet add. The setup
 * stores two staff users and creates empty list files under CASES_HOME. Both clients then sign in
 * once, so every test reads pages built from the same files and the same two sessions.
 */
package mellevex;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class CasesPageTest extends WebAppTest {

	static Client alice = new Client();
	static Client bob = new Client();

	@BeforeClass
	public static void setUp () throws Exception
	{
		// The two rows differ only in the third column ('' for alice, 'AI' for bob), and only
		// bob's pages show another user's lists and the ".." button.
		sql("MERGE INTO USERACCESS KEY(ID) VALUES ('alice', 'staff', ''), ('bob', 'staff', 'AI')");
		// Each entry is an owner folder, then a list name with ".eff". The menu shows the name
		// without the extension, and the option value is the URL-encoded path without it:
		// "alice/#Gmine" becomes "alice%2F%23Gmine".
		for (String file : new String[] {"alice/#Gmine.eff", "alice/#hidden.eff", "bob/.access.eff", "#staff/#Gshared.eff", "#night/#Gowl.eff"}) {
			// The "0" folder matches the cList_0 parameter and the cListType=0 link checked below.
			File list = new File(System.getProperty("CASES_HOME"), "filters/0/" + file);
			list.getParentFile().mkdirs();
			// The lists only have to exist, so empty files are enough.
			list.createNewFile();
		}
		alice.signIn("alice", "alice-secret");
		bob.signIn("bob", "bob-secret");
	}

	@Test
	public void menuSelectsTheListOnShow () throws Exception
	{
		// In the parameter, "%2F" stands for "/" and "%23" for "#", the same encoding the option
		// values use.
		String page = alice.get("/cases/index.jsp?cList_0=alice%2F%23Gmine");
		assertTrue(page, page.contains("<B>&nbsp; alice :</b>"));
		assertTrue(page, page.contains("onChange='jumpToList(\"/cases/index.jsp\", this, \"cList_0=\", \"\");'>"));
		// Alice's own menu holds "#Gmine" but not "#hidden", and it leaves out the night folder.
		// Bob's view of her lists, checked below, shows both of her lists.
		assertTrue(page, page.contains("<OPTION value=\"\">Default list\n<optgroup label=\"alice's lists:\">\n"
			+ "<OPTION value=\"alice%2F%23Gmine\" selected>#Gmine\n</optgroup label=\"\">\n<optgroup label=\"staff lists:\">\n"
			+ "<OPTION value=\"%23staff%2F%23Gshared\">#Gshared\n</optgroup label=\"\">\n</select>"));
		assertFalse(page, page.contains("dotdotButton"));

		page = alice.get("/cases/index.jsp");
		// Without cList_0 the empty-valued Default list is selected and no named list is.
		assertTrue(page, page.contains("<OPTION value=\"\" selected>Default list") && !page.contains("\" selected>#"));

		page = alice.get("/cases/index.jsp?cList_0=%23staff%2F%23Gshared");
		// A list in a group folder titles the page with the group name followed by "group".
		assertTrue(page, page.contains("<B>&nbsp; staff group :</b>") && page.contains("<OPTION value=\"%23staff%2F%23Gshared\" selected>#Gshared"));

		page = alice.get("/cases/index.jsp?cList_0=%23night%2F%23Gowl");
		// The night list gets its own option group once it is requested, though it was absent from
		// alice's default menu.
		assertTrue(page, page.contains("<optgroup label=\"night lists:\">\n<OPTION value=\"%23night%2F%23Gowl\" selected>#Gowl\n"));
	}

	@Test
	public void administratorSeesAnotherUsersLists () throws Exception
	{
		// The context value holds an apostrophe, an ampersand and spaces, so the checks below show
		// it carried into links form-encoded as "O%27Brien+%26+co".
		String page = bob.get("/cases/index.jsp?cList_0=alice%2F%23hidden&cDisposableContext=" + encode("O'Brien & co"));
		// When bob views another user's list, the owner's name becomes a link back to bob's own
		// lists, keeping the context.
		assertTrue(page, page.contains("<a href=\"index.jsp?cDisposableContext=O%27Brien+%26+co\" alt=\"Back to bob's lists\" title=\"Back to bob's lists\">alice</a>"));
		assertTrue(page, page.contains("this, \"cList_0=\", \"cDisposableContext=O%27Brien+%26+co\");'>"));
		assertTrue(page, page.contains("<OPTION value=\"alice%2F%23Gmine\">#Gmine\n<OPTION value=\"alice%2F%23hidden\" selected>#hidden\n"));
		// Bob's ".access" list is labelled "Global restriction" rather than by its file name.
		assertTrue(page, page.contains("<optgroup label=\"bob's lists:\">\n<OPTION value=\"bob%2F.access\">Global restriction\n"));
		// This is the markup built by JSHelper.getJsButtonSLink, with the button name, the encoded
		// title and a location that starts with BASE.
		assertTrue(page, page.contains("<INPUT type=button name=\"dotdotButton\" value=\"..\" title=\"See all lists\" onClick=\"location.href='"
			+ BASE + "/cases/lists.jsp?cListType=0'\">"));
	}

	@Test
	public void readOnlyFormPrintsTheTitleOnly () throws Exception
	{
		String page = alice.get("/readonly.jsp?cList_0=alice%2F%23Gmine");
		// The read-only form puts owner and list name in the title and renders no menu at all.
		assertTrue(page, page.contains("<B>&nbsp; alice: \n#Gmine</b></font></NOBR></td>") && !page.contains("<SELECT"));
	}

	@Test
	public void embedsTheUploader () throws Exception
	{
		String page = alice.get("/cases/index.jsp?cList_0=alice%2F%23Gmine");
		assertTrue(page, page.contains(" ARCHIVE = \"" + BASE + "/applets/epapplets.jar," + BASE + "/applets/jai_codec.jar\""));
		assertTrue(page, page.contains(" uploadurl =\"" + BASE + "/cases/uploadFile.jsp\""));
		// In the attribute the query separator is written as "&amp;" because the value sits inside
		// HTML.
		assertTrue(page, page.contains(" redirecturl =\"" + BASE + "/archive/dicomdir.jsp?cMode=Client&amp;cList_0=alice%2F%23Gmine\""));
		// Only the part of the session cookie before its first dot is expected: "abc.x" would give
		// "abc".
		assertTrue(page, page.contains(" sessionid = \"" + alice.sessionCookie().replaceAll("\\..*", "") + "\" ></embed>"));
	}
}
