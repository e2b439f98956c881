/*
 * Measures the client connection processes of one listener from a ps listing. It counts lines
 * holding the listener name and "LOCAL=", and sums their CPU and memory percentages. It then
 * reports three measures: process count, CPU divided by the processor count and capped at 100, and
 * average memory percentage. In passive mode with no matching process, all three are reported as
 * -5 instead.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraClientConnsTest extends GenericTest
{

	EgUtilities egutil = EgUtilities.createInstance();
	private double cpuUtil;
	private double memUtil;
	private int countProcesses;
	private String sidName;
	private int numProcessors = -1;
	private int defValue = 0;
	// passed as a test param
	private String listenerName = "";
	
	public static void main(String[] args)
	{
		OraClientConnsTest test = new OraClientConnsTest(args);
		test.computeMeasures(new Hashtable());
	}
	
	public OraClientConnsTest(String[] argv)
	{
		super(argv);
		
		isDynamicInfoTest = true; 
		// Matches the three values each computeMeasures call adds.
		setMeasureCount(3);

		//get sid
		sidName = getValueForParam("sid"); 
		//fall back to the info param
		if (sidName == null || sidName.length() == 0)
			sidName = getValueForParam("info");
		
		listenerName = getValueForParam("listener_name");
		
		// The -5 default is used only in passive mode; other runs report real zeros.
		if (isPassive)
			defValue = -5;
		else
			defValue = 0;

		if (numProcessors < 0)
		{
			//get the CPU cores of machine
			numProcessors = com.eg.EgInstallInfo.getNumProcessors();
		}	
		
		setSid(sidName);
		
	}
	/**
	 * Takes the current status and updates the values
	 */
	@Override
	public void computeMeasures(Hashtable prevAverages)
	{
		ArrayList measureList = new ArrayList();

		countProcesses = 0;
		cpuUtil = memUtil = 0;
		
		// Columns are CPU percent, memory percent and full command line; the first element of the
		// result is used as the line list, and fewer than two elements ends the run with no
		// measure.
		ArrayList execOutputLines = egutil.getExecOutputLines("ps -e -o pcpu,pmem,args");
		if (execOutputLines == null || execOutputLines.size() < 2)
			return;

		ArrayList outputLines = (ArrayList) execOutputLines.get(0);
		if (outputLines == null || outputLines.size() == 0)
			return;

		 

		int size = outputLines.size();
		int i = 0;
		for (i = 0; i < size; i++)
		{
			String tempCmd = (String) outputLines.get(i);
			//client connection processes of the listener
			if(tempCmd.indexOf(listenerName) >= 0 && tempCmd.indexOf("LOCAL=") > 0 )
			{
				StringTokenizer tempTokens = new StringTokenizer(tempCmd);
				
				if (tempTokens.countTokens() < 3)
					continue;
	
				// The first two tokens are the percentages; a non-numeric value throws out of the
				// method.
				String psCPU = new String(tempTokens.nextToken());
				double psMem = Double.parseDouble(new String(tempTokens.nextToken()));
				
				countProcesses++;
				cpuUtil += Double.parseDouble(psCPU);
				memUtil += psMem;
			}
		}
		
		if ( isPassive && countProcesses == 0)
		{
			measureList.add(new Double(defValue));
			measureList.add(new Double(defValue));
			measureList.add(new Double(defValue));
			addNewMeasure(measureList);
		}
		else
		{
			numProcessors = com.eg.EgInstallInfo.getNumProcessors();
	
			// The summed percentages can exceed 100 on several processors: 50 + 70 + 80 = 200 on 4
			// processors gives 50.
			if (cpuUtil > 0)
				cpuUtil = cpuUtil / numProcessors;
	
			if (cpuUtil > 100)
				cpuUtil = 100;
			
			measureList.add(new Double(countProcesses));
			measureList.add(new Double(cpuUtil));

			double valuetoPass = memUtil;
			// Memory is averaged per process: 1.2 + 0.8 + 1.0 over three processes gives 1.0.
			if (countProcesses > 0 && memUtil > 0)
				valuetoPass = memUtil/countProcesses;
			
			measureList.add(new Double(valuetoPass));
			
			addNewMeasure(measureList);
		}
		
		
	}

}
