/*
 * Emits an HTML embed element that loads the Java applet class named in CODE, with its upload,
 * redirect and server URLs built from the session host and the session id passed along. The
 * optional redirect text given to the constructor is HTML-encoded and appended to the redirect
 * URL's query string.
 */
package mellevex.tables;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;

import java.io.IOException;

public
class EmbedUploadTopCell extends TopCell
{
  String m_redirectPar = "";

  public
  EmbedUploadTopCell( TableProperties what
                    , String redirect
                    )
  {
      super( what, null );
      // A null redirect keeps the empty default, so printContent never appends the text "null".
      if( redirect != null )
        m_redirectPar = redirect;
  }

  public
  void printContent(IMSession session)
    throws IOException, IMException
  {
    session.out.print("<embed");
    session.out.print(" type = \"application/x-java-applet\"");
    session.out.print(" CODE = \"ep.clients.FileUploader\"");
    session.out.print(" java_arguments = \"-Xmx2048m\"");
    session.out.print(" ARCHIVE = \"" + session.httpx_host + "/applets/epapplets.jar," + session.httpx_host + "/applets/jai_codec.jar\"");
    session.out.print(" WIDTH = \"140\"");
    session.out.print(" HEIGHT = \"30\"");
    session.out.print(" uploadurl =\"" + session.httpx_host + "/cases/uploadFile.jsp\"");
    session.out.print(" redirecturl =\"" + session.httpx_host + "/archive/dicomdir.jsp?cMode=Client" + Helper.htmlEncode(m_redirectPar) + "\"");
    session.out.print(" uploadurlfiles =\"" + session.httpx_host + "/cases/uploadAndCreateDicomdir.jsp\"");
    session.out.print(" debug = \"false\"");
    session.out.print(" server = \"" + session.httpx_host + "\"");
    session.out.print(" sessionid = \"" + session._sid + "\"");
    session.out.print(" ></embed>");
  }
}
