/*
 * Gathers the installed-software inventory of a Unix host as configuration data, one measure per
 * package name. computeMeasures picks a command from the OS name. On OpenServer it runs swconfig
 * and slices each line at columns taken from the header; elsewhere it builds records from the
 * Name, Version and Install Date lines of an rpm query pipeline. Each record is a list of install
 * date then version or release, stored in a Hashtable by name so the first record for a name wins,
 * and each entry then goes to addNewMeasure. Container apps, empty output, no records and
 * exceptions set configError, and agentless mode does nothing.
 */
import com.egurkha.util.EgUtilities;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class SoftwareList_cf extends GenericTest
{
	EgUtilities egu = null;
	private String linuxFlavour = null;
	public SoftwareList_cf(String args[])
	{
		super(args);
		setMeasureCount(3);
		this.setConfigInfoTestFlag(true);
		egu = EgUtilities.createInstance();
		// The JVM's os.name value picks the branch in computeMeasures; it is trimmed when present.
		linuxFlavour = System.getProperty("os.name");
		if(linuxFlavour !=null)
			linuxFlavour = linuxFlavour.trim();
	}
 
        private ArrayList getMeasures(String cmd)
         {
		// A null result is logged and passed on, and computeMeasures treats null or an empty list
		// as a configuration error.
		ArrayList alMeasures = egu.getCommandOutputLines(cmd, true);
		if (alMeasures == null)
		{
			System.out.println("Cannot run the executable : " + cmd);
			return null;
		}
		return alMeasures;
	  }
 
 /**
  * Converts an rpm install date to MM/dd/yyyy. The first pattern expects the day before the month,
  * with an AM/PM marker and a time zone. If that parse fails, the overload tries weekday, month,
  * day, time and year with no zone. Month and weekday names parse in the JVM's default locale.
  */
 private String convertInstallDateForLinux( String date1 ){
	 
	 try{
		 date1= date1.trim();
		// EEE dd MMM yyyy hh:mm:ss aaa z
		SimpleDateFormat sdf =
				new SimpleDateFormat ("EEE dd MMM yyyy hh:mm:ss aaa z");
		ParsePosition pos = new ParsePosition (0);
		Date strDate = sdf.parse(date1);
		sdf =new SimpleDateFormat("MM/dd/yyyy");
		date1= sdf.format(strDate);
	 }
   catch(ParseException pe){
        date1= convertInstallDateForLinux(date1, true);
	 }
    return date1;
}
 /**
  * If this format also fails, the error is printed and the trimmed input comes back unchanged, so
  * callers always get a string, formatted or not.
  */
 private String convertInstallDateForLinux( String date1, boolean withoutTz){
   try{
      date1= date1.trim();
      SimpleDateFormat sdf= new SimpleDateFormat ("EEE MMM dd hh:mm:ss yyyy");
      ParsePosition pos = new ParsePosition (0);
      Date strDate = sdf.parse(date1);
      sdf =new SimpleDateFormat("MM/dd/yyyy");
      date1= sdf.format(strDate );
    }
    catch(ParseException pe){
	 System.out.println(pe);
    }
      return date1;
  }

	public void computeMeasures (Hashtable measureTable) 
	{
             // Container apps are refused before any command runs; in agentless mode the method
             // returns with no measures and no error.
             if (isContainerApp)
             {
                configError = true;
                return;
             }
             if(!meAgentless){
		try { 
                  if (isContainerApp)
                  {
                    configError = true;
                    return;
                  }
		  
		  ArrayList oneRecord = null;
                  Hashtable hashForuniqueName = new Hashtable();
		  String osSet ="";
		  String include ="";
		  String version ="-";
		  String install_date = "-"; 
		  int count =0;
		if(linuxFlavour != null && (linuxFlavour.startsWith("OpenServer") || linuxFlavour.indexOf("OpenServer") != -1) )
		{  
			ArrayList alMeasures = getMeasures("swconfig");
			if (alMeasures == null || alMeasures.size() == 0)
			{
				configError = true;
				return;
			}
			int alMeasuresSize = alMeasures.size();
			int setIdx = -1;
			int relIdx =-1;
			int notesIdx =-1;
			for (int o = 0; o < alMeasuresSize; o++)
			{
				String aString = (String) alMeasures.get(o);
				aString = aString.trim();
				// Column offsets come from the first line's Set, Release and Notes headings, and
				// every later line is sliced at those offsets. A line shorter than notesIdx is
				// sliced up to its end.
				if(o == 0)
				{
					setIdx = aString.indexOf("Set");
					relIdx = aString.indexOf("Release");
					notesIdx = aString.indexOf("Notes");
					continue;
				}
				if (aString == null || aString.length() == 0)
						continue;
				oneRecord = new ArrayList();
				String set="";
				String release="";
				// Dashed separator rows are skipped. Every OpenServer record keeps "-" as its
				// install date, and its second slot holds the release.
				if(aString.startsWith("---") || aString.indexOf("---") != -1)
					continue;
				else
				{
						
					release = aString.substring(Math.min(relIdx, aString.length()), Math.min(notesIdx, aString.length()));
					release = release.trim();
					// The set name spans from the Set heading to the Release heading and becomes
					// the record's key.
					set = aString.substring(setIdx, relIdx);
					set = set.trim();
					oneRecord.add(install_date);
					oneRecord.add(release);
					if(!hashForuniqueName.containsKey(set))
						hashForuniqueName.put(set, oneRecord);
				}
					
			}//for
			
		} 
		else
		{
			// egrep keeps lines that mention Name, Version or Install date in any case; the
			// branches below ignore lines that start with none of these.
			ArrayList alMeasures = getMeasures("rpm -qa |xargs rpm -qi |egrep -i 'Name|Version|Install date'");
			if (alMeasures == null || alMeasures.size() == 0)
			{
				configError = true;
				return;
			}
			int alMeasuresSize = alMeasures.size();
			
			for (int o = 0; o < alMeasuresSize; o++)
			{
				String aString = (String) alMeasures.get(o);
				aString = aString.trim();
                                if (aString == null || aString.length() == 0)
					continue;
				// A Name line starts a new record. When two fields share a line, the text before
				// "Relocations:" is kept and then cut after its first colon, so "Name : bash
				// Relocations: (not relocatable)" gives "bash".
				if(aString.startsWith("Name"))
				{
					include = "";
				    oneRecord = new ArrayList();
                    if(aString.indexOf("Relocations:") != -1)
                    {
						include = aString.substring( 0, aString.indexOf("Relocations:"));
						include = include.trim();
						if(include.indexOf(":") != -1)
							include = include.substring(include.indexOf(":") +1);
						include = include.trim();
                    }	
					else
					{
						if (aString.indexOf(":") !=-1)
						   aString = aString.substring(aString.indexOf(":") + 1);
						aString = aString.trim();
						include = aString;
					}
					osSet = include;
				}
				else if(aString.startsWith("Version"))
				{
					include = "-";
					// Same two-field handling as the Name line, cut before "Vendor:".
					if(aString.indexOf("Vendor:") != -1) 
					{
					        include = aString.substring( 0, aString.indexOf("Vendor:"));
                                                include = include.trim();
						  if(include.indexOf(":") != -1)
						  include = include.substring(include.indexOf(":") + 1);
						  
					   include = include.trim();
					  } 
					else
					{
						if (aString.indexOf(":") !=-1)
						   aString = aString.substring(aString.indexOf(":") + 1);
					 	aString = aString.trim();
					   	include = aString;
					}
				   	version = include;
					
				}
                               else if(aString.toLowerCase().startsWith("install date"))
				{	
                                      // The Install Date line completes a record: the date and the
                                      // latest version are appended, and the record is stored
                                      // under the latest Name. A package is therefore listed only
                                      // once its Install Date line has been seen.
                                      include = "-";
                                      if(aString.indexOf("Build Host:") !=-1){
                                       include = aString.substring( 0, aString.indexOf("Build Host:") );
                                       include = include.trim();
                                      if(include.indexOf(":") !=-1)
                                        include = include.substring(include.indexOf(":")+1).trim();
                                 
					   install_date = convertInstallDateForLinux(include);  
					}
				        else 
                                        {
                                           if(aString.indexOf(":") !=-1)
                                             aString = aString.substring(aString.indexOf(":")+1);
                                           	 aString = aString.trim();
                                                 install_date = convertInstallDateForLinux(aString);	  
                                         }	
                                         oneRecord.add(install_date); 
					oneRecord.add(version);
					// When two packages share a name, only the first one's date and version are
					// kept.
					if(!hashForuniqueName.containsKey(osSet))
						hashForuniqueName.put(osSet, oneRecord);
                                        
				}
			}//for
		}
                if(hashForuniqueName == null || hashForuniqueName.size() == 0)
                {
                    configError = true;
                    return;
                }
                // Hashtable key order is unspecified, so the measures are added in no particular
                // order.
                Enumeration enum1 = hashForuniqueName.keys();
                while(enum1.hasMoreElements()){
				 String key = (String) enum1.nextElement();
				ArrayList valArr = (ArrayList) hashForuniqueName.get(key);
 				addNewMeasure(key, valArr);
			}
		}
	 	catch (Exception e) 
		{
			e.printStackTrace();
			configError = true;
		}
             }
	}//computeMeasures
 
	public static void main(String args[]) throws Exception
	{
		// Runs one collection with the command-line arguments and an empty measure table.
		SoftwareList_cf st = new SoftwareList_cf(args);
		Hashtable mtable = new Hashtable();
		st.computeMeasures(mtable);
		
	}
	
}
