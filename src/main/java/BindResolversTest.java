/*
 * Reports how much each resolver counter grew since the previous call. computeMeasures reads the
 * "Resolver Statistics" lines of the sample, and fillValue turns them into a label-to-value table
 * in h_curr_output. addmeasure subtracts the values kept in h_prev_output and passes twenty deltas
 * to addNewMeasure in a fixed order. The first call that gets output only stores the baseline;
 * later calls report and then replace it with a copy of the current table.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class BindResolversTest extends BindDNSBase {


    /**
     * Current sample, label to value; emptied at the start of each computeMeasures call and again
     * inside fillValue.
     */
    Hashtable h_curr_output = new Hashtable();
    /**
     * Baseline from the previous call; a label absent here is treated as 0 by addmeasure.
     */
    Hashtable h_prev_output = new Hashtable();
    /**
     * Stays true until a call gets non-empty output, so the first such call only primes the
     * baseline.
     */
    boolean firstTime = true;

    public BindResolversTest(String[] args) {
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
                System.err.println((new Date()) + ":" + this.reportingName + ":" + "[BindResolversTest] query output is null hence returning...");
                return;
            }

            // A missing section leaves the table empty, and addmeasure then adds nothing until
            // both the current and the baseline tables hold values.
            fillValue((ArrayList) h_output.get("Resolver Statistics"));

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

            // Must run before the baseline is overwritten below, since it reads the previous
            // sample from h_prev_output.
            addmeasure();

            // Skipped when an exception reaches the catch, so the older baseline stays and the
            // next delta covers two intervals.
            if (this.h_curr_output != null) {
                this.h_prev_output = (Hashtable) this.h_curr_output.clone();
            } else {
                this.h_prev_output = new Hashtable();
            }

        } catch (Exception e) {

            System.err.println((new Date()) + ":" + this.reportingName + ":" + "[BindResolversTest] Error occured");
        }
    }

    private void addmeasure() {

        // No measure is added unless both tables hold at least one label.
        if (this.h_curr_output != null && this.h_prev_output != null && this.h_prev_output.size() > 0 && this.h_curr_output.size() > 0) {

            // Each counter keeps -5 when its label is missing from the current sample.
            double ipv4_query_sent = -5;
            double ipv6_query_sent = -5;
            double ipv4_response_rec = -5;
            double ipv6_response_rec = -5;
            double queries_rtt_10ms = -5;
            double queries_rtt_10_100ms = -5;
            double queries_rtt_100_500ms = -5;
            double queries_rtt_500_800ms = -5;
            double queries_rtt_800_1600ms = -5;
            double queries_rtt_more_1600ms = -5;
            double nxdomain_rec = -5;
            double servfail_rec = -5;
            double formerr_rec = -5;
            double other_error_rec = -5;
            double edns0_query_fail = -5;
            double query_retries = -5;
            double query_timeouts = -5;
            double lame_delegation_rec = -5;
            double ip4_fetch = -5;
            double ip4_fetch_fail = -5;


            String temp = "";
            double curr_data = 0;
            double prev_data = 0;


            Enumeration enum_key = h_curr_output.keys();

            while (enum_key.hasMoreElements()) {

                temp = (String) enum_key.nextElement();

                if (temp == null) {
                    continue;
                }

                // Example: "query timeouts" at 42 in the baseline and 57 now gives 15.
                curr_data = (Double) h_curr_output.get(temp);
                prev_data = 0;

                if (h_prev_output.containsKey(temp)) {
                    prev_data = (Double) h_prev_output.get(temp);
                }

                // Matching ignores case only; the rest of the text, including spaces and symbols
                // such as "< 10ms", must be exact, and unlisted labels are dropped.
                if (temp.equalsIgnoreCase("IPv4 queries sent")) {
                    ipv4_query_sent = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("IPv6 queries sent")) {
                    ipv6_query_sent = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("IPv4 responses received")) {
                    ipv4_response_rec = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("IPv6 responses received")) {
                    ipv6_response_rec = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries with RTT < 10ms")) {
                    queries_rtt_10ms = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries with RTT 10-100ms")) {
                    queries_rtt_10_100ms = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries with RTT 100-500ms")) {
                    queries_rtt_100_500ms = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries with RTT 500-800ms")) {
                    queries_rtt_500_800ms = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries with RTT 800-1600ms")) {
                    queries_rtt_800_1600ms = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries with RTT > 1600ms")) {
                    queries_rtt_more_1600ms = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("NXDOMAIN received")) {
                    nxdomain_rec = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("SERVFAIL received")) {
                    servfail_rec = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("FORMERR received")) {
                    formerr_rec = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("other errors received")) {
                    other_error_rec = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("EDNS(0) query failures")) {
                    edns0_query_fail = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("query retries")) {
                    query_retries = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("query timeouts")) {
                    query_timeouts = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("lame delegations received")) {
                    lame_delegation_rec = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("IPv4 NS address fetches")) {
                    ip4_fetch = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("IPv4 NS address fetch failed")) {
                    ip4_fetch_fail = (curr_data - prev_data);
                }

            }

            // The add order fixes the position of each counter in the list, whatever order the
            // keys were enumerated in.
            ArrayList alist = new ArrayList();
            alist.add(new Double(ipv4_query_sent));
            alist.add(new Double(ipv6_query_sent));
            alist.add(new Double(ipv4_response_rec));
            alist.add(new Double(ipv6_response_rec));
            alist.add(new Double(queries_rtt_10ms));
            alist.add(new Double(queries_rtt_10_100ms));
            alist.add(new Double(queries_rtt_100_500ms));
            alist.add(new Double(queries_rtt_500_800ms));
            alist.add(new Double(queries_rtt_800_1600ms));
            alist.add(new Double(queries_rtt_more_1600ms));
            alist.add(new Double(nxdomain_rec));
            alist.add(new Double(servfail_rec));
            alist.add(new Double(formerr_rec));
            alist.add(new Double(other_error_rec));
            alist.add(new Double(edns0_query_fail));
            alist.add(new Double(query_retries));
            alist.add(new Double(query_timeouts));
            alist.add(new Double(lame_delegation_rec));
            alist.add(new Double(ip4_fetch));
            alist.add(new Double(ip4_fetch_fail));
            this.addNewMeasure(alist);


        }


    }


    /**
     * Each line holds a number followed by its label; "57 query timeouts" becomes key "query
     * timeouts" with 57.0, with runs of spaces collapsed by the tokenizer.
     */
    private void fillValue(ArrayList list) {


        if (list != null && list.size() > 0) {

            String element = "";
            String element1 = "";
            String element2 = "";
            String temp = "";

            // Starts from a new table, so the result holds only labels from this list.
            h_curr_output = new Hashtable();


            for (int i = 0; i < list.size(); i++) {

                temp = ((String) list.get(i)).trim();
                StringTokenizer st = new StringTokenizer(temp, " ");

                if (st.countTokens() >= 2) {
                    element = st.nextToken();
                    element2 = st.nextToken();
                    while (st.hasMoreTokens()) {
                        element2 = element2 + " " + st.nextToken();
                    }
                }

                double value = 0;

                try {

                    // A first token that is not a number is logged, and the label is stored with
                    // 0.
                    value = Double.parseDouble(element);


                } catch (Exception ex) {
                    System.err.println((new Date()) + ":" + this.reportingName + ":" + "[BindResolversTest] error in parsing");
                }

                // If a label appears on two lines, the later line's value wins.
                h_curr_output.put(element2, new Double(value));

            }

        }

    }
}
