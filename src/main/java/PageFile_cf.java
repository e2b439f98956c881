import java.util.ArrayList;
import java.util.Hashtable;

/*
 *
 *  The generic test to test if the configuration changes related to 
 *  a test have gone through. It is flagged as a config info test and
 *  only reports "##NA##" placeholder measures.
 *
 */

public class PageFile_cf extends GenericTest
{
	/* Constructor */
	public PageFile_cf(String[] args)
	{
		super(args);
		// Three measures: the "##NA##" passed first plus the two in avoid.
		setMeasureCount(3);
		setConfigInfoTestFlag(true);
	}

	@Override
	public void computeMeasures(Hashtable condProp)
	{
		// Agentless runs report nothing. Container apps only raise configError.
		if (meAgentless) return;
		if (isContainerApp)configError=true;
		else{			
			ArrayList <String>avoid = new ArrayList<String>();
			for (int i=0; i<2; i++) avoid.add("##NA##");
			addNewMeasure("##NA##",avoid);
		}
	}

	public static void main(String[] args)
	{
		PageFile_cf obj = new PageFile_cf(args);
		Hashtable params = new Hashtable();
		obj.computeMeasures(params);

	}
}
