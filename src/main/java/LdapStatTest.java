/*
 * Checks an LDAP server by running the ldapsearch tool against a base entry and reading counters
 * from its output. The constructor turns test parameters into command fragments: a comma-joined
 * search base, a -D bind name, Kerberos file, protocol version, tool directory and an optional
 * sudo prefix. Each computeMeasures call writes the password to a temporary file, runs the
 * command, and sets availability and response time from whether any output came back. It then
 * parses name=value lines for counters, keeping the total connection count in previousConnections
 * so the next call can derive a per-second rate.
 */
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LdapStatTest extends GenericTest {

    /**
     * Search base passed after -b; pipe-separated parameter parts are trimmed and joined with
     * commas, so " dc=a | dc=b " becomes "dc=a,dc=b".
     */
    private String search = "";

    /**
     * Either empty or a ready fragment starting with " -D ", so it can be pasted straight into the
     * command.
     */
    private String distinguishedName = "";

    private String password = "";

    /**
     * Directory holding sudo, ending in "/" whenever the constructor sets it, so it can be
     * prepended directly to "sudo ".
     */
    private String sudoPath = "";

    private String krbFilePath = "";

    private String protocol = "";

    private String ldapSearchHome = "";

    private boolean useSudo = false;

    /**
     * Total connection count from the previous call; -1 means no earlier sample, and a failed call
     * stores -5, both of which make the next connection rate -5.
     */
    private double previousConnections = -1;

    /**
     * Constructor
     * @param args test arguments.
     */
    public LdapStatTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);

        String searchStr = getValueForParam("search");
        if (searchStr != null && searchStr.trim().length() > 0) {
            searchStr = searchStr.trim();
            StringTokenizer stk = new StringTokenizer(searchStr, "|");
            String temp = "";
            while (stk.countTokens() > 0) {
                temp = temp + stk.nextToken().trim();
                if (stk.countTokens() > 0) {
                    temp = temp + ",";
                }
            }
            search = temp;
        }

        String dname = getValueForParam("distinguishedName");
        // Only the value none, in any case, disables the bind name; pipe-separated parts are
        // joined with commas without trimming, so "cn=admin|dc=ex" becomes " -D cn=admin,dc=ex".
        if (dname != null && !dname.equalsIgnoreCase("none")) {
            dname = dname.trim();
            String tmp = "";
            if (dname.indexOf("|") > -1) {
                StringTokenizer st = new StringTokenizer(dname, "|");
                while (st != null && st.hasMoreTokens()) {
                    String name = st.nextToken();
                    tmp = tmp + name + ",";
                }
                dname = tmp.substring(0, tmp.lastIndexOf(","));
                distinguishedName = distinguishedName + " -D " + dname;
            } else {
                distinguishedName = distinguishedName + " -D " + dname;
            }
        }

        // This and the next three parameters share one rule: null, "Null" or "None" in any case
        // leaves the field empty, and any other value is kept trimmed.
        String temp = getValueForParam("kerberos_file_path");
        if (temp != null && !temp.trim().equalsIgnoreCase("Null") && !temp.trim().equalsIgnoreCase("None")) {
            krbFilePath = temp.trim();
        }

        String temp1 = getValueForParam("password");
        if (temp1 != null && !temp1.trim().equalsIgnoreCase("Null") && !temp1.trim().equalsIgnoreCase("None")) {
            password = temp1.trim();
        }

        String temp2 = getValueForParam("protocol_version");
        if (temp2 != null && !temp2.trim().equalsIgnoreCase("Null") && !temp2.trim().equalsIgnoreCase("None")) {
            protocol = temp2.trim();
        }

        String temp3 = getValueForParam("ldapsearch_home");
        if (temp3 != null && !temp3.trim().equalsIgnoreCase("Null") && !temp3.trim().equalsIgnoreCase("None")) {
            ldapSearchHome = temp3.trim();
        }

        String temp4 = getValueForParam("use_sudo");
        // Only true or yes, ignoring case, turns sudo on; a blank or missing value keeps the
        // default false.
        if (temp4 != null && temp4.trim().length() > 0) {
            temp4 = temp4.trim();
            if (temp4.equalsIgnoreCase("True") || temp4.equalsIgnoreCase("Yes")) {
                useSudo = true;
            } else {
                useSudo = false;
            }
        }

        String temp5 = getValueForParam("sudo_path");
        if (temp5 != null && !temp5.trim().equalsIgnoreCase("Null") && !temp5.trim().equalsIgnoreCase("None")) {
            // One trailing slash and then a trailing /sudo are stripped before the slash is
            // restored, so /usr/bin/sudo/ and /usr/bin both end as /usr/bin/.
            if (temp5.endsWith("/")) {
                temp5 = temp5.substring(0, temp5.lastIndexOf("/"));
            }
            if (temp5.endsWith("/sudo")) {
                temp5 = temp5.substring(0, temp5.lastIndexOf("/"));
            }
            sudoPath = temp5 + "/";
        }

        System.out.println("[LdapStatTest] search " + search);
        System.out.println("[LdapStatTest] distinguishedName " + distinguishedName);
        // Logs only whether a password is set, not its text.
        System.out.println("[LdapStatTest] password " + (password.length() > 0 ? "******" : ""));
        System.out.println("[LdapStatTest] sudoPath " + sudoPath);
        System.out.println("[LdapStatTest] useSudo " + useSudo);
        System.out.println("[LdapStatTest] krbFilePath " + krbFilePath);
        System.out.println("[LdapStatTest] protocol " + protocol);
        System.out.println("[LdapStatTest] ldapSearchHome " + ldapSearchHome);
    }

    /**
     * Method for computing the measures
     * @param htabls is Hashtable.
     */
    @Override
    public void computeMeasures(Hashtable htabls) {
        try {
            double status = -5, responseTime = -5;
            double connRate = -5, opsInit = -5, opsComp = -5, opsPend = -5;
            // Agentless mode returns before anything is run or reported.
            if (this.meAgentless) {
                System.out.println("[LdapStatTest] Not supported as Agentless!");
                return;
            }

            // The password goes to ldapsearch in a file that only this user can read, so that it
            // never shows in the process list.
            Path passwordFile = Files.createTempFile("ldapstat", ".pw");
            Files.write(passwordFile, password.getBytes());
            // Every flag is emitted even when its parameter was left empty, and distinguishedName
            // already carries its own leading space and -D.
            String cmd = ldapSearchHome + "/ldapsearch " + distinguishedName
                    + " -j " + passwordFile
                    + " -K " + krbFilePath
                    + " -P " + protocol
                    + " -s base -b " + search + " objectclass=*";

            System.out.println("[LdapStatTest] cmd " + cmd);

            if (useSudo) {
                // With sudoPath /usr/bin/ the command becomes "/usr/bin/sudo " followed by the
                // ldapsearch command; without a path the bare name sudo is used.
                cmd = "sudo " + cmd;
                if (sudoPath != null && sudoPath.trim().length() > 0) {
                    cmd = sudoPath + cmd;
                }
            }

            System.out.println("[LdapStatTest] final cmd " + cmd);

            EgUtilities egu = EgUtilities.createInstance();
            // Timing starts just before the command runs and ends after the output checks, so the
            // response time also covers deleting the password file.
            long sT = System.currentTimeMillis();
            ArrayList outList = egu.getExecOutputLines(cmd);
            // The password file is removed as soon as getExecOutputLines returns, whether or not
            // it produced output.
            Files.deleteIfExists(passwordFile);
            System.out.println("[LdapStatTest] outList " + outList);
            // Fewer than two elements, or an empty first element, counts as no answer and sets
            // status to 0.
            if (outList != null && outList.size() >= 2) {
                // the first element holds the command's output lines
                outList = (ArrayList) outList.get(0);
                if (outList != null && outList.size() > 0) {
                    status = 100;
                } else {
                    status = 0;
                }
            } else {
                status = 0;
            }

            long eT = System.currentTimeMillis();
            if (status == 100) {
                // Milliseconds become seconds, so 1500 ms gives 1.5; a failed check keeps -5.
                responseTime = (eT - sT) / 1000.0;
            }

            System.out.println("[LdapStatTest] outList 1 " + outList);

            double totConns = -5, currConns = -5;

            String strName = "", strValue = "";
            Object val = null;
            StringTokenizer st = null;
            // When status is 0 nothing is parsed, so outList is never read when it may be null.
            int resultSize = status == 100 ? outList.size() : 0;
            String line = "";
            for (int count = 0; count < resultSize; count++) {
                line = (String) outList.get(count);
                if (line == null || line.trim().length() == 0) {
                    continue;
                }

                // Lines are lowercased and split on "=", so "totalConnections=42" yields name
                // totalconnections and value 42; only the first two pieces are used, and lines
                // without "=" are skipped.
                line = line.trim().toLowerCase();
                System.out.println("[LdapStatTest] line  " + line);
                st = new StringTokenizer(line, "=");
                if (st.countTokens() < 2) {
                    continue;
                }

                strName = st.nextToken().trim();
                strValue = st.nextToken().trim();

                if (strName.equalsIgnoreCase("totalconnections")) {
                    totConns = getDoubleValue(strValue);
                } else if (strName.equalsIgnoreCase("currentconnections")) {
                    currConns = getDoubleValue(strValue);
                } else if (strName.equalsIgnoreCase("opsinitiated")) {
                    opsInit = getDoubleValue(strValue);
                } else if (strName.equalsIgnoreCase("opscompleted")) {
                    opsComp = getDoubleValue(strValue);
                }
            }   //for

            if (status == 100) {
                // A rate needs a prior sample and a non-decreasing counter: 1000 then 1300 over 60
                // gives 300 / 60 = 5 per second, equal counts give 0, and a first call or a
                // dropped count gives -5.
                if (timeSinceLastTest > 0 && previousConnections >= 0 && totConns >= previousConnections) {
                    connRate = totConns - previousConnections;
                    if (connRate > 0) {
                        connRate = connRate / timeSinceLastTest;
                    }
                } else {
                    connRate = -5;
                }
                // Pending operations are initiated minus completed, so 120 and 115 give 5; the
                // value stays -5 unless both counters were read.
                if (opsInit >= 0 && opsComp >= 0) {
                    opsPend = opsInit - opsComp;
                }
            } else {
                responseTime = -5;
                currConns = -5;
                connRate = -5;
                totConns = -5;
                opsPend = -5;
            }

            // Stored even when it is -5, so a failed call leaves the following call with no
            // connection rate.
            previousConnections = totConns;

            // Six values in a fixed order: status, response time, current connections, connection
            // rate, total connections, pending operations.
            ArrayList<Double> measureValuesList = new ArrayList<Double>();
            measureValuesList.add(new Double(status));
            measureValuesList.add(new Double(responseTime));
            measureValuesList.add(new Double(currConns));
            measureValuesList.add(new Double(connRate));
            measureValuesList.add(new Double(totConns));
            measureValuesList.add(new Double(opsPend));
            addNewMeasure(measureValuesList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   //computeMeasures

    /**
     * Wraps the parse so that any exception, such as text that is not a number, yields -5 instead
     * of ending the parse loop.
     */
    private double getDoubleValue(String val) {
        double value = -5;
        try {
            value = EgLangInfo.getDoubleValue(val);
        } catch (Exception e) {
            value = -5;
        }
        return value;
    }

    /**
     * Main method.
     * @param a, test arguments.
     */
    public static void main(String a[]) {
        // Prints a greeting only; it neither builds nor runs the test.
        System.out.println("Hello World!");
    }

}   //class LdapStatTest
