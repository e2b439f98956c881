/*
 * Collects configuration details for each CPU listed in /proc/cpuinfo and records one
 * eight-attribute entry per processor number. It runs only for agent-based, non-container
 * monitoring. It sets configError for container apps and when cpuinfo yields no lines. The OS
 * value is field 12 of uname -a. Fields build up as lines are read and are flushed when a cpuid
 * level line appears.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class ProcessorInfo_cf extends GenericTest {
 	EgUtilities egu = null;
	/**
 	* Constructor of the class
 	*/
 	public ProcessorInfo_cf(String[] args) {
  		super(args);
  		setMeasureCount(9);
		setConfigInfoTestFlag(true);
  		egu = EgUtilities.createInstance();
 	}

 	/**
 	 * Returns the stdout lines held at index 0 of the getExecOutputLines result, or null when
 	 * nothing could be run.
 	 */
 	private ArrayList getMeasures(String cmdLookup) {
  		String cmd = cmdLookup;

  		ArrayList output = egu.getExecOutputLines(cmd);
  		if (output == null) {
   			System.out.println("Cannot run the executable : "+ cmd);
   			return null;
  		}
  		ArrayList stdOutLines = (ArrayList)output.get(0);

  		return stdOutLines;
 	}
	
 	private ArrayList getMeasuresCommandLine(String cmdLookup) {
		return egu.getCommandOutputLines(cmdLookup);
	}

	@Override
	public void computeMeasures(Hashtable out) {

		if(isContainerApp)
		{
			configError = true;
			return;
		}

		if(!meAgentless)
		{
				if(isContainerApp)
				{
					configError = true;
					return;
				}
				try {
					 	String processor = "";
					 	String cpuTime = "";
					 	String cpuid_level = "";
					 	String vendor_id = "";
					 	String model_name = "";
					 	String model = "";
					 	String stepping = "";
					 	String cpuName = "";
						String hostOs = "-";

						// The OS value stays "-" when the command gives no output; otherwise the
						// first output line is used as it is.
						ArrayList mesr = getMeasuresCommandLine ( "/bin/uname -a | cut -d' ' -f12" );
						if(mesr != null && mesr.size() > 0)
						{
							hostOs =  (String)mesr.get(0);
						}

					 	ArrayList stdOutLines = getMeasures ( "cat /proc/cpuinfo" );
					 	// No cpuinfo lines means no processor entries, so the run is flagged as a
					 	// configuration error.
					 	if (stdOutLines == null || stdOutLines.size() == 0) {
	  						configError = true;
				 	  		return;
				 	}
					 	int count = stdOutLines.size();
					 	ArrayList attr = new ArrayList();

					 	for ( int i = 0; i < count; i++) {
		 			 		String line = (String)stdOutLines.get(i);
		 			 		if (line.startsWith("processor")){
		  							processor = line.substring(line.indexOf(":") + 1).trim();
  							}
		 			 		else if (line.startsWith("model name")) {
		  							model_name = line.substring(line.indexOf(":") + 1).trim();
  							}
		
		 			 		else if (line.startsWith("cpuid level")) {
		  							// The fields collected since the previous flush are recorded
		  							// under the processor number and then reset, so a block counts
		  							// only once its cpuid level line is seen.
		  							cpuid_level = line.substring(line.indexOf(":") + 1).trim();
   								//this marks the end of reading one processor succesfully.
   								//add this to the testOutput;
		  							attr.add(hostOs);
		  							attr.add("-");
		  							attr.add(model_name);
		  							attr.add(cpuid_level);
		  							attr.add(vendor_id);
		  							attr.add("-");
		  							attr.add("-");
		  							attr.add(model);
		  							addNewMeasure(processor, attr);
		  			 				attr = new ArrayList();
		  							processor = "";
		  							cpuTime = "";
		  							cpuid_level = "";
		  							vendor_id = "";
		  							model_name = "";
		  							model = "";
		  							stepping = "";
  							}
		 			 		else if (line.startsWith("vendor_id")) {
		  							vendor_id = line.substring(line.indexOf(":") + 1).trim();
  							}
 			 		 		else if (line.startsWith("cpu MHz")) {
		  							int index = line.indexOf(":");
		  							cpuName = line.substring(index + 1).trim() +  " MHz";
  							}
		 			 		else if (line.startsWith("model")) {
		  							int index = line.indexOf(":");
		  							// Key and value are joined with no separator, and stepping is
		  							// appended the same way: model 158 and stepping 10 give
		  							// model158stepping10.
		  							model = line.substring(0,index).trim();
		  							model += line.substring(index + 1).trim();
  							}
		 			 		else if (line.startsWith("stepping")) {
		  							int index = line.indexOf(":");
		  							model += line.substring(0,index).trim();
		  							model += line.substring(index + 1).trim();
  							}
		 			}
				} catch (Exception e) {
		 			e.printStackTrace();
		 			configError = true;
				}
		}
 	}

 	/**
 	* The main function of the test (if it is to be run from the command line)
 	*/
 	public static void main(String[] args) throws Exception {
  		Hashtable out = new Hashtable();

  		ProcessorInfo_cf ProcessortestObj = new ProcessorInfo_cf(args);
  		ProcessortestObj.computeMeasures(out);
 }
}
