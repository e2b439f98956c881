/*
 * Reports a list of eight system values: the process count from "ps -aef" at index 0 and the
 * vmstat "cs" column at index 3, with the other six fixed at -5. For container apps it reports
 * nothing and only sets isNewDynamicInfoTest.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WinSystemTest extends GenericTest
{
  public EgUtilities egutil = null;

  private static String cmd1 = "ps -aef";

  private String cmd2 = "vmstat ";

  public WinSystemTest (String [] cconfig)
  {
     super (cconfig);

     setMeasureCount (8);

     egutil = EgUtilities.createInstance();

     isDynamicInfoTest = true;

     // Chooses the vmstat interval: a measurePeriod below 30000 gives "vmstat 3 2" and anything
     // else gives "vmstat 5 2", where the 2 asks for two samples.
     String period = "5";

     if (measurePeriod < 30000)
		period = "3";
	else
	if (measurePeriod < 15000)
		period = "1";

     cmd2 += period + " 2";
  }

  public void computeMeasures (Hashtable testConfig)
  {
	  if (isContainerApp)
	  {
		isNewDynamicInfoTest = true;
		return;
	  }

     ArrayList values = new ArrayList();

     double value = -5;
     double avgloadOneMin = -5;

     int nProc = 0;

      ArrayList psOut = egutil.getExecOutputLines (cmd1);

       // Without at least two line lists from ps, the run ends with no measures at all, not even
       // -5s.
       if (psOut == null || psOut.size() < 2)
           return;

       ArrayList al = (ArrayList) psOut.get(0);

       if (al != null)
       {
		// Counts the output lines and drops the ps header, so 121 lines give 120 processes.
		nProc = al.size();

		  // exclude the header line
		  if (nProc > 0)
				nProc--;
	  }

      ArrayList vmOut = egutil.getExecOutputLines (cmd2);

      int kthr = 0;

      double cs = -5;


      // When vmstat gives nothing usable, all eight values are -5, including the process count
      // gathered above.
      if (vmOut == null || vmOut.size() < 2)
      {
         values.add (new Double (value));
	  values.add (new Double (-5));
	  values.add (new Double (-5));
	  values.add (new Double (-5));

	  values.add (new Double (-5));
	  values.add (new Double (-5));
	  values.add (new Double (-5));
	  values.add (new Double (-5));

	  addNewMeasure (values);

         return;
      }

   	   ArrayList nac = (ArrayList) vmOut.get(0);

	   // Entry 1 holds the column names and entry 3 the second sample, rather than the first,
	   // which vmstat reports as averages since boot. Header and value tokens are walked in step,
	   // and the value under the last column name containing "cs" is kept, or -5 if it does not
	   // parse.
	   if (nac != null && nac.size() > 3)
       {
		   String hdr = (String) nac.get(1);

		   String vl = (String) nac.get(3);

		   StringTokenizer st = new StringTokenizer (hdr);

		   StringTokenizer st2 = new StringTokenizer (vl);

		   String tok = null;

           while (st.hasMoreTokens() && st2.hasMoreTokens())
           {
				st.countTokens();

				tok = st.nextToken();

				vl = st2.nextToken();

				if (tok.indexOf ("cs") >= 0)
				{
					try
					{
						cs = Double.parseDouble (vl);
					}
					catch (Exception e)
					{
						cs = -5;
					}
				}	
			}

	   }

      value = Double.parseDouble (Integer.toString (nProc));

      double cval = cs;

      values.add (new Double (value));
	  values.add (new Double (-5));
	  values.add (new Double (-5));
	  values.add (new Double (cval));

	  values.add (new Double (-5));
	  values.add (new Double (-5));
	  values.add (new Double (-5));
	  values.add (new Double (-5));

	  addNewMeasure (values);
  }

}
