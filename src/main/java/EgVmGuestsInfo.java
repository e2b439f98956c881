/*
 * Caches, for the whole process, the section GUESTS_EG_DIR_CREATED of eg_vm_guests.ini in the
 * agent config directory. The first constructor call opens the file and records its modification
 * time and size. Both getters first call checkForUpdate, which reloads the file and drops both
 * caches when either value has changed. getAllVmGuests caches the section's variable names, and
 * getVmGuestEgDirectoryStatus caches a name-to-Boolean map built from them. All static state is
 * shared by every instance and guarded by locking the String held in
 * guestsEgDirectoryCreatedSectionName.
 */
import com.eg.EgConfigInfo;
import com.eg.IniFile;

import java.io.File;
import java.util.Hashtable;

/**
 * Holds the information read from eg_vm_guests.ini in the agent config dir.
 */
public class EgVmGuestsInfo {
    public static String guestsEgDirectoryCreatedSectionName = "GUESTS_EG_DIR_CREATED";
    public static String strVmGuestEgDirectoryStatus = "Status";
    private static IniFile vmGuestsFilePtr;

    private static File vmGuestsFile = null;
    private static long lastModifiedTime;
    private static long lastSize;

    private static String vmGuestsFileName = null;
    private static String[] allVmGuests = null;
    private static Hashtable htVmGuestEgDirectoryStatus = null;

    /**
     * Only the first instance initialises the static state, because later ones find
     * vmGuestsFileName set. The other methods need an instance to have been built first, since
     * vmGuestsFile is assigned only here.
     */
    public EgVmGuestsInfo(){
        synchronized (EgVmGuestsInfo.guestsEgDirectoryCreatedSectionName){
            if (EgVmGuestsInfo.vmGuestsFileName == null){
                    EgVmGuestsInfo.vmGuestsFileName = new String(EgConfigInfo.egAgentConfigDir+"/eg_vm_guests.ini");
                EgVmGuestsInfo.vmGuestsFilePtr = new IniFile(EgVmGuestsInfo.vmGuestsFileName,true);
                if (EgVmGuestsInfo.vmGuestsFile == null){
                EgVmGuestsInfo.vmGuestsFile = new File(EgVmGuestsInfo.vmGuestsFileName);
            }
                EgVmGuestsInfo.lastModifiedTime = EgVmGuestsInfo.vmGuestsFile.lastModified();
                EgVmGuestsInfo.lastSize = EgVmGuestsInfo.vmGuestsFile.length();
            }
        }
    }

    /**
     * Clears both caches, reopens the file and takes a new time and size snapshot, so the next
     * checkForUpdate compares against the reloaded content.
     */
    public void reinit(){
        synchronized (EgVmGuestsInfo.guestsEgDirectoryCreatedSectionName){
            EgVmGuestsInfo.allVmGuests = null;
            EgVmGuestsInfo.htVmGuestEgDirectoryStatus = null;
            EgVmGuestsInfo.lastModifiedTime = EgVmGuestsInfo.vmGuestsFile.lastModified();
            EgVmGuestsInfo.lastSize = EgVmGuestsInfo.vmGuestsFile.length();
            EgVmGuestsInfo.vmGuestsFilePtr = new IniFile(EgVmGuestsInfo.vmGuestsFileName,true);
        }
    }

    /**
     * A change in either modification time or length counts as an update. The comparison and the
     * reload run under one lock, so two callers do not both reload for the same change.
     */
    public boolean checkForUpdate(){
        synchronized (EgVmGuestsInfo.guestsEgDirectoryCreatedSectionName){
            long lmt = EgVmGuestsInfo.vmGuestsFile.lastModified();
            long size = EgVmGuestsInfo.vmGuestsFile.length();
            long fr = (-1);
            if (lmt != EgVmGuestsInfo.lastModifiedTime || size != EgVmGuestsInfo.lastSize){
                reinit();
                return true;
            }
        }
        return false;
    }

    public String[] getAllVmGuests(){
        checkForUpdate();
        if (allVmGuests != null){
            return (allVmGuests);
        }
        String[] allVmGuestsTmp = null;
        synchronized (guestsEgDirectoryCreatedSectionName){
            allVmGuestsTmp = EgVmGuestsInfo.vmGuestsFilePtr.getVariables(EgVmGuestsInfo.guestsEgDirectoryCreatedSectionName);
            // An empty or absent section returns null and is not cached, so the next call reads
            // the file again.
            if (allVmGuestsTmp == null || allVmGuestsTmp.length == 0){
                return (null);
            }
            EgVmGuestsInfo.allVmGuests = allVmGuestsTmp;
        }
        return (allVmGuestsTmp);
    }

    /**
     * Only "true" or "yes", ignoring case, give true; a missing, empty or any other value gives
     * false.
     */
    private Boolean getStatus(String vmGuest){
        String valueTmp = "";
        synchronized(EgVmGuestsInfo.guestsEgDirectoryCreatedSectionName){
            valueTmp = EgVmGuestsInfo.vmGuestsFilePtr.getValue(EgVmGuestsInfo.guestsEgDirectoryCreatedSectionName, vmGuest);
        }
        try{
            if (valueTmp == null || valueTmp.length() <= 0){
                return (new Boolean(false));
            }
            if (valueTmp.equalsIgnoreCase("true") || valueTmp.equalsIgnoreCase("yes")){
                return (new Boolean(true));
            }
        }catch (Exception e){}
        return (new Boolean(false));
    }

    public Hashtable getVmGuestEgDirectoryStatus(){
        checkForUpdate();
        if (htVmGuestEgDirectoryStatus != null){
            return (htVmGuestEgDirectoryStatus);
        }
        IniFile filePtrTmp;
        synchronized(EgVmGuestsInfo.guestsEgDirectoryCreatedSectionName){
            filePtrTmp = EgVmGuestsInfo.vmGuestsFilePtr;
        }
        // With no guests the result is an empty table, not null, and it is not cached.
        Hashtable htVmTmp = new Hashtable();
        String[] allVmGuestsTmp = getAllVmGuests();
        if (allVmGuestsTmp == null || allVmGuestsTmp.length == 0){
            return (htVmTmp);
        }
        Boolean status = null;
        for (int i = 0; i < allVmGuestsTmp.length; i++){
            status = getStatus(allVmGuestsTmp[i]);
            htVmTmp.put(allVmGuestsTmp[i], status);
        }
        synchronized(EgVmGuestsInfo.guestsEgDirectoryCreatedSectionName){
            // The map is cached only if no reload replaced vmGuestsFilePtr while it was being
            // built. A map that may mix old and new file content is returned to this caller but
            // not stored.
            if (filePtrTmp == EgVmGuestsInfo.vmGuestsFilePtr){
                EgVmGuestsInfo.htVmGuestEgDirectoryStatus = htVmTmp;
            }
        }
        return (htVmTmp);
    }

    // Test method.
    public static void main(String[] args) {
        System.out.println("Hello World!"); 
    }

}
