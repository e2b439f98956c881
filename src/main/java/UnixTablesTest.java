/*
 * Samples kernel table figures with "sar -v 1 1" and reports a single row of twelve measures. Only
 * inode size, file table size, the derived total file table size and the file table usage percent
 * are filled; every other slot is -5. computeMeasures takes column names from the third-last
 * output line and values from the last line that is neither blank nor an "Average" line, then
 * pairs them by position. main runs one collection on its own.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class UnixTablesTest extends GenericTest {

    public EgUtilities  egutil = null;
    /**
     * Static, so every instance runs the same command.
     */
    private static String cmd = "sar -v 1 1";

    public static void main(String[] args) {
        UnixTablesTest tt =  new UnixTablesTest(args);
        Hashtable ht = new Hashtable();
        tt.computeMeasures(ht);
    }
    
    public UnixTablesTest(String[] args) {
        super(args);
        egutil = EgUtilities.createInstance();
        // Must equal the twelve values that computeMeasures adds.
        setMeasureCount(12);
        this.isDynamicInfoTest = true;
    }

    /**
     * Returns -5 for any text Double.parseDouble rejects, including null; for example, "12a" gives
     * -5.
     */
    private double parse(String str){
        double val = -5.0;
        try {
            val = (double)Double.parseDouble(str);
        }
        catch (Exception e) {}
        return val;
    }

    @Override
    public void computeMeasures(Hashtable ht) {
        
        int i;
        int sadc_inodesz = -1 , sadc_fpct = -1, sadc_fsize = -1;
        
        ArrayList outlist = egutil.getExecOutputLines(cmd);
        // The first element is expected to be the list of output lines; a result with fewer than
        // two elements counts as failure.
        if(outlist == null || outlist.size() < 2){
           System.out.println("Failed to run" + cmd);
           setErrorMessage("UnixTablesTest: Failed to run " + cmd);
           return;
        }
        
        ArrayList list = (ArrayList)outlist.get(0);
        if(list == null || list.size() < 3){
            setErrorMessage("UnixTablesTest: too few lines in output of " + cmd);
            return;
        }
        
        int size = list.size();
        String line = null;
        // last data line that is not an average
        for(i = size - 1; i >= 0; i--) {
            line = (String)list.get(i);
            line = line.trim();
            if(!line.startsWith("Average") && line.length() != 0) {
                break;
            }
        }
        
        String summ = "";
        // The header must sit exactly three lines from the end; if the layout shifts, the column
        // lookups below return wrong positions or -1.
        String line2 =(String)list.get(size - 3);
        line2 = line2.trim();
        ArrayList results = collectElements(line2);
        if(results == null || results.size() == 0) {
            setErrorMessage("UnixTablesTest: problem with command output first line " + line2);
            return;
        }
    
        // Header tokens are already lower-cased, so the names are matched in lower case; a missing
        // column gives -1 and its value stays -5. Positions line up only when the data line has as
        // many leading tokens as the header.
        sadc_fsize = results.indexOf("file-sz") ;
        sadc_fpct  = results.indexOf("%file-sz") ;
        sadc_inodesz  = results.indexOf("inode-sz") ;

        ArrayList dt = collectElements(line);
        // A data line with fewer than six tokens is rejected before any index is used.
        if(dt == null || dt.size() < 6) {
          setErrorMessage("UnixTablesTest: problem with command output line " + line);
            return;
        }
        
        double fsize = -5.0 , fpct = -5.0, inodesz = -5.0 ;
        
        if(sadc_fsize == -1) {
            fsize = -5.0;
        } else {
            // If the data line is shorter than the header, get throws; the exception is printed
            // and the value stays -5.
            try {
               fsize = parse((String)dt.get(sadc_fsize));
            }catch(Exception e) {e.printStackTrace();}
        }
        if(sadc_fpct  == -1) {
            fpct  = -5.0;
        } else {
            try {
                fpct = parse((String)dt.get(sadc_fpct)) ;
            }catch(Exception e) {e.printStackTrace();}
        }
        if(sadc_inodesz  == -1) {
            inodesz  = -5.0;
        } else {
            try {
                inodesz = parse((String)dt.get(sadc_inodesz));
            }catch(Exception e) {e.printStackTrace();}
        }

        System.out.println("fsize ___________" + fsize);
        System.out.println("inode ___________" + inodesz);
        System.out.println("fpct ___________" + fpct);

        // get values and calculate the measures; unavailable ones are -5
        ArrayList measures = new ArrayList();
        // Slots 0-2 are not collected.
        measures.add(new Double(-5));
        measures.add(new Double(-5));
        measures.add(new Double(-5));

        //inodesz
        measures.add(new Double(inodesz));
        // Slots 4-5 are not collected; inode size fills slot 3 and file size fills slot 6.
        measures.add(new Double(-5));
        measures.add(new Double(-5));
        //fsize
        measures.add(new Double(fsize));

        // total file table size derived from used size and usage percent
        long l = (long)-5;
        // Total = used size × 100 / percent, computed only when fsize ≥ 0 and fpct > 0, and
        // truncated to a long; for example, fsize 1200 and fpct 3.0 give 40000.
        if(!(fsize < 0) && !(fpct <= 0)){
            l = (long)(fsize * 100.0 / fpct);
        }
        
        System.out.println("l ___________" + l);
        
        measures.add(new Double(l));
        // file table usage percent
        measures.add(new Double(fpct));

        // Slots 9-11 are not collected, which completes the twelve values.
        measures.add(new Double(-5));
        measures.add(new Double(-5));
        measures.add(new Double(-5));

        System.out.println("Measures " + measures);

        // Added without a descriptor, as one row.
        addNewMeasure(measures);
        
    }
    /**
     * Splits on whitespace and lower-cases each token. Null or blank input returns null, which
     * computeMeasures reports as an error.
     */
    private ArrayList collectElements(String line) {
        
        if((line == null) || (line.trim().length() == 0)) return null;
        
        ArrayList tempresults = new ArrayList();
        
        line = line.trim();
        StringTokenizer st = new StringTokenizer(line);
        String token = "";
        try {
            while(st.hasMoreTokens()){
                token = st.nextToken().trim();
                token = token.toLowerCase();
                tempresults.add(token);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return tempresults;
    }


}
