package mellevex.imtables;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.lists.GenericUserList;
import mellevex.lists.ListDescriptor;
import mellevex.tables.TableDescriptor;
import mellevex.tables.TopCell;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.Format;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspWriter;

/**
 * The top cell of a lists table, showing the current list and a menu of other lists.
 */

public class ListsTopCell extends TopCell
{
   public static final String DEFAULTRESOURCE   = "LISTSTOPCELL_DEFAULT";
   public static final String UNNAMEDRESOURCE   = "LISTSTOPCELL_UNNAMED";

   // is the current user an admin
   boolean m_isAdmin;
   // id of the current user
   String m_user;
   // the table descriptor
   TableDescriptor m_descriptor;
   // is it read only or read write ?
   boolean m_readOnly;
   // the id of list type
   int m_listType;

   @Override
   protected void setDefaultProps() {
	   setDefaultProp("width", "30%");
       setDefaultProp("align", "left");
       super.setDefaultProps();
   }

   /**
    * @param listType the id of list type
    * @param descriptor the table descriptor
    * @param user id of the current user
    * @param isAdmin is the user an admin
    */
   public ListsTopCell (int listType, TableDescriptor descriptor, String user, boolean isAdmin)
   {
      this(listType, descriptor, user, isAdmin, false, null);
   }

   /**
    * @param listType the id of list type
    * @param descriptor the table descriptor
    * @param user id of the current user
    * @param isAdmin is the user an admin
    * @param isReadOnly is it read only or read write ?
    */
   public ListsTopCell (int listType, TableDescriptor descriptor, String user, boolean isAdmin, boolean isReadOnly)
   {
	  this(listType, descriptor, user, isAdmin, isReadOnly, null);
   }

   /**
    * @param listType the id of list type
    * @param descriptor the table descriptor
    * @param user id of the current user
    * @param isAdmin is the user an admin
    * @param isReadOnly is it read only or read write ?
    * @param params the table properties
    */
   public ListsTopCell (int listType, TableDescriptor descriptor, String user, boolean isAdmin, boolean isReadOnly, 
		   Properties params )
   {
      super(descriptor.getTableProperties(), params);
	  m_descriptor = descriptor;
      m_user = user;
      m_isAdmin = isAdmin;
      m_readOnly = isReadOnly;
      m_listType=listType;
   }
   
   /**
    * @param id an id
    * @return the display name of a list
    */
   private String getDisplayNameOfList(String id)
   {	   
	   String displayName = "".equals(id)?"&nbsp;":Helper.htmlEncode(id);
	   if (".access".equals(id)) {
		   displayName = LocalizedMessage.getSimpleMessage("LIST_SAVE_FORM_GLOBAL_RESTRICTION");
	   } else if (".archive".equals(id)) {
		   displayName = LocalizedMessage.getSimpleMessage("LIST_SAVE_FORM_ARCHIVE_FILTER");
	   }
	   // For special lists
	   if ("prefetch".equals(id)) {
		   displayName = LocalizedMessage.getSimpleMessage("LIST_SAVE_FORM_PREFETCH");
	   }
	   if ("prefetch-lite".equals(id)) {
		   displayName = LocalizedMessage.getSimpleMessage("LIST_SAVE_FORM_PREFETCH_THUMBNAILS");
	   }
	   return displayName;
   }
   
   /**
    * Prints the option group with the lists of a user.
    * @param userPath user id followed by "/"
    * @param encodedUserPath URL encoded user path, prefix of the option values
    * @param lff filter for the list files
    * @param selectedKey name of the list to mark as selected
    * @param owner displayed owner; nothing is selected if it starts with "#"
    * @throws IOException
    * @throws IMException 
    */
   public void printUsersLists(IMSession ims, String userPath, String encodedUserPath, FilenameFilter lff, String selectedKey, String owner) 
         throws IOException, IMException
   {
	  JspWriter out = ims.out;
      out.println("<optgroup label=\""+LocalizedMessage.getCompoundMessage("LISTSTOPCELL_USERS_LIST", 
    		  new Format[]{null}, new Object[] {userPath.substring(0, userPath.length()-1)}, false) + ":\">");

      try
      {
         File dir = new File(IMType.getFilterDirectoryName(m_listType, userPath.substring(0, userPath.length()-1)));
         // Get the names of the user's list files without their extension
         ArrayList<String> ar = new ArrayList<String>();
         String[] slist = dir.list(lff);
         for (int i=0; i<slist.length; i++)
            ar.add(slist[i].substring(0, slist[i].length() - 4));
         String[] ld = Helper.sortCaseInSensitive(ar.toArray(new String[0]));

         for (int i=0; i<ld.length; i++)
         {
            String ldEncoded = Helper.URLEncodeUTF8(ld[i]);
            String ldFormatted = getDisplayNameOfList(ld[i]);
            if (ld[i].equals(selectedKey)
                  && !owner.startsWith("#")
            )
               out.println("<OPTION value=\"" + encodedUserPath + ldEncoded + "\" selected>" + ldFormatted );
            else
               out.println("<OPTION value=\"" + encodedUserPath + ldEncoded + "\">" + ldFormatted );
         }
      }
      catch (Throwable t) {}
      out.println("</optgroup label=\"\">");
   }

   /**
    * Prints the option group with the lists of a group.
    * @param group the displayed owner, a user id or "#" followed by a group name
    * @param userGroup the group of the current user
    * @param lff filter for the list files
    * @param selectedKey name of the list to mark as selected
    * @throws IOException
    */
   public void printGroupsLists(IMSession ims, String group, String userGroup, FilenameFilter lff, String selectedKey) 
         throws IOException
   {
	   JspWriter out = ims.out;
       File dir;
      if (!m_user.equals(group) && !group.substring(1).equals(userGroup))
      {
         out.println("<optgroup label=\""+group.substring(1) + " " + LocalizedMessage.getSimpleMessage("LISTSTOPCELL_GROUPS_LISTS").toLowerCase()+":\">");
         dir = new File(IMType.getFilterDirectoryName(m_listType, group));
         // the options open the lists of the group on show
         userGroup = group.substring(1);
      }
      else
      {
         out.println("<optgroup label=\""+userGroup + " " + LocalizedMessage.getSimpleMessage("LISTSTOPCELL_GROUPS_LISTS").toLowerCase()+":\">");
         dir = new File(IMType.getFilterDirectoryName(m_listType, "#" + userGroup));
      }

      // Get the names of the group's list files without their extension
      ArrayList<String> ar = new ArrayList<String>();
      String[] slist = dir.list(lff);
      for (int i=0; i<slist.length; i++)
         ar.add(slist[i].substring(0, slist[i].length() - 4));
      String[] ld = Helper.sortCaseInSensitive(ar.toArray(new String[0]));

      for (int i=0; i<ld.length; i++)
      {
         String ldEncoded = Helper.URLEncode(ld[i]);
         String ldFormatted = getDisplayNameOfList(ld[i]);
         if(ld[i].equals(selectedKey) && group.startsWith("#"))
         {
        	out.println("<OPTION value=\"%23" + userGroup + "%2F" + ldEncoded  + "\" selected>" + ldFormatted );
         }
         else
         {
        	out.println("<OPTION value=\"%23" + userGroup + "%2F" + ldEncoded  + "\">" + ldFormatted );
         }
      }
      out.println("</optgroup label=\"\">");
   }

   /**
    * Prints the title of the current list and, unless read only, a menu to jump to other lists.
    */
   public void printContent(IMSession ims) throws IOException, IMException
   {
	   JspWriter out = ims.out;
	   ListDescriptor listDescriptor = ims.imRequest.getListDescriptor();
	   String regID = ims.regID;
	   String defaultTitle = LocalizedMessage.getSimpleMessage(DEFAULTRESOURCE);
	   String unnamedTitle = " --- "+LocalizedMessage.getSimpleMessage(UNNAMEDRESOURCE)+" --- ";      
	   String formattedTitle;
	   if (listDescriptor.isStateCustom() || listDescriptor.isStateNewCompound())
	   {
		   formattedTitle = unnamedTitle;
	   }
	   else if (listDescriptor.isStateFolder())
	   {
		   formattedTitle = Helper.htmlEncode("<"+listDescriptor.getListName()+">");
		   regID = listDescriptor.getListOwner();
	   }
	   else if (!listDescriptor.isStateSaved())
	   {
		   formattedTitle = defaultTitle;
	   }
	   else
	   {
		   formattedTitle = listDescriptor.getListName();
		   regID = listDescriptor.getListOwner();
	   }
	   
	   // in the read-only state only print the title
	   if (m_readOnly)
	   {
		   out.println("<NOBR><FONT size=4>");
		   out.println("<B>&nbsp; " + regID + ": ");
		   // if the formattedTitle was constructed internally then do not encode the text
		   out.print(((formattedTitle.startsWith("&lt;")) ? formattedTitle : Helper.htmlEncode(formattedTitle)) +
				   "</b></font></NOBR></td>");
		   return;
	   }

	   String userPath;
	   String encodedUserPath;
	   String currentOwner = "";

	   String primaryPage = GenericUserList.getPrimaryPage(m_listType);
	   // Get the group of the current user
	   try (PreparedStatement ps = IMEnv.getDB().prepareStatement(
				   "SELECT AGROUP FROM " + IMEnvBase.getEnv("ACCESSTBL") + " WHERE ID=?"))
	   {
		   ps.setString(1, m_user);
		   ResultSet rs = ps.executeQuery();
		   if(rs.next()) currentOwner = rs.getString("AGROUP");
	   }
	   catch (Throwable t)
	   {
		   Helper.DEBUG("ListsTopCell.printContent", Helper.throwable2String(t));
	   }

	   out.println("<table cellspacing=0 cellpadding=0 height=100%><tr><td>");
	   out.println("<NOBR><FONT size=4>");
	   // Display in top left corner of the list
	   String regIDformatted = regID;
	   
	   if(regIDformatted.startsWith("#"))
	   {
		   regIDformatted = regID.substring(1) + " group" ;
	   }
	   if((regID.equals("#" + currentOwner) || regID.equals(m_user)))
	   {
		   out.println("<B>&nbsp; " + regIDformatted + " :</b></font>");
	   }
	   // Display the values for the users other than the current one
	   else
	   {
		   // add context parameter if necessary
		   String addParam = "";
		   if(ims.imRequest.m_context != null && ims.imRequest.m_context.length() > 0)
		   {
			   addParam = "?cDisposableContext=" + Helper.URLEncodeUTF8(ims.imRequest.m_context);
		   }
		   String tooltip = "Back to " + ims.regID + "'s lists";
		   out.println("<B>&nbsp; <a href=\""+"index.jsp"+addParam+"\" alt=\""+tooltip+"\" title=\""+tooltip+"\">" + regIDformatted+"</a> :</b></font>");
	   }

	   boolean anotherUser = false;
	   if(m_isAdmin && !regID.startsWith("#"))
	   {
		   userPath = regID + "/";
		   encodedUserPath = Helper.URLEncode(regID + "/");
	   }
	   else
	   {
		   userPath = m_user + "/";
		   encodedUserPath = Helper.URLEncode(m_user + "/");
	   }

	   //build list of other list names
	   String listTypeItem = "", onSubmitClause = "";
	   FilenameFilter lff;
	   
	   listTypeItem = "\"cList_" + m_listType + "=\"";
	   
       String addParam = "\"\"";
       if (ims.imRequest != null && ims.imRequest.m_context != null && ims.imRequest.m_context.length()>0)
		   addParam = "\"cDisposableContext="+Helper.URLEncodeUTF8(ims.imRequest.m_context)+"\"";
       
       onSubmitClause = "onChange='jumpToList(\""+primaryPage+"\", this, "+ listTypeItem +", "+addParam+");'";

       out.print("<SELECT NAME=\"selOtherLists\" ");
       out.println(onSubmitClause+">");
       
	   if(m_isAdmin)
	   {
		   lff = new FilenameFilter()
		   {
			   public boolean accept(File name, String txt)
			   {
				   return txt.matches
					  (".*(?<!\\p{Alnum})"
					  + "[#\\.]"
					  + "[_\\p{L}\\p{Digit}][-\\w\\p{L}\\p{Digit}\\.\\(\\)]*"
					  + "\\.eff$");
			   }
		   };
	   }
	   else
	   {
		   lff = new FilenameFilter()
		   {
			   public boolean accept(File name, String txt)
			   {
				  return txt.matches
					 (".*(?<!\\p{Alnum})"
					 + "[#\\.]"
					 + "(?:"
						+ "GA?[_\\p{L}\\p{Digit}][-\\w\\p{L}\\p{Digit}\\.\\(\\)]*"
						+ "|" + Pattern.quote(m_user + "/") + "[_\\p{L}\\p{Digit}][-\\w\\p{L}\\p{Digit}\\.\\(\\)]*"
					 + ")\\.eff$");
			   }
		   };
	   }

	   //Display the name of current list if it is a new one
	   if (unnamedTitle.equals(formattedTitle) || listDescriptor.isStateFolder())
	   {
		   out.println("<OPTION value=\"" + formattedTitle + "\" selected> " + formattedTitle + " ");
	   }

	   // The default list is always offered
	   out.println("<OPTION value=\"\"" + (defaultTitle.equals(formattedTitle)?" selected":"")+ ">" + defaultTitle);

	   // List the lists belonging to the current owner
	   if(!regID.startsWith("#") || regID.equals("#" + currentOwner))
	   {
		   printUsersLists(ims, userPath, encodedUserPath, lff, listDescriptor.getListName(), regIDformatted);
	   }
	   else
	   {
		   anotherUser = true;
	   }

	   // Lists of another user are followed by the current user's own lists
	   if(!m_user.equals(regID) && !regID.startsWith("#"))
		   anotherUser = true;

	   // Display the values for the group
	   if(m_user.equals(regID) || (m_user != regID && regID.startsWith("#")))
	   {
		   printGroupsLists(ims, regID, currentOwner, lff, listDescriptor.getListName());
	   }

	   // In case when ID is not equal the current one
	   if(anotherUser)
	   {
		   printUsersLists(ims, m_user+"/", Helper.URLEncodeUTF8(m_user+"/"), lff, listTypeItem, m_user);
		   printGroupsLists(ims, m_user, currentOwner, lff, listTypeItem);
	   }
	   out.println("</select>&nbsp;");

	   // list the .. button if allowed
	   if (ims.hasRight("I"))
	   {
		   out.println("</td><td>");
		   out.println(JSHelper.getJsButtonSLink(ims, "/cases/lists.jsp?cListType="+m_listType, "dotdotButton", 0, 0, LocalizedMessage.getSimpleMessage("ALT_TEXT_SEE_LISTS")));
		}
		out.println("</td></tr></table></nobr>");
   }
}
