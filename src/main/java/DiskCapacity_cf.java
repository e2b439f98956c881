/*
 * Reports the total size in GB of the local file systems listed by df, as one measure named Total.
 * The constructor turns the comma-separated exclude_drives parameter into a list of patterns.
 * computeMeasures sums the size of each df row whose mount point matches none of them. Container
 * apps are flagged as a configuration error, and agentless mode measures nothing.
 */
import com.eg.EgUtils;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DiskCapacity_cf extends GenericTest {

	private static   double kbtogb = (double)1024*(double)1024;

	/**
	 * Null means nothing is excluded; set only when exclude_drives is non-blank and not 'none'.
	 */
	private ArrayList excludeList=null;

	public DiskCapacity_cf(String[] paramArray) {
		super(paramArray);

		setMeasureCount(2);
		setConfigInfoTestFlag( true);

		excludeList = null;

		String exc= getValueForParam("exclude_drives");
		if( exc != null && exc.trim().length() > 0 && ! exc.trim().equalsIgnoreCase("none")) { 
			excludeList= new ArrayList();
			StringTokenizer tokens = new StringTokenizer( exc.trim(), ",");
			int count= tokens.countTokens();
			for( int i =0 ; i < count ; i++) {
				String s= tokens.nextToken().trim();
				if( s.length() ==0 ) continue;
				excludeList.add( s);
			}
		}
	}

	@Override
	public void computeMeasures(Hashtable ht)  {

    if( isContainerApp ) { configError= true;  return;} 

		if(meAgentless) {
		}
		else {
			try {

				if( isContainerApp ) { configError= true;  return;} 

				ArrayList data= new ArrayList();

				String command1="";
				// After tr turns space runs into ':', cut keeps field 2 (size in 1024-byte blocks)
				// and field 6 (mount point), so a row reads like 10485760:/.
				command1= "/bin/df -kPl | egrep -v 'Filesystem|swap|tmpfs' | tr -s ' ' ':' | cut -d ':' -f2,6";

				EgUtilities egut= EgUtilities.createInstance();

				ArrayList output=egut.getCommandOutputLines(command1);
				if(output==null || output.size()==0) {
					configError= true; 
					return ;
				}
				String dat="";
				int size= output.size();
        double numVal_Double= 0.0;
				String del= ":";

				boolean isExclude;
				for( int i =0 ; i < size ; i++) {
					dat= (String)output.get(i);
					if( dat == null || dat.trim().length()==0) continue;
					
					dat= dat.trim();

					StringTokenizer tk=new StringTokenizer(dat,del);
					if( tk .countTokens() >=2) {

						String disks= tk.nextToken();
						String disknames= tk.nextToken();

						isExclude= false;
						if( excludeList != null && excludeList.size() > 0) {
							int size1= excludeList.size();
							for( int k=0 ; k < size1 ; k++) {
								// A mount point that isMatch pairs with any excluded pattern is
								// left out of the total.
								if( isMatch(disknames, (String)excludeList.get(k))) {
									isExclude= true;
									break;
								}
							}
						}

						if( isExclude) continue;

						try {
							// The sizes are summed in KB; rows that fail to parse add nothing.
							numVal_Double += (double)Double.parseDouble(disks.trim());
						} catch(NumberFormatException  nfe ){
							// sizes that are not numeric are left out of the total
						}
					}
				}

				// For example, 20971520 KB divided by 1048576 gives 20.0 GB.
				double total= EgUtils.round(numVal_Double / kbtogb, 2);
				data.add(total+"");
				addNewMeasure("Total",data);
				
			}
			catch(Exception e) {e.printStackTrace(); configError= true;  return;}
		}
	}

	public static void main(String arr[]) throws Exception {

		new DiskCapacity_cf (arr).computeMeasures(new Hashtable());
	}
	
}
