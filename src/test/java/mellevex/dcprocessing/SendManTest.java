/*
 * Tests SendMan from three sides. Through send.jsp it sends a real object to a storescp process.
 * Through SendProcess it reads scripted replies from a Unix-socket server thread. Through
 * startSendman it runs a script that records its arguments, to show the command line built from a
 * device's settings. Target rows and device files are written per test into the shared database
 * and DICOM_VAR folder.
 */
package mellevex.dcprocessing;

import static org.junit.Assert.*;

import mellevex.WebAppTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.newsclub.net.unix.AFUNIXServerSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

public class SendManTest extends WebAppTest {

	@Test
	public void sendsAnObjectToADevice () throws Exception
	{
		File dump = new File(TMP, "object.dump");
		File object = new File(TMP, "object.dcm");
		// The dump gives the SOP class, the instance UID and the study and series UIDs, which are
		// enough for storescp to accept and store the object.
		Files.writeString(dump.toPath(), "(0008,0016) UI =SecondaryCaptureImageStorage\n(0008,0018) UI [1.2.3.4.5.6.7]\n"
			+ "(0020,000d) UI [1.2.3.4.5]\n(0020,000e) UI [1.2.3.4.5.6]\n");
		assertEquals(0, new ProcessBuilder("dump2dcm", "+te", dump.getPath(), object.getPath()).inheritIO().start().waitFor());
		File received = new File(TMP, "received");
		received.mkdir();
		int port;
		// A port number is taken from a socket bound to port 0 and then released, so storescp and
		// the target row can use it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		sql("INSERT INTO TARGETS VALUES ('archive2', '127.0.0.1', ?, 'ARCHIVE2', 'N', 'N')", "" + port);
		// storescp stores every object it receives in the "received" folder, which lets the count
		// below prove one transfer.
		Process storescp = new ProcessBuilder("storescp", "-od", received.getPath(), "" + port).inheritIO().start();
		Client client = new Client();
		client.signIn("bob", "bob-secret");
		String send = "/dicom/send.jsp?device=archive2&object=" + encode(object.getPath());
		try {
			// This waits up to 50 × 100 ms, about 5 s, for storescp to accept connections before
			// sending.
			for (int i = 0; i < 50 && !listens(port); i++)
				Thread.sleep(100);
			assertEquals("SEND_OK", client.get(send).trim());
			assertEquals(1, received.list().length);
		} finally {
			storescp.destroy();
			// Waiting for the process to end makes sure the port is closed before the next send.
			storescp.waitFor();
		}
		String failed = client.get(send).trim();
		// With storescp gone the same send reports SEND_FAILED with the refused connection. An
		// unknown device gives SEND_NODEVICE.
		assertTrue(failed, failed.startsWith("SEND_FAILED ") && failed.contains("Connection refused"));
		assertEquals("SEND_NODEVICE", client.get("/dicom/send.jsp?device=nowhere&object=x").trim());
	}

	/**
	 * Returns true only if a TCP connection to the port can be opened.
	 */
	static boolean listens (int port)
	{
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void readsTheSendManagersReplies () throws Exception
	{
		// Each row is a reply line, the expected code name and the expected description. Text
		// after "#" becomes the description, even at 300 characters. "-" in a result maps to "_"
		// in the code. An unknown result gives SEND_ERROR, and a line without the "RESULT: "
		// prefix gives SEND_SOCKET.
		String[][] replies = {
			{"RESULT: FAILED#" + "x".repeat(300), "SEND_FAILED", "x".repeat(300)},
			{"RESULT: OK", "SEND_OK", null}, {"RESULT: OK#x", "SEND_OK", "x"}, {"RESULT: OK-APPLY", "SEND_OK_APPLY", null},
			{"RESULT: OK-APPLY#x", "SEND_OK_APPLY", "x"}, {"RESULT: OK-SOPLIST", "SEND_OK_SOPLIST", null},
			{"RESULT: FAILED", "SEND_FAILED", null}, {"RESULT: FAILED#x", "SEND_FAILED", "x"}, {"RESULT: ERROR#x", "SEND_ERROR", "x"},
			{"RESULT: what", "SEND_ERROR", null}, {"OK", "SEND_SOCKET", null}};
		File socket = new File(TMP, "replies.sock");
		AFUNIXServerSocket server = AFUNIXServerSocket.newInstance();
		server.bind(new AFUNIXSocketAddress(socket));
		// The thread plays the send manager: for each reply it reads lines up to "ENDCMD", which
		// ends one command, and then writes the reply. The last readLine waits for the client's
		// closing before the socket is closed. Errors end the thread silently.
		Thread sendman = new Thread(() -> {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				for (String[] reply : replies) {
					while (!"ENDCMD".equals(in.readLine()));
					s.getOutputStream().write((reply[0] + "\n").getBytes());
				}
				in.readLine();
			} catch (Exception e) { }
		});
		sendman.start();
		// SendProcess is an inner class, so it needs a SendMan instance. Its second argument is
		// the socket path it connects to.
		SendMan.SendProcess process = new SendMan().new SendProcess("any", socket.getPath());
		assertTrue(process.connectUnix());
		for (String[] reply : replies) {
			// Each call consumes exactly one reply, in the order of the rows.
			SendMan.SendResult result = process.sendObject("/o.dcm", null, null);
			assertEquals(reply[0], reply[1], result.getCode().name());
			assertEquals(reply[0], reply[2], result.getDescription());
		}
		process.closeUnix();
		sendman.join();
		server.close();
	}

	@Test
	public void startsTheSendManagerWithTheDevicesOptions () throws Exception
	{
		File home = new File(TMP, "dicom");
		File script = new File(home, "bin/wsendman.sh");
		script.getParentFile().mkdirs();
		// The script writes each argument on its own line to its own path plus ".args", so the
		// command line can be compared exactly.
		Files.writeString(script.toPath(), "#!/bin/sh\nprintf '%s\\n' \"$@\" > \"$0.args\"\n");
		script.setExecutable(true);
		String var = System.getProperty("DICOM_VAR");
		new File(var, "devices").mkdirs();
		// The quoted part of STORESCU_FLAGS stays one argument, "--opt a b", while the rest is
		// split on spaces.
		Files.writeString(new File(var, "devices/tls.cfg").toPath(), "HARD_EDIT=NO\nREMOVE_PRIVATE_TAGS=TRUE\nCONNECTION_TIMEOUT=0\nSEND_TIMEOUT=30\n"
			+ "STORESCU_FLAGS=--max-pdu 8192 \"--opt a b\"\n");
		Files.writeString(new File(var, "devices/tls.lst").toPath(), "");
		Files.writeString(new File(var, "devices/plain.cfg").toPath(), "HARD_EDIT=YES\n");
		Files.writeString(new File(var, "storageSOPClasses.lst").toPath(), "");
		// Only the "tls" row, with 'S', gets the TLS options and key files. Only "tls" has its own
		// ".lst", so "plain" falls back to the shared storageSOPClasses.lst.
		sql("INSERT INTO TARGETS VALUES ('tls', 'pacs', 104, 'PACS', 'S', 'C'), ('plain', 'pacs', 104, 'PACS', 'N', 'P')");
		String bin = home + "/bin/";
		// DICOM_HOME points the started script and the invalidpc.sh path at the temporary bin
		// folder. It is cleared afterwards so other tests do not see it.
		System.setProperty("DICOM_HOME", home.getPath());
		try {
			// "STORESCU" is SystemConfig's default AE title, since no system.cfg is written here.
			assertEquals(Arrays.asList("-aet", "STORESCU", "--call", "PACS", "--pass-taskinfo", "+tls", "target/im/conf/site.key",
				"target/im/conf/site.pem", "-ic", "+pd", "+E", bin + "invalidpc.sh", "+an", "+pr", "-st", "30", "--sopclass-file", var + "/devices/tls.lst",
				"--max-pdu", "8192", "--opt a b", "pacs", "104", "tls.sock"), commandLine("tls", script));
			assertEquals(Arrays.asList("-aet", "STORESCU", "--call", "PACS", "--pass-taskinfo", "+E", bin + "invalidpc.sh", "+aa",
				"--sopclass-file", var + "/storageSOPClasses.lst", "pacs", "104", "plain.sock"), commandLine("plain", script));
		} finally {
			System.clearProperty("DICOM_HOME");
		}
	}

	static List<String> commandLine (String device, File script) throws Exception
	{
		// The socket name is expected as the final argument of the command line.
		SendMan.SendProcess process = new SendMan().new SendProcess(device, device + ".sock");
		assertTrue(process.startSendman());
		// Waiting for the script to exit makes sure the ".args" file is complete before it is
		// read.
		process.m_process.waitFor();
		return Files.readAllLines(new File(script + ".args").toPath());
	}
}
