/*
 * Turns periodic snapshots of who is logged on to virtual machine guests into four numbers per
 * poll: currently tracked sessions, new logins, new logins as a percentage of tracked sessions,
 * and logouts. The constructor reads test parameters into the inherited esx connection settings.
 * Each computeMeasures call compares the sessions returned by VmHelper with the previous poll's
 * map, which is kept in prevSessions. Per-session first-seen times are kept in
 * prevSessionStartTime across calls. Logout details fill the public parallel lists user,
 * timeduration and starttime, and new-login details fill dd_NewLogins, for VmLoginTest_DD to read
 * after the measures are added.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Keeps its state across calls, so one instance must be reused for every poll; the first call only
 * seeds state and reports -5.0 for all four measures.
 */
class VmLoginTest extends VMEsxServerBase {

    /**
     * Guest key to list of user names from the previous poll; null until the first computeMeasures
     * call, then replaced by each poll's current map.
     */
    private Hashtable prevSessions=null;
    /**
     * Maps "key~#~user" to the Long millisecond time the session was first seen; its size is
     * reported as the logged-on user count, and entries are dropped when a logout is recorded.
     */
    private Hashtable prevSessionStartTime=null;
    /**
     * Logout detail: each entry is a "key~#~user" string, kept index-aligned with timeduration
     * (minutes as Double) and starttime (formatted start time).
     */
    public ArrayList user=null;
    public ArrayList starttime=null;
    public ArrayList timeduration=null;
    /**
     * True until the first computeMeasures call has seeded the start-time table; the other
     * branches that compare snapshots test this flag.
     */
    boolean firstTime=true;
    /**
     * New-login detail, one "key~#~user~#~formatted time" string per login; freeTest does not
     * clear it, but computeMeasures recreates it on every call.
     */
    public ArrayList dd_NewLogins=new ArrayList();


    /**
     * Parameter values of "none", empty or missing leave the matching esx setting untouched,
     * except for Exclude_IP, which is set to null in those cases.
     */
    public VmLoginTest(String args[]){
        super(args);
        String domain=getValueForParam("domain");
        if(domain!=null && domain.length()!=0){
            esx.setWindowsAdminDomain(domain);
        }
        String admin_user=getValueForParam("admin_user");
        if(admin_user!=null && admin_user.length()!=0){
            esx.setWindowsAdminUser(admin_user);
        }
        String admin_password=getValueForParam("admin_password");
        if(admin_password!=null && admin_password.length()!=0){
            esx.setWindowsAdminPassword(admin_password);
        }

        String Esx_user=getValueForParam("Esx_user");
          String Esx_password=getValueForParam("Esx_password");
          String ssl=getValueForParam("ssl");
          String virtualCenter=getValueForParam("virtual_center");
          String webPort=getValueForParam("webPort");


        // targetHost comes from the base class and becomes the ESX host address.
        if (targetHost!=null && targetHost.length()!=0 && !(targetHost.equalsIgnoreCase("none")))
        esx.setEsxHostIp(targetHost);

        // A non-empty Esx_user both sets the login user and switches the global ESXInfo.isEsx3i
        // flag on; leaving it out turns the flag off for the whole process.
        if (Esx_user!=null && Esx_user.length()!=0 && !(Esx_user.equalsIgnoreCase("none"))){
            esx.setRootUser(Esx_user);
            ESXInfo.isEsx3i=true;
        }
        else{
          ESXInfo.isEsx3i=false;
        }
        if (Esx_password!=null && Esx_password.length()!=0 && !(Esx_password.equalsIgnoreCase("none")))
        esx.setRootPassword(Esx_password);

        if(ssl!=null && ssl.length()!=0 && !(ssl.equalsIgnoreCase("none")))
        esx.setSsl(ssl);

        if(webPort!=null && webPort.length()!=0 && !(webPort.equalsIgnoreCase("none")))
        esx.setWebPort(webPort);

        if (virtualCenter!=null && virtualCenter.length()!=0 && !(virtualCenter.equalsIgnoreCase("none")))
        esx.setVirtualCenterHostIp(virtualCenter);


        // Inside_view_by is read only when Inside_view_using is absent.
        String inside=getValueForParam("Inside_view_using");
        if(inside==null){
            inside=getValueForParam("Inside_view_by");
        }
        // With neither parameter present the mode defaults to "exe"; an unrecognised value leaves
        // the mode as the esx object already has it.
        if(inside==null){
            esx.setInsideView("exe");
        }else{
            if(inside.equalsIgnoreCase("exe"))
                esx.setInsideView("exe");
            else if(inside.equalsIgnoreCase("wmi"))
                esx.setInsideView("wmi");
            else if(inside.equalsIgnoreCase("tcp"))
                esx.setInsideView("tcp");
        }
        esx.fromInsideView=true;

        // Unlike the settings above, a missing or "none" value here actively clears the list by
        // passing null.
        String excludeIps=getValueForParam("Exclude_IP");
        if(excludeIps!=null && excludeIps.length()>0 && !excludeIps.equalsIgnoreCase("none")){
            esx.setExcludeIps(excludeIps);
        }else{
            esx.setExcludeIps(null);
        }

        // meAgentless is inherited from the base class and copied into the esx object.
        esx.meAgentless=meAgentless;

        // ignore windowsNT flag
        String ignore_winNT=getValueForParam("ignore_winNT");
        if(ignore_winNT!=null && ignore_winNT.length()!=0 && !(ignore_winNT.equalsIgnoreCase("none")))
            esx.setToIgnoreWindowsNt(ignore_winNT);

        // ignore vms
        String ignore_vms=getValueForParam("ignore_vms");
        if(ignore_vms!=null && ignore_vms.length()>0 && !ignore_vms.equalsIgnoreCase("none")){
            esx.setIgnoreVms(ignore_vms);
        }

 // exclude vms
        String exclude_vms=getValueForParam("exclude_vms");
        // Builds a list of comma-separated entries, each trimmed and lower-cased, dropping blanks
        // and literal "none"; for example " A , none,,b" gives [a, b].
        if(exclude_vms!=null && exclude_vms.length()>0 && !exclude_vms.equalsIgnoreCase("none")){
            ArrayList excludeVMsipAddressesList=new ArrayList();

            StringTokenizer st=new StringTokenizer(exclude_vms,",");
            String ip="";

            if(st.countTokens()>0){
                while (st.hasMoreTokens()){
                    ip=st.nextToken().trim();
                    if(ip!=null && ip.length()>0 && !ip.equalsIgnoreCase("none")){
                        excludeVMsipAddressesList.add(ip.toLowerCase().trim());
                    }
                }
            }

            esx.setExcludeVms(excludeVMsipAddressesList);
        }



        // Four measures, matching the four values added in the same order by every addNewMeasure
        // call in computeMeasures.
        setMeasureCount(4);
    }
    /**
     * Manual driver: three polls ten seconds apart on one instance, so the first prints the -5.0
     * seeding result and the next two show real comparisons; any exception ends the loop silently.
     */
    public static void main(String args[]){
        VmLoginTest obj=new VmLoginTest(args);
        try{

            for (int i = 0; i < 3; i++) {
                obj.computeMeasures(new Hashtable());
                Thread.sleep(10000);
            }

        }catch(Exception e){

        }
    }
    /**
     * Clears only the three logout lists; dd_NewLogins and the session state are kept.
     */
    @Override
    public void freeTest(){
        user=new ArrayList();
        timeduration=new ArrayList();
        starttime=new ArrayList();
    }

    /**
     * Formats a time as "MM/dd/yyyy HH:mm" in the US locale by formatting twice with one
     * formatter, switching the pattern in between; any exception yields "-".
     */
    private String convertInstallDate(java.util.Date date){
            String strHardDiskInstallDate = "-";

            try{
                    java.util.Locale loc1 = java.util.Locale.US;
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy",loc1);
                   StringBuffer sbInstallDate = new StringBuffer("");
                   sbInstallDate.append(formatter.format(date));
                    formatter.applyPattern("HH:mm");
                    sbInstallDate.append(" ");
                    sbInstallDate.append(formatter.format(date));
                    strHardDiskInstallDate =sbInstallDate.toString();
            }
            catch(Exception e){
                System.out.println(e);
                strHardDiskInstallDate ="-";
            }

            return strHardDiskInstallDate;
    }




    /**
     * Every exit path adds exactly one group of four measures and leaves prevSessions set for the
     * next call; values stay at -5.0 unless a branch below overwrites them.
     */
    @Override
    public void computeMeasures(Hashtable table)  {
        double logged_on_users=-5.0;
        double new_logins=-5.0;
        double new_logins_perc=-5.0;
        double logouts=-5.0;
        // The detail lists are rebuilt per call, so they only describe this poll's logins and
        // logouts.
        user=new ArrayList();
        timeduration=new ArrayList();
        starttime=new ArrayList();
       dd_NewLogins=new ArrayList();
        // One timestamp is shared by every session seen in this call, both as the stored start
        // time and as the end time for durations.
        long time=System.currentTimeMillis();
        Long timeObj=new Long(time);

            VmHelper vmHelper=VmHelper.getVmHelper();
            ArrayList vmGuestNames_daemon=vmHelper.getAllVmGuests(esx);
            // A null guest list means no guests could be read, so every tracked session from the
            // previous poll is counted as logged out.
            if(vmGuestNames_daemon==null){
                if(prevSessions!=null && prevSessions.size()!=0 ){
                    Enumeration enume=prevSessions.keys();
                    String key="";
                    ArrayList users=null;
                    String nt_user_key="";
                    double logOuts=0;

                     while(enume.hasMoreElements()){
                         key=(String)enume.nextElement();
                         users=null;
                         users=(ArrayList)prevSessions.get(key);
                         if(users!=null && users.size()>0){
                            String user="";
                            int size=users.size();
                            for(int i=0;i<size;i++)
                             {
                                user=(String)users.get(i);
                                // Start times are keyed by guest key and user joined with "~#~",
                                // the same key the new-login branches store.
                                nt_user_key=key+"~#~"+user;
                                Long curTime=null;
                                if(prevSessionStartTime!=null){
                                  curTime=(Long)prevSessionStartTime.get(nt_user_key);
                                  if(curTime!=null){
                                    long lastTime=curTime.longValue();
                                    // Duration in minutes; for example a start 2,700,000 ms before
                                    // now gives 45.0.
                                    double diff=(time-lastTime);
                                    double diffOrg=diff/(60*1000);
                                    // A start time later than now is skipped, so that session is
                                    // neither counted nor removed from the start-time table.
                                    if(diffOrg<0.0){
                                      continue;
                                    }
                                    logOuts=logOuts+1.0;
                                    this.user.add(nt_user_key);
                                    timeduration.add(new Double(diffOrg));
                                    java.util.Date startDate=new java.util.Date(lastTime);
                                    String dd_installdate=convertInstallDate(startDate);
                                    String str=dd_installdate;
                                    starttime.add(str);
                                  }
                               }
                             }
                         }

                     }
                     // Forgets the start times of sessions just counted as logged out so they are
                     // not counted again; the entries are stored under the same "key~#~user"
                     // strings.
                     int len=this.user.size();
                    for (int i = 0; i < len; i++) {
                        String tempUser=(String)this.user.get(i);
                        prevSessionStartTime.remove(tempUser);
                    }

                    // Reports zero logged-on users and zero new logins, with only the logout count
                    // set.
                    ArrayList measureValues=new ArrayList();
                    measureValues.add(new Double(0.0));
                    measureValues.add(new Double(0));
                    measureValues.add(new Double(0));
                    measureValues.add(new Double(logOuts));
                    addNewMeasure(measureValues);
                    // An empty map, not null, so the next successful poll takes the "previous
                    // empty, current non-empty" branch.
                    prevSessions=new Hashtable();

                    return;

                }else{
                    // No guests and nothing tracked: all four measures are zero, with no -5.0 even
                    // on the very first call.
                    ArrayList measureValues=new ArrayList();
                    measureValues.add(new Double(0));
                    measureValues.add(new Double(0));
                    measureValues.add(new Double(0));
                    measureValues.add(new Double(0));
                    addNewMeasure(measureValues);
                    prevSessions=new Hashtable();
                }
                return;
            }
            // Keys whose user list is empty or starts with "No one is" are removed, so later code
            // treats those guests as having no sessions.
            Hashtable currentSessions=vmHelper.getLoggedOnUsers(vmGuestNames_daemon);
            if(currentSessions!=null && currentSessions.size()>0){
                Enumeration enume=currentSessions.keys();
                String nt_ip="";
                ArrayList users=null;
                while(enume.hasMoreElements()){
                    nt_ip=(String)enume.nextElement();
                    users=(ArrayList)currentSessions.get(nt_ip);
                    if(users!=null && users.size()>0 && ((String)users.get(0)).equals("No one is")){
                        currentSessions.remove(nt_ip);
                    }else{
                        if(users.size()==0){
                            currentSessions.remove(nt_ip);
                        }
                    }
                }
            }
            //checking for logouts
            //If user is present in old ntsystem but not in new one
            if(prevSessions!=null && prevSessions.size()>0 && currentSessions!=null && currentSessions.size()>0){
                // Runs only when both snapshots are non-empty, which never happens on the first
                // call because prevSessions is still null then.
                logouts=0;
                String nt_user_key="";
                Enumeration enume=prevSessions.keys();
                String key="";
                ArrayList prevSessnsUsers=null;
                ArrayList currentSessionsUsers=null;
                while(enume.hasMoreElements()){
                    key=(String)enume.nextElement();
                    prevSessnsUsers=null;
                    currentSessionsUsers=null;
                    prevSessnsUsers=(ArrayList)prevSessions.get(key);
                    currentSessionsUsers=(ArrayList)currentSessions.get(key);
                    // A key missing from the current poll means every previous user on that guest
                    // has logged out.
                    if(!currentSessions.containsKey(key)){
                        if(prevSessnsUsers!=null && prevSessnsUsers.size()>0){
                            for(int i=0;i<prevSessnsUsers.size();i++){
                                String user=(String)prevSessnsUsers.get(i);
                                nt_user_key=key+"~#~"+user;
                                Long curTime=null;
                                if(prevSessionStartTime!=null){
                                    curTime=(Long)prevSessionStartTime.get(nt_user_key);
                                    if(curTime!=null){
                                        long lastTime=curTime.longValue();
                                        double diff=(time-lastTime);
                                        double diffOrg=diff/(60*1000);
                                        if(diffOrg<0.0){
                                          continue;
                                        }
                                        logouts=logouts+1.0;
                                        this.user.add(nt_user_key);
                                        timeduration.add(new Double(diffOrg));
                                        java.util.Date startDate=new java.util.Date(lastTime);
                                        String dd_installdate=convertInstallDate(startDate);
                                        String str=dd_installdate;
                                        starttime.add(str);
                                    }
                                }
                            }
                        }
                        continue;
                    }
                    // For a key present in both polls, only users absent from the current list
                    // count as logouts.
                    if(currentSessionsUsers!=null && prevSessnsUsers!=null
                       && currentSessionsUsers.size()>0 && prevSessnsUsers.size()>0){
                        for(int i=0;i<prevSessnsUsers.size();i++){
                            String user=(String)prevSessnsUsers.get(i);
                            nt_user_key=key+"~#~"+user;
                            if(!currentSessionsUsers.contains(user)){
                                Long curTime=null;
                                if(prevSessionStartTime!=null){
                                   curTime=(Long)prevSessionStartTime.get(nt_user_key);
                                   if(curTime!=null){
                                     long lastTime=curTime.longValue();
                                     double diff=(time-lastTime);
                                     double diffOrg=diff/(60*1000);
                                     if(diffOrg<0.0){
                                       continue;
                                     }
                                     logouts=logouts+1.0;
                                     this.user.add(nt_user_key);
                                     timeduration.add(new Double(diffOrg));
                                     java.util.Date startDate=new java.util.Date(lastTime);
                                     String dd_installdate=convertInstallDate(startDate);
                                     String str=dd_installdate;
                                     starttime.add(str);
                                   }
                                }
                            }
                        }
                    }
                }
                //remove the user which logut
               int len=this.user.size();
               // Start times are removed only after all keys are scanned, so every duration is
               // computed from the stored start.
               for (int i = 0; i < len; i++) {
                   String tempUser=(String)this.user.get(i);
                   prevSessionStartTime.remove(tempUser);
               }

               // These start at 0 here, replacing the -5.0 default now that a comparison is
               // possible.
               new_logins=0;
               logged_on_users=0;
               new_logins_perc=0;

                enume=null;
                enume=currentSessions.keys();
                nt_user_key="";

                while(enume.hasMoreElements()){
                    key=(String)enume.nextElement();
                    currentSessionsUsers=null;
                    currentSessionsUsers=(ArrayList)currentSessions.get(key);
                    prevSessnsUsers=(ArrayList)prevSessions.get(key);
                    // A key that is new since the last poll: every user on it without a stored
                    // start time is a new login.
                    if(!prevSessions.containsKey(key)){
                        if(currentSessionsUsers!=null && currentSessionsUsers.size()>0){
                            for(int i=0;i<currentSessionsUsers.size();i++){
                                String user=(String)currentSessionsUsers.get(i);
                                nt_user_key=key+"~#~"+user;
                                if(prevSessionStartTime!=null){
                                    Long startTime=(Long)prevSessionStartTime.get(nt_user_key);
                                    if(startTime==null){
                                        new_logins=new_logins+1.0;
                                        prevSessionStartTime.put(nt_user_key,timeObj);
                                        dd_NewLogins.add(nt_user_key+"~#~"+convertInstallDate(new java.util.Date(timeObj.longValue())));
                                    }
                                }
                            }
                        }
                        continue;
                    }
                    // For a key seen before, a user is new only if absent from the previous list
                    // and without a stored start time; the second check stops a session counted
                    // earlier from counting twice.
                    if(currentSessionsUsers!=null && prevSessnsUsers!=null
                       && currentSessionsUsers.size()>0 && prevSessnsUsers.size()>0){
                        for(int i=0;i<currentSessionsUsers.size();i++){
                            String user=(String)currentSessionsUsers.get(i);
                            nt_user_key=key+"~#~"+user;
                            if(!prevSessnsUsers.contains(user)){
                                if(prevSessionStartTime!=null){
                                    Long startTime=(Long)prevSessionStartTime.get(nt_user_key);
                                    if(startTime==null){
                                        new_logins=new_logins+1.0;
                                        prevSessionStartTime.put(nt_user_key,timeObj);
                                        dd_NewLogins.add(nt_user_key+"~#~"+convertInstallDate(new java.util.Date(timeObj.longValue())));
                                    }
                                }
                            }
                        }
                    }
                }
                // The logged-on count is the number of tracked start times, not a count of the
                // current map; for example 2 new logins with 8 tracked gives 25.0 percent.
                if(prevSessionStartTime!=null){
                  logged_on_users=prevSessionStartTime.size();
                }
                if(logged_on_users>0){
                   new_logins_perc=((new_logins*100)/logged_on_users);
                }
            }
            //if prevSessionHashtable is empty but current hashtable is not empty
            if(!firstTime && (prevSessions==null || prevSessions.size()==0)&&
               (currentSessions!=null && currentSessions.size()>0) ){
                 // Previous snapshot empty after the first call (for example after a poll with no
                 // guests): every current session without a start time is a new login.
                 new_logins=0;
                 logged_on_users=0;
                 logouts=0;
                 new_logins_perc=0;
                 //it will simply be all new Sessions
                 Enumeration enume=currentSessions.keys();
                 String key="";
                 String nt_user_key="";
                 ArrayList currentSessionsUsers=null;
                 while(enume.hasMoreElements()){
                     key=(String)enume.nextElement();
                     currentSessionsUsers=null;
                     currentSessionsUsers=(ArrayList)currentSessions.get(key);
                     if(currentSessionsUsers!=null && currentSessionsUsers.size()>0){
                          for(int i=0;i<currentSessionsUsers.size();i++){
                               String user=(String)currentSessionsUsers.get(i);
                               nt_user_key=key+"~#~"+user;
                               Long startTime=null;
                               if(prevSessionStartTime!=null){
                                   startTime=(Long)prevSessionStartTime.get(nt_user_key);
                                   if(startTime==null){
                                       new_logins=new_logins+1.0;
                                       prevSessionStartTime.put(nt_user_key,timeObj);
                                       dd_NewLogins.add(nt_user_key+"~#~"+convertInstallDate(new java.util.Date(timeObj.longValue())));
                                   }
                               }
                          }
                     }
                 }
                 if(prevSessionStartTime!=null){
                    logged_on_users=prevSessionStartTime.size();
                 }
                 if(logged_on_users>0){
                      new_logins_perc=((new_logins*100)/logged_on_users);
                 }
            }
            // Current poll has no sessions but the previous one did: every previously tracked user
            // is a logout, and the logged-on count is whatever start times remain afterwards.
            if(!firstTime && (currentSessions==null || currentSessions.size()==0) &&
               (prevSessions!=null && prevSessions.size()>0) ){
                 logouts=0;
                 new_logins=0;
                 logged_on_users=0;
                 new_logins_perc=0;

                 //it will simply be all logouts
                 Enumeration enume=prevSessions.keys();
                 String key="";
                 String nt_user_key="";
                 ArrayList prevSessionsUsers=null;
                 while(enume.hasMoreElements()){
                     key=(String)enume.nextElement();
                     prevSessionsUsers=null;
                     prevSessionsUsers=(ArrayList)prevSessions.get(key);
                     // prevSessions here is always a map that came from the helper, whose empty or
                     // placeholder entries were already removed when it was the current map.
                     for(int i=0;i<prevSessionsUsers.size();i++){
                        String user=(String)prevSessionsUsers.get(i);
                        nt_user_key=key+"~#~"+user;
                        Long curTime=null;
                        if(prevSessionStartTime!=null){
                          curTime=(Long)prevSessionStartTime.get(nt_user_key);
                          if(curTime!=null){
                            long lastTime=curTime.longValue();
                            double diff=(time-lastTime);
                            double diffOrg=diff/(60*1000);
                            if(diffOrg<0.0){
                              continue;
                            }
                            logouts=logouts+1.0;
                            this.user.add(nt_user_key);
                            timeduration.add(new Double(diffOrg));
                            java.util.Date startDate=new java.util.Date(lastTime);
                            String dd_installdate=convertInstallDate(startDate);
                            String str=dd_installdate;
                            starttime.add(str);
                          }
                        }
                     }
                 }
                 // Same clean-up as after the other logout scans: counted sessions leave the
                 // start-time table.
                 int len=this.user.size();
                 for (int i = 0; i < len; i++) {
                     String tempUser=(String)this.user.get(i);
                     prevSessionStartTime.remove(tempUser);
                 }
                 if(prevSessionStartTime!=null){
                    logged_on_users=prevSessionStartTime.size();
                 }
            }
            // Nothing before and nothing now: all four measures are zero.
            if(!firstTime && (currentSessions==null || currentSessions.size()==0) &&
               (prevSessions==null || prevSessions.size()==0)){
                 //it means we can start from 0
                 logged_on_users=0;
                 new_logins=0;
                 new_logins_perc=0;
                 logouts=0;
            }

            // Runs last so that, on the first call, it overrides any value set above; it resets
            // all four to -5.0 and records every current session with this call's time as its
            // start.
            if(firstTime==true){
                prevSessions=new Hashtable();
                firstTime=false;
                new_logins=-5.0;
                new_logins_perc=-5.0;
                logouts=-5.0;
                logged_on_users=-5.0;
                 prevSessionStartTime=new Hashtable();
                 user=new ArrayList();
                 timeduration=new ArrayList();
                 starttime=new ArrayList();
                 dd_NewLogins=new ArrayList();
                 // No new logins are reported for these seeded sessions, so users already logged
                 // on at the first poll never appear in dd_NewLogins.
                 if(currentSessions!=null && currentSessions.size()>0){
                    Enumeration enume=currentSessions.keys();
                    String key="";
                    String nt_user_key="";
                    ArrayList currentSessionsUsers=null;
                    while(enume.hasMoreElements()){
                        key=(String)enume.nextElement();
                        currentSessionsUsers=(ArrayList)currentSessions.get(key);
                        if(currentSessionsUsers!=null && currentSessionsUsers.size()>0){
                         for(int i=0;i<currentSessionsUsers.size();i++){
                            String user=(String)currentSessionsUsers.get(i);
                            nt_user_key=key+"~#~"+user;
                            if(prevSessionStartTime!=null){
                                prevSessionStartTime.put(nt_user_key,timeObj);
                            }
                         }
                        }
                    }//while
                 }
            }
            // Order must match the measure order: logged-on users, new logins, new-login
            // percentage, logouts.
            ArrayList measureValues=new ArrayList();
            measureValues.add(new Double(logged_on_users));
            measureValues.add(new Double(new_logins));
            measureValues.add(new Double(new_logins_perc));
            measureValues.add(new Double(logouts));
            addNewMeasure(measureValues);
            // The current map, with its placeholder keys removed, becomes the baseline for the
            // next call.
            prevSessions=currentSessions;

    }

}
