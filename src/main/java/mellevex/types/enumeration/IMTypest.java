/*
 * Represents a study status as a numeric code string mapped to a localized label, with codes from
 * -80 to 100, where the range starting at 0 is treated as image-bearing. displayText turns a code
 * into its short label, and the two input methods render HTML radio buttons or a select list over
 * the ordered codes. convertNewValue reads the submitted status back and flattens it through
 * convertInput.
 */
package mellevex.types.enumeration;

import mellevex.imsession.IMSession;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/** two display variants: short and long
 *
 */

public class IMTypest extends IMTypeEnum
{
    private static Properties STAT_LONG = new Properties();
    /**
     * Maps each status code to a message key that LocalizedMessage resolves into the visible
     * label; every code in VALUE_ORDER has an entry here.
     */
    private static Properties STAT_SHORT;
    private static String[] VALUE_ORDER;

    static
    {
        STAT_LONG.setProperty("100","IMTYPEST_READ_AND_SIGNED_OFF_R");
        STAT_LONG.setProperty("80","IMTYPEST_TRANSCRIBED_D");
        STAT_LONG.setProperty("60","IMTYPEST_DICTATED_NOT_TRANSCRIBED");
        STAT_LONG.setProperty("50","IMTYPEST_READ_NOT_DICTATED");
        STAT_LONG.setProperty("20","IMTYPEST_VIEWED_V");
        STAT_LONG.setProperty("0","IMTYPEST_NOT_VIEWED");

        STAT_SHORT = new Properties();
        STAT_SHORT.setProperty("100","IMTYPEST_FINAL");
        STAT_SHORT.setProperty("80","IMTYPEST_PRELIM");
        STAT_SHORT.setProperty("60","IMTYPEST_DICTATED");
        STAT_SHORT.setProperty("50","IMTYPEST_READ");
        STAT_SHORT.setProperty("20","IMTYPEST_VIEWED");
        STAT_SHORT.setProperty("0","IMTYPEST_UNVIEWED");
        STAT_SHORT.setProperty("-5","IMTYPEST_COMPLETED");
        STAT_SHORT.setProperty("-20","IMTYPEST_IN_PROCESS");
        STAT_SHORT.setProperty("-30","IMTYPEST_CHECKED_IN");
        STAT_SHORT.setProperty("-40","IMTYPEST_SCHEDULED");
        STAT_SHORT.setProperty("-80","IMTYPEST_ORDERED");

        VALUE_ORDER = new String[] {"-80","-40","-30","-20","-5","0","20","50","60","80","100"};
    }

    private static String[] IMAGE_VALUE_ORDER = new String[] {"0","20","50","60","80","100"};
    /**
     * Index of "0" in VALUE_ORDER, so starting the loop there covers the same six codes as
     * IMAGE_VALUE_ORDER.
     */
    private static int FIRST_WITH_IMAGES = 5;

    public String[] enumImageValues()
    {
        return IMAGE_VALUE_ORDER;
    }

    public static final char INPUT_FORWARD = 'f';
    public static final char INPUT_ALL = 'a';

    public IMTypest()
        {
        }

    public String displayText(String what)
        {

            // Null or empty input gives the literal English "Unviewed" without localization; an
            // unknown code such as "7" falls back to the IMTYPEST_UNVIEWED key, and surrounding
            // spaces are trimmed first.
            if ( null ==what || what.length()==0 )
                {
                    return "Unviewed";
                }
            else
                {
                    return LocalizedMessage.getSimpleMessage(STAT_SHORT.getProperty(what.trim(),"IMTYPEST_UNVIEWED"));
                }
        }


    /**
     * With INPUT_ALL every status from 0 upward gets a radio, and the one equal to what is
     * checked. Otherwise, codes below what appear as disabled text without a radio, what is
     * checked, and later codes stay selectable: for what "50", 0 and 20 are disabled, 50 is
     * checked, and 60, 80 and 100 can be chosen. If what matches no code, all rows are disabled;
     * what must not be null.
     */
    public String input (String name,char type,String what)
        {
            boolean selected_found = false;
            String prefix1 = "          <INPUT TYPE=RADIO NAME=\""+Helper.htmlEncode(name)+"\" VALUE=\"";
            StringBuffer retStr = new StringBuffer("    <TABLE border=0>\n      ");

            for(int i = FIRST_WITH_IMAGES; i < VALUE_ORDER.length; i++)        // first elt. is 0
                {
                    retStr.append("<TR><TD>\n");
                    String key = VALUE_ORDER[i];
                    String r_name = Helper.htmlEncode(LocalizedMessage.getSimpleMessage(STAT_SHORT.getProperty(key)));

                    if ( type == INPUT_ALL )
                        {
                            retStr.append(prefix1).append(key);
                            if ( what.equals(key) )
                                retStr.append("\" CHECKED>");
                            else
                                retStr.append("\">");
                            retStr.append("\n        </TD><TD>\n          ").append(r_name);
                        }
                    // else selected_found
                    else if ( selected_found == true )
                        retStr.append(prefix1).append(key).append("\">\n       </TD><TD>\n          ").append(r_name);
                        // not selected_found
                        else if ( what.equals(key) )
                            {
                                retStr.append(prefix1).append(key).append("\" CHECKED>\n       </TD><TD>\n          ").append(r_name);
                                // Once set, every following code takes the earlier branch and gets
                                // a plain unchecked radio.
                                selected_found = true;
                            }
                            else
                                {
                                    retStr.append("\n       </TD><TD>\n          <span class=FontDisabled>").append(r_name).append("</span>");
                                }

                    retStr.append("\n      </TD></TR>");
                }

            retStr.append("\n    </TABLE>");
            return retStr.toString();
        }

    /**
     * Lists all eleven codes in VALUE_ORDER and marks the one equal to value as selected; value
     * must not be null, and the field name gets the suffix _st.
     */
    public String input (String name,String value,boolean enabled,IMSession session, Properties props) throws IOException
        {
            String result = "<SELECT name=\""+Helper.htmlEncode(name+"_st") + "\">";

            for(int i = 0 ; i < VALUE_ORDER.length ; i++)
                {
                    String key = VALUE_ORDER[i];
                    String val = LocalizedMessage.getSimpleMessage(STAT_SHORT.getProperty(key));
                    String sel = "";

                    if ( value.equals(key) ) sel = " SELECTED";
                    result += "  <OPTION value=\"" + key + "\"" + sel + ">" + Helper.htmlEncode(val,true) + "\n";
                }

            result += "</SELECT>";
            return result;
        }

    /**
     * Joins all property values with no separator, in the order Properties enumerates them; with
     * the single entry set by convertNewValue, the result is just that value.
     */
    public String convertInput(Properties props)
        {
            StringBuffer retStr = new StringBuffer();
            Enumeration names = props.propertyNames();
            while ( names.hasMoreElements() )
                {
                    retStr.append(props.getProperty((String) names.nextElement()));
                }
            return retStr.toString();
        }

    public String convertNewValue(HttpServletRequest request, String fieldBaseName)
        {
            Properties props = new Properties();
            props.setProperty("st",getParameterValue(request,fieldBaseName,"st"));

            return convertInput(props);
        }

    protected String createModFileTag(String tag,String subtag, String val)
    {
        if ( tag == null || val == null ) return "";
        // For tag "X" and val "20" this returns -t "(X)" -r IS -v "20" followed by a newline.
        return "-t \"(" + tag + ")\" -r IS -v \"" + val + "\"" + "\n";
    }

    public String[] enumValues()
    {
        return VALUE_ORDER;
    }

    /**
     * Returns an empty string, so status adds no query clause.
     */
    public String createQRClause(String field_base,String operation)
        {
            return "";
        }


}
