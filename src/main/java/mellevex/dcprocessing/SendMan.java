/*
 * Each call runs one DICOM send script for one target device and sends one object to it over a
 * Unix domain socket, using a line-based command and reply. The outer sendObject builds a
 * SendProcess with its own socket path and calls start, then sendObject, then stop. start looks
 * the device up in the database, builds the command line, runs the script and connects to it.
 * sendObject writes a CMD…ENDCMD block and turns the one RESULT line that comes back into a
 * SendResult. A device ID with no table row is not a start failure: it sets a flag that turns
 * connecting and stopping into no-ops and makes sendObject answer SEND_NODEVICE.
 */
package mellevex.dcprocessing;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.Taskd;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.SystemConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.Vector;

import org.newsclub.net.unix.AFUNIXSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

/**
 * Sends DICOM objects to the devices of TARGETTBL through the DICOM toolkit's send manager.
 */
public class SendMan {

	/**
	 * SEND_SOCKET covers write and read failures and malformed replies, SEND_NODEVICE an ID with
	 * no table row, and SEND_ERROR a failed start or an unrecognized reply, besides the script's
	 * own ERROR.
	 */
	public enum ResultCode { SEND_OK, SEND_OK_APPLY, SEND_OK_SOPLIST, SEND_FAILED, SEND_ERROR, SEND_SOCKET, SEND_NODEVICE }

	/**
	 * Holds the code plus the text that followed '#' in the script's reply, when there was any.
	 */
	public static class SendResult {
		ResultCode m_code;
		String m_description;

		public SendResult (SendMan sendMan, ResultCode code)
		{
			this(sendMan, code, null);
		}

		public SendResult (SendMan sendMan, ResultCode code, String description)
		{
			m_code = code;
			m_description = description;
		}

		public ResultCode getCode ()
		{
			return m_code;
		}

		/** @return what the send manager said beside the code, or null */
		public String getDescription ()
		{
			return m_description;
		}
	}

	/**
	 * Sends one object to a device, through a send manager started for this call.
	 * @param pbr sent along when not null
	 * @param jobID the task daemon's job, or null
	 */
	public SendResult sendObject (String device, String object, String pbr, String jobID)
	{
		// The random UUID gives each call its own socket file under DICOM_VAR, so concurrent sends
		// do not collide; the script receives the path as its last argument.
		SendProcess process = new SendProcess(device, IMEnvBase.getEnv("DICOM_VAR") + "/sendman-" + UUID.randomUUID() + ".sock");
		// When start fails, stop is not reached, so connectUnix removes the process and socket
		// file itself on its own failure path.
		if (!process.start())
			return new SendResult(this, ResultCode.SEND_ERROR, "The send manager did not start");
		try {
			return process.sendObject(object, pbr, jobID);
		} finally {
			process.stop();
		}
	}

/**
 * An inner class, so results can be built with SendMan.this; one instance owns one script process
 * and one socket, used in the order start, sendObject, stop.
 */
public class SendProcess {

	String m_device;
	String m_socketPath;
	Process m_process;
	InputStream m_procOut;
	InputStream m_procErr;
	AFUNIXSocket m_socket;
	InputStream m_sockIn;
	OutputStream m_sockOut;
	/**
	 * Once set, m_process stays null, which is why connectUnix and stopSendman return early on
	 * this flag.
	 */
	boolean m_noDeviceFound;

	SendProcess (String device, String socketPath)
	{
		m_device = device;
		m_socketPath = socketPath;
		m_process = null;
		m_procOut = null;
		m_procErr = null;
		m_socket = null;
		m_sockIn = null;
		m_sockOut = null;
		m_noDeviceFound = false;
	}

	/**
	 * Returns false on an SQL error or when exec fails, and true, with m_noDeviceFound set, when
	 * the ID has no row.
	 */
	boolean startSendman ()
	{
		String host, ae, protocol, type;
		int port;

		// get device infos
		try (PreparedStatement sm = IMEnv.getDB().prepareStatement ("select HOST,PORT,AE,PROTOCOL,TYPE from "+IMEnvBase.getEnv("TARGETTBL")+" where ID=?")) {
			sm.setString (1, m_device);
			ResultSet rs = sm.executeQuery();
			if (rs.next()) {
				host = rs.getString("HOST");
				port = rs.getInt("PORT");
				ae = rs.getString("AE");
				protocol = rs.getString("PROTOCOL");
				type = rs.getString("TYPE");
				rs.close();
			}
			else {
				rs.close();
				m_noDeviceFound = true;
				// Returning true lets start continue into connectUnix, which succeeds at once
				// because of the flag.
				return true;
			}
		}
		catch (SQLException e) {
			return false;
		}

		SystemConfig sysCfg = new SystemConfig();
		DeviceConfig devCfg = new DeviceConfig (m_device);

		Vector<String> sendman = new Vector<String>();
		sendman.add (IMEnvBase.getEnv("DICOM_HOME")+"/bin/wsendman.sh");
		sendman.add ("-aet");
		sendman.add (sysCfg.getAETitle());
		sendman.add ("--call");
		sendman.add (ae);
		if (("C".equals(type)) || ("P".equals(type)))
			sendman.add ("--pass-taskinfo");
		// Protocol "S" adds the TLS options, taking the key and certificate paths from the
		// environment.
		if ("S".equals(protocol)) {
			sendman.add ("+tls");
			sendman.add (IMEnvBase.getEnv("SSL_SITE_KEY"));
			sendman.add (IMEnvBase.getEnv("SSL_SITE_CERT"));
			sendman.add ("-ic");
			sendman.add ("+pd");
		}
		sendman.add ("+E");
		sendman.add (IMEnvBase.getEnv("DICOM_HOME")+"/bin/invalidpc.sh");
		String hardEdit = devCfg.getHardEdit();
		// Any value other than "NO" or "YES", including null, adds neither flag.
		if ("NO".equals(hardEdit)) {
			sendman.add("+an");
		}
		else if ("YES".equals(hardEdit)) {
			sendman.add("+aa");
		}
		if (devCfg.getRemovePrivateTags() == DeviceConfig.DcBool.TRUE) {
			sendman.add("+pr");
		}
		int connectionTimeout = devCfg.getConnectionTimeout();
		int sendTimeout = devCfg.getSendTimeout();
		int receiveTimeout = devCfg.getReceiveTimeout();
		// Only positive timeouts are passed, so zero or a negative value omits the option.
		if (connectionTimeout > 0) {
			sendman.add("-ct");
			sendman.add (""+connectionTimeout);
		}
		if (sendTimeout > 0) {
			sendman.add("-st");
			sendman.add (""+sendTimeout);
		}
		if (receiveTimeout > 0) {
			sendman.add("-rt");
			sendman.add (""+receiveTimeout);
		}

		String devFile = IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + m_device + ".lst";
		String defFile = IMEnvBase.getEnv("DICOM_VAR") + "/storageSOPClasses.lst";
		// The per-device SOP class list takes precedence over the shared one; when neither file
		// exists, no list is passed.
		if (new File(devFile).exists()) {
			sendman.add ("--sopclass-file");
			sendman.add (devFile);
		}
		else if (new File(defFile).exists()) {
			sendman.add ("--sopclass-file");
			sendman.add (defFile);
		}

		String otherFlags = devCfg.getStorescuFlags();
		// The stored flags are split into separate arguments and placed before the positional
		// ones.
		if ((otherFlags != null) && (!"".equals(otherFlags)))
			sendman.addAll(IMScript.parseCommandLine(otherFlags));

		// Host, port and socket path go last, after every option.
		sendman.add (host);
		sendman.add (""+port);
		sendman.add (m_socketPath);
		String strCmd[] = sendman.toArray(new String[0]);

		try {
			// The array form gives each element as one argument, with no shell splitting.
			m_process = Runtime.getRuntime().exec (strCmd);
		}
		catch (IOException e) {
			return false;
		}
		m_procOut = m_process.getInputStream();
		m_procErr = m_process.getErrorStream();

		// discard pending output of sendman
		devNull();
		return true;
	}

	/**
	 * Skips what available() reports on stdout and stderr without blocking; errors are ignored,
	 * and skip may drop fewer bytes than asked.
	 */
	void devNull ()
	{
		try {
			int nAvail;
			nAvail = m_procOut.available();
			if (nAvail > 0)
				m_procOut.skip (nAvail);
		}
		catch (IOException e) { }

		try {
			int nAvail;
			nAvail = m_procErr.available();
			if (nAvail > 0)
				m_procErr.skip (nAvail);
		}
		catch (IOException e) { }
	}

	void stopSendman ()
	{
		if (m_noDeviceFound)
			return;
		devNull();
		// waitFor returns once the script ends, which depends on stop having sent EXIT through
		// closeUnix first; an interrupt is ignored and cleanup goes on.
		try { m_process.waitFor(); }
		catch (InterruptedException e) { }
		try { m_procOut.close(); }
		catch (IOException e) { }
		try { m_procErr.close(); }
		catch (IOException e) { }
		m_process.destroy();
		File sockFile = new File(m_socketPath);
		if (sockFile.exists())
			sockFile.delete();
	}
	
	/**
	 * Retries up to 50 times because the script may not have created its socket yet. The pause is
	 * 100 ms × (i/10 + 1): attempts 0–9 wait 100 ms and attempts 40–49 wait 500 ms, so all
	 * failures take about 15 s.
	 */
	boolean connectUnix ()
	{
		if (m_noDeviceFound)
			return true;
		File sockFile = new File (m_socketPath);
		for (int i = 0; i < 50; i++) {
			try {
				m_socket = AFUNIXSocket.newInstance();
				m_socket.connect (new AFUNIXSocketAddress(sockFile));
				break;
			} catch (SocketException e) {
				IMEnv.debugLog ("SendMan::connectUnix("+m_socketPath+") can't connect["+i+"]: "+e.toString());
			} catch (IOException e) {
				IMEnv.debugLog ("SendMan::connectUnix("+m_socketPath+") can't connect["+i+"]: "+e.toString());
			}
			// A socket left from a failed attempt is closed and set to null, so after the last
			// failure m_socket is null and the stream lookup below throws.
			try {
				if (m_socket != null) {
					IMEnv.debugLog ("SendMan::connectUnix("+m_socketPath+") closing after failed attempt["+i+"]");
					m_socket.close();
					m_socket = null;
				} else {
					IMEnv.debugLog ("SendMan::connectUnix("+m_socketPath+") m_socket is null");
				}
			} catch (IOException e) {
				IMEnv.debugLog ("SendMan::connectUnix("+m_socketPath+") error when closing after failed attempt["+i+"]: "+e.toString());
			}
			try { Thread.sleep(100L * ((i/10)+1)); } catch (InterruptedException e) { }
		}
		try {
			m_sockIn = m_socket.getInputStream();
			m_sockOut = m_socket.getOutputStream();
		} catch (Throwable e) {
			// m_socket is null if every connect attempt failed
			Helper.ERRORLOG ("SendMan", "Can't connect to sendman via unix port: "+m_socketPath);
			// Without this cleanup the script process and its socket file would remain after a
			// failed start.
			closeUnix();
			m_process.destroy();
			if (sockFile.exists())
				sockFile.delete();
			return false;
		}
		try {
			// A failure here is only logged; the connection is still used.
			m_socket.setKeepAlive(true);
		} catch (SocketException e) {
			Helper.ERRORLOG ("SendMan", "Setting keep alive for "+m_socketPath+" throwed exception "+e.toString());
		}
		Helper.DEBUG ("SendMan", "Connected to "+m_socketPath);
		return true;
	}

	void sendLine (String line) throws IOException
	{
		// getBytes uses the platform default charset; each line ends in '\n' and is flushed at
		// once so the script sees it without delay.
		m_sockOut.write (line.getBytes());
		m_sockOut.write ('\n');
		m_sockOut.flush();
	}

	// reads a single line, without its end of line
	String readLine () throws IOException
	{
		// Reads byte by byte up to '\n', so "RESULT: OK\n" yields "RESULT: OK"; a '\r' before it
		// would stay in the line, and a last line without '\n' is still returned.
		ByteArrayOutputStream servLine = new ByteArrayOutputStream();
		int c;
		while (((c = m_sockIn.read()) >= 0) && (c != '\n'))
			servLine.write (c);
		// Returns null on end of stream before any byte.
		if ((c < 0) && (servLine.size() == 0))
			return null;
		return servLine.toString();
	}

	void closeUnix ()
	{
		// EXIT is sent before closing so the script can finish; each field is set to null, so a
		// second call does nothing.
		if (m_sockOut != null) {
			try {
				sendLine ("EXIT");
				m_sockOut.close();
			} catch (IOException e) { }
			m_sockOut = null;
		}
		if (m_sockIn != null) {
			try { m_sockIn.close(); } catch (IOException e) { }
			m_sockIn = null;
		}
		if (m_socket != null) {
			try {
				IMEnv.debugLog ("SendMan::closeUnix("+m_socketPath+") closing socket");
				m_socket.close();
			} catch (IOException e) {
				IMEnv.debugLog ("SendMan::closeUnix("+m_socketPath+") closing socket throwed exception: "+e.toString());
			}
			m_socket = null;
		}
	}
	
	boolean start ()
	{
		// connectUnix runs only when startSendman returned true.
		return startSendman() && connectUnix();
	}
	
	void stop ()
	{
		// The socket is closed, and EXIT sent, before stopSendman waits for the process, or
		// waitFor could block.
		closeUnix();
		stopSendman();
	}
	
	/**
	 * Writes CMD, optional JOBID, JOBINFO and JOBPRIORITY lines, OBJECT, an optional PBR line and
	 * ENDCMD, then reads exactly one reply line.
	 */
	SendMan.SendResult sendObject (String object, String pbr, String jobID)
	{
		Helper.DEBUG ("SendProcess::sendObject("+object+", "+pbr+", "+jobID+")");
		// The checks run in order: missing device, then null object as SEND_FAILED, then no socket
		// as SEND_SOCKET.
		if (m_noDeviceFound)
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_NODEVICE);
		if (object == null)
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_FAILED);
		if (m_socket == null)
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_SOCKET);
		try {
			sendLine("CMD");
			if (jobID != null) {
				String jobInfo = Taskd.getJobInfo (jobID);
				String jobPri = Taskd.getRelPriority (jobID);
				sendLine("JOBID: "+jobID);
				// An empty job info and a relative priority of "0" are not sent.
				if (!"".equals(jobInfo))
					sendLine("JOBINFO: "+jobInfo);
				if (!"0".equals(jobPri))
					sendLine("JOBPRIORITY: "+jobPri);
			}
			sendLine("OBJECT: "+object);
			if (pbr != null)
				sendLine("PBR: "+pbr);
			sendLine("ENDCMD");
		} catch (IOException e) {
			Helper.ERRORLOG ("SendProcess::sendObject", "("+object+"; "+jobID+") IOException in send : "+Helper.throwable2String(e));
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_SOCKET);
		}
		String result;
		try {
			result = readLine();
			// End of stream or any line without the "RESULT: " prefix counts as a socket failure.
			if ((result == null) || (!result.startsWith("RESULT: ")))
				return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_SOCKET);
		} catch (IOException e) {
			Helper.ERRORLOG ("SendProcess::sendObject", "("+object+"; "+jobID+") IOException in readLine : "+Helper.throwable2String(e));
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_SOCKET);
		}
		Helper.DEBUG ("SendProcess::sendObject("+object+"; "+jobID+") RESPONSE: "+result);
		// Drops the 8-character "RESULT: " prefix, so "RESULT: FAILED#busy" becomes "FAILED#busy".
		result = result.substring(8).trim();
		if (result == null)
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_ERROR);
		// Exact matches come before prefix matches; "OK-APPLY#x" does not match "OK#" because its
		// third character is '-', and "OK-SOPLIST" has no '#' form.
		if ("OK".equals(result))
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_OK);
		else if ("OK-APPLY".equals(result))
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_OK_APPLY);
		else if ("OK-SOPLIST".equals(result))
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_OK_SOPLIST);
		else if (result.startsWith("OK#"))
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_OK, result.substring(3));
		else if (result.startsWith("OK-APPLY#"))
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_OK_APPLY, result.substring(9));
		else if (result.startsWith("FAILED")) {
			String descr = null;
			// "FAILED#busy" gives "busy"; a bare "FAILED" makes charAt(6) throw, which is caught
			// and leaves the description null.
			try { if (result.charAt(6) == '#') descr = result.substring(7); } catch (Throwable e) { }
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_FAILED, descr);
		}
		else if (result.startsWith("ERROR")) {
			String descr = null;
			// Same rule at index 5: "ERROR#timeout" gives "timeout", and a bare "ERROR" gives
			// null.
			try { if (result.charAt(5) == '#') descr = result.substring(6); } catch (Throwable e) { }
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_ERROR, descr);
		}
		else
			return new SendMan.SendResult (SendMan.this, SendMan.ResultCode.SEND_ERROR);
	}
}
}
