package mellevex.types.enumeration;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class IMTypeACTN extends IMTypeEnum
{
  /**
   * Built-in action names. The letter markers only group entries here: calcActions sorts the final
   * list case-insensitively, so their order does not matter. Entries marked Study are repeated in
   * STUDY_LEVEL_ACTIONS, and the two lists must be kept in step by hand.
   */
  private static
  final
  String[] ACTIONS =
    {
/*a*/    "acknowledge"
/*a*/  , "acknowledgewebviewer"
/*a*/  , "acquire"	 	 // Study
/*a*/  , "acquireupdate"
/*a*/  , "archive_get"      	 // Study
/*c*/  , "Cancel"
/*c*/  , "cfg"
/*c*/  , "Check In"
/*c*/  , "Check Out"
/*c*/  , "checkintegrity"
/*c*/  , "close"	 	 // Study
/*c*/  , "cmhdelete"        	 // Study
/*c*/  , "cmhimport"        	 // Study
/*c*/  , "cmhmove"        	 // Study
/*c*/  , "componentrestart"
/*c*/  , "copy"		 // Study
/*c*/  , "Create"
/*c*/  , "CreateCorrection"
/*d*/  , "delete"	 	 // Study
/*d*/  , "Delete"
/*d*/  , "detach" 	 	 // Study
/*d*/  , "deviceadd"
/*d*/  , "devicedelete"
/*d*/  , "deviceedit"
/*d*/  , "devicehl7"
/*d*/  , "deviceprintercfg"
/*d*/  , "deviceqrsettings"
/*d*/  , "deviceservices"
/*e*/  , "edit" 	 	 // Study
/*e*/  , "Edit"
/*e*/  , "Edit Blocks by Group"
/*e*/  , "editreport"       	 // Study
/*e*/  , "endcdsession"
/*e*/  , "export"	 	 // Study
/*f*/  , "fax"		 // Study
/*f*/  , "forward"	 // Study
/*f*/  , "fwd"	 	 // Study
/*i*/  , "ifaceoper"     	 // Study
/*i*/  , "import"            // Study
/*i*/  , "importusers"
/*m*/  , "mainst"
/*m*/  , "merge" 		 // Study
/*m*/  , "mergeautocorrectionchanged"
/*m*/  , "mergecorrectionchanged"
/*m*/  , "mergepatient"
/*m*/  , "mergesources"
/*m*/  , "mergestudy" 		 // Study
/*m*/  , "moveshortcut"  		 // Study
/*n*/  , "noteadd"	       	 	 // Study
/*n*/  , "notedel"     	 // Study
/*o*/  , "obsolete"  		 // Study
/*o*/  , "open"  		 // Study 
/*o*/  , "order"	 	 // Study
/*p*/  , "PACSDelete"
/*p*/  , "PACSStateChange"
/*p*/  , "PACSStateChangeOverride"
/*p*/  , "patientfolder" 		 // Study
/*p*/  , "PassWarning"
/*p*/  , "Password Creation"
/*p*/  , "PassError"
/*p*/  , "prefetch" 		 // Study
/*p*/  , "print" 		 // Study
/*p*/  , "Print"
/*p*/  , "purge"               // Study
/*p*/  , "put_to_archive"	 // Study
/*q*/  , "qr_get"	 	 // Study
/*q*/  , "qr_move"	 	 // Study
/*q*/  , "qrarmove"	 	 // Study
/*q*/  , "qrwlmove"	 	 // Study
/*q*/  , "quickview"       	 // Study
/*r*/  , "reindex"            // Study
/*r*/  , "report"	 	 // Study
/*r*/  , "reportfwd"
/*r*/  , "Reschedule"
/*r*/  , "retrieve"	 	 // Study
/*s*/  , "Scan/Upload"
/*s*/  , "Schedule"
/*s*/  , "servercorrection"
/*s*/  , "serverdicom"
/*s*/  , "serverdisk"
/*s*/  , "serverfiltered"
/*s*/  , "serverhl7"
/*s*/  , "serverinstiution"
/*s*/  , "serverlocalip"
/*s*/  , "servernormality"
/*s*/  , "serverpriors"
/*s*/  , "serverproduct"
/*s*/  , "serverregular"
/*s*/  , "serversecurity"
/*s*/  , "servertimer"
/*s*/  , "shortcut" 		 // Study
/*s*/  , "signoff"
/*s*/  , "signon"
/*s*/  , "split"	 	 // Study
/*s*/  , "start"
/*s*/  , "status"	 	 // Study
/*s*/  , "stop"
/*t*/  , "timestamp"
/*u*/  , "unfinal"       	 // Study 
/*u*/  , "Unschedule"
/*u*/  , "userCREATE"
/*u*/  , "userMODIFY"
/*u*/  , "userDELETE"
/*v*/  , "viewreport" 		 // Study
/*w*/  , "webviewer"
    };

  /**
   * Subset of ACTIONS. calcActions does not read it, so it never affects ALLACTIONS.
   */
  public static
  final
  String [] STUDY_LEVEL_ACTIONS =
    {
      "acquire"		// Study 
      , "archive_get"      	// Study
      , "close"	 	// Study
      , "cmhdelete"        	// Study
      , "cmhimport"        	// Study
      , "cmhmove"        	// Study
      , "copy"	 	// Study 
      , "delete"        // Study
      , "detach" 	 	// Study
      , "edit" 	 	 	// Study
      , "editreport" 	 	// Study
      , "export"	 	// Study
      , "fax"		  	// Study
      , "forward"	// Study
      , "fwd"	 	// Study
      , "ifaceoper"     	 // Study
      , "import"          // Study
      , "merge" 	 	// Study
      , "mergestudy" // Study
      , "moveshortcut" 	// Study
      , "noteadd"	       	// Study
      , "notedel"       // Study
      , "obsolete" 		// Study
      , "open" 		// Study 
      , "order"	 		// Study 
      , "patientfolder" 		// Study 
      , "prefetch" 		// Study
      , "print" 		// Study
      , "purge"                 // Study
      , "put_to_archive"	// Study 
      , "qr_get"	 	// Study 
      , "qr_move"	 	// Study 
      , "qrarmove"	 	// Study 
      , "qrwlmove"	 	// Study 
      , "quickview"          	// Study
      , "reindex"		// Study        
      , "report"	 	// Study
      , "retrieve"	 	// Study
      , "shortcut" 		// Study
      , "split"	 	// Study 
      , "status"	 	// Study
      , "unfinal"        	// Study 
      , "viewreport" 		// Study
    };

  /**
   * Rebuilt by calcActions. Each call assigns a new array instead of editing the old one.
   */
  public static
  String[] ALLACTIONS;

  /**
   * Runs once when the class loads, so changes to useractions.conf are seen only if calcActions is
   * called again.
   */
  static
  {
    calcActions();
  }

  public static 
  void calcActions()
  {
    List<String> allVal = new ArrayList<String>();

    for( int i = 0; i < ACTIONS.length; ++i )
    {
      allVal.add(ACTIONS[i]);
    }

    final String fileName = "useractions.conf";
    // The CONF directory is tried first. CASES_HOME/cfg is read only if that read returns null. If
    // both are null, only the built-in actions are used.
    String content = Helper.readTextFile( IMEnvBase.getEnv("CONF") + "/" + fileName );
    if( content == null )
      content = Helper.readTextFile( IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + fileName );

    if( content != null )
    {
      // Splitting on "\n" drops empty lines. The trim below also removes a trailing "\r" from CRLF
      // files.
      StringTokenizer allLines = new StringTokenizer( content, "\n" );
      while( allLines.hasMoreTokens() )
      {
        String line = allLines.nextToken().trim();
        // The test runs after trimming, so indented "#" lines are skipped as well.
        if( line.startsWith("#") )
        {
          // comment line, skipped
        }
        else
        {
          if( ! "".equals( line ) )
          {
            // The prefix keeps user actions apart from built-ins, e.g. a line "copy" becomes
            // "User_copy". There is no duplicate check, so a repeated line gives two entries.
            allVal.add( "User_" + line );
          }
        }
      }
    }

    ALLACTIONS = new String[allVal.size()];
    allVal.toArray(ALLACTIONS);
    // The array returned by the sort replaces the unsorted one.
    ALLACTIONS = Helper.sortCaseInSensitive( ALLACTIONS );
  }

  public
  String[] enumValues()
  {
    // Returns the shared array itself, so a caller that changes it changes it for everyone.
    return ALLACTIONS;
  }
}
