import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reports two measures per run, board or system manufacturer and then model, trying several
 * sources in turn; "-" marks a value not found so far.
 */
public class SystemInfo_cf extends GenericTest
{
	boolean debug = false;
	private final String CONST_CMD_1_TO_GET_MANUFACTURER = "cat /sys/class/dmi/id/board_vendor";
	/**
	 * The dmidecode commands run only when sudoFlag is set, with sudoPath prefixed to them in
	 * getManufacturerModel.
	 */
	private final String CONST_CMD_2_SUDO_TO_GET_MANUFACTURER_MODEL = "sudo dmidecode --type baseboard";
	private final String CONST_CMD_3_TO_GET_MANUFACTURER = "cat /sys/class/dmi/id/sys_vendor";
	
	private final String CONST_CMD_1_TO_GET_MODEL = "cat /sys/class/dmi/id/board_name";
	private final String CONST_CMD_2_TO_GET_MODEL = "cat /sys/class/dmi/id/product_name";
	
	private final String CONST_CMD_3_SUDO_TO_GET_MANUFACTURER_MODEL = "sudo dmidecode --type system";
	
	EgUtilities egu = EgUtilities.createInstance();
	
	private boolean sudoFlag = false;
	private String sudoPath = "";
	
	// expects "-host <host>" followed by optional "-use_sudo <flag>" and "-sudo_path <path>" pairs
	public SystemInfo_cf(String[] bp)
	{
		super(bp) ;
		this.setMeasureCount(2); // manufacturer & model.
		this.setConfigInfoTestFlag(false);
		
		String  sudoFlagStr = null;
		String  sudoPathStrVal = null;
		// bp[1] is taken as the host value, so option pairs are scanned from index 2 on.
		if((bp.length >= 2) && bp[0].equalsIgnoreCase("-host"))
		{
			if(bp.length > 2)
			{
				for(int i=2; i<bp.length; i++)
				{
					if(bp[i].equalsIgnoreCase("-use_sudo"))
					{
						// The pre-increment consumes the option's value; an option given last with
						// no value is ignored.
						if(++i < bp.length)
							sudoFlagStr = new String(bp[i]);
					}
					else if(bp[i].equalsIgnoreCase("-sudo_path"))
					{
						if(++i < bp.length)
							sudoPathStrVal = new String(bp[i]);
					}
				}
			}
			if(sudoFlagStr != null)
			{
				// Any value other than True or Yes, in any case, leaves sudo off.
				if(sudoFlagStr.equalsIgnoreCase("True") || sudoFlagStr.equalsIgnoreCase("Yes"))
					sudoFlag = true;
				else
					sudoFlag = false;
			}
			// "None" and "Null" in any case mean no sudo path; sudoPath then stays "".
			if(sudoPathStrVal != null && !(sudoPathStrVal.equalsIgnoreCase("None") || sudoPathStrVal.equalsIgnoreCase("Null")))
			{
				// Normalises to a directory ending in "/", e.g. "/usr/bin/sudo/" becomes
				// "/usr/bin/sudo", then "/usr/bin", then sudoPath "/usr/bin/". Only one trailing
				// slash is removed.
				sudoPathStrVal = sudoPathStrVal.endsWith("/") ? sudoPathStrVal.substring(0, sudoPathStrVal.lastIndexOf("/")) : sudoPathStrVal;
				sudoPathStrVal = sudoPathStrVal.endsWith("/sudo") ? sudoPathStrVal.substring(0, sudoPathStrVal.lastIndexOf("/")) : sudoPathStrVal;
				
				sudoPath = sudoPathStrVal + "/";
			}
		}
		else
		{
			// Sudo settings keep their defaults, false and "".
			System.err.println("Issue in test configuration for the test SystemInfo_cf");
			return;
		}
	}
	
	public void computeMeasures(Hashtable allStats)
	{
		if(isContainerApp)
		{
			configError = true;
			return;
		}
		
		// Only the agent-based mode collects data; agentless runs add no measure.
		if(!meAgentless)
		{
			if(isContainerApp)
			{
				configError = true;
				return;
			}
			
			try 
			{
				ArrayList stateVec = new ArrayList();
				String strManufacturer = "-", strModel = "-";
				HashMap<String, String> manufacturer_model = null;
				
				// Method 1: Lets get information from the /sys/class/dmi/id
				strManufacturer = getManufacturer(CONST_CMD_1_TO_GET_MANUFACTURER, false);
				// dmidecode also yields the model, so a hit here makes the later model lookups
				// skip.
				if("-".equals(strManufacturer) && sudoFlag)
				{
					// Method 2: Lets try to get information with root privileges
					manufacturer_model = (HashMap<String, String>)getManufacturerModel(CONST_CMD_2_SUDO_TO_GET_MANUFACTURER_MODEL, true, "Base Board Information");
					strManufacturer = (String)manufacturer_model.get("manufacturer");
					strModel = (String)manufacturer_model.get("model");
				}
				
				if("-".equals(strManufacturer))
				{
					// Method 3: Lets get information from the /sys/class/dmi/id
					strManufacturer = getManufacturer(CONST_CMD_3_TO_GET_MANUFACTURER, false);
				}
				
				if("-".equals(strModel))
					strModel = getModel(CONST_CMD_1_TO_GET_MODEL, false);
				if("-".equals(strModel))
					strModel = getModel(CONST_CMD_2_TO_GET_MODEL, false);
				// This step keeps any manufacturer already found and only fills a missing one.
				if("-".equals(strModel) && sudoFlag)
				{
					// Method 5: Lets try to get information with root privileges
					manufacturer_model = (HashMap<String, String>)getManufacturerModel(CONST_CMD_3_SUDO_TO_GET_MANUFACTURER_MODEL, true, "System Information");
					if("-".equals(strManufacturer))
						strManufacturer = (String)manufacturer_model.get("manufacturer");
					strModel = (String)manufacturer_model.get("model");
				}
								
				if(debug)
				{
					System.out.println("strManufacturer: " + strManufacturer);
					System.out.println("strModel: " + strModel);
				}
				
				// The order must stay manufacturer then model, matching setMeasureCount(2).
				stateVec.add(strManufacturer);
				stateVec.add(strModel);
				
				addNewMeasure(stateVec);
			}
			catch (Exception ex) 
			{
				// Any failure in the chain marks a configuration error and adds no measure.
				configError = true;
				ex.printStackTrace(System.err);
			}
		}
	}
	
	/**
	 * Accepts the output only if it is exactly one line; no output or several lines give "-".
	 */
	private String getManufacturer(String strCmdToGetManufacturer, boolean userSudo) throws Exception
	{
		String manufacturer = "-";
		
		if(debug)
		{
			System.out.println("SystemInfo_cf: Enterered the method getManufacturer");
			System.out.println("SystemInfo_cf: Command executed to get Manufacturer: " + strCmdToGetManufacturer);
		}
	
		List vecCmdOut = null;
	
		vecCmdOut = egu.getCommandOutputLines(strCmdToGetManufacturer, userSudo );
	
		if(debug)
		{
			System.out.println("SystemInfo_cf: Command output: " + vecCmdOut);
		}
	
		if(vecCmdOut != null && vecCmdOut.size() == 1)
		{
			manufacturer = (String)vecCmdOut.get(0);
		}
		
		if(debug)
		{
			System.out.println("SystemInfo_cf: manufacturer: " + manufacturer);
			System.out.println("SystemInfo_cf: Exited the method getManufacturer");
		}
	
		return manufacturer;
	}

	/**
	 * Same one-line rule as getManufacturer.
	 */
	private String getModel(String strCmdToGetModel, boolean userSudo) throws Exception
	{
		String model = "-";
		
		if(debug)
		{
			System.out.println("SystemInfo_cf: Enterered the method getModel");
			System.out.println("SystemInfo_cf: Command executed to get Model: " + strCmdToGetModel);
		}
	
		List vecCmdOut = null;
	
		vecCmdOut = egu.getCommandOutputLines(strCmdToGetModel, userSudo );
	
		if(debug)
		{
			System.out.println("SystemInfo_cf: Command output: " + vecCmdOut);
		}
	
		if(vecCmdOut != null && vecCmdOut.size() == 1)
		{
			model = (String)vecCmdOut.get(0);
		}
		
		if(debug)
		{
			System.out.println("SystemInfo_cf: model: " + model);
			System.out.println("SystemInfo_cf: Exiting the method getModel");
		}
	
		return model;
	}
	
	/**
	 * Reads the first dmidecode block whose header equals strRecordType, trimmed and ignoring
	 * case. It expects "Manufacturer:" on the next line and "Product Name:" on the line after
	 * that. Missing fields stay "-".
	 */
	private Map getManufacturerModel(String strCmdToGetManufacturerModel, boolean userSudo, String strRecordType) throws Exception
	{
		Map manufacturer_model = new HashMap();
		manufacturer_model.put("manufacturer", "-");
		manufacturer_model.put("model", "-");
		
		// For example, "/usr/bin/" plus the command gives "/usr/bin/sudo dmidecode --type system".
		if(!"".equals(sudoPath))
		{
			strCmdToGetManufacturerModel = sudoPath + strCmdToGetManufacturerModel;
		}
		
		if(debug)
		{
			System.out.println("SystemInfo_cf: Entering the method getManufacturerModel");
			System.out.println("Command executed to get Manufacturer and Model: " + strCmdToGetManufacturerModel);
		}
	
		List vecCmdOut = null;
	
		// Always runs with sudo, whatever userSudo says.
		vecCmdOut = egu.getCommandOutputLines(strCmdToGetManufacturerModel, true );
	
		if(debug)
			System.out.println("Command output: " + vecCmdOut);
	
		if(vecCmdOut != null && vecCmdOut.size() >= 0)
		{
			String strOneLine = null;
			for(int i=0;i<(vecCmdOut.size());i++)
			{
				strOneLine = (String)vecCmdOut.get(i);
				if(strOneLine!=null)
				{
					if(strRecordType.equalsIgnoreCase(strOneLine.trim()))
					{
						if(i+1<=vecCmdOut.size()-1)
						{
							strOneLine = (String)vecCmdOut.get(i+1);
							if(strOneLine!=null && strOneLine.trim().toLowerCase().startsWith("manufacturer:"))
							{
								// 13 is the length of "manufacturer:"; "product name:" is also 13
								// long.
								strOneLine = strOneLine.trim().substring(13);
								manufacturer_model.put("manufacturer", strOneLine!=null? strOneLine.trim():"");
							}
							
							strOneLine = (String)vecCmdOut.get(i+2);
							if(strOneLine!=null && strOneLine.trim().toLowerCase().startsWith("product name:"))
							{
								strOneLine = strOneLine.trim().substring(13);
								manufacturer_model.put("model", strOneLine!=null? strOneLine.trim():"");
							}
						}
						// Only the first matching block is read.
						break;
					}
				}
			}
		}
		
		if(debug)
		{
			System.out.println("manufacturer_model: " + manufacturer_model);
			System.out.println("SystemInfo_cf: Exiting the method getManufacturerModel");
		}
	
		return manufacturer_model;
	}
	
	public static void main(String[] args) throws Exception 
	{
		Hashtable hst = new Hashtable();
		SystemInfo_cf sys = new SystemInfo_cf(args);
		if(args!=null && args.length > 0)
		{
			// Debug is enabled only when the first argument is "true", ignoring case and spaces.
			sys.debug = (args[0]!=null && ("true".equals(args[0].trim().toLowerCase())));
		}
		sys.computeMeasures(hst); 
	}
}
