/*
 * Runs ctxsdcutil -q all on every call, with no caching, and groups the comma-separated key:value
 * tokens on each output line into a table keyed by session id. Tokens from every line, the session
 * id line included, go into the table of the session currently being collected.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
ICA Stats: parses the output of "ctxsdcutil -q all" into
session id -> (key -> value) tables.
*/

public class CtxXcXAICAStats  {

   private final static String ctxsdcutilCmd = "/opt/Citrix/VDA/bin/ctxsdcutil -q all";
   
   private static EgUtilities egutil = EgUtilities.createInstance();
   
   public CtxXcXAICAStats() {
	   
   }
   
   public Hashtable getICAStats() {
	 String tempSessionId = "";
	 Hashtable tempSessionHash = new Hashtable();
     Hashtable ret = new Hashtable();
	 ArrayList allLines = egutil.getExecOutputLines(ctxsdcutilCmd);

	 if ( allLines == null || allLines.size() < 2) {
           return ret;
     }
	 // Only the first element of the exec helper's result, the output lines, is read. Fewer than
	 // two elements means there is no output.
	 ArrayList out = (ArrayList)allLines.get(0);
     if ( out == null || out.size() == 0) {
           return ret;
     }
	 int size = out.size();
	 for (int i = 0; i < size; i++) {
         String line = (String)out.get(i);
         if (line == null || line.trim().length() == 0) continue;
         line = line.trim();
	     // A session id line files the previous session if it has both an id and values. It then
	     // takes the text after the line's first colon as the new id.
	     if (line.indexOf("session id:") > -1) {
             if (tempSessionId.trim().length() > 0 && tempSessionHash.size() > 0) {
        	     ret.put(tempSessionId, tempSessionHash);
                 tempSessionId = "";
        		 tempSessionHash = new Hashtable();
             }
             //Start the new session
             tempSessionId = (line.substring(line.indexOf(":")+1)).trim();
         }
         //key:value pairs belong to the current session
         StringTokenizer st = new StringTokenizer(line, ",");
		 while (st.hasMoreTokens()) {
             String tok = st.nextToken();
             int index = tok.indexOf(":");
             if (index < 0) continue;
             String tokKey = tok.substring(0, index).trim();
             String tokVal = tok.substring(index+1).trim();
             // Only the first word of a value is kept, so "rtt: 12 ms" stores rtt -> 12.
             index = tokVal.indexOf(" ");
             if (index > -1) tokVal = tokVal.substring(0,index); 
             tempSessionHash.put(tokKey, tokVal);
         }
     }
       // This files the last session, which no later session id line closes.
       if (tempSessionId.trim().length() > 0 && tempSessionHash.size() > 0) {
           ret.put(tempSessionId, tempSessionHash);
       }
	   return ret;
   }

   public static void main(String[] args) {
       CtxXcXAICAStats t = new CtxXcXAICAStats();
       Hashtable ret = t.getICAStats();
       System.out.println("ICA Stats " + ret);
    }
   
}
