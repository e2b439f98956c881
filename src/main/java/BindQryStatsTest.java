/*
 * Tracks per-row query counters, reporting for each row the change in incoming and outgoing
 * queries since the previous call. computeMeasures parses three sections of the sample, in order,
 * into h_curr_output, a table from row name to an inner table of operation name to value.
 * addmeasure compares each row with the same row in h_prev_output and calls addNewMeasure with the
 * row name and two deltas. The first call that gets output only stores the baseline, which is
 * replaced after each later report.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class BindQryStatsTest extends BindDNSBase {


    /**
     * Row name (query type, opcode or "Total") mapped to a table of operation name to value;
     * rebuilt on every call.
     */
    Hashtable h_curr_output = new Hashtable();
    Hashtable h_prev_output = new Hashtable();
    boolean firstTime = true;

    public BindQryStatsTest(String[] args) {
        super(args);
        this.setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable h) {
        try {

            this.h_curr_output = new Hashtable();
            Hashtable h_output = this.getMeasures();

            if ((h_output == null) || (h_output != null && h_output.size() <= 0)) {
                System.err.println((new Date()) + ":" + this.reportingName + ":" + "[BindQryStatsTest] query output is null hence returning...");
                return;
            }

            // All three calls write into the same rows, so a row such as "A" can hold both its
            // incoming and its outgoing count.
            fillValue("Incoming Queries", (ArrayList) h_output.get("Incoming Queries"));
            // The operation name contains both "total" and "incoming", which fillValue tests to
            // turn the QUERY line into the "Total" row.
            fillValue("Total Incoming Requests", (ArrayList) h_output.get("Incoming Requests"));
            fillValue("Outgoing Queries", (ArrayList) h_output.get("Outgoing Queries"));

            // the first sample only primes the previous values for the deltas
            if (firstTime) {

                if (this.h_curr_output != null) {
                    this.h_prev_output = (Hashtable) this.h_curr_output.clone();
                } else {
                    this.h_prev_output = new Hashtable();
                }
                firstTime = false;
                return;
            }

            addmeasure();

            // The baseline's inner tables are not changed later, because the next call starts a
            // new outer table and fillValue creates fresh inner tables for it.
            if (this.h_curr_output != null) {
                this.h_prev_output = (Hashtable) this.h_curr_output.clone();
            } else {
                this.h_prev_output = new Hashtable();
            }

        } catch (Exception e) {

            System.err.println((new Date()) + ":" + this.reportingName + ":" + "[BindQryStatsTest] Error occured");
        }
    }

    private void addmeasure() {

        if (this.h_curr_output != null && this.h_prev_output != null && this.h_prev_output.size() > 0 && this.h_curr_output.size() > 0) {

            double queries_in = -5;
            double queries_out = -5;
            String db = "";
            String temp1 = "";
            double curr_data = 0;
            double prev_data = 0;

            Hashtable curr_data_ht = null;
            Hashtable prev_data_ht = null;

            Enumeration enum_key = h_curr_output.keys();

            while (enum_key.hasMoreElements()) {

                // Reset per row so a row lacking a count reports -5 instead of the previous row's
                // value.
                queries_in = -5;
                queries_out = -5;
                db = (String) enum_key.nextElement();

                if (db == null) {
                    continue;
                }

                curr_data_ht = (Hashtable) h_curr_output.get(db);
                prev_data_ht = null;

                if (h_prev_output.containsKey(db)) {
                    prev_data_ht = (Hashtable) h_prev_output.get(db);
                }

                // A row absent from the baseline, such as one first seen in this sample, keeps -5
                // for both values.
                if (curr_data_ht != null && prev_data_ht != null && prev_data_ht.size() > 0 && curr_data_ht.size() > 0) {

                    Enumeration enum_key1 = curr_data_ht.keys();

                    while (enum_key1.hasMoreElements()) {

                        temp1 = (String) enum_key1.nextElement();
                        if (temp1 == null) {
                            continue;
                        }

                        curr_data = (Double) curr_data_ht.get(temp1);
                        prev_data = 0;

                        if (prev_data_ht.containsKey(temp1)) {
                            prev_data = (Double) prev_data_ht.get(temp1);
                        }
                        // Only these two operation names are used; entries still stored under
                        // "Total Incoming Requests" are ignored.
                        if (temp1.equalsIgnoreCase("Incoming Queries")) {
                            queries_in = (curr_data - prev_data);
                        } else if (temp1.equalsIgnoreCase("Outgoing Queries")) {
                            queries_out = (curr_data - prev_data);
                        }

                    }


                }


                // One measure is added per row, even when both values stayed -5.
                ArrayList alist = new ArrayList();
                alist.add(new Double(queries_in));
                alist.add(new Double(queries_out));
                this.addNewMeasure(db, alist);
            }


        }


    }


    /**
     * Lines with fewer than two tokens are skipped. Example for "Outgoing Queries" lines "40 A"
     * and "10 AAAA": rows A and AAAA get 40 and 10, and after the loop row "Total" gets Outgoing
     * Queries 50.
     */
    private void fillValue(String operation, ArrayList list) {

        if (list != null && list.size() > 0) {

            String element = "";
            String element1 = "";
            String element2 = "";
            String temp = "";

            double total = 0;

            Hashtable temp_ht = null;


            for (int i = 0; i < list.size(); i++) {

                temp_ht = new Hashtable();
                temp = ((String) list.get(i)).trim();
                StringTokenizer st = new StringTokenizer(temp, " ");

                if (st.countTokens() >= 2) {
                    element = st.nextToken();
                    element2 = st.nextToken();
                    while (st.hasMoreTokens()) {
                        element2 = element2 + " " + st.nextToken();
                    }
                } else {
                    continue;
                }

                double value = 0;

                try {

                    value = Double.parseDouble(element);

                } catch (Exception ex) {
                    System.err.println((new Date()) + ":" + this.reportingName + ":" + "[BindQryStatsTest] error in parsing");
                }

                if (operation.equalsIgnoreCase("Outgoing Queries")) {
                    // Only outgoing lines are summed; the sum becomes the outgoing count of the
                    // "Total" row.
                    total = total + value;
                }

                // the QUERY line of the incoming requests is the incoming total; the opcodes listed
                // after it (NOTIFY, UPDATE) are kept as incoming queries of their own rows
                if (operation.toLowerCase().indexOf("total") > -1 && element2.equalsIgnoreCase("QUERY")) {
                    element2 = "Total";
                    // The index must be above 0; in "total incoming requests" the word starts at
                    // index 6, so the rename applies.
                    if (operation.toLowerCase().indexOf("incoming") > 0) {
                        operation = "Incoming Queries";
                    }
                }

                // Reuse the row's existing inner table so counts from sections parsed earlier stay
                // next to this one.
                if (this.h_curr_output.containsKey(element2)) {
                    temp_ht = (Hashtable) this.h_curr_output.get(element2);
                }
                if (temp_ht == null) {
                    temp_ht = new Hashtable();
                }

                temp_ht.put(operation, new Double(value));
                this.h_curr_output.put(element2, temp_ht);
            }

            // For this section operation never changes inside the loop, so the summed total is
            // written once per call.
            if (operation.equalsIgnoreCase("Outgoing Queries")) {

                temp_ht = null;
                if (this.h_curr_output.containsKey("Total")) {
                    temp_ht = (Hashtable) this.h_curr_output.get("Total");
                }
                if (temp_ht == null) {
                    temp_ht = new Hashtable();
                }

                temp_ht.put("Outgoing Queries", new Double(total));
                this.h_curr_output.put("Total", temp_ht);

            }



        }

    }
}
