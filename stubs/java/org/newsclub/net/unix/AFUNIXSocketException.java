// Stand-in for the exception of that name that older junixsocket versions had and 2.11.1 no longer
// holds; SendMan catches it when a connect to the send manager's socket fails. The current
// junixsocket throws other SocketExceptions, which the IOException catch beside it takes.
package org.newsclub.net.unix;

import java.net.SocketException;

public class AFUNIXSocketException extends SocketException {

	private static final long serialVersionUID = 1L;
}
