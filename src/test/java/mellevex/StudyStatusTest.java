/*
 * Checks study status: which choices the status form offers, how a change is reported to an open
 * viewer session, how IMTypest renders its radio inputs, and how IMTypeACTN builds its action list
 * from useractions.conf. The viewer session is polled through session.jsp with a session id, and
 * the test shows that each queued notice is returned once. Rows and files written here stay for
 * later tests in the same JVM.
 */
package mellevex;

import static org.junit.Assert.*;

import mellevex.types.enumeration.IMTypeACTN;
import mellevex.types.enumeration.IMTypest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StudyStatusTest extends WebAppTest {

	@Test
	public void viewSessionReportsStatusChangesOfItsPatients () throws Exception
	{
		// S1 to S3 share "P" in the second column and S4 has "Q". S3 alone has a value in the
		// fourth column, and later checks show changes to S3 and S4 send no notice.
		sql("INSERT INTO STUDIES VALUES ('S1', 'P', '0', NULL), ('S2', 'P', '20', NULL), ('S3', 'P', '0', 'shortcut'), ('S4', 'Q', '0', NULL)");
		Client viewer = new Client();
		viewer.signIn("alice", "alice-secret");
		String poll = "/viewer/session.jsp?ViewSessionID=V1";
		// Opening the session on S1 ties it to S1's patient. The poll right after is empty because
		// nothing has changed yet.
		viewer.get(poll + "&study=S1");
		assertEquals("", viewer.get(poll).trim());

		// S2 belongs to the same patient as S1, so saving status 50 on it queues a notice that
		// names S1, the study the session was opened with.
		String page = viewer.request("/cases/status.jsp?study=S2", "status_st=50").body();
		assertTrue(page, page.contains("Status of S2: <b>Read</b>") && page.contains("NAME=\"status_st\" VALUE=\"50\" CHECKED>"));
		// A plain user gets 4 radio buttons and bob gets 6, the same counts as the forward-only
		// and all modes checked below.
		assertEquals(4, count(page, "<INPUT TYPE=RADIO"));
		sql("MERGE INTO USERACCESS KEY(ID) VALUES ('bob', 'staff', 'AI')");
		Client administrator = new Client();
		administrator.signIn("bob", "bob-secret");
		assertEquals(6, count(administrator.get("/cases/status.jsp?study=S2"), "<INPUT TYPE=RADIO"));
		assertEquals("# RefreshPatientFolder: S1", viewer.get(poll).trim());
		// The second poll is empty because the notice was handed out once.
		assertEquals("", viewer.get(poll).trim());
		// A session id holding a relative path does not reach V1's queued notices.
		assertEquals("", viewer.get("/viewer/session.jsp?ViewSessionID=" + encode("../LOGIN_TMP/V1")).trim());

		// opened again, the patient's states are the stored ones
		viewer.get(poll + "&study=S1");
		viewer.request("/cases/status.jsp?study=S3", "status_st=50");
		viewer.request("/cases/status.jsp?study=S4", "status_st=50");
		assertEquals("", viewer.get(poll).trim());
	}

	@Test
	public void statusInputOffersForwardOnlyOrAll ()
	{
		IMTypest type = new IMTypest();
		// From state 50 forward-only mode renders 50, 60, 80 and 100 as inputs and shows the
		// earlier states as disabled text.
		String forward = type.input("status_st", IMTypest.INPUT_FORWARD, "50");
		assertTrue(forward, forward.contains("<span class=FontDisabled>Unviewed</span>") && forward.contains("<span class=FontDisabled>Viewed</span>"));
		assertTrue(forward, forward.contains("VALUE=\"50\" CHECKED>") && forward.contains("VALUE=\"60\">")
			&& forward.contains("VALUE=\"80\">") && forward.contains("VALUE=\"100\">"));
		assertEquals(4, count(forward, "<INPUT"));

		String all = type.input("status_st", IMTypest.INPUT_ALL, "50");
		assertEquals(6, count(all, "<INPUT"));
		assertEquals(0, count(all, "FontDisabled"));

		// With an unknown current value "33", all six states are disabled and none can be chosen.
		String unknown = type.input("status_st", IMTypest.INPUT_FORWARD, "33");
		assertEquals(0, count(unknown, "<INPUT"));
		assertEquals(6, count(unknown, "FontDisabled"));
	}

	static int count (String s, String part)
	{
		// The limit of -1 keeps trailing empty pieces, so a match at the very end still counts:
		// "ab" split on "b" gives ["a", ""], which is 1. The part is read as a regular expression.
		return s.split(part, -1).length - 1;
	}

	@Test
	public void actionsAddTheUsersOwnSorted () throws Exception
	{
		File casesFile = new File(System.getProperty("CASES_HOME"), "cfg/useractions.conf");
		casesFile.getParentFile().mkdirs();
		// The comment and blank lines are skipped and the names are trimmed, so "  zap it \r"
		// becomes "zap it". Each name then gets the "User_" prefix.
		Files.writeString(casesFile.toPath(), "# a comment\n\n  zap it \r\nAardvark\n");
		// calcActions rebuilds the list from the file; enumValues alone is called afterwards.
		IMTypeACTN.calcActions();
		List<String> actions = Arrays.asList(new IMTypeACTN().enumValues());
		assertTrue(actions.toString(), actions.containsAll(List.of("User_zap it", "User_Aardvark", "acquire", "Check In")));
		assertEquals(2, actions.stream().filter(a -> a.startsWith("User_")).count());
		String[] sorted = actions.toArray(new String[0]);
		// The list must already be in case-insensitive order, so lower-case "acquire" sorts in
		// among capitalised names.
		Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		assertEquals(Arrays.asList(sorted), actions);

		// After a file in CONF is written and the list rebuilt, its action appears and the
		// CASES_HOME action "Aardvark" is gone.
		Files.writeString(new File(System.getProperty("CONF"), "useractions.conf").toPath(), "from conf\n");
		IMTypeACTN.calcActions();
		actions = Arrays.asList(new IMTypeACTN().enumValues());
		assertTrue(actions.contains("User_from conf") && !actions.contains("User_Aardvark"));
	}
}
