/*
 * Reads a DWORD registry value that holds a set of install flags, changes it as the arguments
 * direct, and then writes it back or deletes it. main opens a log file in the directory named by
 * the last argument and hands it to run. run loads the native helper DLL from the directory in
 * args[0] and reads the value under the plain or Wow6432Node key, chosen by os.arch. It then
 * applies ModifyValue, or RemoveValue under -u, of the flag class picked by the mode, and stores
 * the result. Every log line is flushed as soon as it is written.
 */
package src;

import com.ibm.common.install.win32.Win32Helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class InstallConfigurationRegistryValue {

    /**
     * Key that is read and written when os.arch does not contain "64".
     */
    static private String InstallConfigKey = "SOFTWARE\\Atria\\ClearCase\\CurrentVersion";
    /**
     * Key that is read and written when os.arch contains "64".
     */
    static private String InstallConfigKey64 = "SOFTWARE\\Wow6432Node\\Atria\\ClearCase\\CurrentVersion";
    /**
     * Name of the DWORD value under whichever key is chosen.
     */
    static private String InstallConfigValue = "InstallConfiguration";

    
    /**
     * Arguments are the DLL directory, the mode, the flag (only under -u), and the log directory
     * last.
     */
    public static void main(String[] args) {

        try {
            // The last argument names the log directory, after the mode and, under -u, the flag.
            // If that directory does not exist, PrintWriter throws FileNotFoundException, run is
            // never called and the program exits with status 1.
            PrintWriter writer = new PrintWriter(args[args.length - 1] + File.separator + "log.txt");
            run(args, writer);
            writer.flush();
            writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}
        
    }

    /**
     * Sends the log to standard output; the writer wrapping System.out is never closed, so
     * System.out stays open.
     */
    public static void run(String[] args) {
    	run(args, new PrintWriter(System.out));
    }
    
    public static void run(String[] args, PrintWriter writer)
    {
        // args[0] is the directory holding Win32Helper.dll; with fewer than two arguments these
        // reads throw ArrayIndexOutOfBoundsException.
        String DllLocation = args[0];
        String in = args[1];
        String uninst = ""; // only used in -u mode
        // With a mode other than -u, args[2] is the log directory passed through main; it lands in
        // uninst but is only compared under -u.
        if (args.length > 2) {
            uninst = args[2];
        }

        writer.println("Starting the InstallConfiguration registry value check.");
        writer.flush();

        try {
            // The DLL must be loaded before any Win32Helper call below; if loading fails, the
            // message is logged and run returns with the registry untouched.
            Win32Helper.initializeDLL(new File(DllLocation + File.separator + "Win32Helper.dll"));
        }
        catch (Exception ex) {
            writer.println("ERROR: " + ex.getMessage());
            writer.flush();
            return;
        }

        // query the InstallConfiguration registry value
        long regValue = 0;

        // The same key choice is repeated for every later write or delete, so the value is read
        // from and stored to one key.
        if (is64BitJVM() == false) {
            regValue = Win32Helper.QueryRegistryValueDWord(3,
                    InstallConfigKey, InstallConfigValue);            
        }
        else {
            regValue = Win32Helper.QueryRegistryValueDWord(3,
                    InstallConfigKey64, InstallConfigValue);            
        }

        // Set the InstallConfiguration registry value that is passed in
        if (in.compareTo("-s") == 0) {
            // Each mode builds its flag object and replaces regValue with that object's
            // ModifyValue result; an unknown mode leaves regValue as read, and the final else
            // branch writes it back unchanged.
            ServerValue sv = new ServerValue();
            regValue = sv.ModifyValue(regValue);

            writer.println("Need to set the Server flag.");
            writer.flush();
        }
        else if (in.compareTo("-mu") == 0) {
            MultisiteValue mv = new MultisiteValue();
            regValue = mv.ModifyValue(regValue);

            writer.println("Need to set the Multisite flag.");
            writer.flush();
        }
        else if (in.compareTo("-mv") == 0) {
            MVFSValue mv = new MVFSValue();
            regValue = mv.ModifyValue(regValue);

            writer.println("Need to set the MVFS flag.");
            writer.flush();
        }
        else if (in.compareTo("-hvi") == 0) {
            HostsViewsValue hvi = new HostsViewsValue();
            regValue = hvi.ModifyValue(regValue);

            writer.println("Need to set the Hosts Views flag.");
            writer.flush();
        }
        else if (in.compareTo("-hvo") == 0) {
            HostsVobsValue hvo = new HostsVobsValue();
            regValue = hvo.ModifyValue(regValue);

            writer.println("Need to set the Hosts VOBs flag.");
            writer.flush();
        } 
        else if (in.compareTo("-lvv") == 0) {
            LocalVobsAndViewsValue lvv = new LocalVobsAndViewsValue();
            regValue = lvv.ModifyValue(regValue);

            writer.println("Need to set the Local VOBs and Views flag.");
            writer.flush();
        }
        else if (in.compareTo("-ws") == 0) {
            WebServerValue ws = new WebServerValue();
            regValue = ws.ModifyValue(regValue);

            writer.println("Need to set the WebServer flag.");
            writer.flush();
        }
        else if (in.compareTo("-cq") == 0) {
            CQShippingServerValue cq = new CQShippingServerValue();
            regValue = cq.ModifyValue(regValue);

            writer.println("Need to set the CQ Shipping Server flags.");
            writer.flush();
        }

        // Remove the InstallConfiguration registry value that is passed in
        else if (in.compareTo("-u") == 0) {
            // Under -u, the flag selects RemoveValue; an unknown or missing flag leaves regValue
            // as read, and the zero check below still applies, so a value already at 0 is deleted.
            if (uninst.compareTo("-s") == 0) {
                ServerValue sv = new ServerValue();
                regValue = sv.RemoveValue(regValue);

                writer.println("Need to remove the Server flag.");
                writer.flush();
            }
            else if (uninst.compareTo("-mu") == 0) {
                MultisiteValue mv = new MultisiteValue();
                regValue = mv.RemoveValue(regValue);

                writer.println("Need to remove the Multisite flag.");
                writer.flush();
            }
            else if (uninst.compareTo("-mv") == 0) {
                MVFSValue mv = new MVFSValue();
                regValue = mv.RemoveValue(regValue);

                writer.println("Need to remove the MVFS flag.");
                writer.flush();
            }
            else if (uninst.compareTo("-hvi") == 0) {
                HostsViewsValue hvi = new HostsViewsValue();
                regValue = hvi.RemoveValue(regValue);

                writer.println("Need to remove the Hosts Views flag.");
                writer.flush();
            }
            else if (uninst.compareTo("-hvo") == 0) {
                HostsVobsValue hvo = new HostsVobsValue();
                regValue = hvo.RemoveValue(regValue);

                writer.println("Need to remove the Hosts VOBs flag.");
                writer.flush();
            }
            else if (uninst.compareTo("-lvv") == 0) {
                LocalVobsAndViewsValue lvv = new LocalVobsAndViewsValue();
                regValue = lvv.RemoveValue(regValue);

                writer.println("Need to remove the Local VOBs And Views flag.");
                writer.flush();
            }
            else if (uninst.compareTo("-ws") == 0) {
                WebServerValue ws = new WebServerValue();
                regValue = ws.RemoveValue(regValue);

                writer.println("Need to remove the WebServer flag.");
                writer.flush();
            }
            else if (uninst.compareTo("-cq") == 0) {
                CQShippingServerValue cq = new CQShippingServerValue();
                regValue = cq.RemoveValue(regValue);

                writer.println("Need to remove the CQ Shipping Server flags.");
                writer.flush();
            }
        }

        /*
         * No products installed and we were just called to uninstall, so remove the registry value
         */

        if (in.compareTo("-u") == 0 && 
            (regValue == 0x100 || regValue == 0x101 || regValue == 0)) {

            // CC is no longer installed, but if CQ SS is still installed, need to 
            // make sure the CQ SS flags are correct
            long ssInstalled = Win32Helper.QueryRegistryValueDWord(3,
                    "SOFTWARE\\Rational Software\\ClearQuest", "ShippingServer");

            // Only a ShippingServer DWORD equal to exactly 1 keeps the value alive; any other
            // reading falls through to deletion.
            if (ssInstalled == 1) {
                writer.println("CC is no longer installed, making sure the CQ SS flags are properly set.");
                writer.flush();

                CQShippingServerValue cq = new CQShippingServerValue();
                // Starting from 0 discards whatever bits remained (0x100 or 0x101), so only the
                // bits that CQShippingServerValue.ModifyValue sets are stored.
                regValue = cq.ModifyValue(0);

                if (is64BitJVM() == false) {
                    // The (int) cast keeps the low 32 bits of the long, matching the DWORD being
                    // written.
                    Win32Helper.SetRegValueDWord(3,
                            InstallConfigKey, InstallConfigValue, (int)regValue);
                }
                else {
                    Win32Helper.SetRegValueDWord(3,
                            InstallConfigKey64, InstallConfigValue, (int)regValue);
                }
            }
            else {
                // The value is deleted outright rather than stored as 0.
                writer.println("Removing the InstallConfiguration registry value.");
                writer.flush();

                if (is64BitJVM() == false) {
                    Win32Helper.DeleteRegValue(3,
                            InstallConfigKey, InstallConfigValue);
                }
                else {
                    Win32Helper.DeleteRegValue(3,
                            InstallConfigKey64, InstallConfigValue);
                }
            }

        }

        // Make the change to the InstallConfiguration registry value
        else {

            // Reached for every mode other than -u, and for -u when the result is anything but 0,
            // 0x100 or 0x101; for example, 0x103 left after a removal is written back.
            writer.println("Updating the InstallConfiguration registry value.");
            writer.flush();

            if (is64BitJVM() == false) {
                // The (int) cast keeps the low 32 bits, so a value above 0x7FFFFFFF is passed as a
                // negative int with the same bit pattern.
                Win32Helper.SetRegValueDWord(3,
                        InstallConfigKey, InstallConfigValue, (int)regValue);
            }
            else {
                Win32Helper.SetRegValueDWord(3,
                        InstallConfigKey64, InstallConfigValue, (int)regValue);
            }            
        }
    }

    /**
     * Returns true when os.arch contains "64", so "amd64" selects the Wow6432Node key and "x86"
     * the plain one. os.arch reports the JVM's architecture, so a 32-bit JVM on 64-bit Windows
     * uses the plain key.
     */
    private static boolean is64BitJVM() {

        String osArch = System.getProperty("os.arch");
        if (osArch.contains("64")) {
            return true;
        }
        return false;
    }

}
