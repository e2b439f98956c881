/*
 * Reports two numeric measures for each service named in the comma-separated "Servicename"
 * parameter, read from systemctl's unit listing on Linux hosts: a score for the ACTIVE column and
 * a score for the SUB column. The constructor builds a case-insensitive lookup of configured names
 * once. Each computeMeasures call runs the listing, matches unit names against that lookup and
 * adds one measure pair per match under the configured spelling. Configured services that the
 * listing never mentions are then reported with -5 for both measures.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class UnixSerStatusTest extends GenericTest {

    /**
     * Maps each lower-cased service name to its spelling as first configured. The constructor
     * fills it and computeMeasures only reads it, so matching ignores case; for example,
     * "Sshd.service, sshd.service" keeps the single entry "sshd.service" -> "Sshd.service".
     */
    public Hashtable ht_configuredServices = new Hashtable();

    public UnixSerStatusTest(String[] args) {
        super(args);
        setMeasureCount(this.measureCount);
        isNewDynamicInfoTest  = true;

        // configured service names, keyed by their lower-case form
        String procnames = getValueForParam("Servicename");

        if((procnames != null) && (procnames.length() > 0)){

            StringTokenizer st = new StringTokenizer(procnames, ",");
              String name;

              while(st.hasMoreTokens()){
                  name = st.nextToken().trim();
                  // Trimming can leave an empty token, for example from "a, ,b", and such tokens
                  // are dropped.
                  if((name == null) || (name.length() == 0)) continue;

                  String key = name.toLowerCase();
                  // When names differ only in case, the first spelling wins.
                  if(!ht_configuredServices.containsKey(key))
                      ht_configuredServices.put(key, name);
              }
          }

    }

    @Override
    public void computeMeasures(Hashtable ht) {
        // Only Linux is handled; on any other OS the run adds no measures, not even the -5 rows.
        if(System.getProperty("os.name").toLowerCase().indexOf("linux") < 0){
            return;
        }

        String cmd= null;
        ArrayList serviceData = null;
        EgUtilities egu = EgUtilities.createInstance();

        cmd = "systemctl list-units --all --type=service --no-pager";

        serviceData = egu.getExecOutputLines(cmd);
        // The result must hold at least two elements, the first being the list of output lines
        // read below; anything shorter ends the run with nothing reported.
        if(serviceData == null || serviceData.size() < 2){
            System.out.println(reportingName + " UnixSerStatusTest command "+cmd+" output is "+  serviceData + " return");

            return ;
        }

        ArrayList serviceList = (ArrayList)serviceData.get(0);
        if(serviceList == null || serviceList.size() == 0){
            System.out.println(reportingName + " UnixSerStatusTest command "+cmd+" output is "+serviceList + " return");
            return;
        }

        // configured services not yet reported
        Hashtable ht_cloneServices = (Hashtable)ht_configuredServices.clone();

        String line = null;
        int numlines = serviceList.size();
        for(int i = 0; i < numlines; i++){

            line = (String)serviceList.get(i);
            if ((line == null) || (line.length() == 0)) continue;

            line = line.trim();
            // Both scores stay -5 when their column holds a word not recognised below.
            double service_status = -5.0;
            double service_load = -5.0;
            String activeservice = null;
            String subservice = null, service = null;
            String serviceName = null;
            StringTokenizer st = new StringTokenizer(line);
            // Lines with fewer than five whitespace-separated tokens cannot hold name, load,
            // active and sub columns, so they are skipped.
            if(st.countTokens() < 5) continue;
            service = st.nextToken();
            // A first token not ending in "service" is treated as a leading marker and the unit
            // name is taken from the next token; for example, "● foo.service loaded failed failed
            // Foo" yields "foo.service", active "failed", sub "failed".
            if(!service.endsWith("service"))
                service = st.nextToken();
            st.nextToken(); // load state, not used
            activeservice= st.nextToken();
            subservice = st.nextToken();

            // The full listed name, suffix included, must equal a configured name ignoring case; a
            // configured "sshd" never matches "sshd.service".
            if (!ht_configuredServices.containsKey(service.toLowerCase())) continue;
            serviceName = (String) ht_configuredServices.get(service.toLowerCase());

            // Analyse for Service Status
            if(activeservice != null){
                activeservice = activeservice.trim();
                if(activeservice.equalsIgnoreCase("active")) {
                    service_status = 100.0;
                }
                if(activeservice.equalsIgnoreCase("reloading")) {
                    service_status = 90.0;

                }
                if(activeservice.equalsIgnoreCase("activating")) {
                    service_status = 80.0;

                }
                if(activeservice.equalsIgnoreCase("deactivating")) {
                   service_status =  20.0;

                }
                if(activeservice.equalsIgnoreCase("inactive")) {
                    service_status = 10.0;

                }
                if(activeservice.equalsIgnoreCase("failed")) {
                    service_status = 0.0;

                }
            }
            // Analyse for Service Load
            if(subservice != null){
                subservice = subservice.trim();
                if(subservice.equalsIgnoreCase("running")) {
                    service_load = 9.0;

                }
                if(subservice.equalsIgnoreCase("waiting")) {
                    service_load = 8.0;

                }                   if(subservice.equalsIgnoreCase("plugged")) {
                    service_load =  7.0;

                }
                if(subservice.equalsIgnoreCase("mounted")) {
                    service_load =  6.0;

                }
                if(subservice.equalsIgnoreCase("exited")) {
                    service_load =  2.0;

                }
                if(subservice.equalsIgnoreCase("auto-restart")) {
                    service_load =  5.0;

                }
                if(subservice.equalsIgnoreCase("tentative")) {
                    service_load =  4.0;

                }
                if(subservice.equalsIgnoreCase("stop-sigterm")) {
                    service_load =  3.0;

                }
                if(subservice.equalsIgnoreCase("dead")) {
                    service_load =  1.0;

                }
                if(subservice.equalsIgnoreCase("failed")) {
                    service_load =  0.0;

                }

            }

            // Fixed order: the status score first, then the load score. The -5 rows below keep the
            // same order.
            ArrayList measures = new ArrayList();
            measures.add(new Double(service_status));
            measures.add(new Double(service_load));
            addNewMeasure(serviceName, measures);

            // Marks this configured service as reported. A unit listed twice would add two measure
            // sets under the same name.
            ht_cloneServices.remove(service.toLowerCase());

        }

        // The names left here were configured but not listed, so each is reported as -5/-5 under
        // its configured spelling.
        if(ht_cloneServices != null && ht_cloneServices.size() > 0){
            Enumeration services = ht_cloneServices.keys();

            while(services.hasMoreElements()){
                String key = (String)services.nextElement();
                if(key == null) continue;
                String serviceName = (String)ht_configuredServices.get(key);
                double service_status = -5.0;
                double service_load = -5.0;
                ArrayList measures = new ArrayList();
                measures.add(new Double(service_status));
                measures.add(new Double(service_load));
                addNewMeasure(serviceName, measures);
            }
        }
    }

}
