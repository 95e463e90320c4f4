/*
 * Logging, HTML and URL encoding, file reading and command running for the rest of the
 * application. DEBUG and ERRORLOG write to one java.util.logging logger named "mellevex", at the
 * FINE and SEVERE levels, with an optional "where: " prefix. runCommandEx starts a process,
 * collects its standard output into a string, and returns that string with the exit code in a
 * CommandResult.
 */
package mellevex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Helper {

	private static final Logger LOG = Logger.getLogger("mellevex");

	public static void DEBUG (String msg)
	{
		LOG.fine(msg);
	}

	public static void DEBUG (String where, String msg)
	{
		LOG.fine(where + ": " + msg);
	}

	public static void ERRORLOG (String msg)
	{
		LOG.severe(msg);
	}

	public static void ERRORLOG (String where, String msg)
	{
		LOG.severe(where + ": " + msg);
	}

	public static String throwable2String (Throwable t)
	{
		StringWriter sw = new StringWriter();
		// Gives the full stack trace, cause chain included, as printStackTrace writes it.
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String htmlEncode (String s)
	{
		return htmlEncode(s, false);
	}

	/**
	 * @param nbsp spaces become non-breaking spaces too
	 */
	public static String htmlEncode (String s, boolean nbsp)
	{
		// A null input gives an empty string rather than "null".
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				// With nbsp, "a b" gives "a&nbsp;b"; without it, the space is kept.
				case ' ': sb.append(nbsp ? "&nbsp;" : " "); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** encodes in the platform's charset */
	public static String URLEncode (String s)
	{
		return URLEncoder.encode(s, Charset.defaultCharset());
	}

	public static String URLEncodeUTF8 (String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * @return the array, sorted without regard to case
	 */
	public static String[] sortCaseInSensitive (String[] a)
	{
		// Sorts the given array in place and returns that same array, not a copy.
		Arrays.sort(a, String.CASE_INSENSITIVE_ORDER);
		return a;
	}

	/** replaces every literal occurrence of from */
	public static String replace (String s, String from, String to)
	{
		return s.replace(from, to);
	}

	/**
	 * @return the content of the file, or null when it can't be read
	 */
	public static String readTextFile (String path)
	{
		try {
			// The bytes are decoded in the platform default charset.
			return new String(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Runs a command and waits for its end; its error output goes to the server's.
	 * @param env NAME=VALUE entries added to the environment
	 */
	public static CommandResult runCommandEx (String[] cmd, String[] env)
	{
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT);
		for (String entry : env) {
			int eq = entry.indexOf('=');
			// The first '=' splits the name from the value, so "A=b=c" sets A to "b=c".
			pb.environment().put(entry.substring(0, eq), entry.substring(eq + 1));
		}
		try {
			Process p = pb.start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = p.getInputStream()) {
				// All output is read before waitFor, so a process that writes more than a pipe
				// holds does not stall.
				in.transferTo(out);
			}
			return new CommandResult(p.waitFor(), out.toString());
		} catch (IOException | InterruptedException e) {
			ERRORLOG("Helper.runCommandEx", cmd[0] + ": " + e);
			// An exit code of -1 with empty output marks a failure to start, to read, or an
			// interrupt.
			return new CommandResult(-1, "");
		}
	}

	public static class CommandResult {
		int m_exitCode;
		String m_output;

		CommandResult (int exitCode, String output)
		{
			m_exitCode = exitCode;
			m_output = output;
		}

		public int getExitCode ()
		{
			return m_exitCode;
		}

		public String getOutput ()
		{
			return m_output;
		}
	}
}
