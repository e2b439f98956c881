/*
 * Measures operating-system memory by running a platform command, parsing its text output and
 * reporting a list of values through addNewMeasure. The constructor reads os.name once. execute
 * picks one of three parsers from it: sar plus the system message log when the name contains
 * OpenServer, sysctl -a when it contains freebsd in any case, and free -m otherwise.
 * computeMeasures either replays a list cached within the last third of minMeasurePeriod or calls
 * execute, which stores each fresh list in the class-wide cache guarded by gsync. stopTest empties
 * that cache, and execute calls it whenever it abandons a run on an exception.
 */
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OSMemoryTest extends GenericTest {

	/**
	 * Lock for the shared cache. It is a new String object rather than the interned literal, so
	 * code synchronizing on the literal "gsync" does not share this monitor.
	 */
	private static String gsync = new String( "gsync" );
	/**
	 * Time in milliseconds of the last cache store. A value of 0 makes computeMeasures ignore the
	 * cache even if an entry remains.
	 */
	private static long lastCacheTime = 0;
	/**
	 * Static, so one cached list under the key "measures" is shared by every instance in the JVM.
	 * It is read and written only inside synchronized(gsync).
	 */
	private static Hashtable lastResults = new Hashtable();

	private String linuxFlavour = null;

	/**
	 * Last total reported by execute, in the unit of the branch that ran. The locals named
	 * totalMemory in execute shadow it, so only the explicit this.totalMemory assignments change
	 * it.
	 */
	public double totalMemory = 0;

	public boolean is_group_process_with_args = false;

	public OSMemoryTest( String args[] ) {
		super( args );

		setMeasureCount( measureCount );

		// os.name selects the parser in execute. A null property sends every run to the free -m
		// branch.
		linuxFlavour = System.getProperty( "os.name" );
		if ( linuxFlavour != null )
			linuxFlavour = linuxFlavour.trim();

		String value = getValueForParam( "Group_processes_with_arguments" );
		// True only when the parameter reads yes or true in any case. Null or any other text
		// leaves it false.
		if ( value != null && ( value.equalsIgnoreCase( "yes" ) || value.equalsIgnoreCase( "true" ) ) )
			is_group_process_with_args = true;
		else
			is_group_process_with_args = false;

	}

	@Override
	public void stopTest() {
		// Clears the class-wide cache, so the next computeMeasures on any instance runs the
		// command again.
		if ( cacheTestResults ) {
			synchronized ( gsync ) {
				lastResults.clear();
				lastCacheTime = 0;
			}
		}
	}

	@Override
	public void computeMeasures( Hashtable meData ) {
		ArrayList results = null;

		// Agentless and container monitoring collect nothing here; they only set
		// isNewDynamicInfoTest.
		if ( meAgentless == false && isContainerApp == false ) {
			if ( cacheTestResults ) {
				synchronized ( gsync ) {
					// A cached list is reused only while it is younger than a third of
					// minMeasurePeriod. If minMeasurePeriod were 300000, a list stored 90000 ms
					// ago is reused, while one stored 120000 ms ago leads to execute.
					if ( lastResults != null &&
							lastResults.size() > 0 &&
							( System.currentTimeMillis() - lastCacheTime ) < ( minMeasurePeriod / 3 ) ) {
						HashMap deltaInfo = null;
						// Hashtable.clone is shallow, so the list handed to addNewMeasure is the
						// same object held in the cache.
						Hashtable meas = (Hashtable)lastResults.clone();
						if ( lastCacheTime != 0 && meas != null && meas.size() > 0 ) {
							results = (ArrayList)meas.get( "measures" );
							if ( results != null && results.size() > 0 )
								addNewMeasure( results );
							// Returns even when the cached list is missing or empty, skipping
							// execute for this cycle.
							return;
						}
					}
				}
			}
			// Reached when caching is off, the cache is empty or stale, or lastCacheTime is 0.
			execute();
		} else {
			isNewDynamicInfoTest = true;
		}
	}

	public void execute() {

		HashMap memInfo = new HashMap();
		// -5 marks a value that could not be computed, and it is reported as is.
		double memoryUsed = -5.0D;
		double availableMemory = -5.0D;
		double totalMemory = -5.0D;
		double percentUsed = -5.0D;
		double cachedMemory = -5.0D;
		String key = null;
		String value = null;

		try {

			if ( linuxFlavour != null
					&& ( linuxFlavour.startsWith( "OpenServer" ) || linuxFlavour.indexOf( "OpenServer" ) != -1 ) ) {
				// sar -r 5 2 takes two samples five seconds apart, so this branch waits about ten
				// seconds for output.
				String command = "sar -r 5 2";
				String delimiter = " ";

				EgUtilities egutility = EgUtilities.createInstance();

				ArrayList lines = egutility.getExecOutputLines( command );

				if ( lines != null && lines.size() > 0 ) {
					// Element 0 of the command result holds the output lines as strings.
					ArrayList values = ( ArrayList )lines.get( 0 );
					if ( values != null && values.size() > 0 ) {
						int sizeVal = values.size();
						for ( int i = 0; i < sizeVal; i++ ) {
							String line = ( String )values.get( i );

							// Only Average lines are used. The second token is multiplied by 4 and
							// divided by 1024, so 2048 gives 8. A later Average line overwrites an
							// earlier one.
							if ( line.startsWith( "Average" ) ) {
								try {
									StringTokenizer st = new StringTokenizer( line );
									st.nextToken();
									String nextToken = st.nextToken();
									memoryUsed = ( Double.parseDouble( nextToken ) * 4 ) / 1024;
								} catch ( Exception ex ) {
									// A malformed Average line clears the shared cache and ends
									// the run without reporting.
									stopTest();
									return;
								}

							}

						}
					}

					// Read only when sar produced output. If this read yields nothing, no values
					// are reported. If no line matches, total, available and percent stay -5.
					lines = egutility.getExecOutputLines( "cat /usr/adm/messages" );

					if ( lines != null && lines.size() > 0 ) {
						ArrayList messageLines = ( ArrayList )lines.get( 0 );

						if ( messageLines != null && messageLines.size() > 0 ) {
							int sizeVal = messageLines.size();

							for ( int i = 0; i < sizeVal; i++ ) {
								String line = ( String )messageLines.get( i );

								int index = -1;
								// The first line that starts with mem: and contains total is used;
								// break stops the scan there.
								if ( line.startsWith( "mem:" ) && ( index = line.indexOf( "total" ) ) != -1 ) {
									try {
										StringTokenizer st = new StringTokenizer( line, "," );

										String nextToken = st.nextToken();

										index = nextToken.indexOf( ( int )'=' );
										// Keeps the text after the first '=' in the first
										// comma-separated field, drops its last character, trims
										// it and divides by 1024. For example, a field "total =
										// 1048576k" gives 1024.
										totalMemory = Double.parseDouble( nextToken.substring( index + 1, nextToken.length() - 1 ).trim() ) / 1024;

										break;
									} catch ( Exception ex ) {
										stopTest();
										return;
									}

								}
							}
						}

						// With total 1000 and used 250, available is 750 and the fourth value,
						// computed as available over total, is 75.
						if ( totalMemory > 0 && totalMemory >= memoryUsed ) {
							availableMemory = totalMemory - memoryUsed;
							percentUsed = ( availableMemory * 100 ) / totalMemory;
						}

						if ( percentUsed > 100 )
							percentUsed = 100.0D;

						// Order here is total, available, used, percent, followed by four -5
						// values when measureCount exceeds 4. This branch never pads beyond eight
						// entries.
						ArrayList valueList = new ArrayList();
						valueList.add( new Double( totalMemory ) );
						valueList.add( new Double( availableMemory ) );
						valueList.add( new Double( memoryUsed ) );
						valueList.add( new Double( percentUsed ) );
						if ( measureCount > 4 ) {
							valueList.add( new Double( -5.0 ) );
							valueList.add( new Double( -5.0 ) );
							valueList.add( new Double( -5.0 ) );
							valueList.add( new Double( -5.0 ) );
						}

						// Stores the list so other instances can replay it through
						// computeMeasures.
						if ( cacheTestResults ) {
							synchronized ( gsync ) {
								lastResults.put( "measures", valueList );
								lastCacheTime = System.currentTimeMillis();
							}
						}

						this.totalMemory = totalMemory;
						addNewMeasure( valueList );
					}

				}

				// Returns so the free -m branch never runs on OpenServer.
				return;
			}

			if ( linuxFlavour != null
					&& ( linuxFlavour.toLowerCase().startsWith( "freebsd" ) || linuxFlavour.toLowerCase().indexOf( "freebsd" ) != -1 ) ) {
				String command = "/sbin/sysctl -a";

				EgUtilities egutility = EgUtilities.createInstance();

				ArrayList lines = egutility.getExecOutputLines( command );

				// The command result needs at least two entries; otherwise nothing is reported.
				if ( lines != null && lines.size() >= 2 ) {
					ArrayList values = ( ArrayList )lines.get( 0 );

					if ( values != null && values.size() > 0 ) {
						int sizeVal = values.size();
						String line = "";

						for ( int i = 0; i < sizeVal; i++ ) {
							line = ( String )values.get( i );
							int index = -1;

							if ( line != null ) {
								// Keeps only physical memory, page size and VM counter lines. Each
								// is keyed by the text before its first colon, with the rest as
								// its value, which is empty when the colon ends the line.
								if ( line.indexOf( "hw.physmem" ) > -1 ||
										line.indexOf( "hw.pagesize" ) > -1 ||
										line.indexOf( "vm.stats.vm" ) > -1 ) {

									index = line.indexOf( ":" );
									if ( index > 0 ) {
										key = line.substring( 0, index );

										value = "";
										if ( index + 1 < line.length() )
											value = line.substring( index + 1, line.length() );

										memInfo.put( key, value );
									}

								}
							}

						}
					}

					// Empty defaults fail to parse below, which leaves the matching count at 0.
					String physmem = "";
					String pagesize = "";
					String iactive_cnt = "";
					String cache_cnt = "";
					String free_cnt = "";
					long int_physmem = 0;
					int int_pagesize = 0;
					int int_iactive_cnt = 0;
					int int_cache_cnt = 0;
					int int_free_cnt = 0;

					if ( memInfo.containsKey( "hw.physmem" ) )
						physmem = (String)memInfo.get( "hw.physmem" );

					if ( memInfo.containsKey( "hw.pagesize" ) )
						pagesize = (String)memInfo.get( "hw.pagesize" );

					if ( memInfo.containsKey( "vm.stats.vm.v_inactive_count" ) )
						iactive_cnt = (String)memInfo.get( "vm.stats.vm.v_inactive_count" );

					if ( memInfo.containsKey( "vm.stats.vm.v_cache_count" ) )
						cache_cnt = (String)memInfo.get( "vm.stats.vm.v_cache_count" );

					if ( memInfo.containsKey( "vm.stats.vm.v_free_count" ) )
						free_cnt = (String)memInfo.get( "vm.stats.vm.v_free_count" );

					// Each missing or non-numeric value prints its exception and stays 0. A
					// missing page size therefore makes all page-based sizes 0.
					try {
						int_physmem = Long.parseLong( physmem.trim() );
					} catch ( Exception ex ) {
						System.out.println( ex );
					}

					try {
						int_pagesize = Integer.parseInt( pagesize.trim() );
					} catch ( Exception ex ) {
						System.out.println( ex );
					}

					try {
						int_iactive_cnt = Integer.parseInt( iactive_cnt.trim() );
					} catch ( Exception ex ) {
						System.out.println( ex );
					}

					try {
						int_cache_cnt = Integer.parseInt( cache_cnt.trim() );
					} catch ( Exception ex ) {
						System.out.println( ex );
					}

					try {
						int_free_cnt = Integer.parseInt( free_cnt.trim() );
					} catch ( Exception ex ) {
						System.out.println( ex );
					}

					// Casting to long before multiplying keeps page count times page size from
					// overflowing int.
					long int_iactive_mem = (long)int_iactive_cnt * int_pagesize;
					long int_cache_mem = (long)int_cache_cnt * int_pagesize;
					long int_free_mem = (long)int_free_cnt * int_pagesize;
					// The string from round(int_physmem, 4) is parsed and truncated to a long.
					long int_physical_used_mem = (long) Double.parseDouble( round( int_physmem, 4 ).trim() );

					long int_avail_mem = 0;
					long avail_mem = 0;

					// Inactive, cache and free pages together count as available memory.
					int_avail_mem = int_iactive_mem + int_cache_mem + int_free_mem;
					avail_mem = int_physical_used_mem - int_avail_mem;

					double actual_phy_mem = -5.0D;
					double used_mem = -5.0D;
					double tmp_avail_mem = -5.0D;
					double actual_swap_mem = 0;

					// Long division by 1024 * 1024 gives whole units and drops the remainder
					// before the result becomes a double; 8589934592 gives 8192.
					if ( int_physical_used_mem > 0 )
						actual_phy_mem = int_physical_used_mem / ( 1024 * 1024 );
					if ( avail_mem > 0 )
						used_mem = avail_mem / ( 1024 * 1024 );
					if ( int_avail_mem > 0 )
						tmp_avail_mem = int_avail_mem / ( 1024 * 1024 );
					if ( actual_swap_mem > 0 )
						actual_swap_mem = actual_swap_mem / ( 1024 * 1024 );

					// With 8192 physical, page size 4096, and 262144 inactive plus 262144 free
					// pages, available is 2048, used is 6144 and percent is 75. Otherwise used
					// keeps the value computed from physical minus available, and percent is -5.
					if ( actual_phy_mem > 0 && actual_phy_mem >= tmp_avail_mem ) {
						used_mem = actual_phy_mem - tmp_avail_mem;
						percentUsed = ( used_mem * 100 ) / actual_phy_mem;
						if ( percentUsed > 100 )
							percentUsed = 100.0D;
					} else {
						percentUsed = -5.0D;
					}

					// Order is total, used, available, percent, padded with -5 to 8, 10 or 11
					// entries as measureCount exceeds 4, 8 and 10.
					ArrayList valueList = new ArrayList();
					valueList.add( new Double( actual_phy_mem ) );
					valueList.add( new Double( used_mem ) );
					valueList.add( new Double( tmp_avail_mem ) );
					valueList.add( new Double( percentUsed ) );
					if ( measureCount > 4 ) {
						valueList.add( new Double( -5.0 ) );
						valueList.add( new Double( -5.0 ) );
						valueList.add( new Double( -5.0 ) );
						valueList.add( new Double( -5.0 ) );
						if ( measureCount > 8 ) {
							valueList.add( new Double( -5.0 ) );
							valueList.add( new Double( -5.0 ) );
							if ( measureCount > 10 ) {
								valueList.add( new Double( -5.0 ) );
							}
						}
					}

					if ( cacheTestResults ) {
						synchronized ( gsync ) {
							lastResults.put( "measures", valueList );
							lastCacheTime = System.currentTimeMillis();
						}
					}

					this.totalMemory = actual_phy_mem;
					addNewMeasure( valueList );
				}

				return;
			}

			// Default for every other os.name. The -m option makes free print its figures in
			// megabytes.
			String command = "free -m";
			EgUtilities egutility = EgUtilities.createInstance();
			ArrayList lines = egutility.getExecOutputLines( command );

			if ( lines != null && lines.size() > 0 ) {
				ArrayList values = ( ArrayList )lines.get( 0 );

				if ( values != null && values.size() > 0 ) {
					int sizeVal = values.size();
					String line = "";

					// Header lines set these flags, and they shape how a later Mem: line is read,
					// so a header must appear before Mem: to take effect.
					boolean version2_format = false;
					boolean is_buffers_cached_line = false;
					boolean version3_format = false;

					for ( int i = 0; i < sizeVal; i++ ) {
						line = ( String )values.get( i );

						if ( line == null || line.trim().length() == 0 ) {
							continue;
						}
						line = line.trim();

						// A header with buff/cache or buffers/cache plus available marks the
						// newest layout. With only the combined column it marks the older combined
						// layout.
						if ( line.indexOf( "total" ) >= 0 &&
								( line.indexOf( "buff/cache" ) > 0 || line.indexOf( "buffers/cache" ) > 0 ) &&
								line.indexOf( "available" ) > 0 ) {
							version2_format = true;
							version3_format = true;
							continue;
						} else if ( line.indexOf( "total" ) >= 0 &&
								( line.indexOf( "buff/cache" ) > 0 || line.indexOf( "buffers/cache" ) > 0 ) ) {
							version2_format = true;
							continue;
						} else if ( line.indexOf( " buffers " ) > 0 && line.indexOf( " cached" ) > 0 ) {
							is_buffers_cached_line = true;
						} else if ( line.startsWith( "Mem:" ) || ( line.indexOf( "Mem:" ) >= 0 ) ) {
							StringTokenizer st = new StringTokenizer( line );

							if ( version2_format ) {
								//Version 2 output-> (with the addition of page cache and slabs in Linux kernels)
								//With cached
								//             total       used       free     shared    buffers     cached
								//Mem:         11982      11474        508          0        116       9340
								//____________________________________________________________________________
								//             total       used       free     shared    buffer % cache
								//Mem:         11983      11583        400          0        376      10332
								//Swap:         2047        323       1724
								//Total:        13015      11906       2125

								//____________________________________________________________________________
								//free output on 3.x kernel
								//             total       used       free     shared    buffers     cached
								//Mem:      16269060     235828   16033232          0   16033232          0
								//Swap:     12418036    3042092    9375944
								//
								//             total       used       free     shared    buffers     cached
								//Mem:      32834856     225536   32609320          0   25731532          0
								//Swap:     35605500         32   35605468

								// Version 3 output-> (with the addition of available memory column)
								//              total        used        free      shared  buff/cache   available
								//Mem:           7780        6248         120        2001        1411         228
								//Swap:         16002         202       15800

								int tokenCount = st.countTokens();
								// Seven tokens means Mem: followed by six numbers.
								if ( tokenCount == 7 ) {
									System.out.println( "[OSMemoryTest] output1 is avail in same line ->" + line );
									st.nextToken();
									String total_mem = st.nextToken().trim();
									totalMemory = EgLangInfo.getDoubleValue( total_mem );

									// For Mem: 7780 6248 120 2001 1411 228, free 120 plus
									// buff/cache 1411 gives available 1531. The available column
									// itself is not read.
									if ( version3_format ) {
										String used_mem = st.nextToken().trim();
										memoryUsed = EgLangInfo.getDoubleValue( used_mem );
										String free_mem = st.nextToken().trim();
										double freeMemory = EgLangInfo.getDoubleValue( free_mem );
										st.nextToken(); //shared
										String cached_mem = st.nextToken().trim();
										cachedMemory = EgLangInfo.getDoubleValue( cached_mem );

										// available = free + buff/cache, using whichever parts could be parsed
										if ( freeMemory >= 0 && cachedMemory >= 0 ) {
											availableMemory = freeMemory + cachedMemory;
										} else if ( freeMemory >= 0 && cachedMemory < 0 ) {
											availableMemory = freeMemory;
										} else if ( freeMemory < 0 && cachedMemory >= 0 ) {
											availableMemory = cachedMemory;
										}
									} else {
										// In the older combined layout the fifth and sixth numbers
										// are stored as used and available. The final step then
										// recomputes used from total and available.
										st.nextToken(); //used
										st.nextToken(); //free
										st.nextToken(); //shared
										String buffers_mem = st.nextToken().trim();
										String cached_mem = st.nextToken().trim();
										memoryUsed = EgLangInfo.getDoubleValue( buffers_mem );
										availableMemory = EgLangInfo.getDoubleValue( cached_mem );
									}
								}

								// With more tokens, numbers five and six are summed into
								// cachedMemory, and the next two are read as used and available.
								if ( tokenCount >= 8 ) {
									System.out.println( "[OSMemoryTest] output2 is avail in same line ->" + line );
									st.nextToken();
									String total_mem = st.nextToken().trim();
									totalMemory = EgLangInfo.getDoubleValue( total_mem );

									st.nextToken(); //used
									st.nextToken(); //free
									st.nextToken(); //shared
									String buffers_mem = st.nextToken();
									String cached_mem = st.nextToken();
									double tempBuffers = 0.0;
									double tempCached = 0.0;

									tempBuffers = EgLangInfo.getDoubleValue( buffers_mem.trim() );
									tempCached = EgLangInfo.getDoubleValue( cached_mem.trim() );

									// A negative parse result is skipped. Buffers 376 and cached
									// 10332 give 10708.
									if ( tempBuffers >= 0 ) {
										cachedMemory = tempBuffers;
									}
									if ( tempCached >= 0 ) {
										if ( cachedMemory < 0 ) {
											cachedMemory = 0.0;
										}
										cachedMemory = cachedMemory + tempCached;
									}

									String used_mem = st.nextToken().trim();
									memoryUsed = EgLangInfo.getDoubleValue( used_mem );

									String free_mem = st.nextToken().trim();
									availableMemory = EgLangInfo.getDoubleValue( free_mem );

								}
							} else {
								// Without a combined-column header only the total is taken here.
								// Used and available come from the -/+ buffers/cache line.
								st.nextToken();
								totalMemory = EgLangInfo.getDoubleValue( st.nextToken() );
							}

							// When the separate buffers and cached header was seen, a seven-token
							// Mem: line sets cachedMemory to buffers plus cached, skipping either
							// one if it is negative.
							if ( is_buffers_cached_line ) {
								System.out.println( "[OSMemoryTest] output3 is buffers and cached line ->" + line );
								st = new StringTokenizer( line );
								int tokenCount = st.countTokens();
								if ( tokenCount == 7 ) {
									st.nextToken(); //Mem
									st.nextToken(); //total
									st.nextToken(); //used
									st.nextToken(); //free
									st.nextToken(); //shared
									String buffers_mem = st.nextToken();
									String cached_mem = st.nextToken();
									double tempBuffers = 0.0;
									double tempCached = 0.0;
									tempBuffers = EgLangInfo.getDoubleValue( buffers_mem.trim() );
									tempCached = EgLangInfo.getDoubleValue( cached_mem.trim() );

									if ( tempBuffers >= 0 ) {
										cachedMemory = tempBuffers;
									}
									if ( tempCached >= 0 ) {
										if ( cachedMemory < 0 ) {
											cachedMemory = 0.0;
										}
										cachedMemory = cachedMemory + tempCached;
									}
								}
							}

						} else if ( line.indexOf( "-/+ buffers/cache:" ) >= 0 || line.indexOf( "buffers/cache:" ) > -1 ) {
							// Two label tokens are skipped before used and free are read. For
							// example, -/+ buffers/cache: 2134 9848 gives used 2134 and available
							// 9848.
							StringTokenizer st = new StringTokenizer( line );
							st.nextToken();
							st.nextToken();
							memoryUsed = EgLangInfo.getDoubleValue( st.nextToken() );
							availableMemory = EgLangInfo.getDoubleValue( st.nextToken() );
						}

					}
				}

				// Used is recomputed as total minus available, replacing any parsed used. For
				// total 7780 and available 1531 this gives 6249 and about 80.3 percent. Without a
				// total, or with available above it, percent is -5.
				if ( totalMemory > 0 && totalMemory >= availableMemory ) {
					memoryUsed = totalMemory - availableMemory;
					percentUsed = ( memoryUsed * 100 ) / totalMemory;
					if ( percentUsed > 100 )
						percentUsed = 100.0D;
				} else {
					percentUsed = -5.0D;
				}

				ArrayList valueList = new ArrayList();
				valueList.add( new Double( totalMemory ) );
				valueList.add( new Double( memoryUsed ) );
				valueList.add( new Double( availableMemory ) );
				valueList.add( new Double( percentUsed ) );
				// cachedMemory fills the eighth slot; the rest of the padding is -5.
				if ( measureCount > 4 ) {
					valueList.add( new Double( -5.0 ) );
					valueList.add( new Double( -5.0 ) );
					valueList.add( new Double( -5.0 ) );
					valueList.add( new Double( cachedMemory ) );
					if ( measureCount > 8 ) {
						valueList.add( new Double( -5.0 ) );
						valueList.add( new Double( -5.0 ) );
						if ( measureCount > 10 ) {
							valueList.add( new Double( -5.0 ) );
						}
					}
				}

				if ( cacheTestResults ) {
					synchronized ( gsync ) {
						lastResults.put( "measures", valueList );
						lastCacheTime = System.currentTimeMillis();
					}
				}
				// Runs only when free produced output; an empty result reports nothing.
				this.totalMemory = totalMemory;
				addNewMeasure( valueList );
			}
		} catch ( Exception ex ) {

			// Any other exception, such as a line with fewer tokens than the parser reads, is
			// printed, and the run ends after clearing the shared cache.
			System.out.println( ex );
			stopTest();

		}

	}

	/**
	 * Sets b1 to 2 raised to the number of right shifts that take a / 8 - 1 to 0, then returns the
	 * next multiple of b1 above a. For 100, the start value 11 needs four shifts, so b1 is 16 and
	 * the result is 112. For a from 8 to 15, b1 is 1 and the result is a + 1.
	 */
	public int rounded( int a ) {

		int a1 = a, b, b1 = 1, tmp_i;
		int padding = 0;
		tmp_i = a1 / 8 - 1;
		while ( tmp_i != 0 ) {
			tmp_i = tmp_i >> 1;
			b1 = b1 << 1;
		}

		b = ( a1 / b1 + 1 ) * b1 + padding;
		return b;
	}
}
