/*
 * Builds lookup tables of filter settings from command-line options and, on each run, reports one
 * count per key returned by the inherited filter method, plus a "Total" measure. The constructor
 * splits each option on "^#^" into key=value entries and fills six maps. computeMeasures hands
 * those maps to filter with the lines from getNewLines. It also sums the counts into count, and
 * reports keys seen in earlier runs but absent now with the value 0. getDDContents exposes the
 * last filter result to the detail class.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class EgSyslogFilterTest  extends EgSysLogBase{
	/**
	 * Latest filter result. Each key maps to a list whose element 0 is the Integer count; the
	 * detail class reads element 1 as the detail lines.
	 */
	private Hashtable measuresMap;
	/**
	 * Every key reported in any run so far; it is only added to, so keys that stop matching keep
	 * being reported.
	 */
	private ArrayList allEntries;
	private ArrayList missingEntries;
	private ArrayList currentEntries;
	/**
	 * Sum of this run's per-key counts, reported as "Total"; it is reset to 0 at the start of each
	 * computeMeasures.
	 */
	private int count = 0;
	String ruleName = null;
	String rule = null;
	ArrayList ruleList = null;
	/**
	 * Separator between entries in one option value, matched literally.
	 */
	private String del="^#^";
	private String position;
	private ArrayList allRuleList = new ArrayList();
	private ArrayList indexPosition = new ArrayList();
	/**
	 * Each map is keyed by the text before the first "=". rulePositionMap keeps the remainder
	 * whole, and the others keep it split on "|" into a list.
	 */
	private Hashtable ruleStringMap = new Hashtable();
	private Hashtable rulePositionMap = new Hashtable();
	private Hashtable allFacilityMap = new Hashtable();
	private Hashtable filterHostMap = new Hashtable();
	private Hashtable levelMap = new Hashtable();
	private Hashtable excludeMap = new Hashtable();

	public EgSyslogFilterTest(String args[]){
		super(args);
		dd=true;
		fixedTestPeriod=true;
		allEntries = new ArrayList();
		String facility="";
		String filterHostStr="";
		String levelStr="";
		String excludePatterns = "";
		
		// -rule_name, -filter_logic and -facility are case-sensitive, and the rest ignore case. A
		// flag counts only when a value follows it, and ++i consumes that value. The last
		// occurrence of a flag wins, and other arguments are ignored.
		for(int i=0;i<args.length;i++){
			if(args[i].equals("-rule_name")&&i+1<args.length){
				rule = new String(args[++i]);
			}else if(args[i].equals("-filter_logic")&&i+1<args.length){
				position = new String(args[++i]);
				// The words " or " and " and " are replaced; e.g. "F1=r1 or r2 and r3" becomes
				// "F1=r1 + r2 * r3".
				position = replace(position, " or ", " + ");
				position = replace(position, " and ", " * ");
			}else if(args[i].equals("-facility")&&i+1<args.length){
				facility = new String(args[++i]);
			}else if(args[i].equalsIgnoreCase("-filter_host")&&(i+1)<args.length){
				filterHostStr = new String(args[++i]);
			}else if(args[i].equalsIgnoreCase("-level")&&(i+1)<args.length){
				levelStr  = new String(args[++i]);
			}else if(args[i].equalsIgnoreCase("-exclude_Patterns")&&(i+1)<args.length){
				excludePatterns = new String(args[++i]);
			}
		}        
		// Options that were never given leave rule or position null; myTokenizer returns an empty
		// list for them, so the maps stay empty.
		allRuleList = myTokenizer(rule,del);
		parseEachRule(allRuleList);
		indexPosition = myTokenizer(position,del);
		parseEquation(indexPosition);
		parseFacility(facility,del);
		parseHost(filterHostStr,del);
		parseLevel(levelStr,del);
		parseExcludePattern(excludePatterns,del);
		// One value per key, Total included, matching the single-element lists passed to
		// addNewMeasure.
		setMeasureCount(1);
	}
	
	/**
	 * Entries such as key=p1|p2 become excludeMap key -> [p1, p2], cut at the first "=".
	 */
	private void parseExcludePattern(String str,String del){
		ArrayList allEntries = myTokenizer(str,del);
		for(int i=0;i < allEntries.size();i++){
			String temp = (String)allEntries.get(i);
			int eq = temp.indexOf("=");
			String hostName = temp.substring(0,eq);
			String pattern = temp.substring(eq+1);
			ArrayList patterns = new ArrayList();
			patterns = myTokenizer(pattern,"|");
			excludeMap.put(hostName,patterns);
		}
		
	}
	/**
	 * Copies str piece by piece, putting the replacement in place of each literal, non-overlapping
	 * match. replace("x and y", " and ", " * ") gives "x * y".
	 */
	private String replace(String str, String pattern, String replace) {
		StringBuffer result = new StringBuffer(); 
		int s = 0; 
		int e = 0;
		while((e = str.indexOf(pattern)) > -1) { 
			result.append(str.substring(0, e) + replace); 
			str = str.substring(e+(pattern.length()), str.length());
		} 
		if(str.length() > 0) {
			result.append(str);
		 }
			return result.toString();
	}
	/**
	 * An entry without "=" is skipped; the entries after it are still parsed.
	 */
	private  void parseLevel(String levelStr,String del ){
		try{
			ArrayList allEntries = myTokenizer(levelStr,del);
			for(int i=0;i < allEntries.size();i++){
				String temp = (String)allEntries.get(i);
				int eq = temp.indexOf("=");
				if(eq == -1) continue;
				String hostName = temp.substring(0,eq);
				String levels = temp.substring(eq+1);
				ArrayList levelList = new ArrayList();
				levelList = myTokenizer(levels,"|");
				levelMap.put(hostName,levelList);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Entries key=h1|h2 become filterHostMap key -> [h1, h2]. An exception ends the loop but keeps
	 * the entries already stored.
	 */
	private void parseHost(String filterHostStr,String del) {
		try{
			ArrayList allEntries = myTokenizer(filterHostStr,del);
			for(int i=0;i < allEntries.size();i++){
				String temp = (String)allEntries.get(i);
				int eq = temp.indexOf("=");
				if(eq == -1) continue;
				String hostName = temp.substring(0,eq);
				String hosts = temp.substring(eq+1);
				ArrayList filterhosts = new ArrayList();
				filterhosts = myTokenizer(hosts,"|");
				filterHostMap.put(hostName,filterhosts);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Entries key=f1|f2 become allFacilityMap key -> [f1, f2]; entries without "=" are skipped.
	 */
	private void parseFacility(String facility,String del) {
		try{
			ArrayList allEntries = myTokenizer(facility,del);
			for(int i=0;i < allEntries.size();i++){
				String temp = (String)allEntries.get(i);
				int eq = temp.indexOf("=");
				if(eq == -1) continue;
				String hostName = temp.substring(0,eq);
				String facilities = temp.substring(eq+1);
				ArrayList facilityList = new ArrayList();
				facilityList = myTokenizer(facilities,"|");
				allFacilityMap.put(hostName,facilityList);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Maps each filter-logic key to its expression text, cut at the first "=". "F2=r1 * r3" stores
	 * F2 -> "r1 * r3". Blank entries and entries without "=" are ignored, and a later duplicate
	 * key overwrites an earlier one.
	 */
	private void parseEquation(ArrayList rhs) {
		try{
			for(int i=0;i<rhs.size();i++){
				String entry = (String)rhs.get(i);
				if(entry == null||entry.equals("")){
					continue;
				}
				int equalsLoc = entry.indexOf("=");
				if(equalsLoc == -1){
				}
				else{
					String ruleName = entry.substring(0,equalsLoc);
					String rule = entry.substring(equalsLoc+1);
					rulePositionMap.put(ruleName,rule);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Literal split with trimming. Null or "" gives an empty list, and empty pieces are kept:
	 * "p|q|" split on "|" gives ["p", "q", ""].
	 */
	private static ArrayList myTokenizer(String str,String delimiter) {
		if(str==null || str.length()==0){
			return new ArrayList();
		}
		ArrayList tAL = new ArrayList();
		Object tST = null;
		int delTokLoc = str.indexOf(delimiter);
		int startLoc = 0;
		while(delTokLoc >= 0){
			tAL.add(str.substring(startLoc, delTokLoc).trim());
			startLoc = delTokLoc+delimiter.length();
			delTokLoc = str.indexOf(delimiter, startLoc);
		}
		tAL.add(str.substring(startLoc).trim());
		return tAL;

	}

	/**
	 * Each rule entry key=p1|p2 becomes ruleStringMap key -> [p1, p2]; empty entries and entries
	 * without "=" are skipped.
	 */
	private void parseEachRule(ArrayList rhs) {


		for(int i=0;i<rhs.size();i++){
			String entry = (String)rhs.get(i);
			if(entry == null||entry.equals("")){
				continue;
			}
			int equalsLoc = entry.indexOf("=");
			if(equalsLoc == -1){
			}
			else{
				String rule = entry.substring(0,equalsLoc);
				String ruleStr = entry.substring(equalsLoc+1);
				ArrayList ruleStrList = new ArrayList();
				ruleStrList = myTokenizer(ruleStr,"|");
				ruleStringMap.put(rule,ruleStrList);
			}
		}

	}

	@Override
	public void computeMeasures(Hashtable allMeasures) {
		try{
			String str = null;
			computeNow();
			count = 0;
			// Each returned key becomes a measure valued with the Integer at index 0 of its list.
			measuresMap = filter(getNewLines(),3,rulePositionMap,allFacilityMap,filterHostMap,levelMap,ruleStringMap,excludeMap);
			Enumeration eun = measuresMap.keys();
			currentEntries = new ArrayList();
			while(eun.hasMoreElements()){
				// This local String hides the allEntries field until the loop ends.
				String allEntries = (String)eun.nextElement();
				currentEntries.add(allEntries);
				ArrayList values = new ArrayList();
				ArrayList al = (ArrayList)measuresMap.get(allEntries);
				// This local count hides the field, so the running sum has to be written through
				// this.count.
				int count = ((Integer)al.get(0)).intValue();
				this.count = this.count + count;
				values.add(new Double(count));
				addNewMeasure(allEntries,values);
			}
			missingEntries = new ArrayList();
			// If this run found no keys, every earlier key is missing. If there were no earlier
			// keys, this run's list becomes the history. Otherwise both lists are compared:
			// history [A, B] with this run [B, C] yields missing [A] and history [A, B, C].
			if(currentEntries == null || currentEntries.size() == 0){

				missingEntries = allEntries;
			}
			else if(allEntries == null || allEntries.size() == 0){
				allEntries = currentEntries;
			}
			else{
				for(int i=0;i<allEntries.size();i++){
					String tempObj = (String)allEntries.get(i);
					if(!currentEntries.contains(tempObj)){
						missingEntries.add(tempObj);
					}
				}

				for(int i=0;i<currentEntries.size();i++){
					String tempObj = (String)currentEntries.get(i);
					if(!allEntries.contains(tempObj)){
						allEntries.add(tempObj);
					}
				}

			}
			// Earlier keys absent from this run are reported with 0.
			for(int i=0;i<missingEntries.size();i++){
				String tempObj = (String)missingEntries.get(i);
				ArrayList values = new ArrayList();
				values.add(new Double(0));
				addNewMeasure(tempObj,values);
			}
			// Total covers only the keys returned this run, because missing keys add nothing: A=2
			// and B=3 give Total 5.
			ArrayList values = new ArrayList();
			values.add(new Double(count));
			addNewMeasure("Total",values);
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * Gives the detail class the last filter result, or null when dd is false; the constructor
	 * sets dd to true.
	 */
	public Hashtable getDDContents(){
		if(dd)
			return measuresMap;
		return null;
	}
	/**
	 * Only constructs an instance, which parses the arguments; no measurement is run.
	 */
	public static void main(String args[]){
		EgSyslogFilterTest objRef = new EgSyslogFilterTest(args);


	}

}
