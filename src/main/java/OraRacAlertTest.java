/*
 * Counts Oracle alert-log messages by error key. The constructor reads parameters, turns "null"
 * and "none" credentials into empty strings, splits excludePattern on commas, and splits
 * searchPattern into info:pattern pairs. computeMeasures connects, and on its first call only
 * registers a row of -5 placeholders. Later calls read messages newer than timeSinceLastTest
 * seconds from V$DIAG_ALERT_EXT, skip excluded ones, and cut an error key from each matching
 * message. They then emit a count per key plus a Summary total. alertDDHash holds a copy of the
 * grouped messages until freeTest clears it.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraRacAlertTest extends GenericTest {
    public String oraSid, username ="", password ="";    
    /**
     * Raw comma-separated lists; searchPattern must be present because StringTokenizer throws
     * NullPointerException on a null string.
     */
    private String s_searchPaterns = null;
    private String excludePatterns = null;
    /**
     * al_infos and al_patterns are filled together, so the same index holds the info and pattern
     * from one token.
     */
    private ArrayList al_patterns = new ArrayList();
    private ArrayList al_infos  = new ArrayList();
    /**
     * On the first computeMeasures call only placeholder measures are added and no query runs.
     */
    private boolean isFirstTime = true;
    private String prevOriginatingTime = "";
    public Hashtable alertDDHash = new Hashtable();
    private static String fieldSep = new String ("");
    private static String sync0 = new String("x");
    /**
     * service becomes false when servicename is missing, "null", "none" or empty; the flag and
     * name go to the cluster connection call together.
     */
    private boolean service = true;
    private String serviceName="";
    ArrayList excludeList = new ArrayList();
	
    public OraRacAlertTest(String[] args) {
    super(args);
	setMeasureCount(measureCount);
	username =  getValueForParam("username");
	// "user" is accepted when "username" is absent.
	if(username ==null) {
	    username =  getValueForParam("user");
	}	
	password =  getValueForParam("password");
    oraSid =  getValueForParam("orasid");
    serviceName =  getValueForParam("servicename");
    
	s_searchPaterns =  getValueForParam("searchPattern");
	excludePatterns =  getValueForParam("excludePattern");
	
	if(username ==null || username.equalsIgnoreCase("NULL")||username.equalsIgnoreCase("none")) {
		username ="";
	}
	if( password ==null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))  {
		 password ="";
	}
    if( oraSid  ==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))  {
    	oraSid  ="";
    }
    if( serviceName  ==null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none")|| serviceName.length()==0)  {
        service  =false;
    }
    if(excludePatterns != null && excludePatterns.equalsIgnoreCase("none")) {
		excludePatterns = null;
	}
	// Each comma-separated exclude token is trimmed and kept, e.g. "ORA-1, TNS" yields "ORA-1" and
	// "TNS".
	if(excludePatterns != null) {
		StringTokenizer excludeTok = new StringTokenizer(excludePatterns,",");
		int countExcl = excludeTok.countTokens();
		String excludePatterns = null;
		for(int ee=0; ee<countExcl; ee++) {
		    excludePatterns = excludeTok.nextToken().trim();
			excludeList.add(excludePatterns);	
		}
	}
	System.out.println("s_searchPaterns  :"+s_searchPaterns );
	StringTokenizer st = new StringTokenizer(s_searchPaterns,",");
    int i_countTokens = st.countTokens();
    System.out.println("i_countTokens  :"+i_countTokens );
    String s_pattern = null;
	al_patterns = new ArrayList();
	al_infos = new ArrayList();
    for (int i=0; i<i_countTokens; i++) {
		s_pattern = st.nextToken().trim();
		// A token is split at its first ':', e.g. "ora:ORA-*" gives info "ora" and pattern
		// "ORA-*"; tokens without ':' are dropped.
		int ppos = s_pattern.indexOf(":");
		if(ppos > -1) {
		 al_infos.add(s_pattern.substring(0,ppos));
	     al_patterns.add(s_pattern.substring(ppos+1));
		}
    }   
   
    // One-time fill of the separator shared by all instances, with a second check under the lock.
    if(fieldSep.length() == 0)  {
      synchronized(sync0) {
          if(fieldSep.length() == 0)  {
          fieldSep =  new EgTesterInfo("agent").getDDSeparator1();
            }
        }
    }

	System.out.println("al_infos  :"+al_infos );
    System.out.println("al_patterns  :"+al_patterns);
	}

	
	public void computeMeasures(Hashtable props) 
    {
        Connection dbConn = null;
        
        Statement stmt = null;
        ResultSet rs =null;
        
        try {
          dbConn  = ConnectionManager.getOraClstrConn(entity, targetHost,portNo, oraSid,service,serviceName,username,password,debug);
          // Without a connection nothing is measured for this cycle.
          if(dbConn ==null) {
              logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid );
              return;
          } 
         // If no statement can be created, the connection is closed before returning.
         try {
            stmt = dbConn.createStatement();
          } catch (Exception e) {
              logToErrorFile("Error :","OraAlertTest Failed to Create Statement reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString()); 
              e.printStackTrace();
              closeConn(dbConn);  
            
              return;	
         }
         // The first call adds measureCount values of -5 to set up the measure layout; alerts from
         // before that call are never counted.
         if(isFirstTime) {
          ArrayList measureList =new ArrayList();
            measureList.clear();
            for (int i = 0; i < measureCount; i++) {
              measureList.add(new Double(-5));
            }
			System.out.println(" Adding measureList "+measureList);
			addNewMeasure(measureList);
          
            isFirstTime = false;
          }
          else {
		    // The window is timeSinceLastTest seconds written as a fraction of a day, e.g. 300
		    // gives 300/86400 day, five minutes; rows come newest first.
		    String selectQuery = "select originating_timestamp,message_text from V$DIAG_ALERT_EXT where originating_timestamp > systimestamp -"+timeSinceLastTest+"/(24*60*60) order by originating_timestamp desc";
			System.out.println(entity+" selectQuery :"+selectQuery);
            
			   String str_OriginatingDate= "";
               String temp_errorKey="";
			   int k=0;
			   ArrayList errorList =new ArrayList();
               Hashtable alertHash = new Hashtable();
               String errorKey ="";
			   int count =0;
			rs =  stmt.executeQuery(selectQuery);
		    // The label lets an excluded message jump straight to the next row.
		    rows: while(rs.next()) {  
			count++;
			errorList= new ArrayList();
             str_OriginatingDate = rs.getString(1);
	  	   String str_messageText = rs.getString(2);
            errorKey="";
				if(str_messageText!=null && str_messageText.trim().length()>0) {
			    // Exclusion is a case-sensitive substring test on the raw message text.
			    for(int j=0;j < excludeList.size(); j++) {
			       if(str_messageText.indexOf((String)excludeList.get(j)) > -1) {
				      continue rows;
				       }
			     }
                     	System.out.println(entity+" al_patterns ::"+al_patterns.size());
                   // Every pattern is tried on every message, so one message matching several
                   // patterns is counted under each resulting key.
                   for(int p=0; p < al_patterns.size(); p++) {
					String strPattern = (String)al_patterns.get(p);
								System.out.println(" strPattern  :"+strPattern );
						  // A pattern wrapped in '*' is cut to the text between the first and last
						  // '*', so "*abc*" becomes "abc"; a single '*' is dropped, so "abc*" becomes "abc".
						  if(strPattern.indexOf("*") > -1 && strPattern.lastIndexOf("*") > strPattern.indexOf("*")) {
					      strPattern = strPattern.substring(strPattern.indexOf("*")+1,strPattern.lastIndexOf("*"));
					     } else {
					      strPattern = strPattern.replace("*", "");
					     }
						  System.out.println(entity+" (2) strPattern :"+strPattern);
					 str_messageText = str_messageText.trim();
                     System.out.println(entity+"  messageText :"+str_messageText);
                    // The key runs from the pattern's position to the next ':' after it, e.g.
                    // pattern "ORA-" on "ORA-00600: internal error" gives check1 0, check2 9 and
                    // key "ORA-00600".
                    int check1 = str_messageText.indexOf(strPattern);
                    int check2 = str_messageText.indexOf(":",check1+1);
                   System.out.println(entity+"  check1 :"+check1);
                    System.out.println(entity+"  check2 :"+check2);
                     errorKey="";
					  if(check1 >= 0 && check2 > check1) {
               
					       errorKey = str_messageText.substring(check1,check2);
                       System.out.println(entity+" errorCodeKey :"+errorKey);
					   }
				     // Each occurrence is stored as a one-element list holding the text after the
				     // colon, so a key's list size equals its occurrence count.
				     if(errorKey!=null && errorKey.trim().length()> 0) {
                        ArrayList alInner = new ArrayList();
						String message  = str_messageText.substring(check2+1);
						alInner.add(message);
                        if(alertHash.containsKey(errorKey)) {
					       errorList = (ArrayList)alertHash.get(errorKey);
					       errorList.add(alInner);	
					       alertHash.put(errorKey,errorList);
					   }
					   else {
					       errorList = new ArrayList();
					       errorList.add(alInner);
					       alertHash.put(errorKey,errorList);
					    }
					 }
				 }
		 	   }
			} // end of  while(rs.next())
	        // These objects are closed again in finally; a JDBC close on an already-closed object
	        // has no effect.
	        closeRs(rs);
            closeStmt(stmt);
            closeConn(dbConn); 
     
            System.out.println(" count ::"+count);
            System.out.println(entity+" metricsHash :"+alertHash);
            // Hashtable.clone is shallow, so alertDDHash shares the same message lists as
            // alertHash.
            alertDDHash = (Hashtable)alertHash.clone();
            System.out.println(entity+" alertDDHash :"+alertDDHash);
			int summarycount =0; 
			// Each key's count is added to the Summary, e.g. keys with 2 and 3 messages give
			// Summary 5; with no keys, Summary is 0.
			if(alertHash!=null && alertHash.size() > 0) {
	    	  Enumeration keys = alertHash.keys();
	    	   while(keys.hasMoreElements()) {
		   	   String key = (String)keys.nextElement();
		       errorList = (ArrayList)alertHash.get(key);
			   System.out.println(entity+" errorList :"+errorList+" size of the list :"+errorList.size());
               int size = errorList.size();
               ArrayList  measureList = new ArrayList();
		    	measureList.add(new Double(size));
			  System.out.println(entity+" key :"+key+" Adding measureList "+measureList);
			  addNewMeasure(key,measureList);
			  summarycount = summarycount + size;
		    }
	    	ArrayList summaryList = new ArrayList();
			summaryList.add(new Double(summarycount));
			System.out.println(entity+"Summary : Adding summaryList "+summaryList);
			addNewMeasure("Summary",summaryList);
		 	}
            else {   
         	ArrayList summaryList = new ArrayList();
			summaryList.add(new Double(0));
			System.out.println(entity+"Summary : Adding measureList "+summaryList);
			addNewMeasure("Summary",summaryList);
             }
		   }
        }
        catch(Exception e) {
            logToErrorFile("Error  :",entity +" ComputeMeasures() exception while executing query for targetHost:"+targetHost+
            "  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
            e.printStackTrace();
            return;
        }
        finally { 
           closeRs(rs);
           closeStmt(stmt); 
           closeConn(dbConn);
       }   
    } 

 /**
  * Close errors are ignored here; assigning null changes only this method's parameter.
  */
 private void closeRs(ResultSet rs)  {
            
         if(rs !=null) {
             try {
                 rs.close();
                 rs = null;
              }
              catch(Exception e) {	
              }
         }
    }

/**
 * Close failures are printed and not rethrown, so cleanup in finally never masks the original
 * outcome.
 */
private void closeStmt(Statement stmt)  {
           if(stmt !=null) {
              try{
               stmt.close();
               stmt = null;
              }
              catch(Exception e) {
                  e.printStackTrace();
              }
              catch(Throwable e ) {
                  e.printStackTrace();
              }
           }
           
             
    }

private void closeConn(Connection dbConn)  {
            
         if(dbConn !=null) {
             try {
                 dbConn.close();
                 dbConn = null;
              }
              catch(Exception e) {	
                 e.printStackTrace();
              }
             catch(Throwable e ) {
               e.printStackTrace();
               }
    
         }
    }
    
 /**
  * Clears the grouped messages kept from the last computeMeasures call.
  */
 public void freeTest() {
    alertDDHash = new Hashtable();
   }

    /**
     * Runs three cycles 15 seconds apart; the first only adds placeholders, so two cycles query
     * the alert view.
     */
    public static void main(String  args[]) {
     OraRacAlertTest obj = new OraRacAlertTest(args);
     for(int i=0;i <3;i++) {
		 	 Hashtable props = new Hashtable();
			 obj.computeMeasures(props);
      	    try {
              Thread.sleep(15*1000);
	        }
      	    catch(Exception e) {

      	    }
        }
     }
} // end of class
