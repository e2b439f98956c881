/*
 * Command-line tool that writes agent settings from flag/value pairs at fixed argument positions.
 * The pairs set the agent type, the XMX line of the start_agent script, the manager-default flag,
 * the client emulation status and the gin value. The ini-backed settings each live under MISC_ARGS
 * in eg_agentmisc.ini. Each setter opens the file, sets one key and saves it, while each getter
 * reads one key.
 */
import com.eg.IniFile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class EgConfigureAgent
{
    /**
     * Each pair is honoured only in its own slot, for example "-setAgentType X -setXmx 512m". A
     * flag placed in a different slot is ignored, and "-1" as the agent type or Xmx value leaves
     * that setting unchanged.
     */
    public static void main(final String[] args) {
        if (args == null || args.length <= 0) {
            return;
        }
        if (args.length > 1 && args[0].equalsIgnoreCase("-setAgentType") && !args[1].equalsIgnoreCase("-1")) {
            setAgentType(args[1]);
        }
        if (args.length > 3) {
            if (args[2].equalsIgnoreCase("-setXmx") && !args[3].equalsIgnoreCase("-1")) {
                try {
                    setXmx(args[3]);
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (args.length > 5) {
            if (args[4].equalsIgnoreCase("-isMgrDefaultAgent") && args[5] != null) {
                setMgrDefaultAgent(args[5]);
            }
        }
        if (args.length > 7) {
            if (args[6].equalsIgnoreCase("-isCliEmu") && args[7] != null) {
                setCliEmuStatus(args[7]);
            }
        }
        if (args.length > 9) {
            if (args[8].equalsIgnoreCase("-gin") && args[9] != null) {
                setGIN(args[9]);
            }
        }
    }
    
    public static String getAgentType() {
        return new IniFile(com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_agentmisc.ini").getValue("MISC_ARGS", "agentType");
    }
    
    public static void setAgentType(final String value) {
        final IniFile iniFile = new IniFile(com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_agentmisc.ini", true);
        iniFile.setValue("MISC_ARGS", "agentType", value);
        iniFile.saveFile();
    }
    
    public static String getMgrDefaultAgent() {
        return new IniFile(com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_agentmisc.ini").getValue("MISC_ARGS", "isMgrDefaultAgent");
    }
    
    public static void setMgrDefaultAgent(final String value) {
        final IniFile iniFile = new IniFile(com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_agentmisc.ini", true);
        iniFile.setValue("MISC_ARGS", "isMgrDefaultAgent", value);
        iniFile.saveFile();
    }
    
    public static String getCliEmuStatus() {
        return new IniFile(com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_agentmisc.ini").getValue("MISC_ARGS", "isCliEmu");
    }
    
    public static void setCliEmuStatus(final String value) {
        final IniFile iniFile = new IniFile(com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_agentmisc.ini", true);
        iniFile.setValue("MISC_ARGS", "isCliEmu", value);
        iniFile.saveFile();
    }
    
    /**
     * Rewrites each script under bin line by line and joins lines with "\n". For example, "
     * XMX=256m" becomes XMX="1024m" with the indentation dropped. A read failure is printed, and
     * the script is not rewritten.
     */
    public static void setXmx(final String replacement) throws IOException {
        final String[] scripts = { "start_agent" };
        for (int i = 0; i < scripts.length; ++i) {
            final String scriptPath = com.eg.EgInstallInfo.getInstallDir() + "/bin/" + scripts[i];
            try {
                final BufferedReader bufferedReader = new BufferedReader(new FileReader(scriptPath));
                String content = "";
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // the whole XMX= line is replaced by the new setting
                    if (line.trim().startsWith("XMX=")) {
                        line = line.replace(line, "XMX=\"" + replacement + "\"");
                    }
                    content += line;
                    content += "\n";
                }
                bufferedReader.close();
                // The script is opened for writing only after the whole file has been read,
                // because opening it truncates the contents.
                final FileWriter fileWriter = new FileWriter(scriptPath);
                fileWriter.write(content);
                fileWriter.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public static String getGIN() {
        return new IniFile(com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_agentmisc.ini").getValue("MISC_ARGS", "gin");
    }
    
    public static void setGIN(final String value) {
        final IniFile iniFile = new IniFile(com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_agentmisc.ini", true);
        iniFile.setValue("MISC_ARGS", "gin", value);
        iniFile.saveFile();
    }
}
