/*
 * Turns the name-server counters of each sample into per-interval deltas. computeMeasures takes
 * the sample from getMeasures, and fillValue parses its "Name Server Statistics" lines into
 * h_curr_output, a table from counter label to value. addmeasure then subtracts h_prev_output, the
 * copy kept from the previous call, and passes twenty deltas to addNewMeasure. The first call that
 * gets output only stores the baseline, so values are reported from the second such call on, and
 * the baseline is replaced after each report.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class BindNameServTest extends BindDNSBase {


    /**
     * Label-to-value table of the sample being processed; replaced with a new table at the start
     * of every computeMeasures call and filled by fillValue.
     */
    Hashtable h_curr_output = new Hashtable();
    /**
     * Shallow copy of the previous sample's table, the baseline every delta is taken from.
     */
    Hashtable h_prev_output = new Hashtable();
    /**
     * Cleared only by a call that got past the empty-output check; a call that returns early
     * leaves it set, so the next call still just primes.
     */
    boolean firstTime = true;

    public BindNameServTest(String[] args) {
        super(args);
        this.setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable h) {
        try {

            // Reset before parsing so labels missing from this sample do not carry over from the
            // last one.
            this.h_curr_output = new Hashtable();
            Hashtable h_output = this.getMeasures();

            if ((h_output == null) || (h_output != null && h_output.size() <= 0)) {
                System.err.println((new Date()) + ":" + this.reportingName + ":" + "[BindNameServTest] query output is null hence returning...");
                return;
            }

            // If the section is absent, fillValue gets null and leaves the table empty; addmeasure
            // then reports nothing because it needs both tables non-empty. Example: an empty first
            // sample primes an empty baseline, the second call reports nothing but stores its
            // values, and deltas start on the third call.
            fillValue((ArrayList) h_output.get("Name Server Statistics"));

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

            // Runs only after addmeasure returns; if anything above throws, the catch skips this,
            // the older baseline stays, and the next delta spans two intervals.
            if (this.h_curr_output != null) {
                this.h_prev_output = (Hashtable) this.h_curr_output.clone();
            } else {
                this.h_prev_output = new Hashtable();
            }

        } catch (Exception e) {

            System.err.println((new Date()) + ":" + this.reportingName + ":" + "[BindNameServTest] Error occured");
        }
    }

    private void addmeasure() {

        // Both samples must hold at least one label, otherwise no measure is added for this call.
        if (this.h_curr_output != null && this.h_prev_output != null && this.h_prev_output.size() > 0 && this.h_curr_output.size() > 0) {

            // Each counter starts at -5 and keeps that value when its label is not in the current
            // sample.
            double customer_req_ipv4 = -5;
            double customer_req_ipv6 = -5;
            double queries_success = -5;
            double queries_autho_ans = -5;
            double queries_non_auth_ans = -5;
            double queries_nxrrset = -5;
            double queries_servfail = -5;
            double queries_nxdomain = -5;
            double queries_referral_ans = -5;
            double duplicate_queries = -5;
            double tcp_requests = -5;
            double auth_queries_rejected = -5;
            double rec_query_rej = -5;
            double update_request_rej = -5;
            double resp_sent = -5;
            double queries_dropped = -5;
            double other_query_fail = -5;
            double query_cause_rec = -5;
            double edns0_request = -5;
            double edns0_response = -5;

            String temp = "";
            double curr_data = 0;
            double prev_data = 0;


            Enumeration enum_key = h_curr_output.keys();

            while (enum_key.hasMoreElements()) {

                temp = (String) enum_key.nextElement();

                if (temp == null) {
                    continue;
                }

                // Example: 1350 now and 1200 in the baseline gives 150; a label missing from the
                // baseline is taken against 0, so its full value is reported.
                curr_data = (Double) h_curr_output.get(temp);
                prev_data = 0;

                if (h_prev_output.containsKey(temp)) {
                    prev_data = (Double) h_prev_output.get(temp);
                }

                // Labels match ignoring case; any label not listed in this chain is dropped.
                if (temp.equalsIgnoreCase("IPv4 requests received")) {
                    customer_req_ipv4 = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("IPv6 requests received")) {
                    customer_req_ipv6 = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries resulted in successful answer")) {
                    queries_success = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries resulted in authoritative answer")) {
                    queries_autho_ans = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries resulted in non authoritative answer")) {
                    queries_non_auth_ans = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries resulted in nxrrset")) {
                    queries_nxrrset = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries resulted in SERVFAIL")) {
                    queries_servfail = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries resulted in NXDOMAIN")) {
                    queries_nxdomain = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries resulted in referral answer")) {
                    queries_referral_ans = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("duplicate queries received")) {
                    duplicate_queries = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("TCP requests received")) {
                    tcp_requests = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("auth queries rejected")) {
                    auth_queries_rejected = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("recursive queries rejected")) {
                    rec_query_rej = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("update requests rejected")) {
                    update_request_rej = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("responses sent")) {
                    resp_sent = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries dropped")) {
                    queries_dropped = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("other query failures")) {
                    other_query_fail = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("queries caused recursion")) {
                    query_cause_rec = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("requests with EDNS(0) received")) {
                    edns0_request = (curr_data - prev_data);
                } else if (temp.equalsIgnoreCase("responses with EDNS(0) sent")) {
                    edns0_response = (curr_data - prev_data);
                }

            }

            // Values are added in a fixed order, independent of the hashtable's enumeration order,
            // so each list position always carries the same counter.
            ArrayList alist = new ArrayList();
            alist.add(new Double(customer_req_ipv4));
            alist.add(new Double(customer_req_ipv6));
            alist.add(new Double(queries_success));
            alist.add(new Double(queries_autho_ans));
            alist.add(new Double(queries_non_auth_ans));
            alist.add(new Double(queries_nxrrset));
            alist.add(new Double(queries_servfail));
            alist.add(new Double(queries_nxdomain));
            alist.add(new Double(queries_referral_ans));
            alist.add(new Double(duplicate_queries));
            alist.add(new Double(tcp_requests));
            alist.add(new Double(auth_queries_rejected));
            alist.add(new Double(rec_query_rej));
            alist.add(new Double(update_request_rej));
            alist.add(new Double(resp_sent));
            alist.add(new Double(queries_dropped));
            alist.add(new Double(other_query_fail));
            alist.add(new Double(query_cause_rec));
            alist.add(new Double(edns0_request));
            alist.add(new Double(edns0_response));

            this.addNewMeasure(alist);


        }


    }


    /**
     * Each entry is a line with the number first and the label after; "1234 IPv4 requests
     * received" becomes key "IPv4 requests received" with 1234.0. Runs of spaces collapse because
     * the tokenizer skips empty tokens.
     */
    private void fillValue(ArrayList list) {

        if (list != null && list.size() > 0) {

            String element = "";
            String element1 = "";
            String element2 = "";
            String temp = "";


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

                    // A first token that is not a number is logged and the label is stored with 0.
                    value = Double.parseDouble(element);

                } catch (Exception ex) {
                    System.err.println((new Date()) + ":" + this.reportingName + ":" + "[BindNameServTest] error in parsing");
                }

                // A label that appears twice in the list keeps the value of its last line.
                h_curr_output.put(element2, new Double(value));

            }

        }

    }
}
