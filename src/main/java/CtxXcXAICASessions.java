/*
 * Runs the ctxreg listing of the ICA registry subtree and parses it into a table that maps each
 * session id to that session's value names and values. The parsed table and the time of the last
 * completed parse are static, so all instances share one cache. execute reparses at most once per
 * EgMainAgent.ctxProcsRefresh milliseconds. Callers run execute first and then read the cache
 * through getValue, which hands out a copy of the outer table.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class CtxXcXAICASessions {

  private static String whoami = "CtxXcXAICASessions";
  
   private static long lastRunTime = 0;
   
   private static EgUtilities egutil = EgUtilities.createInstance();
   
   /**
    * execute replaces this table with a new one rather than editing it, so a reader holding the
    * old reference still sees a complete table.
    */
   private static Hashtable allSessionHash = new Hashtable();
   
   private String command = "sudo /opt/Citrix/VDA/bin/ctxreg list -k HKLM\\Software\\Citrix\\Ica";
   
   public Hashtable getValue() {
	  Hashtable cloneHash = null;
	  try {
		  // Hashtable.clone copies only the outer table, so the per-session tables inside are
		  // still shared with the cache.
		  cloneHash = (Hashtable)allSessionHash.clone();
	  } catch (Exception e) {
		  
	  }
	  if (cloneHash == null) {
		  cloneHash = new Hashtable();
	  }	  
      return cloneHash;
   }
   
   public void execute(){
      long curr = System.currentTimeMillis();
      // The interval is checked once without the lock for a cheap early exit and again inside it.
      // A thread that waited on the lock therefore skips a parse that another thread has just
      // finished.
      if (curr - lastRunTime < EgMainAgent.ctxProcsRefresh) return;
      synchronized(whoami){
          if (curr - lastRunTime < EgMainAgent.ctxProcsRefresh) return;
          Hashtable vals = new Hashtable();
          ArrayList allLines = egutil.getExecOutputLines(command);
          // The exec helper's result must hold at least two entries, and only the first one, the
          // list of output lines, is read. On failure the cache is emptied but lastRunTime is left
          // alone, so the next call tries again at once.
          if ( allLines == null || allLines.size() < 2) {
               System.out.println("[CtxXcXAICASessions] Failed to run" + command);
			   allSessionHash = new Hashtable();
               return;
          }
          ArrayList out = (ArrayList)allLines.get(0);
          if ( out == null || out.size() == 0) {
               System.out.println("[CtxXcXAICASessions] out is NULL or size is ZERO ");
			   allSessionHash = new Hashtable();
               return;
          }
		  Hashtable newSessionHash = new Hashtable();
		  Hashtable perSessionHash = new Hashtable();
		  String sessionId = "";		  
		  
		  String ctxReg1 = "HKLM\\Software\\Citrix\\Ica\\Session\\";
		  String ctxReg2 = "\\Connection\\";
		  String ctxReg3 = "\\Graphics\\";
		  
          int size = out.size();		  
          // A session's values are gathered in perSessionHash. They are filed under sessionId when
          // the next plain session key line arrives or the output ends.
          for (int i = 0; i < size; i++) {
               String line = (String)out.get(i);
               if (line == null || line.trim().length() == 0) continue;
               String subLine = line.trim();
			   
			   // Key lines are told apart by their path. A Connection key supplies the session id,
			   // a Graphics key line is passed over, and any other key under Session closes the
			   // session being collected.
			   if (subLine.indexOf(ctxReg1) >= 0 && subLine.indexOf(ctxReg2) > 0) {
				  int sessionIdIndex = subLine.indexOf("\\Session\\") ;
                  int sessionEndIndex = subLine.indexOf("\\Connection\\") ;
                  if (sessionEndIndex > sessionIdIndex) {
                      // The text \Session\ is 9 characters long, so adding 9 skips past it. For
                      // HKLM\Software\Citrix\Ica\Session\5\Connection\ the id taken is 5.
                      sessionId = subLine.substring(sessionIdIndex+9, sessionEndIndex);
                  }
				   
			   } else if (subLine.indexOf(ctxReg1) >= 0 && subLine.indexOf(ctxReg3) > 0) {
				  //skip the "graphics" keys of a session
				  continue;
			   } else if (subLine.indexOf(ctxReg1) >= 0) {
				  //this means we got a new session
				  if (perSessionHash != null && perSessionHash.size() > 0
					  && sessionId != null && sessionId.trim().length() > 0 ) {
						  //------- store previous session stats
						  newSessionHash.put(sessionId, perSessionHash);
				  }
				  // The table and id are reset after storing, so values from the previous session
				  // do not carry into the next one.
				  perSessionHash = new Hashtable();
				  sessionId = "";
			   } else {
					// Lines that are not session key paths are treated as value lines.
					// getVarAndVal returns fewer than two entries for lines it cannot parse, and
					// those lines are dropped.
					ArrayList varAndVal = getVarAndVal(subLine);
					if (varAndVal != null && varAndVal.size() >= 2) {
						perSessionHash.put((String)varAndVal.get(0),varAndVal.get(1));
					}
			   }
          }
          // This files the last session, which no later key line closes.
          if (perSessionHash.size() > 0 && sessionId.trim().length() > 0) newSessionHash.put(sessionId, perSessionHash);
        allSessionHash = newSessionHash;
        // lastRunTime is stamped only after a full parse, so the refresh interval counts from when
        // the parse finished.
        lastRunTime = System.currentTimeMillis();
     }
   }
   
   /**
    * Splits a value line at its first '='. The name is the text after the first ']' on the left
    * side and the value is the right side, each with one pair of enclosing double quotes removed.
    * [REG_DWORD] values become Doubles through hex decoding and [REG_SZ] values stay strings. Any
    * other type, or a line with no '=' or no ']', gives an empty list. Example: [REG_DWORD] "Foo"
    * = 0x400 gives [Foo, 1024.0].
    */
   private ArrayList getVarAndVal(String line) {
	   ArrayList ret = new ArrayList();
       if (line == null || line.trim().length() == 0) return ret;
       line = line.trim();
       int index = line.indexOf("=");
       if (index < 0) return ret;
       String varName = line.substring(0,index).trim();
       String varVal = line.substring(index+1).trim();
       index = varName.indexOf("]");
       if (index < 0) return ret;

       varName = varName.substring(index+1).trim();
       if (varName.startsWith("\"") && varName.endsWith("\"")) {
            varName = varName.substring(1,varName.length()-1).trim();
       }
       if (varVal.startsWith("\"") && varVal.endsWith("\"")) {
           varVal = varVal.substring(1,varVal.length()-1).trim();
       }
      
       if (line.indexOf("[REG_DWORD]") >= 0) {
           double varVal_ = getDoubleValueForHexaDecimal(varVal);
           ret.add(varName);
           ret.add((new Double(varVal_)));
       } else if (line.indexOf("[REG_SZ]") >= 0) {
           String varVal_ = getValueForString(varVal);
           ret.add(varName);
           ret.add(varVal_);
       }
       return ret;
   }
   
   /**
    * Long.decode accepts decimal, 0x or # hex and leading-zero octal. The result is narrowed with
    * intValue, so 0xFFFFFFFF becomes -1.0. Blank or unparseable input gives -5.
    */
   private double getDoubleValueForHexaDecimal(String in) {
       double ret = -5;
       if (in == null || in.trim().length() == 0) return ret;
       in = in.trim();
       try {
           Long val = Long.decode(in);
           if (val != null) {
               ret = val.intValue();
           }
       } catch (Exception e) {
           e.printStackTrace();
           ret = -5;
       }
       return ret;
   }

   /**
    * Trims the text and maps null or blank input to "-".
    */
   private String getValueForString(String in) {
       String ret = "-";
       if (in == null || in.trim().length() == 0) return ret;
       in = in.trim();
       return in;
   }
   
   /**
    * Runs one parse and prints the resulting cached table.
    */
   public static void main(String[] args) {
      CtxXcXAICASessions t = new CtxXcXAICASessions();
      t.execute();
      Hashtable ret = t.getValue();
      System.out.println(ret);
   }
   
}
