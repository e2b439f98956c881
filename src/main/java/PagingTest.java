/*
 * Reports one paging figure by running sar -B, optionally with an interval and a count of 1, and
 * reading the fourth column of the last data line of its output. The constructor builds the
 * command from the "duration" parameter; computeMeasures runs it through EgUtilities, chooses the
 * line and adds a five-value measure in which only the second value comes from the output and the
 * rest are -5.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class PagingTest extends GenericTest
{	
	public EgUtilities egutil = null; 
	/**
	 * For duration "5" the command becomes "sar -B 5 1"; "none", a missing value, a non-number or
	 * a value of 0 or less leave "sar -B ".
	 */
	private String cmd = "sar -B "; // ex: sar -B 5 1


	
	private String duration = null; 
	/* Constructor */
	public PagingTest(String[] args)
	{
		super(args);
		egutil = EgUtilities.createInstance();
		setMeasureCount(5);

		String duration = getValueForParam("duration");
	
		if(duration != null && !duration.equalsIgnoreCase("none")) { // if duration is not none then cmd will be set.

			try {
				int interval = Integer.parseInt(duration.trim());
				if(interval > 0) {
					cmd += interval +" 1";
				}
			} catch(NumberFormatException e) {}
		
		}

		isDynamicInfoTest = true;
	}

	


	public static void main(String[] args)
	{
		PagingTest obj = new PagingTest(args);
		Hashtable params = new Hashtable();
		obj.computeMeasures(params);

	}

	/**
	 * Returns -5.0 for null or unparsable input, the same value used for the slots that carry no
	 * data.
	 */
	private Double parse(String in) {
		double d = -5.0;
		
		try{
			d = Double.parseDouble(in);
	} catch(Exception e) {}

		return new Double(d);
	}// parse

	public void computeMeasures(Hashtable params) {		
		ArrayList ll = egutil.getExecOutputLines(cmd);
		
		// The result must hold at least two entries, the first being the list of output lines;
		// otherwise an error message is set and no measure is added.
		if(ll == null || ll.size() < 2) {	

				System.out.println("Failed to run"+cmd);

				setErrorMessage("PagingTest: Failed to run "+cmd);
	
				return;
		}

		ArrayList outputLines = (ArrayList)ll.get(0);

		if(outputLines == null || outputLines.size() == 0) {

			return;
		}

		int size = outputLines.size();
		// Scans upward: for lines ["x a b c 7", "Average: ..."] it picks the first; if every line
		// is empty or starts with "Average", the loop ends with the top line anyway.
		int i = size - 1;
		String lastLine = null;

		// take the last non-empty line that is not the "Average" summary
		for(; i >= 0; i--) {
		
			lastLine = ((String)outputLines.get(i)).trim();	

			if(!lastLine.startsWith("Average") && lastLine.length() != 0) {	

				break;
			}
		}
		
		StringTokenizer st = new StringTokenizer(lastLine);
		
		// A line with fewer than four tokens adds no measure and sets no error message.
		if(st.countTokens() < 4)  return;

		String token1 = st.nextToken();
		String token2 = st.nextToken();
		String token3 = st.nextToken();
		String token4 = st.nextToken();
		// For the tokens "t1 t2 t3 7.5" this gives 7.5, and a non-numeric fourth token gives -5.
		Double d1 = parse(token4);
		ArrayList stats = new ArrayList();
		// Five values to match setMeasureCount(5); only the second carries the parsed figure.
		stats.add(new Double(-5));
		stats.add(d1);
		stats.add(new Double(-5));
		stats.add(new Double(-5));
		stats.add(new Double(-5));

		addNewMeasure(stats);
		return;
	}
}
