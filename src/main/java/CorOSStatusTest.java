/*
 * Produces four status measures for the CRI-O runtime in one computeMeasures pass: whether it is
 * running, whether its service is loaded, whether it is active, and which runtime socket is
 * present. Agentless components decide "running" by whether `which crictl` prints a path; others
 * look for socket files and ask ContainerInstanceFactory. Both paths then parse `systemctl status
 * -l crio` output with getstatus. When that command gives nothing, they scan the process list for
 * socket names instead. Any value that no check settles is sent as -5.
 */
import com.eg.AgentLogger;
import com.eg.apm.ContainerInstanceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reports whether CRI-O is present, the loaded/active state of the crio
 * service and which container runtime socket (crio or containerd) exists.
 */

public class CorOSStatusTest extends CoreOSBase {

    public CorOSStatusTest(String[] dispatcherArgs) {
        super(dispatcherArgs);
        needAgentlessDD = true;
        setMeasureCount(measureCount);
    }

    @Override
    public void computeMeasures(Hashtable knownErrors) {

        Long startTime = System.currentTimeMillis();

        // -5 marks a value that was not determined; coreOSName keeps it in the agentless branch
        // and when neither socket file exists.
        double loaded = -5, active = -5, containerCount = -5, coreOSRunning = -5, coreOSName = -5;

        if (info.isItAgentLessComp()) {
            ArrayList result = executeCommand("which crictl");
            String which_crictl = null;
            if (result == null || result.size() == 0) {
                System.out.println("[CorOSStatusTest] status command return null, so return");
                // Returning here adds no measure at all for this run.
                return;
            }
            // Only a path counts as found; a not-found message leaves which_crictl null.
            if (result != null && ((String) result.get(0)).trim().startsWith("/")) {
                String which_crictl_dup = (String) result.get(0);
                which_crictl = which_crictl_dup;
            }
            if (which_crictl != null)
                coreOSRunning = 1;
            else
                coreOSRunning = 0;
        } else {

            File file = new File("/var/run/crio/crio.sock");

            // 1 means the crio socket exists and 2 the containerd socket; crio is checked first,
            // so if both exist the result is 1.
            if (file.exists())
                coreOSName = 1;
            else
                if(new File("/var/run/containerd/containerd.sock").exists()) {
                    coreOSName=2;         
                }
            
            boolean isCrioContainerFound = ContainerInstanceFactory.getInstance().isCrioContainer();

            if (isCrioContainerFound)
                coreOSRunning = 1;
            else
                coreOSRunning = 0;

        }
        ArrayList al_status = null;

        // Both branches leave coreOSRunning at 0 or 1, so the status command runs even when the
        // runtime was not found.
        if (coreOSRunning >= 0) {
            try {
                al_status = executeCommand("systemctl status -l crio");
            } catch (Exception e) {
            }
        }
        String crio_status = null;
        if (al_status != null && al_status.size() > 0) {
            for (int i = 0; i < al_status.size(); i++) {
                crio_status = (String) al_status.get(i);
                crio_status = crio_status.trim();
                if (crio_status == null) {
                    continue;
                }

                // check loaded or not
                if (crio_status.indexOf("Loaded") >= 0) {
                    boolean result = getstatus(crio_status);
                    if (result)
                        loaded = 1;
                    else
                        loaded = 0;
                } else

                // check active or not
                if (crio_status.indexOf("Active") >= 0) {
                    boolean result = getstatus(crio_status);
                    if (result)
                        active = 1;
                    else
                        active = 0;
                } else

                if (crio_status.toLowerCase().indexOf("crictl start/running") >= 0) {
                    active = 1;
                    loaded = 1;
                    break;
                }
                else if (crio_status.toLowerCase().indexOf("crictl stop/waiting") >= 0) {
                    active = 0;
                    loaded = 0;

                    break;
                }
            }
        } else {
            // With no systemctl output, any process line that mentions crio.sock or
            // containerd.sock sets both values to 1; otherwise they stay -5.
            if (isCRIORunning(getContainerCPUMemList())) {
                active = 1;
                loaded = 1;
            }
        }

        // Values go in this fixed order: running, loaded, active, socket kind.
        ArrayList al_MeasuredValues = new ArrayList();
        al_MeasuredValues.add(new Double(coreOSRunning));
        al_MeasuredValues.add(new Double(loaded));
        al_MeasuredValues.add(new Double(active));
        al_MeasuredValues.add(new Double(coreOSName));
        addNewMeasure(al_MeasuredValues);
        AgentLogger.testLogger.debug("{}  computeMeasures()-selfElaspedTime:{}ms", logDispStr,
                System.currentTimeMillis() - startTime.longValue());
    }

    /**
     * The search ignores case; a null or empty list, or an exception, yields false.
     */
    private boolean isCRIORunning(ArrayList al_result) {
        boolean retVal = false;
        try {
            if (al_result != null && al_result.size() > 0) {
                for (int i = 0; i < al_result.size(); i++) {
                    String record = (String) al_result.get(i);
                    if (record == null || record.length() == 0)
                        continue;
                    if (record.toLowerCase().indexOf("crio.sock") != -1
                            || record.toLowerCase().indexOf("containerd.sock") != -1) {
                        retVal = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Returns state by parsing the incoming string.
     *
     * @param status Input string - Result of the command check crio status.
     * @return state Corresponding state(true/false) for the incoming string.
     */
    public boolean getstatus(String status) {

        // Only the text between the first and second colon is examined, in lower case. "inactive"
        // is tested after "loaded" and overrides it, and it must be tested before "active" because
        // it contains that word. For "Active: active (running)" the examined text is " active
        // (running)", giving true. "Loaded: not-found" gives false, and so does a line with no
        // colon.
        boolean state = false;

        StringTokenizer string = new StringTokenizer(status, ":");
        if (string.countTokens() >= 2) {
            String status1 = string.nextToken();
            status1 = string.nextToken().trim();
            if (status1 != null) {
                status1 = status1.toLowerCase();
                if (status1.indexOf("loaded") >= 0)
                    state = true;
                if (status1.indexOf("inactive") >= 0)
                    state = false;
                else if (status1.indexOf("active") >= 0)
                    state = true;
            }
        }
        return state;
    }

}
