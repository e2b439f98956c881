/*
 * Gathers System V semaphore details from the Linux ipcs command and reports how many semaphore
 * sets exist and how many semaphores they hold, per owner and as a total. computeMeasures runs
 * ipcs -s for ids and owners and ipcs -s -c for uid and gid, then runs ipcs -s -i once per id.
 * getMappingValuesOnLinux joins these into one '#'-separated record per set.
 * addToReportByOwnerOnlyLinux groups the records into ddHash and passes count and semaphore-sum
 * measures to addNewMeasure, while the report_by parameter read in the constructor selects owner
 * rows, the Total row, or both. All commands go through runCommand, which yields null on any
 * failure.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IpcsSemaphorTest extends GenericTest
{

	/**
	 * Maps each owner to a list of its sets' details as '~!~'-joined strings, and the key "Total"
	 * to a list of every set; it is rebuilt on each reporting pass and emptied by freeTest.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * At most one of these three flags is set; all stay false when report_by is absent, and then
	 * no measures are added.
	 */
	private boolean reportOwnerOnly = false;
	private boolean reportTotalOnly = false;
	private boolean reportBoth = false;

	public IpcsSemaphorTest(String[] testParameters)
	{
		super(testParameters);

		// super Class
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		// Specific to IpcsSemaphorTest
		String reportLevel = getValueForParam("report_by");
		if (reportLevel != null)
		{
			// The comparison ignores case; any other value, such as "Both" or a typo, selects
			// reporting of both.
			if (reportLevel.equalsIgnoreCase("Owner"))
				reportOwnerOnly = true;
			else if (reportLevel.equalsIgnoreCase("Total"))
				reportTotalOnly = true;
			else
				reportBoth = true;

		}

	}

	@Override
	public void freeTest()
	{
		// Discards the per-owner detail lists collected by the last computeMeasures.
		ddHash = new Hashtable();
	}

	/**
	 * Collects the semaphore details and adds the measures.
	 */
	@Override
	public void computeMeasures(Hashtable ipcpidHash)
	{
		// Holds every semid from ipcs -s with a trailing '#', e.g. "10#11#"; the later tokenizer
		// skips the empty piece after the last '#'.
		String semidKeys = "";
		// ownerMap maps semid to the owner column of ipcs -s; ownerHashData maps semid to
		// "uid#uid#gid" from ipcs -s -c.
		Hashtable ownerMap = new Hashtable();
		Hashtable ownerHashData = new Hashtable();

		ArrayList limLines = runCommand("ipcs -s");
		if (limLines == null || limLines.size() == 0)
			return;

		// Both listings must produce output; if either is empty nothing is measured and ddHash
		// keeps its previous content.
		ArrayList limLinesAgg = runCommand("ipcs -s -c");

		if (limLinesAgg == null || limLinesAgg.size() == 0)
			return;

		for (int i = 0, size = limLines.size(); i < size; i++)
		{
			String currentLine = (String) limLines.get(i);

			if (currentLine == null || currentLine.length() == 0)
			{
				continue;
			}

			currentLine = currentLine.trim();

			// ignore heading columns
			if (currentLine.startsWith("-----"))
				continue;
			if (currentLine.startsWith("key"))
				continue;

			// store values
			StringTokenizer wordTokens = new StringTokenizer(currentLine, " ");
			// Rows with fewer than five tokens are skipped; the first three tokens are taken as
			// key, semid and owner.
			if (wordTokens.countTokens() >= 5)
			{
				wordTokens.nextToken(); // key not required
				String semid = wordTokens.nextToken();
				String owner = wordTokens.nextToken();

				semidKeys = semidKeys + semid + "#";
				ownerMap.put(semid.trim(), owner);
			} // if
		}

		for (int i = 0, size = limLinesAgg.size(); i < size; i++)
		{
			String currentLine = (String) limLinesAgg.get(i);

			if (currentLine == null || currentLine.length() == 0)
			{
				continue;
			}

			currentLine = currentLine.trim();

			// ignore heading columns
			if (currentLine.startsWith("-----"))
				continue;
			if (currentLine.startsWith("semid"))
				continue;

			StringTokenizer wordTokens = new StringTokenizer(currentLine, " ");
			// The columns are semid, perms, cuid, cgid, uid and gid; the owner is the uid column.
			// Stored in the order owner#uid#gid.
			if (wordTokens.countTokens() >= 6)
			{
				String semid = wordTokens.nextToken();
				wordTokens.nextToken();
				wordTokens.nextToken();
				wordTokens.nextToken();
				String uid = wordTokens.nextToken();
				String gid = wordTokens.nextToken();
				String owner = uid;

				// The uid is stored twice, first as the owner used for grouping, e.g.
				// "1000#1000#100".
				ownerHashData.put(semid.trim(), owner + "#" + uid + "#" + gid);

			}
		}

		ArrayList mappingLines = new ArrayList();

		if (semidKeys != null && semidKeys.length() > 0)
		{
			String currentLine = semidKeys; // taking all the id's in one line
			StringTokenizer wordTokens = new StringTokenizer(currentLine, "#");
			while (wordTokens.hasMoreTokens())
			{
				currentLine = wordTokens.nextToken();
				if (currentLine == null || currentLine.length() == 0)
				{
					continue;
				}

				currentLine = currentLine.trim();

				// Each id's ipcs -s -i lines are appended in id order, so each set's semid line
				// comes before its own nsems, otime and ctime lines.
				ArrayList prcLines = runCommand("ipcs -s -i " + currentLine + "");
				if (prcLines == null)
				{
					continue;
				}

				for (int j = 0; j < prcLines.size(); j++)
				{
					mappingLines.add((String) prcLines.get(j));
				}

			} // end while

		}

		// If no ipcs -s -i run gave output, or no complete record is built, the pass ends without
		// touching ddHash or adding measures.
		if (mappingLines == null || mappingLines.size() == 0)
		{
			return;
		}

		ArrayList aggLines = getMappingValuesOnLinux(mappingLines, ownerMap, ownerHashData);

		if (aggLines == null || aggLines.size() == 0)
			return;

		addToReportByOwnerOnlyLinux(aggLines);

	}

	/**
	 * Builds one record per set from the joined ipcs -s -i output: a "semid=" line starts
	 * "semid#owner#uid#gid#ipcs-owner" from the two maps, and nsems, otime and ctime lines append
	 * the text after '='. The ctime line closes the record, which is kept only if it then splits
	 * into exactly eight '#' tokens, so an empty value after '=' drops that set. Returns null
	 * rather than an empty list when no record passes.
	 */
	private ArrayList getMappingValuesOnLinux(ArrayList limLines, Hashtable ownerMap, Hashtable ownerHashData)
	{

		String str = "";
		ArrayList res = new ArrayList();
		String currentLine = null;
		String vals = "";

		for (int i = 0, size = limLines.size(); i < size; i++)
		{
			currentLine = (String) limLines.get(i);

			if (currentLine == null || currentLine.length() == 0)
			{
				continue;
			}

			currentLine = currentLine.trim();

			// Lines are tested for semid=, then nsems, otime and ctime in that order, and only the
			// first match applies.
			if (currentLine.indexOf("semid=") != -1)
			{
				if (currentLine.indexOf("=") != -1)
				{
					str = currentLine.substring(currentLine.indexOf("=") + 1);
					if (str == null || str.length() == 0)
						continue;
					str = str.trim();
					if (ownerMap != null)
					{
						if (ownerMap.containsKey(str) && ownerHashData.containsKey(str))
						{
							vals = str + "#" + (String) ownerHashData.get(str) + "#" + (String) ownerMap.get(str);
						}
					}
				}
			}
			else if (currentLine != null && currentLine.indexOf("nsems") != -1)
			{
				str = currentLine.substring(currentLine.indexOf("=") + 1);
				vals = vals + "#" + str;
			}

			else if (currentLine.indexOf("otime") != -1)
			{
				str = currentLine.substring(currentLine.indexOf("=") + 1);
				vals = vals + "#" + str;
			}
			else if (currentLine.indexOf("ctime") != -1)
			{
				str = currentLine.substring(currentLine.indexOf("=") + 1);
				vals = vals + "#" + str;
				// Example: "7#0#0#0#root#1#<otime>#<ctime>" gives eight tokens and is kept.
				StringTokenizer wordTokens = new StringTokenizer(vals, "#");
				if (wordTokens.countTokens() == 8)
					res.add(vals);
			}

		} // for

		if (res != null && res.size() != 0)
			return res;

		return null;
	}

	/**
	 * Groups records by their second field, the uid from ipcs -s -c; numsObj keeps
	 * "setCount#semaphoreSum" per owner while ddHash gets the detail rows.
	 */
	private void addToReportByOwnerOnlyLinux(ArrayList aggLines)
	{

		ddHash = new Hashtable();
		Hashtable numsObj = new Hashtable();
		String currentLine = null;

		for (int i = 0, size = aggLines.size(); i < size; i++)
		{
			currentLine = (String) aggLines.get(i);

			if (currentLine == null || currentLine.length() == 0)
			{
				continue;
			}

			currentLine = currentLine.trim();
			StringTokenizer wordTokens = new StringTokenizer(currentLine, "#");

			if (wordTokens.countTokens() >= 8)
			{
				wordTokens.nextToken(); // semid not required

				String owner = wordTokens.nextToken();
				owner = owner.trim();

				String uidval = wordTokens.nextToken();
				uidval = uidval.trim();
				String gidval = wordTokens.nextToken();
				gidval = gidval.trim();

				// The fifth field read here is the owner column from ipcs -s.
				String cuidval = wordTokens.nextToken();
				cuidval = cuidval.trim();
				String nsemsval = wordTokens.nextToken();
				nsemsval = nsemsval.trim();
				String otimeval = wordTokens.nextToken();
				otimeval = otimeval.trim();
				String ctimeval = wordTokens.nextToken();
				ctimeval = ctimeval.trim();
				String obj;

				//Sum up count and number of semaphores per owner
				if (numsObj.containsKey(owner))
				{
					// Example: a stored "2#5" with nsemsval 3 becomes "3#8"; a non-numeric count
					// or sum resets that part to 0.
					String vals = (String) numsObj.get(owner);
					StringTokenizer tokens = new StringTokenizer(vals, "#");
					int countObjOwner = 0;
					int numMsgOwner = 0;

					if (tokens.countTokens() == 2)
					{
						String count = tokens.nextToken();
						String num = tokens.nextToken();

						try
						{
							countObjOwner = Integer.parseInt(count);
							countObjOwner++;
						}
						catch (NumberFormatException e)
						{
							countObjOwner = 0;

						}

						try
						{
							int numMsgOwnerInt = Integer.parseInt(num);
							numMsgOwner = numMsgOwnerInt + Integer.parseInt(nsemsval);
						}
						catch (NumberFormatException e)
						{
							numMsgOwner = 0;
						}

						String currentValue = countObjOwner + "#" + numMsgOwner;
						numsObj.put(owner, currentValue);
					}

				}
				else
					numsObj.put(owner, new String("1#" + nsemsval));

				// The detail row joins the seven fields after semid with "~!~".
				obj = owner + "~!~" + uidval + "~!~" + gidval + "~!~" + cuidval + "~!~"
						+ nsemsval + "~!~" + otimeval + "~!~" + ctimeval;

				//Reporting Ownerwise
				if (ddHash.containsKey(owner))
				{
					// An empty list found for an owner is replaced by a new one before adding.
					ArrayList objArrayList = (ArrayList) ddHash.get(owner);
					if (objArrayList == null || objArrayList.size() == 0)
						objArrayList = new ArrayList();
					objArrayList.add(obj);
					ddHash.put(owner, objArrayList);
				}
				else
				{
					ArrayList objArrayList = new ArrayList();
					objArrayList.add(obj);
					ddHash.put(owner, objArrayList);
				}

				//Reporting Total
				if (ddHash.containsKey("Total"))
				{
					// Every record also goes under "Total", so that list holds all sets across
					// owners.
					ArrayList objTotalArrayList = (ArrayList) ddHash.get("Total");
					if (objTotalArrayList == null || objTotalArrayList.size() == 0)
						objTotalArrayList = new ArrayList();
					objTotalArrayList.add(obj);
					ddHash.put("Total", objTotalArrayList);
				}
				else
				{
					ArrayList objTotalArrayList = new ArrayList();
					objTotalArrayList.add(obj);
					ddHash.put("Total", objTotalArrayList);
				}
			}
		}

		if (numsObj == null || numsObj.size() == 0)
			return;

		//Aggregating all usage and adding measure
		double countTotal = 0;
		double numMsgTotal = 0;
		// Hashtable enumeration order is unspecified and countTotal and numMsgTotal accumulate
		// across iterations, so each Total call carries the sums of the owners seen so far; with
		// owners at "2#5" and "1#3", Total is passed [2,5] then [3,8], and only the last call
		// holds the full sum.
		for (Enumeration _enum = numsObj.keys(); _enum.hasMoreElements();)
		{

			double countInt = -5;
			double numMsgInt = -5;

			String rbob = (String) _enum.nextElement();

			if (rbob == null || rbob.length() == 0)
				continue;

			String vals = (String) numsObj.get(rbob);

			if (vals == null || vals.length() == 0)
				continue;

			StringTokenizer tokens = new StringTokenizer(vals, "#");

			if (tokens.countTokens() < 2)
				continue;
			String count = tokens.nextToken();
			String num = tokens.nextToken();

			countInt = Double.parseDouble(count);
			numMsgInt = Double.parseDouble(num);

			ArrayList ddObjValues = new ArrayList();
			// Measure values are ordered as set count, then semaphore total.
			ddObjValues.add(new Double(countInt));
			ddObjValues.add(new Double(numMsgInt));

			countTotal += countInt;
			numMsgTotal += numMsgInt;
			ArrayList ddTotalValues = new ArrayList();

			ddTotalValues.add(new Double(countTotal));
			ddTotalValues.add(new Double(numMsgTotal));

			if (reportOwnerOnly)
				addNewMeasure(rbob, ddObjValues);
			else if (reportBoth)
			{
				addNewMeasure(rbob, ddObjValues);
			}

			if (reportTotalOnly)
				addNewMeasure("Total", ddTotalValues);
			else if (reportBoth)
			{
				addNewMeasure("Total", ddTotalValues);
			}

		}

	}

	/**
	 * Expects getExecOutputLines to return two lists, command output then error lines; error lines
	 * are only printed and the output is still returned. Any other shape, or any exception, gives
	 * null, which callers treat as no data.
	 */
	private ArrayList runCommand(String command)
	{
		ArrayList ipcs = null;
		ArrayList errorRes = null;

		try
		{
			ArrayList resLines = EgUtilities.createInstance().getExecOutputLines(command);
			if (resLines != null && resLines.size() == 2)
			{
				ipcs = (ArrayList) resLines.get(0);
				errorRes = (ArrayList) resLines.get(1);
				if (errorRes != null && errorRes.size() > 0)
				{
					String errorString = new String(errorRes.toString());
					System.out.println("Error Message [IpcsSemaphorTest] Could not Run command " + command + "  Error msg =" + errorString);

				}
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return ipcs;
	}

}
