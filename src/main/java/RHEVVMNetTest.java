/*
 * Reports network measures for each NIC of each VM of a RHEV manager, as one measure instance per
 * "vm:nic" key with four values. computeMeasures calls collectMeasures() and then reads
 * measureHashTable. When rhevMgrVersionHash marks reportingName as REST-enabled, the raw
 * "VMsOutput" text goes to parsingJsonVMsValues, which turns cumulative data totals into rates and
 * returns finished lists. Otherwise computeMeasures walks pre-parsed nested lists and reports the
 * current tx and rx data values directly. Both paths turn cumulative error totals into per-run
 * deltas against baselines held in this object between calls, so a key's first appearance only
 * seeds its baseline.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class RHEVVMNetTest extends RHEVHyperVTestBase{
	
	/**
	 * Divisor 1,048,576 (1024 × 1024) applied to the growth of a data total before dividing by
	 * timeSinceLastTest; a growth of 2,097,152 gives 2.0 before the time division.
	 */
	private static double convertMB = 1024.0 * 1024;
	/**
	 * The error baselines are kept per instance, so instances do not share them.
	 * Their keys hold only the VM and NIC names, not reportingName.
	 */
	private Hashtable prevErrTransTable = new Hashtable();
	/**
	 * Rx counterpart of prevErrTransTable. Both error tables are written by the REST parser and by
	 * the list path with the same keys, so a baseline seeded by one path is used by the other.
	 */
	private Hashtable prevErrRecivTable = new Hashtable();
	/**
	 * Last seen data totals per "vm:nic" key, as a two-element list [rx total, tx total], which is
	 * the reverse of the tx-first order of the reported measures. Only parsingJsonVMsValues reads
	 * and writes it.
	 */
	private Hashtable prevNetworkMetricsHash = new Hashtable();

	
	/**
	 * Declares four values per measure instance: tx, rx, tx error delta and rx error delta, in the
	 * order both paths build their lists.
	 */
	public RHEVVMNetTest(String[] args) {
		super(args);
		
		// For Measure instance creation
		setMeasureCount(4);
		
		isNewDynamicInfoTest = true;
		
	}

	/**
	 * The hashtable argument is not read; all input comes from measureHashTable after
	 * collectMeasures().
	 */
	public void computeMeasures(Hashtable hashtable) {
		
		// These -5.0 start values are overwritten with 0.0 for every NIC that has statistics,
		// before anything is reported, so -5.0 never reaches a measure list.
		double net_trans     = -5.0;
		double net_recie     = -5.0;
		double current_err_trans = -5.0;
		double current_err_rec   = -5.0;
		
		
		try {
			boolean restEnabled = false;
			
			if (rhevMgrVersionHash != null && rhevMgrVersionHash.size() > 0) {
				
				// Unboxes this manager's flag. If the map is non-empty but holds no entry for
				// reportingName, unboxing the null throws and the catch at the bottom logs it, so
				// no measures are reported.
				restEnabled = (boolean) rhevMgrVersionHash.get(reportingName);
			}
			
		 	collectMeasures();
			
		 	// Both an empty table and a missing "VMsOutput:" key for this manager end the call
		 	// with no measures.
		 	if(measureHashTable == null || measureHashTable.size() == 0){
				
		 		return;
		 		
		 	} else if(!measureHashTable.containsKey("VMsOutput:" + reportingName)){
		 		
			 	return;
			 	
			}
			
		 	if (restEnabled) {
		 		
		 		// In REST mode this entry is a JSON string, while the list path below casts the
		 		// same key to an ArrayList, so the flag must match the collected data.
		 		String cmdOutput = (String) measureHashTable.get("VMsOutput:" + reportingName);
		 		
		 		if (isDebugOn)
					System.out.println("[RHEVVMNetTest] [" + reportingName + "]  cmdOutput ==> " + cmdOutput);
	
				Hashtable measureHash = parsingJsonVMsValues(cmdOutput);
				
				if (isDebugOn)
					System.out.println("[RHEVVMNetTest] [" + reportingName + "]  measureHash ==> " + measureHash);
				
				if (measureHash == null || measureHash.size() == 0) {
					
					System.out.println("[RHEVVMNetTest] [" + reportingName + "] measureHash is empty so it will return : ");
					
					return;
				}
				
				
				// Each key is "vm:nic", and its list already holds [tx rate, rx rate, tx error
				// delta, rx error delta]; lists shorter than four are skipped.
				for (Enumeration e = measureHash.keys(); e.hasMoreElements();) {
					
					String hash_values    = (String) e.nextElement();
					
					if (hash_values == null || hash_values.trim().length() == 0)
						continue;
						
					ArrayList measureList = (ArrayList) measureHash.get(hash_values);
				
					if(measureList == null || measureList.size() < 4)
						continue;

					if (isDebugOn)
						System.out.println("[RHEVVMNetTest] [" + reportingName + "] info : " + hash_values + " measureList ==> " + measureList);

					addNewMeasure(hash_values, measureList);
				}
				
				// Returning here keeps the list path below from also running on REST data.
				return;
		 	}
		 	
						
			// In the list path, vmsOutput is a list of lists of Hashtables, each with a "vm:name"
			// entry. A VM's NICs are under "<vm>:VmNicsOut:<reportingName>" and a NIC's statistics
			// are under "<vm>:<nic>:VmNicsStatisticsOut:<reportingName>".
			ArrayList vmsOutput = (ArrayList) measureHashTable.get("VMsOutput:" + reportingName);
			
			if (vmsOutput == null || vmsOutput.size() == 0)
				return;
			
			
			for (int i = 0, il = vmsOutput.size(); i < il; i++) {

				ArrayList perVMInfoArrList = (ArrayList) vmsOutput.get(i);

				if (perVMInfoArrList == null || perVMInfoArrList.size() == 0)
					continue;

				for (int ii = 0, jj = perVMInfoArrList.size(); ii < jj; ii++) {

					Hashtable moniterTmpHash = (Hashtable) perVMInfoArrList .get(ii);

					if (moniterTmpHash == null || moniterTmpHash.size() == 0)
						continue;
					
					String vmsName 		 = (String) moniterTmpHash.get("vm:name");
							
					ArrayList nicsOutput = (ArrayList) measureHashTable.get(vmsName + ":VmNicsOut:" + reportingName);
					
					if (nicsOutput == null || nicsOutput.size() == 0)
						continue;
					
					for (int j = 0, ij = nicsOutput.size(); j < ij; j++) {

						Hashtable nicsNameTH = (Hashtable) nicsOutput.get(j);

						if (nicsNameTH == null || nicsNameTH.size() == 0)
							continue;
						
						String nicsName = (String) nicsNameTH.get("nic:name");
						if(nicsName == null || nicsName.length() == 0)
							continue;
						
						// Trimmed so the statistics key and the measure instance name carry no
						// surrounding spaces.
						nicsName = nicsName.trim();
						
						ArrayList nicsStatisticsOutput = (ArrayList) measureHashTable.get(vmsName + ":" + nicsName + ":VmNicsStatisticsOut:" + reportingName);
												
						if(isDebugOn)
							System.out.println("[RHEVVMNetTest] reportingName [ " + reportingName + "] nicsStatisticsOutput for ->[" + vmsName + ":" + nicsName + "] out -->" + nicsStatisticsOutput);
						
						if (nicsStatisticsOutput == null || nicsStatisticsOutput.size() == 0)
							continue;

						// Reset per NIC so values never carry over from the previous NIC; a
						// statistic missing from the list is reported as 0.0.
						net_trans = 0.0;
						net_recie = 0.0;
						current_err_trans = 0.0;
						current_err_rec = 0.0;

						for (int k = 0, kk = nicsStatisticsOutput.size(); k < kk; k++) {

							Hashtable statNameTH = (Hashtable) nicsStatisticsOutput.get(k);

							if (statNameTH == null || statNameTH.size() == 0)
								continue;

							String statName = (String) statNameTH.get("statistic:name");
							
							if(statName == null || statName.trim().length() == 0)
								continue;
							
							// data.current.tx and data.current.rx are reported as read, with no
							// rate calculation. Names match case-insensitively, and a datum that
							// fails to parse gives 0.0.
							if (statName.equalsIgnoreCase("data.current.tx")) {
							
								String value = (String) statNameTH.get("value:datum");	
								if (value != null && value.trim().length() > 0) {
									value = value.trim();
									try{
										net_trans = Double.parseDouble(value);
									}catch(Exception ex){
										net_trans = 0.0;
									} 
								}
								
							} else if (statName.equalsIgnoreCase("data.current.rx")) {
								
								String value = (String) statNameTH.get("value:datum");	
								if (value != null && value.trim().length() > 0) {
									value = value.trim();
									try{
										net_recie = Double.parseDouble(value);
									}catch(Exception ex){
										net_recie = 0.0;
									} 
								}
							
							} else if (statName.equalsIgnoreCase("errors.total.tx")) {
								
								String value = (String) statNameTH.get("value:datum");	
								if (value != null && value.trim().length() > 0) {
									value = value.trim();
									try{
										current_err_trans = Double.parseDouble(value);
									}catch(Exception ex){
										current_err_trans = 0.0;
									} 
								}
								
							} else if (statName.equalsIgnoreCase("errors.total.rx")) {
								
								String value = (String) statNameTH.get("value:datum");	
								if (value != null && value.trim().length() > 0) {
									value = value.trim();	
									try{
										current_err_rec = Double.parseDouble(value);
									}catch(Exception ex){
										current_err_rec = 0.0;
									} 
								}
								
							} 

						}
						
						// Logic For the Error Calculation ( Based on the previous Value)
						
						if(isDebugOn){
							System.out.println("[RHEVVMNetTest] [ " + reportingName + "] for ->[" + vmsName + ":" + nicsName + "] net_trans -->" + net_trans);
							System.out.println("[RHEVVMNetTest] [ " + reportingName + "] for ->[" + vmsName + ":" + nicsName + "] net_recie -->" + net_recie);
							System.out.println("[RHEVVMNetTest] [ " + reportingName + "] for ->[" + vmsName + ":" + nicsName + "] current_err_trans -->" + current_err_trans);
							System.out.println("[RHEVVMNetTest] [ " + reportingName + "] for ->[" + vmsName + ":" + nicsName + "] current_err_rec -->" + current_err_rec);
						}
						
						double err_trans;
						double err_rec;
						
						// A negative timeSinceLastTest stores both baselines and reports -1.
						// Otherwise each direction is handled the same way. A key not yet seen is
						// stored and gives -1. A total below the stored one is rebaselined and
						// gives -1. Any other total reports the delta: stored 7 and current 12
						// gives 5, and 12 becomes the baseline.
						if (timeSinceLastTest < 0) {
							prevErrTransTable.put(vmsName + ":" + nicsName, new Double(current_err_trans));
							prevErrRecivTable.put(vmsName + ":" + nicsName, new Double(current_err_rec));

							err_trans = -1;
							err_rec = -1;
						} else {
							
							if (!prevErrTransTable.containsKey(vmsName + ":" + nicsName)) {
								prevErrTransTable.put(vmsName + ":" + nicsName, new Double(current_err_trans));
								err_trans = -1;

							} else {
								double prev_err = ((Double) prevErrTransTable.get(vmsName + ":" + nicsName)).doubleValue();
								
								if (prev_err > current_err_trans) {
									prevErrTransTable.put(vmsName + ":" + nicsName, new Double(current_err_trans));
									err_trans = -1;
									
								} else {
									err_trans = current_err_trans - prev_err;
									prevErrTransTable.put(vmsName + ":" + nicsName, new Double(current_err_trans));
								}
							}
							
							// RECIEVED
							if (!prevErrRecivTable.containsKey(vmsName + ":" + nicsName)) {
								prevErrRecivTable.put(vmsName + ":" + nicsName, new Double(current_err_rec));
								err_rec = -1;

							} else {
								double prev_err_rec = ((Double) prevErrRecivTable.get(vmsName + ":" + nicsName)).doubleValue();
								
								if (prev_err_rec > current_err_rec) {
									prevErrRecivTable.put(vmsName + ":" + nicsName, new Double(current_err_rec));
									err_rec = -1;
									
								} else {
									err_rec = current_err_rec - prev_err_rec;
									prevErrRecivTable.put(vmsName + ":" + nicsName, new Double(current_err_rec));
								}
							}
													
						}

						// This order must match the REST lists: tx, rx, tx error delta, rx error
						// delta.
						ArrayList measureList = new ArrayList();

						measureList.add(new Double(net_trans));
						measureList.add(new Double(net_recie));
						measureList.add(new Double(err_trans));
						measureList.add(new Double(err_rec));

						addNewMeasure(vmsName + ":" + nicsName, measureList);
					}

				}
			}

		} catch (Exception e) {
			
			// An exception from any cast, lookup or unboxing ends the whole call here, so
			// instances not yet added are not reported for this run.
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, error);
		}

	}

	/**
	 * Turns JSON shaped
	 * {"vm":[{"name","nics":{"nic":[{"name","statistics":{"statistic":[{"name","values":{"value":[{"datum"}]}}]}}]}}]}
	 * into a Hashtable mapping "vm:nic" to four Doubles. toString() of a JSON string keeps its
	 * quotes, which is why each name and datum goes through replace with "\"" and "". Returns an
	 * empty table when the JSON is null or has no VMs.
	 */
	private Hashtable parsingJsonVMsValues(String cmdOutput) {

		Hashtable measureHash = new Hashtable();
	
		try{
			JsonObject jsonObj = getParsedJsonObject(cmdOutput);
			
			if(jsonObj == null)
				return measureHash;
			
			
			if (!jsonObj.has("vm"))
				return measureHash;

			JsonArray jsonArry = (JsonArray) jsonObj.get("vm");

			
			if (jsonArry == null || jsonArry.size() == 0)
				return measureHash;

			for (int i = 0, il = jsonArry.size(); i < il; i++) {

				String vmsName 	  = "";
				
				// An element that is not an object throws ClassCastException, which ends parsing
				// at the catch and returns the entries built so far.
				JsonObject vm = (JsonObject) jsonArry.get(i);
				if (vm.has("name"))
					vmsName = replace(vm.get("name").toString(), "\"", "");
				
				if (vm.has("nics")) {
					
					JsonObject nics = (JsonObject) vm.get("nics");
					if (nics.has("nic")) {

						JsonArray nic = (JsonArray) nics.get("nic");
						
						// This continue is in the VM loop, so it skips the rest of this VM.
						if (nic == null || nic.size() == 0)
							continue;
						
						for (int ii = 0, nl = nic.size(); ii < nl; ii++) {	

							String nicsName = "";
							double txOut 	  = 0.0;
							double rxOut 	  = 0.0;
							double txInMax 	  = 0.0;
							double rxInMax 	  = 0.0;
							double txOutErr   = 0.0;
							double rxOutErr   = 0.0;
							double rx_kb_rate = -5.0;
							double tx_kb_rate = -5.0;
							
							JsonObject nicJono = (JsonObject) nic.get(ii);
							
							if (nicJono.has("name"))
								nicsName = replace(nicJono.get("name").toString(), "\"", "");
							
							if (nicsName == null || nicsName.trim().length() == 0)
								continue;
							
							nicsName = nicsName.trim();
							
							if (nicJono.has("statistics")) {
								JsonObject statistics = (JsonObject) nicJono.get("statistics");
								
								if (statistics.has("statistic")) {
									JsonArray statistic = (JsonArray) statistics.get("statistic");
									
									// This continue is in the NIC loop, so a NIC with an empty
									// statistic array gets no entry.
									if (statistic == null || statistic.size() == 0)
										continue;
									
									for (int k = 0, sl = statistic.size(); k < sl; k++) {
										
										String statName = "";
										double val 	    = 0.0;
										
										JsonObject statistics1 = (JsonObject) statistic.get(k);
										
										if (statistics1.has("name"))
											statName = replace(statistics1.get("name").toString(), "\"", "");
										
										if (statName == null || statName.trim().length() == 0)
											continue;
										
										statName = statName.trim();
																				
										if (statistics1.has("values")) {
											JsonObject values = (JsonObject) statistics1.get("values");
											
											if (values.has("value")) {
												JsonArray value = (JsonArray) values.get("value");
												
												if (value != null && value.size() > 0) {
													// Only the first value of a statistic is used. A
													// datum that does not parse as a number throws and
													// aborts the whole parse, not just this statistic.
													JsonObject datum = (JsonObject) value.get(0);
													if (datum.has("datum")) {
														String datumVal = replace(datum.get("datum").toString(), "\"", "");

														if (datumVal != null)
															val = Double.parseDouble(datumVal.trim());
													}
												}
											}
										}
										
										// data.total.* values feed the rate calculation and
										// errors.total.* values feed the delta calculation. Other
										// names are ignored, and a missing statistic stays 0.0.
										if (statName.equalsIgnoreCase("data.total.tx")) 
											txOut = val;
										
										if (statName.equalsIgnoreCase("data.total.rx")) 
											rxOut = val;
										
										if (statName.equalsIgnoreCase("errors.total.tx")) 
											txOutErr = val;
										
										if (statName.equalsIgnoreCase("errors.total.rx")) 
											rxOutErr = val;
										
					
									}
									
									String hash_values = vmsName + ":" + nicsName;
									
									String key1 = hash_values;
									
									if (isDebugOn) {
										System.out.println("[RHEVVMNetTest] [ " + reportingName + "] for ->[" + key1 + "] net_trans -->" + txOut);
										System.out.println("[RHEVVMNetTest] [ " + reportingName + "] for ->[" + key1 + "] net_recie -->" + rxOut);
										System.out.println("[RHEVVMNetTest] [ " + reportingName + "] for ->[" + key1 + "] current_err_trans -->" + txOutErr);
										System.out.println("[RHEVVMNetTest] [ " + reportingName + "] for ->[" + key1 + "] current_err_rec -->" + rxOutErr);
									}
									
									// Logic For the Error Calculation ( Based on the previous Value)

									double err_trans;
									double err_rec;

									// Same baseline rules and cases as in computeMeasures, on the
									// same tables and keys.
									if (timeSinceLastTest < 0) {
										prevErrTransTable.put(key1,	new Double(txOutErr));
										prevErrRecivTable.put(key1,	new Double(rxOutErr));

										err_trans = -1;
										err_rec = -1;
									} else {

										if (!prevErrTransTable.containsKey(key1)) {
											prevErrTransTable.put(key1,	new Double(txOutErr));
											
											err_trans = -1;
											
										} else {
											double prev_err = ((Double) prevErrTransTable.get(key1)).doubleValue();
											
											if (prev_err > txOutErr) {
												
												prevErrTransTable.put(key1,	new Double(txOutErr));
												err_trans = -1;
												
											} else {
												err_trans = txOutErr - prev_err;
												prevErrTransTable
														.put(key1,	new Double(txOutErr));
											}
										}

										// RECIEVED
										if (!prevErrRecivTable.containsKey(key1)) {
											prevErrRecivTable.put(key1,	new Double(rxOutErr));
											err_rec = -1;

										} else {
											double prev_err_rec = ((Double) prevErrRecivTable.get(key1)).doubleValue();

											if (prev_err_rec > rxOutErr) {
												
												prevErrRecivTable.put(key1,	new Double(rxOutErr));
												err_rec = -1;
												
											} else {
												err_rec = rxOutErr - prev_err_rec;
												prevErrRecivTable.put(key1,	new Double(rxOutErr));
											}
										}

									}
									
									// Transfer rates based on the previous totals
									
									if (timeSinceLastTest < 0) {

										// When timeSinceLastTest is negative, only the [rx, tx]
										// totals are stored and both rates report -5.
										ArrayList ls = new ArrayList();
										
										ls.add(new Double(rxOut));
										ls.add(new Double(txOut));
										
										prevNetworkMetricsHash.put(key1, ls);

										rx_kb_rate = -5;
										tx_kb_rate = -5;
										
									} else if (prevNetworkMetricsHash != null && prevNetworkMetricsHash.containsKey(key1)) {

										// With stored totals, rate = (current − previous) /
										// convertMB / timeSinceLastTest. For example, previous
										// 1,048,576 and current 11,534,336 with timeSinceLastTest
										// 5 gives 10,485,760 / 1,048,576 / 5 = 2.0. If the stored
										// list has fewer than two entries, the previous totals
										// stay 0 and the whole current total is used.
										double prevRxOut = 0;
										double prevTxOut = 0;
										
										ArrayList prevList = (ArrayList) prevNetworkMetricsHash
												.get(key1);
										
										if (prevList != null && prevList.size() >= 2) {
											
											Double prevRxOutD = (Double) prevList.get(0);
											Double prevTxOutD = (Double) prevList.get(1);
												
											prevRxOut = prevRxOutD;
											prevTxOut = prevTxOutD;
										} 

										// A total that did not rise, whether unchanged or lower,
										// reports -5 rather than 0.
										if (rxOut > prevRxOut) {
											rx_kb_rate = rxOut - prevRxOut;
											
											if (rx_kb_rate > 0)
												rx_kb_rate = rx_kb_rate / convertMB	/ timeSinceLastTest;
											
										} else
											rx_kb_rate = -5;

										if (txOut > prevTxOut) {
											tx_kb_rate = txOut - prevTxOut;
											
											if (tx_kb_rate > 0)
												tx_kb_rate = tx_kb_rate / convertMB	/ timeSinceLastTest;
											
										} else
											tx_kb_rate = -5;

										// The new totals are stored whether or not the rate was
										// valid, so after a drop the next run measures from the
										// lower value.
										ArrayList ls = new ArrayList();

										ls.add(new Double(rxOut));
										ls.add(new Double(txOut));

										prevNetworkMetricsHash.put(key1, ls);
										
									} else {

										// No stored totals for this NIC: both rates report -5, and
										// the current totals are stored for the next run.
										ArrayList ls = new ArrayList();

										ls.add(new Double(rxOut));
										ls.add(new Double(txOut));

										prevNetworkMetricsHash.put(key1, ls);

										rx_kb_rate = -5;
										tx_kb_rate = -5;
									}
									
									// Order is tx rate, rx rate, tx error delta, rx error delta;
									// computeMeasures passes this list unchanged to addNewMeasure.
									ArrayList trList = new ArrayList();
									
									trList.add(new Double(tx_kb_rate));
									trList.add(new Double(rx_kb_rate));
									
									trList.add(new Double(err_trans));
									trList.add(new Double(err_rec));
									
									measureHash.put(key1, trList);
							
								}
							}
						}
					}
				}
			}
			
		}catch(Exception e){
			// Parsing stops at the first exception. The returned table still holds the NICs
			// finished before it, and their updated baselines remain.
			e.printStackTrace();
		}
		return measureHash;
	}

	/**
	 * Builds the test from command-line arguments and runs one collection; computeMeasures does
	 * not read the empty Hashtable.
	 */
	public static void main(String args[]) {
		
		RHEVVMNetTest test = new RHEVVMNetTest(args);
		test.computeMeasures(new Hashtable());
	}
}
