/*
 * Runs the configured GPU query command, groups its text output into one block of lines per GPU,
 * and reports 29 numeric values per GPU, keyed by product name and bus index. computeMeasures
 * drives the work. processList splits the output at GPU header lines, and getToken turns each
 * "label : value unit" line into a number, with -5.0 meaning unavailable. getECCErrorsList and
 * getComputeProcess rescan a GPU's whole block for nested sections. ECC counts are reported as
 * differences from the previous run, kept in the static prevEccErr_Ht, so a GPU's first run
 * reports no ECC values. compute_DD gathers each GPU's process list until freeTest replaces it.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Relies on GenericTest for entity, reportingName, getValueForParam, logToErrorFile and
 * addNewMeasure, which are used here but not defined in this class.
 */
public class GPUTest extends GenericTest{
	
	private String linuxFlavour=null;
	/**
	 * The default runs the command from the search path; the constructor may prefix a directory to
	 * it.
	 */
	private String command="nvidia-smi -q";
	
	
	/**
	 * Gates the console tracing in computeMeasures and processList; getComputeProcess prints its
	 * result either way.
	 */
	private boolean isDebug = false;
	/**
	 * Maps "[product]:index" to that GPU's list of process entries, each entry itself a list of
	 * lines; it is filled during computeMeasures and replaced by freeTest.
	 */
	public Hashtable compute_DD=new Hashtable();
	/**
	 * Static, so baselines are shared by every instance and survive freeTest; keys also carry
	 * reportingName, so one GPU seen under two reporting names keeps two baselines.
	 */
	public static Hashtable prevEccErr_Ht=new Hashtable();
	public GPUTest(String parameters[])
	{		
		super(parameters);
		setMeasureCount(measureCount);
		linuxFlavour=System.getProperty("os.name");
		if(linuxFlavour !=null)
			linuxFlavour=linuxFlavour.trim();
		isNewDynamicInfoTest=true;
		// A path of "/usr/bin" turns the command into "/usr/bin/nvidia-smi -q"; blank, "none" and
		// "null" (any case) leave it unprefixed.
		String NvidiaPath=getValueForParam("Nvidia_path");
		if(NvidiaPath !=null && NvidiaPath.length() >0)
		{
			NvidiaPath=NvidiaPath.trim();
			
			if(!NvidiaPath.equalsIgnoreCase("none") && !NvidiaPath.equalsIgnoreCase("null"))
			{
				command=NvidiaPath+"/"+command;
			}
		}
		// Debug is on only for "yes", "true" or "y", in any case and ignoring surrounding spaces.
		String debug=getValueForParam("debug");
		if(debug !=null && debug.length() >0)
		{
			debug=debug.trim();
			if(debug.equalsIgnoreCase("yes") || debug.equalsIgnoreCase("true") || debug.equalsIgnoreCase("y"))
			{
				isDebug=true;
			}
		}
		
	 
	}
	/**
	 * Only the process map is reset; ECC baselines in prevEccErr_Ht are kept, so deltas continue
	 * across runs.
	 */
	public void freeTest()
	{
		compute_DD =new Hashtable();
	}
	
	
	/**
	 * Each reading starts at -5.0, which stays in the reported list whenever the matching line is
	 * absent or unparsable. Any exception thrown while scanning is logged and ends the whole pass,
	 * so GPUs after the failing one are not reported.
	 */
	public void computeMeasures(Hashtable selectedAttachTable)
	{
		String productName ="";
		String gpuIndex="";
		double memUtilization=-5.0;
		double fbUsed =-5.0;
		double fbFree =-5.0;
		double gpuUtilization=-5.0;
		double fbTotal=-5.0;
		double power_Draw=-5.0;
		double temperature=-5.0;
		
		double power_Man=-5.0;
		double power_Lmt=-5.0;
		double defa_Pwr_Lmt=-5.0;
		double enfrc_Pwr_Lmt=-5.0;
		double min_Pwr_Lmt=-5.0;
		double max_Pwr_Lmt=-5.0;
		double gpu_clock=-5.0;
		double mem_clock=-5.0;
		double sm_clock=-5.0;
		double fan_speed=-5.0;
		
		double sngl_vlt =-5.0;
		double dbl_vlt =-5.0;
		double sngl_Ag=-5.0;
		double dbl_Ag=-5.0;
		
		double bar1Total=-5.0;
		double bar1Used=-5.0;
		double bar1Free=-5.0;
		double processCount=-5.0;
		
		double encoderUtil=-5.0;
		double decoderUtil=-5.0;
		
		
		
		try
		{
			// The shown code reads only entry 0 of the result as the list of output lines, and
			// requires at least two entries before reading it.
			ArrayList alist=EgUtilities.createInstance().getExecOutputLines(command);
			if(isDebug)
			{
				System.out.println("["+entity+"] exeCommand :"+command+" output =>"+alist);
			}

			if(alist ==null || alist.size() <2)
			{
				logToErrorFile("[Error]", entity, command+" output is null");
				return;
			}
			// only the first entry of the command output holds the lines
				ArrayList btList=(ArrayList)alist.get(0);
				if(btList ==null || btList.size()==0)
				{
					logToErrorFile("[Error]", entity, " alist output is null");
					return;
				}
				//need to process the list as result in all newLines
				ArrayList attachedGpuList=processList(btList);
				if(isDebug)
				{
					System.out.println("["+entity+"] attachedGpuList ->"+attachedGpuList);
				}
				//now attachedGpuList contains attached Gpu info table
				//attachedGpuList :[[GPU 0000:00:0E.0, Product Name: NVIDIA Tesla K80, Product Brand: Tesla 
				//[GPU 0000:00:0F.0, Product Name: NVIDIA Tesla K80, Product Brand: Tesla ] ]

				if(attachedGpuList ==null || attachedGpuList.size()==0)
				{
					logToErrorFile("[Error]", entity, "attachedGpuListoutput is null");
					return;
				}
				else
				{
					int attachedGpuListSize=attachedGpuList.size();
					for (int i=0;i<attachedGpuListSize;i++){
						ArrayList gpuList1=(ArrayList)attachedGpuList.get(i);
						if(isDebug)
						{
							System.out.println("["+entity+"] gpuList1 ->"+gpuList1);
						}
						// Resetting per GPU keeps a reading from one GPU from leaking into the
						// next when its line is missing.
						productName ="";
						gpuIndex="";
				
						memUtilization=-5.0;
						fbUsed =-5.0;
						fbFree =-5.0;
						gpuUtilization=-5.0;
						fbTotal=-5.0;
						power_Draw=-5.0;
						temperature=-5.0;
						
						power_Man=-5.0;
						power_Lmt=-5.0;
						defa_Pwr_Lmt=-5.0;
						enfrc_Pwr_Lmt=-5.0;
						min_Pwr_Lmt=-5.0;
						max_Pwr_Lmt=-5.0;
						gpu_clock=-5.0;
						mem_clock=-5.0;
						sm_clock=-5.0;
						fan_speed=-5.0;
						
						sngl_vlt =-5.0;
						dbl_vlt =-5.0;
						sngl_Ag=-5.0;
						dbl_Ag=-5.0;
						
						bar1Total=-5.0;
						bar1Used=-5.0;
						bar1Free=-5.0;
						processCount=-5.0;
						// Stays empty unless a process section is found, so compute_DD then holds
						// an empty list for the GPU.
						ArrayList compProList=new ArrayList();
						
						encoderUtil=-5.0;
						decoderUtil=-5.0;
						
						
				
						if(gpuList1 ==null || gpuList1.size()==0)
						{
							continue;
						}
						int gpuList1Size=gpuList1.size();
						for(int k=0;k<gpuList1Size;k++)
						{
							String newLine1=(String)gpuList1.get(k);
							if(newLine1 ==null || newLine1.length()==0)
							{
								continue;
							}
							else
							{
								newLine1=newLine1.trim();
							}
							// A header such as "GPU 00000000:00:0E.0" splits into three colon
							// tokens and has no " : ", so gpuIndex becomes "00000000:00:0E.0".
							// Lines like "GPU Current Temp : 45 C" fail the test and are left
							// alone.
							if(newLine1.startsWith("GPU"))
							{
								StringTokenizer st=new StringTokenizer(newLine1,":");
								if(st.countTokens() >=3 && newLine1.indexOf(" : ") < 0)
								{
									StringTokenizer st1=new StringTokenizer(newLine1);
									st1.nextToken();
									gpuIndex=st1.nextToken();
								}
							}
							else if(newLine1.startsWith("Product Name"))
							{
								// Only the text between the first and second colon is kept, so a
								// name that itself contains a colon is cut short.
								StringTokenizer st=new StringTokenizer(newLine1,":");
								if(st.countTokens() >=2)
								{
									st.nextToken();
									productName=st.nextToken();
									productName=productName.trim();
								}
							}
							else if(newLine1.startsWith("Fan Speed"))
							{
								// "Fan Speed : 45 %" yields 45; "N/A" leaves -5.0.
								fan_speed=getToken(newLine1);
							}
							else if(newLine1.startsWith("FB Memory Usage"))
							{
								/*
									FB Memory Usage
									Total                     : 11519 MiB
									Used                      : 60 MiB
									Free                      : 11459 MiB
								*/
								// k skips one line per value read in this block
								int inc=0;
								// The window reads the next three lines by fixed index with no
								// bound check. inc counts the lines matched so the outer loop
								// skips them: with Total, Used and Free all found, k moves to k+3
								// and the loop then resumes at k+4.
								int end=k+4;
								for(int j=k+1;j <end;j++)
								{
									newLine1=(String)gpuList1.get(j);
									if(newLine1 ==null || newLine1.length()==0)
									{
										continue;
									}
									else
									{
										newLine1=newLine1.trim();
									}
									if(newLine1.startsWith("Total"))
									{
										fbTotal=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("Used"))
									{
										fbUsed=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("Free"))
									{
										fbFree=getToken(newLine1);
										inc+=1;
										continue;
									}
								}
								// Blank or unmatched lines in the window are not counted, so they
								// are visited again by the outer loop.
								k+=inc;
							}
							else if(newLine1.startsWith("BAR1 Memory Usage"))
							{
									/*
										BAR1 Memory Usage
										Total                     : 128 MiB
										Used                      : 3 MiB
										Free                      : 125 MiB
									*/
								int inc=0;
								// Same three-line window as the frame-buffer block, read into the
								// BAR1 values.
								int end=k+4;
								for(int j=k+1;j <end;j++)
								{
									newLine1=(String)gpuList1.get(j);
									if(newLine1 ==null || newLine1.length()==0)
									{
										continue;
									}
									else
									{
										newLine1=newLine1.trim();
									}
									if(newLine1.startsWith("Total"))
									{
										bar1Total=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("Used"))
									{
										bar1Used=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("Free"))
									{
										bar1Free=getToken(newLine1);
										inc+=1;
										continue;
									}
								}
								k+=inc;
							}
							else if(newLine1.startsWith("Utilization"))
							{
								int inc=0;
								// Four lines are read here: GPU, memory, encoder and decoder
								// utilization.
								int end=k+5;
								for(int j=k+1;j <end;j++)
								{
									newLine1=(String)gpuList1.get(j);
									if(newLine1 ==null || newLine1.length()==0)
									{
										continue;
									}
									else
									{
										newLine1=newLine1.trim();
									}
									if(newLine1.startsWith("Gpu"))
									{
										gpuUtilization=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("Memory"))
									{
										memUtilization=getToken(newLine1);
										inc+=1;
										continue;
									}
									
									if(newLine1.startsWith("Encoder") || newLine1.startsWith("encoder"))
									{
										encoderUtil=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("Decoder") || newLine1.startsWith("decoder"))
									{
										decoderUtil=getToken(newLine1);
										inc+=1;
										continue;
									}
								}
								k+=inc;
								
							}
							else if(newLine1.startsWith("ECC Errors"))	
							{	
								// The ECC key is built from name and index, so both must already
								// have been read earlier in the block. If either is missing, ECC
								// is skipped, including storing the baseline.
								if(productName ==null || productName.length()==0 ||gpuIndex ==null || gpuIndex.length()==0)
								{
									continue;
								}
								
								// The whole GPU block is rescanned from its start rather than from
								// k, and k is not advanced, so the nested ECC lines also pass
								// through the outer loop, where none of them match a branch.
								ArrayList eccErrList=getECCErrDifferenceList("["+productName+"]:"+gpuIndex+":"+reportingName,gpuList1);
								// Null comes back on a GPU's first run or when the ECC section
								// can't be read; the four ECC values then stay -5.0.
								if(eccErrList !=null && eccErrList.size() >=4)
								{
									sngl_vlt =((Double)eccErrList.get(0)).doubleValue();
									dbl_vlt=((Double)eccErrList.get(1)).doubleValue();
									sngl_Ag=((Double)eccErrList.get(2)).doubleValue();
									dbl_Ag=((Double)eccErrList.get(3)).doubleValue();
								}
							}
							else if(newLine1.startsWith("Temperature"))
							{
								int inc=0;
								// Only the single line after the header is examined.
								int end=k+2;
								for(int j=k+1;j <end;j++)
								{
									newLine1=(String)gpuList1.get(j);
									if(newLine1 ==null || newLine1.length()==0)
									{
										continue;
									}
									else
									{
										newLine1=newLine1.trim();
									}
									// "Gpu" and "GPU Current" cover both labels this block may use
									// for the current temperature.
									if(newLine1.startsWith("Gpu") || newLine1.startsWith("GPU Current"))
									{
										temperature=getToken(newLine1);
										inc+=1;
										
										continue;
									}
									
								}
								k+=inc;
								
							}
							else if(newLine1.startsWith("Power Readings"))
							{
								int inc=0;
								// Seven lines follow the header. The prefixes tested are distinct,
								// so "Power Limit" can't catch "Default Power Limit" and the order
								// of the tests doesn't matter.
								int end=k+8;
								for(int j=k+1;j <end;j++)
								{
									newLine1=(String)gpuList1.get(j);
									if(newLine1 ==null || newLine1.length()==0)
									{
										continue;
									}
									else
									{
										newLine1=newLine1.trim();
									}
									if(newLine1.startsWith("Power Management"))
									{
										// "Supported" gives 1 through getToken; whenever getToken
										// returns -5.0 the value is forced to 0, so this measure
										// never reports -5.0 once its line is seen.
										power_Man=getToken(newLine1);
										inc+=1;
										if(power_Man==-5.0)
											power_Man=0;
										continue;
									}
									if(newLine1.startsWith("Power Draw"))
									{
										power_Draw=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("Power Limit"))
									{
										power_Lmt=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("Default Power Limit"))
									{
										defa_Pwr_Lmt=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("Enforced Power Limit"))
									{
										enfrc_Pwr_Lmt=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("Max Power Limit"))
									{
										max_Pwr_Lmt=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("Min Power Limit"))
									{
										min_Pwr_Lmt=getToken(newLine1);
										inc+=1;
										continue;
									}
									
								}
								k+=inc;
							}
							else if(newLine1.startsWith("Clocks"))
							{
								/*
									Clocks
									Graphics                  : N/A 
									SM                        : N/A 
									Memory                    : N/A 
								*/
								int inc=0;
								// Three clock lines; "Memory" here is the memory clock, separate
								// from memory utilization, because each window only sees its own
								// lines.
								int end=k+4;
								for(int j=k+1;j <end;j++)
								{
									newLine1=(String)gpuList1.get(j);
									if(newLine1 ==null || newLine1.length()==0)
									{
										continue;
									}
									else
									{
										newLine1=newLine1.trim();
									}
									if(newLine1.startsWith("Graphics"))
									{
										gpu_clock=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("SM"))
									{
										sm_clock=getToken(newLine1);
										inc+=1;
										continue;
									}
									if(newLine1.startsWith("Memory"))
									{
										mem_clock=getToken(newLine1);
										inc+=1;
										continue;
									}
								}
								k+=inc;
								
							}
							else if(newLine1.startsWith("Compute Processes") || newLine1.startsWith("Processes"))
							{
								
								// The count is the number of "Process ID" entries; with none,
								// processCount stays -5.0 rather than 0.
								compProList=getComputeProcess(gpuList1);
								if(compProList !=null && compProList.size() >0)
									processCount=compProList.size();
							}
							
						}
						double fbUsedper=-5.0;
						double bar1Usedper=-5.0;
						// With 60 MiB used of 11519 MiB total, fbUsedper is 60/11519*100, about
						// 0.52. Either value at zero or below leaves -5.0.
						if(fbUsed >0 &&  fbTotal >0)
							fbUsedper=(fbUsed/fbTotal)*100;
						if(bar1Used >0 &&  bar1Total >0)
							bar1Usedper=(bar1Used/bar1Total)*100;
								
						// The list is positional, as the index comments show, so inserting or
						// reordering an entry shifts every later measure.
						ArrayList measuresList=new ArrayList();
						measuresList.add(new Double(memUtilization));//0
						measuresList.add(new Double(fbUsed));//1
						measuresList.add(new Double(fbFree));//2
						measuresList.add(new Double(gpuUtilization));//3
						measuresList.add(new Double(power_Draw));//4
						measuresList.add(new Double(temperature));//5
						measuresList.add(new Double(fbTotal));//6
						measuresList.add(new Double(bar1Total));//7
						measuresList.add(new Double(bar1Used));//8
						measuresList.add(new Double(bar1Free));//9
						measuresList.add(new Double(power_Man));//10
						measuresList.add(new Double(power_Lmt));//11
						measuresList.add(new Double(defa_Pwr_Lmt));//12
						measuresList.add(new Double(enfrc_Pwr_Lmt));//13
						measuresList.add(new Double(min_Pwr_Lmt));//14
						measuresList.add(new Double(max_Pwr_Lmt));//15
						measuresList.add(new Double(gpu_clock));//16
						measuresList.add(new Double(sm_clock));//17
						measuresList.add(new Double(mem_clock));//18
						measuresList.add(new Double(fan_speed));//19
						measuresList.add(new Double(processCount));//20
						measuresList.add(new Double(sngl_vlt));//21
						measuresList.add(new Double(dbl_vlt));//22
						measuresList.add(new Double(sngl_Ag));//23
						measuresList.add(new Double(dbl_Ag));//24
						measuresList.add(new Double(fbUsedper));//25
						measuresList.add(new Double(bar1Usedper));//26
						measuresList.add(new Double(encoderUtil));//27
						measuresList.add(new Double(decoderUtil));//28
						
						// A GPU lacking a product name or index is parsed but not reported or
						// stored in compute_DD.
						if(productName =="" || productName==null ||gpuIndex =="" || gpuIndex==null )
							continue;
						String strInfo="["+productName+"]:"+gpuIndex;
						// A repeated key in one run overwrites the earlier process list.
						compute_DD.put(strInfo,compProList);
						if(isDebug)
						{
							System.out.println("[GPUTest] compute_DD :"+compute_DD+" Size==>"+compute_DD.size());
							System.out.println("[GPUList] measures ->"+measuresList+" for strInfo ==>"+strInfo);
						}
						addNewMeasure(strInfo,measuresList);
						
					}
				}
		}
		catch(Exception ex)
		{
			// The full stack trace goes to the error log under the current entity.
			String exception=EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile("Error", entity,exception);	
		}
		
		
	}
	/**
	 * Lines before the first GPU header are dropped, and blank lines are skipped. Each group runs
	 * from one header to the line before the next header or the end of the output.
	 */
	private ArrayList processList(ArrayList btList)
	{
		//attached Gpu list containing list of String list
		//gpuList :[[GPU 0000:00:0E.0, Product Name: NVIDIA Tesla K80, Product Brand: Tesla 
		//GPU 0000:00:0F.0, Product Name: NVIDIA Tesla K80, Product Brand: Tesla] ]
		ArrayList attachedGpuList=new ArrayList();
		try
		{
			int btList_Size=btList.size();

			for(int i=0; i <btList_Size;i++)
			{
				String newLine=(String)btList.get(i);
				if(newLine ==null || newLine.length() <=0)
				{
					continue;
				}
				else
				{
					newLine=newLine.trim();
				}
				//GPU 0000:00:0E.0
				//    Product Name                          : NVIDIA Tesla K80
				//   Product Brand                         : Tesla
				//	 Display Mode                          : Enabled
				ArrayList h_list=new ArrayList();
				if(newLine.startsWith("GPU"))//looking for GPU header
				{
					ArrayList gpuList=new ArrayList();
					//gpu name
					StringTokenizer st=new StringTokenizer(newLine,":");
					// Same header test as in computeMeasures: at least three colon tokens and no "
					// : " separator.
					if(st.countTokens() >= 3 && newLine.indexOf(" : ") < 0)
					{
						gpuList.add(newLine);
					}
					else
					{
						// A line that starts with "GPU" but fails the test opens no group at the
						// top level.
						continue;
					}
					//gpu values get till next gpu header start
					for(int j=i+1; j <btList_Size;j++)
					{
						String newLine1=(String)btList.get(j);
						if(newLine1 ==null || newLine1.length() <=0)
							{
								continue;
							}
							else
							{
								newLine1=newLine1.trim();
							}
							//GPU 0000:00:0E.0
							//Product Name  : NVIDIA Tesla K80
							//Product Brand  : Tesla
							//Display Mode  : Enabled
							//For next GPU Header
							if(newLine1.startsWith("GPU"))
							{
								st=new StringTokenizer(newLine1,":");
								// "GPU UUID : ..." contains " : ", so it stays inside the current
								// GPU's group instead of ending it.
								if(st.countTokens() >= 3 && newLine1.indexOf(" : ") < 0)
								{
									break;
									//exit loop
								}
								else
								{
									gpuList.add(newLine1);
								}
									
							}
							else
							{
								gpuList.add(newLine1);
							}
					
						
					}
					if(gpuList !=null && gpuList.size() >0)
					{
						attachedGpuList.add(gpuList);
					}
				}
			}
		}
		catch(Exception ex)
		{
			// On an exception the groups built so far are still returned.
			ex.printStackTrace();
		}
		//List :
		//[[GPU 0000:00:0E.0, Product Name: NVIDIA Tesla K80, Product Brand: Tesla 
		//[GPU 0000:00:0F.0, Product Name: NVIDIA Tesla K80, Product Brand: Tesla] ]
		if(isDebug)
		{
			System.out.println("[GPUTest] attached GPU list :"+attachedGpuList);
		}
		return attachedGpuList;
	}
	/**
	 * Returns the value after the first colon as a number, or -5.0 when absent. For example, "Used
	 * : 60 MiB" gives 60, "Total : 2 GiB" gives 2048, "Graphics : 1.2 GHz" gives 1200 and "Total :
	 * 0" gives 0.
	 */
	private double getToken(String newLine)
	{
		double value=-5.0;
		
		try
		{
			if(newLine ==null || newLine.length() <=0)
			{
				return value;
			}
			//FB Memory Usage
			//        Total                     : 6079 MiB
			//       Used                      : 47 MiB
			//    Free                      : 6031 MiB
			StringTokenizer st=new StringTokenizer(newLine,":");
			// Splitting on ":" means only the text up to a second colon is read as the value.
			if(st.countTokens() >= 2)
			{
				st.nextToken();//first
				String memTot=st.nextToken();//second with colon
				if(memTot ==null || memTot.length() <=0)
				{
					return value;
				}
				else
				{
					memTot=memTot.trim();
				}
				// "N/A" in any case maps to -5.0, the same as a missing line.
				if(memTot.equalsIgnoreCase("N/A"))
				{
					return value;
				}
				else if(memTot.equalsIgnoreCase("Supported"))
				{
					// "Supported" is turned into the flag value 1.
					value=1;
					return value;
				}
				else if(memTot.equalsIgnoreCase("-4") || memTot.equalsIgnoreCase("-3") ||
				memTot.equalsIgnoreCase("-2") || memTot.equalsIgnoreCase("-1"))
				{
					// The literal codes -1 to -4 are treated as unavailable rather than as
					// negative readings.
					return value;
				}
				else if(memTot.indexOf("MHz")>0 || memTot.indexOf("MiB")>0 ||
				memTot.indexOf("KHz")>0 || memTot.indexOf("KiB")>0 ||
				memTot.indexOf("GHz")>0 || memTot.indexOf("GiB")>0 ||
				memTot.indexOf("KB")>0 || memTot.indexOf("MB")>0 ||
				memTot.indexOf("C")>0 || memTot.indexOf("W")>0 ||
				memTot.indexOf("%")>0)
				{
					// Reached when a unit marker appears after the first character; the number and
					// unit must then be separate whitespace tokens.
					String token1="";
					String token2="";
					StringTokenizer intToken=new StringTokenizer(memTot);
					// A value written with no space, such as "45C", gives a single token and so
					// returns -5.0.
					if(intToken.countTokens() >=2)
					{
						token1=intToken.nextToken();
						token1=token1.trim();
						token2=intToken.nextToken();
						token2=token2.trim();
						token2=token2.toLowerCase();
						if(token2.equalsIgnoreCase("mhz") || token2.indexOf("mhz")>=0 || token2.equalsIgnoreCase("c")
							|| token2.equalsIgnoreCase("w") || token2.equalsIgnoreCase("%"))
						{
							// MHz, C, W and % values are taken as they stand.
							value=EgLangInfo.getDoubleValue(token1);
						}
						else if(token2.equalsIgnoreCase("mib") || token2.indexOf("mib")>=0)
						{
							// MiB is the base memory unit, so no scaling is applied.
							value=EgLangInfo.getDoubleValue(token1);
						}
						else if(token2.equalsIgnoreCase("kib") || token2.indexOf("kib")>=0)
						{
							double temp=EgLangInfo.getDoubleValue(token1);
							// KiB is divided by 1024 into MiB: "2048 KiB" gives 2.0.
							value=(temp/1024);
						}
						else if(token2.equalsIgnoreCase("gib") || token2.indexOf("gib")>=0 || token2.equalsIgnoreCase("gb"))
						{
							double temp=EgLangInfo.getDoubleValue(token1);
							// GiB and GB are multiplied by 1024 into MiB: "2 GiB" gives 2048.
							value=(temp*1024);
						}
						else if(token2.equalsIgnoreCase("ghz") || token2.indexOf("ghz")>=0)
						{
							double temp=EgLangInfo.getDoubleValue(token1);
							// GHz is multiplied by 1000 into MHz: "1.2 GHz" gives 1200.
							value=(temp*1000);
						}
						else if(token2.equalsIgnoreCase("khz") || token2.indexOf("khz")>=0)
						{
							double temp=EgLangInfo.getDoubleValue(token1);
							// KHz is divided by 1000 into MHz.
							value=(temp/1000);
						}
						else if(token2.equalsIgnoreCase("kb"))
						{
							double temp=EgLangInfo.getDoubleValue(token1);
							// KB uses the same 1024 divisor as KiB.
							value=(temp/1024);
						}
						else if(token2.equalsIgnoreCase("mb"))
						{
							value=EgLangInfo.getDoubleValue(token1);
						}
						// A unit other than those listed also reaches this return, leaving -5.0.
						return value;
					}
					else
					{
						return value;
					}
				}
				else
				{
					// Unit-less values, such as ECC totals and process counts, are parsed as they
					// are.
					value=EgLangInfo.getDoubleValue(memTot);
					return value;
				}
				
			}
			else
			{
				return value;
			}
		}
		catch(Exception ex)
		{
			// After an exception the value held so far is returned, normally -5.0.
			ex.printStackTrace();
		}
		return value;
	}
	
	
	
	
	
	/**
	 * Returns four deltas (single and double volatile, single and double aggregate), or null on
	 * first sighting or unreadable data.
	 */
	private ArrayList getECCErrDifferenceList(String gpuKey,ArrayList newLines)
	{
		ArrayList currentEccErrList=getECCErrorsList(newLines);
		
		if(currentEccErrList !=null && currentEccErrList.size() >=4)
		{
			// The first reading for a key only sets the baseline.
			if(!prevEccErr_Ht.containsKey(gpuKey))
			{
				prevEccErr_Ht.put(gpuKey,currentEccErrList);
				return null;
			}
			double result_single_Volatile =-5.0;
			double result_double_Volatile=-5.0;
			double result_single_Aggregate=-5.0;
			double result_double_Aggregate=-5.0;
			
			double current_single_Volatile =((Double)currentEccErrList.get(0)).doubleValue();
			double current_double_Volatile=((Double)currentEccErrList.get(1)).doubleValue();
			double current_single_Aggregate=((Double)currentEccErrList.get(2)).doubleValue();
			double current_double_Aggregate=((Double)currentEccErrList.get(3)).doubleValue();
			ArrayList prev_alist=(ArrayList)prevEccErr_Ht.get(gpuKey);
			double prev_single_Volatile =((Double)prev_alist.get(0)).doubleValue();
			double prev_double_Volatile=((Double)prev_alist.get(1)).doubleValue();
			double prev_single_Aggregate=((Double)prev_alist.get(2)).doubleValue();
			double prev_double_Aggregate=((Double)prev_alist.get(3)).doubleValue();
			
			// A stored -5.0 baseline with a current count of zero or more gives 0. Otherwise the
			// delta is current minus previous, for example 5 - 3 = 2. A count lower than the
			// baseline leaves -5.0.
			if(current_single_Volatile >=0 && (prev_single_Volatile ==-5.0 || prev_single_Volatile==-5.0))
			{
				result_single_Volatile=0;
			}
			else if(current_single_Volatile >=prev_single_Volatile && ( prev_single_Volatile !=-5.0 || prev_single_Volatile !=-5.0))
			{
				result_single_Volatile=current_single_Volatile-prev_single_Volatile;
			}
			
			if(current_double_Volatile >=0 && (prev_double_Volatile ==-5.0 || prev_double_Volatile==-5.0))
			{
				result_double_Volatile=0;
			}
			else if(current_double_Volatile >=prev_double_Volatile && ( prev_double_Volatile !=-5.0 || prev_double_Volatile !=-5.0))
			{
				result_double_Volatile=current_double_Volatile-prev_double_Volatile;
			}
			
			if(current_single_Aggregate >=0 && (prev_single_Aggregate ==-5.0 || prev_single_Aggregate==-5.0))
			{
				result_single_Aggregate=0;
			}
			else if(current_single_Aggregate >=prev_single_Aggregate && ( prev_single_Aggregate !=-5.0 || prev_single_Aggregate !=-5.0))
			{
				result_single_Aggregate=current_single_Aggregate-prev_single_Aggregate;
			}
			
			if(current_double_Aggregate >=0 && (prev_double_Aggregate ==-5.0 || prev_double_Aggregate==-5.0))
			{
				result_double_Aggregate=0;
			}
			else if(current_double_Aggregate >=prev_double_Aggregate && ( prev_double_Aggregate !=-5.0 || prev_double_Aggregate !=-5.0))
			{
				result_double_Aggregate=current_double_Aggregate-prev_double_Aggregate;
			}
			
			
			// The current counts become the new baseline even when some deltas were -5.0.
			prevEccErr_Ht.put(gpuKey,currentEccErrList);
			ArrayList outList=new ArrayList();
			outList.add(new Double(result_single_Volatile));
			outList.add(new Double(result_double_Volatile));
			outList.add(new Double(result_single_Aggregate));
			outList.add(new Double(result_double_Aggregate));
		
			return outList;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns the four "Total" counts of the first ECC section, in the order single volatile,
	 * double volatile, single aggregate, double aggregate; any not found stays -5.0.
	 */
	private ArrayList getECCErrorsList(ArrayList newLines)
	{
		/*
		ECC Errors
			Volatile
				Single Bit
					Device Memory             : 0
					Register File             : 0
					L1 Cache                  : 0
					L2 Cache                  : 0
					Total                     : 0
				Double Bit
					Device Memory             : 0
					Register File             : 0
					L1 Cache                  : 0
					L2 Cache                  : 0
					Total                     : 0
			Aggregate
				Single Bit
					Device Memory             : 0
					Register File             : 0
					L1 Cache                  : 0
					L2 Cache                  : 0
					Total                     : 0
				Double Bit
					Device Memory             : 0
					Register File             : 0
					L1 Cache                  : 0
					L2 Cache                  : 0
					Total                     : 0
		
		
		*/
		double sngle_Vlt=-5.0;
		double dbl_vlt =-5.0;
		double sngl_Ag=-5.0;
		double dbl_Ag=-5.0;
		ArrayList returnAlist=new ArrayList();
		try
		{
			if(newLines ==null || newLines.size()==0)
			{
				return null;
			}
			int list1=newLines.size();
			for(int k=0;k<list1;k++)
			{
				String newLine1=(String)newLines.get(k);
				if(newLine1 ==null || newLine1.length() ==0)
				{
					continue;
				}
				else
				{
					newLine1=newLine1.trim();
				}
				if(newLine1.startsWith("ECC Errors"))
				{
					// The 30 lines after the header must all exist; if fewer remain, this header
					// is passed over and the scan continues.
					int end=k+31;
					if(end > list1)
					{
						continue;
					}
					for(int j=k+1;j <end;j++)
					{
						newLine1=(String)newLines.get(j);
						if(newLine1 ==null || newLine1.length() ==0)
						{
							continue;
						}
						else
						{
							newLine1=newLine1.trim();
						}
						if(newLine1.startsWith("Volatile"))
						{
							// The Volatile window covers 14 lines, its two bit blocks, and stops
							// early at "Aggregate".
							int sectionEnd=j+15;
							if(sectionEnd > list1)
							{
								continue;
							}
							for(int i=j+1;i <sectionEnd;i++)
							{
								newLine1=(String)newLines.get(i);
								if(newLine1 ==null || newLine1.length() ==0)
								{
									continue;
								}
								else
								{
									newLine1=newLine1.trim();
								}
								if(newLine1.startsWith("Aggregate"))
								{
									break;
								}
								if(newLine1.startsWith("Single Bit"))
								{
									// Each bit block spans 6 lines, and the last "Total" found in
									// it wins.
									int bitEnd=i+7;
									if(bitEnd > list1)
									{
										continue;
									}
									for(int l=i+1;l <bitEnd;l++)
									{
										newLine1=(String)newLines.get(l);
										if(newLine1 ==null || newLine1.length() ==0)
										{
											continue;
										}
										else
										{
											newLine1=newLine1.trim();
										}
										if(newLine1.startsWith("Total"))
										{
											sngle_Vlt=getToken(newLine1);
											continue;
										}
									}
								}
								else if(newLine1.startsWith("Double Bit"))
								{
									int bitEnd=i+7;
									if(bitEnd > list1)
									{
										continue;
									}
									for(int l=i+1;l <bitEnd;l++)
									{
										newLine1=(String)newLines.get(l);
										if(newLine1 ==null || newLine1.length() ==0)
										{
											continue;
										}
										else
										{
											newLine1=newLine1.trim();
										}
										if(newLine1.startsWith("Total"))
										{
											dbl_vlt=getToken(newLine1);
											continue;
										}
									}
								}
							}
						}
						else if(newLine1.startsWith("Aggregate"))
						{
							// The Aggregate section is read the same way into the aggregate
							// values.
							int sectionEnd=j+15;
							if(sectionEnd > list1)
							{
								continue;
							}
							for(int i=j+1;i <sectionEnd;i++)
							{
								newLine1=(String)newLines.get(i);
								if(newLine1 ==null || newLine1.length() ==0)
								{
									continue;
								}
								else
								{
									newLine1=newLine1.trim();
								}
								if(newLine1.startsWith("Single Bit"))
								{
									int bitEnd=i+7;
									if(bitEnd > list1)
									{
										continue;
									}
									for(int l=i+1;l <bitEnd;l++)
									{
										newLine1=(String)newLines.get(l);
										if(newLine1 ==null || newLine1.length() ==0)
										{
											continue;
										}
										else
										{
											newLine1=newLine1.trim();
										}
										if(newLine1.startsWith("Total"))
										{
											sngl_Ag=getToken(newLine1);
											continue;
										}
									}
								}
								else if(newLine1.startsWith("Double Bit"))
								{
									int bitEnd=i+7;
									if(bitEnd > list1)
									{
										continue;
									}
									for(int l=i+1;l <bitEnd;l++)
									{
										newLine1=(String)newLines.get(l);
										if(newLine1 ==null || newLine1.length() ==0)
										{
											continue;
										}
										else
										{
											newLine1=newLine1.trim();
										}
										if(newLine1.startsWith("Total"))
										{
											dbl_Ag=getToken(newLine1);
											continue;
										}
									}
								}
							}
						}
					}
					// Only the first ECC header with a full 30-line window is processed.
					break;
				}
			}
			returnAlist=new ArrayList();
			returnAlist.add(new Double(sngle_Vlt));
			returnAlist.add(new Double(dbl_vlt));
			returnAlist.add(new Double(sngl_Ag));
			returnAlist.add(new Double(dbl_Ag));
			return returnAlist;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// After an exception the list is empty, which the caller treats like no data.
		return returnAlist;
	}
	/**
	 * Finds the first process header and returns one list per "Process ID", holding that line and
	 * every following line up to the next "Process ID" or the end of the GPU block.
	 */
	private ArrayList getComputeProcess(ArrayList newLines)
	{
		/*
			Compute Processes                   
            GPU ID                              : 00000000:00:0E.0
            Process ID                         : 13481
                Name                          : cudaSample
                Used GPU Memory               : 47 MiB
		*/
		ArrayList comp_alist=new ArrayList();
		try
		{
			if(newLines ==null || newLines.size()==0)
			{
				return null;
			}
			int list1=newLines.size();
			
			for(int k=0;k<list1;k++)
			{
				String newLine1=(String)newLines.get(k);
				if(newLine1 ==null || newLine1.length() ==0)
				{
					continue;
				}
				else
				{
					newLine1=newLine1.trim();
				}
				if(newLine1.startsWith("Compute Processes")|| newLine1.startsWith("Processes"))
				{
					// With no "Process ID" line after the header, for example when the section
					// says none, the result is an empty list.
					comp_alist=new ArrayList();
					for(int t=k+1;t <list1;t++)
					{
						newLine1=(String)newLines.get(t);
						if(newLine1 ==null || newLine1.length() ==0)
						{
							continue;
						}
						else
						{
							newLine1=newLine1.trim();
						}
						if(newLine1.startsWith("Process ID"))
						{
							ArrayList com_alist=new ArrayList();
							com_alist.add(newLine1);
							for(int g=t+1;g <list1;g++)
							{
								newLine1=(String)newLines.get(g);
								if(newLine1 !=null && newLine1.length() >0)
								{
									newLine1=newLine1.trim();
								}
								else
								{
									continue;
								}
								if(newLine1.startsWith("Process ID"))
								{
									// Setting t to g-1 lets the outer t++ land exactly on the next
									// "Process ID" line.
									t=g-1;
									break;
								}
								else
								{
									com_alist.add(newLine1);
									// At the last line t is moved to the end so the outer loop
									// stops too.
									if(g==list1 -1)
										t=g;
								}
							}
							if(com_alist !=null && com_alist.size()>0)
								comp_alist.add(com_alist);
							
						}
					}
				// Only the first process header is examined.
				break;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		System.out.println("[GPUTest] computeProcessList ==>"+comp_alist);
		return comp_alist; 
	}
	
}
