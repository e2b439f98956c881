/*
 * Tracks growth of a migration log file between calls and turns matching lines into ten numeric
 * measures. computeMeasures compares the file's current line count with the count kept from the
 * previous call. When lines were added, it reads them through getNewLineContents and counts
 * migrations by direction and error. It sums six numeric columns and divides each sum by the
 * number of migrating lines. The raw matching lines are kept in three lists that VmotionLogTest_DD
 * reads after each call.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class VmotionLogTest extends GenericTest{
  public String fileName;
  long lastFileSize=0;
  long lastModified=0;
  /**
   * Line count seen on the previous call; getCurrentLines sets it to -1 when the file is missing,
   * which sends the next call down the first-time path.
   */
  long lastFileLines=0;
  boolean firstTime=true;
  
  /**
   * All three lists are rebuilt at the start of every computeMeasures call, so they hold only the
   * lines classified during the latest call.
   */
  ArrayList migrationToOtherServers=null;
  ArrayList migrationFromOtherServers=null;
  ArrayList migrationErrors=null;
  
  /**
   * Ten values, matching the ten entries computeMeasures adds to the measure list.
   */
  final int measureCount=10;

  public VmotionLogTest(String[] args){
    super(args);
    fileName=getValueForParam("fileName");
    setMeasureCount(measureCount);
  }
  
  /**
   * Replaces the three lists with empty ones, dropping the lines gathered by the previous run.
   */
  public void freeTest(){
    migrationToOtherServers=new ArrayList();
    migrationFromOtherServers=new ArrayList();
    migrationErrors=new ArrayList();
  }
  
  public static void main(String[] args) {
    VmotionLogTest el=new VmotionLogTest(args);
    Hashtable ht=new Hashtable();
    el.computeMeasures(ht);
  }
  
  /**
   * Each call reports one row of ten values. Values are -5 when there is no baseline yet or the
   * file shrank, counts and averages when new lines arrived, and zeros when nothing changed.
   */
  public void computeMeasures(Hashtable htMeasures){
    long lastModifiedTime=0;
    long fileSize=0;
    long lastLinesSplUsageFile=0;
    migrationToOtherServers=new ArrayList();
    migrationFromOtherServers=new ArrayList();
    migrationErrors=new ArrayList();
    int changed=0;
    double migrating_tot=0;
    double to_other_server=0;
    double from_other_server=0;
    double migration_error=0;
    double cpu_avg=0;
    double network_avg=0;
    double active_memory_avg = 0;
    double zipped_memory_avg = 0;
    double swapped_memory_avg = 0;
    double ballooned_memory_avg = 0;
    File file=new File(fileName);
    if (file.exists()){
      lastModifiedTime=file.lastModified();
      fileSize=file.length();
    }
    // On the first call, or after the file was missing, only the baseline line count is stored; no
    // lines are parsed and all ten values go out as -5.
    if (firstTime || lastFileLines<0){
      firstTime=false;
      migrating_tot=-5;
      to_other_server=-5;
      from_other_server=-5;
      migration_error=-5;
      cpu_avg=-5;
      network_avg=-5;
      active_memory_avg=-5;
      zipped_memory_avg=-5;
      swapped_memory_avg=-5;
      ballooned_memory_avg=-5;
      lastFileLines=getCurrentLines(fileName);
    }else{
      migrating_tot=0;
      to_other_server=0;
      from_other_server=0;
      migration_error=0;
      cpu_avg=0;
      network_avg=0;
      active_memory_avg=0;
      zipped_memory_avg=0;
      swapped_memory_avg=0;
      ballooned_memory_avg=0;
      long currentLines=getCurrentLines(fileName);
      // For example, 100 lines last time and 103 now gives delta 3 and changed=1; 90 now gives -7,
      // so all values become -5 and changed stays 0, which skips parsing.
      long delta=currentLines-lastFileLines;
      lastFileLines=currentLines;
      if (delta<0){
        migrating_tot=-5;
        to_other_server=-5;
        from_other_server=-5;
        migration_error=-5;
        cpu_avg=-5;
        network_avg=-5;
        active_memory_avg=-5;
        zipped_memory_avg=-5;
        swapped_memory_avg=-5;
        ballooned_memory_avg=-5;
      } else {
        if (delta>0){
          changed=1;
        }
      }
      if (changed==1){
        // Fetches delta+1 lines counted from the start of the file; delta 3 yields its first four
        // lines.
        ArrayList newLines=getNewLineContents(fileName,delta);
        if (newLines!=null && newLines.size()>0){
          
          for (int i=0;i<newLines.size();i++){
            String line = (String)newLines.get(i);
            // A line counts as a migration only if "migrating" appears past its first character
            // and it is not an "id" or "Average" line.
            if (!line.startsWith("id") && !line.startsWith("Average") && line.indexOf("migrating")>0) {
                
                migrating_tot=migrating_tot+1;
                changed = 1;
                // The text between the first ':' and the first '|' is the result; the text after
                // '|' holds the numeric columns. Only lines with ':' before '|' are stored in the
                // lists.
                if(line.indexOf(":")>0 && line.indexOf("|")>line.indexOf(":")){
                    String stringvalue=line.substring(line.indexOf(":")+1,line.indexOf("|")).trim();
                     // A result starting with "Ok" is sorted by " to " or " from "; an " error "
                     // result is counted only when it does not start with "Ok".
                     if (stringvalue.startsWith("Ok")) {
                        if (stringvalue.indexOf(" to ")>0) {
                            to_other_server = to_other_server + 1;
                            migrationToOtherServers.add(line);
                        } else if (stringvalue.indexOf(" from ")>0) {
                            from_other_server = from_other_server + 1;
                            migrationFromOtherServers.add(line);
                        }
                    }else if (stringvalue.indexOf(" error ")>0) {
                        migration_error = migration_error + 1;
                        migrationErrors.add(line);
                    }
                    stringvalue=line.substring(line.indexOf("|")+1,line.length()).trim();
                    StringTokenizer st=new StringTokenizer(stringvalue," ");
                    // At least seven space-separated tokens are needed. Tokens 1, 2, 4, 5, 6 and 7
                    // feed the cpu, network, active, zipped, swapped and ballooned sums.
                    if (st.countTokens()>=7){
                        String st0=st.nextToken().trim();
                        double d=-5;
                        // An N/A or unparsable token adds nothing to its sum, but the line still
                        // counts in migrating_tot. The average therefore divides by all migrating
                        // lines.
                        if (st0!=null && !st0.equalsIgnoreCase("N/A")){
                            try{
                                d=Double.parseDouble(st0);
                                cpu_avg=cpu_avg+d;
                            }catch(Exception e){
                                d=-5;
                            }
                        }
                        st0=st.nextToken().trim();
                        if (st0!=null && !st0.equalsIgnoreCase("N/A")){
                            try{
                                d=Double.parseDouble(st0);
                                network_avg=network_avg+d;
                            }catch(Exception e){
                                d=-5;
                            }
                        }
                        // third column is not used
                        st0=st.nextToken().trim();
                        st0=st.nextToken().trim();
                        if (st0!=null && !st0.equalsIgnoreCase("N/A")){
                            try{
                                d=Double.parseDouble(st0);
                                active_memory_avg=active_memory_avg+d;
                            }catch(Exception e){
                                d=-5;
                            }
                        }
                        st0=st.nextToken().trim();
                        if (st0!=null && !st0.equalsIgnoreCase("N/A")){
                            try{
                                d=Double.parseDouble(st0);
                                zipped_memory_avg=zipped_memory_avg+d;
                            }catch(Exception e){
                                d=-5;
                            }
                        }
                        st0=st.nextToken().trim();
                        if (st0!=null && !st0.equalsIgnoreCase("N/A")){
                            try{
                                d=Double.parseDouble(st0);
                                swapped_memory_avg=swapped_memory_avg+d;
                            }catch(Exception e){
                                d=-5;
                            }
                        }
                        st0=st.nextToken().trim();
                        if (st0!=null && !st0.equalsIgnoreCase("N/A")){
                            try{
                                d=Double.parseDouble(st0);
                                ballooned_memory_avg=ballooned_memory_avg+d;
                            }catch(Exception e){
                                d=-5;
                            }
                        }
                    }
              }
            }
          }
        }
      }
      
    }
    lastModified=lastModifiedTime;
    lastFileSize=fileSize;
    // When no new lines were found and the counts are not -5, the averages are reported as 0.
    if (changed==0 && migrating_tot>=0){
      cpu_avg=0;
      network_avg=0;
      active_memory_avg=0;
      zipped_memory_avg=0;
      swapped_memory_avg=0;
      ballooned_memory_avg=0;
    }
    
    // Each sum becomes an average over all migrating lines; cpu sums 10 and N/A over two lines
    // give 10/2 = 5.
    if (migrating_tot > 0){
      if (cpu_avg > 0){
        cpu_avg=cpu_avg/migrating_tot;
      }
      if (network_avg > 0){
        network_avg=network_avg/migrating_tot;
      }
      if (active_memory_avg>=0){
        active_memory_avg=active_memory_avg/migrating_tot;
      }
      if (zipped_memory_avg>0){
        zipped_memory_avg=zipped_memory_avg/migrating_tot;
      }
      if (swapped_memory_avg>0){
        swapped_memory_avg=swapped_memory_avg/migrating_tot;
      }
      if (ballooned_memory_avg>0){
        ballooned_memory_avg=ballooned_memory_avg/migrating_tot;
      }
    }
    if (to_other_server > 0 || from_other_server>0) {//changes to refresh the vm list
            VmInfo.isToRefreshCache = true;
    }
    // The order of these ten values fixes which measure each one fills.
    ArrayList data=new ArrayList(10);
    data.add(new Double(migrating_tot));
    data.add(new Double(to_other_server));
    data.add(new Double(from_other_server));
    data.add(new Double(migration_error));
    data.add(new Double(cpu_avg));
    data.add(new Double(network_avg));
    data.add(new Double(active_memory_avg));
    data.add(new Double(zipped_memory_avg));
    data.add(new Double(swapped_memory_avg));
    data.add(new Double(ballooned_memory_avg));
    addNewMeasure(data);
  }
  
  //returns total lines in file
  private long getCurrentLines(String file){
      try{
          File tempFile=new File(file);
          if (! tempFile.exists()){
              return (-1);
          }
          BufferedReader br = null;
          int linesRead = 0;
          try {
              br = new BufferedReader(new InputStreamReader(
              new FileInputStream(tempFile), "UTF-8"));
              while (( br.readLine()) != null) {
                linesRead++;
              }
              br.close();
          } catch (Exception e) {
              try{
              if (br != null)br.close();
              }catch(Exception ex){
                  
              }
          }
          
          return (linesRead);
      }catch (Exception e){
          e.printStackTrace();
          return (-1);
      }
  }
  
  // reads the first lines+1 lines of the file
  private ArrayList getNewLineContents(String file,long lines){
      
      if (lines==0){
          return (new ArrayList());
      }
      ArrayList alContents=new ArrayList();
      try{
          File tempFile=new File(file);
          if (! tempFile.exists()){
              return (alContents);
          }
          BufferedReader br = null;
          int len = -1;
          try {
              String currLine="";
              br = new BufferedReader(new InputStreamReader(
              new FileInputStream(tempFile), "UTF-8"));
              while ((currLine = br.readLine()) != null) {
                len++;
                alContents.add(currLine);
                if (len>=lines){
                  break;
                }
              }
              br.close();
          } catch (Exception e) {
              try {
                  if (br != null)br.close();
              } catch (Exception ex) {
              
              }
          }
      }catch (Exception e){
          e.printStackTrace();
      }
          
      return (alContents);
  }
}
