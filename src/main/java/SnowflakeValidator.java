/*
 * Checks whether a Snowflake account can be monitored and records the outcome as status lines. The
 * constructor parses "-key:value" arguments into fields and decrypts both passwords. It then calls
 * validate, which calls checkSnowflakeConnectivity; that opens a JDBC connection and hands it to
 * checkSnowflakeUserprivilege for the role, warehouse and database checks. The checks share state
 * through isConnectivityOk, isUserPrevilegeDenied, validationErrorMsg and the
 * "Snowflake_Connectivity" entry of validationErrorMap. validate turns that state into
 * "label$#$status" strings in validationMsgs, which callers read through getValidationMsgs once
 * construction is done.
 */
import com.eg.EgInstallInfo;
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Purpose: To Check the connectivity aspect of Snowflake Database server. 
 */

public class SnowflakeValidator extends EgServerValidator
{
 
  public String reportingName = "";
  public String test = "";
  public String host = "";
  public String port = "";
  public String user = "";
  public String password = "";
  public String domain = "";
  public String isAgentLess = "";
  public String alMode = "";
  public String alUser = "";
  public String alPassword = "";
  
  public String  warehouseName = "";
  public boolean isConnectivityOk = true;
  public boolean isExternalTest = false;
  public boolean meAgentLess = false;
  private String ssl = "false";
  private String dbName= "";
  public String validationErrorMsg ="";
  /**
   * Created in the constructor just before validate runs; each entry is a label and a status
   * joined by "$#$", such as "Port$#$OK".
   */
  public ArrayList  validationMsgs = null;
  /**
   * Only the key "Snowflake_Connectivity" is used; it holds the latest failure message, and each
   * later failure overwrites it.
   */
  public Hashtable  validationErrorMap= new Hashtable();
  /**
   * Set when the connection opened but a role, warehouse or database check failed or threw;
   * validate then reports connectivity as OK and puts the failure under Privilege Validation.
   */
  private boolean isUserPrevilegeDenied = false;
  private ArrayList  previlegeDeniedTables = new ArrayList();
  public boolean isFromManager = false;
  /**
   * Cleared in the constructor when host is not dotted IPv4 text, as judged by isIpAddress.
   */
  public boolean isTargetIp = true;
  /**
   * Each argument must contain a colon. The key is the trimmed text before the first colon and the
   * value is everything after it, so "-port:443" gives key "-port" and value "443", while an
   * argument with no colon makes substring throw. Keys match in any case, unknown keys are ignored
   * and a repeated key keeps its last value. Validation runs inside the constructor, before
   * isFromManager is assigned.
   */
  public SnowflakeValidator(String[] args,Boolean isFrmManager)
  {
    super(args);
    // Get the argument values
    
	
    if (args != null && args.length > 0)
    {
      for (int i = 0; i < args.length; i++)
      {
        String arg = args[i];
        String key = arg.substring(0, arg.indexOf(":"));
        String value = arg.substring(arg.indexOf(":") + 1);
        key = key.trim();
        if (key != null && key.equalsIgnoreCase("-host")) {
          host = value;
        }
        else if (key != null && key.equalsIgnoreCase("-port")) {
          port = value;
        }
        else if (key != null && key.equalsIgnoreCase("-warehouse_name")) {
          warehouseName = value;
        }
        else if (key != null && key.equalsIgnoreCase("-database_name")) {
          dbName = value;
        }
        else if (key != null && key.equalsIgnoreCase("-rptname")) {
          reportingName = value;
        }
        else if (key != null && key.equalsIgnoreCase("-test")) {
          test = value;
        }
        else if (key != null && key.equalsIgnoreCase("-user_name")) {
          user = value;
        }
        else if (key != null && key.equalsIgnoreCase("-password")) {
          // The decrypted text is cut at the first "~EG~" and only what precedes it is kept; with
          // no marker the whole decrypted value becomes the password.
          String newPassword = EgCrypt.decrypt(value);
          if (newPassword.indexOf("~EG~") != -1) {
            newPassword = newPassword.substring(0, newPassword.indexOf("~EG~"));
          }
          password = newPassword;
        }
        else if (key != null && key.equalsIgnoreCase("-agentless")) {
          // Only "y", in any case, turns agentless mode on; every other value, including "N", is
          // stored as "false".
          isAgentLess = value; // Y or N
          if (isAgentLess != null && isAgentLess.equalsIgnoreCase("y")) {
            meAgentLess = true;
          }
          else {
            isAgentLess = "false";
          }
          // for agentless
        }
        else if (key != null && key.equalsIgnoreCase("-almode")) {
          alMode = value;
        }
        else if (key != null && key.equalsIgnoreCase("-aluser")) {
          alUser = value;
        }
        else if (key != null && key.equalsIgnoreCase("-alpassword")) {
          // Handled like -password: decrypted, then cut at the first "~EG~".
          String alNewPassword = EgCrypt.decrypt(value);
          if (alNewPassword.indexOf("~EG~") != -1) {
            alNewPassword = alNewPassword.substring(0, alNewPassword.indexOf("~EG~"));
          }
          alPassword = alNewPassword;
        }
        else if (key != null && key.equalsIgnoreCase("-ssl")) 
        {
             ssl=value;
        } 
      }
    }

	// Runs after all arguments are read, so it sees the final host; the default empty host gives
	// zero tokens and counts as not an IP.
	if(!isIpAddress(host)){
		isTargetIp = false;
	}
	validationMsgs = new ArrayList();
	
    validate();
    this.isFromManager= isFrmManager.booleanValue();
	
} // Constructor

  /**
   * The outcome is reported only through validationMsgs; an exception here is printed and leaves
   * whatever messages were already added.
   */
  public void validate()
  {
    try
    {
   		
		
		boolean connectStatus = checkSnowflakeConnectivity();
		if(connectStatus)
   			{
				
	  			// Success adds four OK lines, including Privilege Validation, because a true
	  			// result means the privilege checks also passed.
	  			validationMsgs.add("Snowflake Database Connectivity$#$OK");
	  			validationMsgs.add("Host IP/Name$#$OK");
	  			validationMsgs.add("Port$#$OK");
				
				validationMsgs.add("Privilege Validation$#$OK");
        		return;
	 		}
	 		else
	 		{
				String connectMessage ="";
				// The map entry is the only channel that carries failure text from the checks to
				// this method.
				connectMessage = (String) validationErrorMap.get("Snowflake_Connectivity");	
				// A privilege failure means the login itself worked. Connectivity, host and port
				// are then reported OK, and the stored message goes under Privilege Validation
				// with an INFO hint. Otherwise the message is attached to the connectivity line.
				if(isUserPrevilegeDenied){
					validationMsgs.add("Snowflake Database Server Connectivity$#$OK");
					validationMsgs.add("Host IP/Name$#$OK");
					validationMsgs.add("Port$#$OK");
				 	validationMsgs.add("Privilege Validation$#$"+ connectMessage);
					validationMsgs.add("INFO:$#$Specific Msg:Refer the pre-requisities for monitoring Snowflake");
				}else{
					validationMsgs.add("Snowflake Database Server Connectivity$#$"+connectMessage);
					validationMsgs.add("Host IP/Name$#$OK");
					validationMsgs.add("Port$#$OK");
			}
				if(isFromManager)
					return;  
	 		}

    }// try
    catch (Exception e)
    {
     
		e.printStackTrace();
    }
	
  }
	 
  // via-agent case
  public boolean checkSnowflakeConnectivity()
  {
    String connectString = "";
    Connection connection = null;
    Statement statement = null;
    ResultSet rs = null;
	boolean errorCodeFound = false;
 	String errorMsg = "";
 	
	String driverClass = "net.snowflake.client.jdbc.SnowflakeDriver";
	
	String url = "jdbc:snowflake://"+host+".snowflakecomputing.com";
	try
    {
		host = IPV6Helper.getValidIPAddress(host);
		
		 
		  // Registers the Snowflake JDBC driver with DriverManager; a ClassNotFoundException lands
		  // in the generic catch, and its stack trace becomes the message.
		  Class.forName(driverClass);
		  Properties props = new Properties();
		  props.setProperty("user", user);
          props.setProperty("password", password);
		  props.setProperty("warehouse",warehouseName);
		  props.setProperty("db", dbName);
		  
		  connection = DriverManager.getConnection(url,props);
	      System.out.println(" (SnowflakeValidator) Connection Created Successfully with the URL :" +url);
   
	  if(connection != null){
			// The privilege checks use this same connection and close it in their own finally
			// block, so the close below is a second, null-safe call.
			checkSnowflakeUserprivilege(connection);
		}
    }
  
    catch (SQLException ex)
    {
	  ex.printStackTrace();
      int errorCode = ex.getErrorCode(); 
	  System.out.println(" errorCode :"+errorCode);
      errorMsg = ex.getMessage();
      isConnectivityOk = false;
      getStackTraceAsString(ex);
	 
	  // Three driver error codes map to short messages; the account message uses host as rewritten
	  // by IPV6Helper. Any other code falls through to the full stack trace text.
	  if (errorCode == 390100 ){
	     errorCodeFound = true;
	     errorMsg ="Incorrect username or password was specified";
	   }else if(errorCode == 390102){  
	   	 errorCodeFound = true;
	     errorMsg = "User temporarily locked";
		 
	  }else if(errorCode == 200015){  
	   	 errorCodeFound = true;
	     errorMsg = "Incorrect account '"+host+"' configured";
	   }
	 
	  if (errorCodeFound == true){
		 
	     validationErrorMsg = errorMsg.trim();
		 System.out.println(" validationErrorMsg :"+validationErrorMsg);
	  }else{
			  
		 validationErrorMsg = EgInstallInfo.getStackTraceAsString(ex).toString().trim();   
		   
      }
	      
     validationErrorMap.put("Snowflake_Connectivity", validationErrorMsg);
	
    }
    catch (Exception e) 
    {	
		// Non-SQL failures leave isUserPrevilegeDenied false, so validate reports them against
		// connectivity.
		e.printStackTrace();
		isConnectivityOk = false;
		validationErrorMsg = EgInstallInfo.getStackTraceAsString(e).toString().trim();
		validationErrorMap.put("Snowflake_Connectivity", validationErrorMsg);
	}
    finally
    {
      // Runs on success and failure alike; each helper skips null and swallows close errors.
      closeResultSet(rs);
      closeStatement(statement);
      closeConnnection(connection);
    }
    // This starts true and is cleared by any connection error or a failed privilege check.
    return isConnectivityOk;
  }


/**
 * Runs three queries in order, and each runs only if the one before passed: the user's grants must
 * include ACCOUNTADMIN, the warehouse must be listed, and then the database must be listed. A
 * failed step clears isConnectivityOk, sets isUserPrevilegeDenied and stores a message, and the
 * later steps are skipped. The connection passed in is closed in finally.
 */
private void checkSnowflakeUserprivilege(Connection connection)
{
	System.out.println("(SnowflakeValidator) checkSnowflakeUserprivilege called...");
	Statement statement = null;
	int count = 0;
	String query = "";
    ResultSet rs = null;
    try {
			
			try{
			// If this fails, the connection is closed and statement stays null, so the
			// executeQuery below throws into the outer catch.
			statement = connection.createStatement();

			}catch(Exception e){
				 closeConnnection(connection);
				 e.printStackTrace();
			}
			String query1 = "Show grants to user "+ quoteSqlIdentifier(user)+"";
			System.out.println(" query :" +query1);
		
		  	rs = statement.executeQuery(query1);
		 
			String checkRole = "";
			boolean isUserAuthority_OK = false;
            if (rs != null) 
			{

			   	while (rs.next()) 
				{
			   		checkRole = rs.getString("role");
				   	
					// A single ACCOUNTADMIN row is enough; a null role value would throw into the
					// outer catch.
					if (checkRole.equalsIgnoreCase("ACCOUNTADMIN")){
						isUserAuthority_OK = true;
					}
			    }
				rs.close();
			 	System.out.println(" isUserAuthority_OK :" +isUserAuthority_OK);
				 if(!isUserAuthority_OK){
				 	isConnectivityOk = false;
					isUserPrevilegeDenied = true;
			   		validationErrorMsg = "User "+user+" doesn't have ACCOUNTADMIN priviledge";
					validationErrorMap.put("Snowflake_Connectivity", validationErrorMsg);
			
				}else{
				
					String useCommand = "USE ROLE ACCOUNTADMIN";
							
					System.out.println(" useCommand :"+useCommand);
					  try
					  {
					   
						// Switching role is best-effort: a failure is only printed, and the next
						// queries run under the session's current role.
						statement.execute(useCommand);
					
					   }catch(Exception e){
						  e.printStackTrace();
					   }
					   
				  // Any returned row counts as a match; the name is read only for logging and is
				  // not compared with warehouseName.
				  String query2 = "Show warehouses like '"+escapeSqlLiteral(warehouseName)+"'";
				  System.out.println(" query1 :" +query2);
				  boolean isValidWarehouse   = false;
			 	  rs = statement.executeQuery(query2);
			 	  if (rs != null) 
				  {
				  	System.out.println(" Inside warehouse resultset :");
							
				  	while (rs.next()) 
					{
						String warehouse= rs.getString("name");		
						System.out.println(" warehouse :"+warehouse);
						isValidWarehouse = true;
					}
				  }
				    rs.close();
			 		 System.out.println(" isValidWarehouse :" +isValidWarehouse);
				 	 if(!isValidWarehouse){
					 	isConnectivityOk = false;
						isUserPrevilegeDenied = true;
					    validationErrorMsg = "Warehouse '"+warehouseName+"' is not valid for user "+user+"";
						validationErrorMap.put("Snowflake_Connectivity", validationErrorMsg);
					
					}else{
				  
				 	  String query3 = "Show databases like '"+escapeSqlLiteral(dbName)+"'";					  
					  System.out.println(" query2 :" +query3);
					  boolean isValidDb  =   false;
					  
					  rs = statement.executeQuery(query3);
					  if (rs != null) 
					  {
					   	while (rs.next()) 
						{
				   			rs.getString("name");		
				   			isValidDb  = true;
				
					    }
				  }
				  rs.close();
				
				  if(!isValidDb){
				 	isConnectivityOk = false;
					isUserPrevilegeDenied = true;
				    validationErrorMsg = "Database '"+dbName+"' is not avaible for user "+user+"";
					validationErrorMap.put("Snowflake_Connectivity", validationErrorMsg);
				
				 }
				
				}
			
		   }
	 }//if
   }//try
  
  catch(Exception e){
  		
		  e.printStackTrace(); 
		   String message = e.getMessage();
		   isConnectivityOk = false;
           String stacktrace = getStackTraceAsString(e);
		   // Any exception here counts as a privilege failure, even one thrown after the grant
		   // check passed. Only stack traces containing "SQL compilation error:" store a new
		   // message; otherwise the map keeps what it held before.
		   isUserPrevilegeDenied = true;
		   if (stacktrace != null && stacktrace.indexOf("SQL compilation error:") > -1) 
		   {
			 validationErrorMsg= "User "+user+" does not exist or not authorized";
			 validationErrorMap.put("Snowflake_Connectivity", validationErrorMsg);
			}
  		 
  }  // catch
  finally{
  		closeResultSet(rs);
  		closeStatement(statement);
  		closeConnnection(connection);
  	}
   }

  // Escapes a value for use inside a single-quoted SQL string literal
  private static String escapeSqlLiteral(String value)
  {
    if (value == null)
      return value;
    // Backslashes are doubled before quotes, so the added characters are not escaped again:
    // O'Brien becomes O''Brien and a\b becomes a\\b.
    return value.replace("\\", "\\\\").replace("'", "''");
  }

  // Leaves plain or already quoted identifiers as they are and quotes any other value
  private static String quoteSqlIdentifier(String value)
  {
    // Plain names such as jsmith pass through unchanged, as does text already in double quotes
    // with its inner quotes doubled. Anything else is wrapped in quotes with its inner quotes
    // doubled, so j.smith becomes "j.smith" and a"b becomes "a""b".
    if (value == null || value.matches("[A-Za-z_][A-Za-z0-9_$]*") || value.matches("\"([^\"]|\"\")*\""))
      return value;
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }


  public ArrayList getValidationMsgs()
  {    
	System.out.println("########getting Validation Hashtable---->"+validationMsgs);
    return validationMsgs;
  }

  /**
   * Each close helper skips null and swallows any exception, so a finally block can call all three
   * without one failure stopping the rest.
   */
  public void closeConnnection(Connection con)
  {
    try
    {
      if (con != null)
      con.close();
    }
    catch (Exception e) {}
}

  public void closeStatement(Statement stmt)
  {
    try
    {
      if (stmt != null){
        stmt.close();}
    }
    catch (Exception e) {}
  }

  public void closeResultSet(ResultSet rs)
  {
    try
    {
      if (rs != null){
        rs.close();}
    }
    catch (Exception e) {}
  }
	
	public boolean isIpAddress(String ip) {
	    StringTokenizer st = new StringTokenizer(ip, ".");
	    if (st.countTokens() != 4) {
	        return false;
	    }
	    // n is captured once because countTokens shrinks as each token is consumed.
	    for (int i = 0, n = st.countTokens(); i < n; i++) {
	        try {
	            int token = Integer.parseInt(st.nextToken());
	            if (token > 255 || token < 0) {
	                return false;
	            }
	        } catch (Exception e) {
	            return false;
	        }
	    }
	    return true;
	}
	

  public static void main(String[] args)
  {
  }
}
