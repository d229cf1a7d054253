package jin.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Description: Provides host command processing and server Information.<br>
 * Assumes Data.runtimeParameters[] has been initialized.
 *
 */
public abstract class CommandProcessor {

	/**
	* fileSeparator from properties
	*/
	protected final String fileSeparator = System.getProperty("file.separator");

	/**
	* Generic OS name. Extracts values from Data.os...
	*/
	private String osName = null;

	/**
	* Shell command used to run host commands.
	*/
	private String osCommand = null;

	/**
	* Process variable used by Runtime object.
	*/
	private Process process = null;

	/**
	* Buffer to capture runtime messages
	*/
	public BufferedReader prn = null;

	/**
	* Buffer to capture runtime errors.
	*/
	public BufferedReader err = null;

	/**
	* Server side comment for current OS where command is executed.
	* (REM or #)
	*/
	public String comment = null;

	/**
	* Used to check if server is OK.
	*/
	public boolean ready = false;
	public boolean silent = false;

	/**
	 * Also fills Data.runtimeParameters, which host depends on, so construct before calling host.
	 */
	public CommandProcessor(){
		ready = checkSys();
	}//end constructor

	/**
	* Execute a host command. Unless silent, its output and errors are printed
	* and the process is waited for; when silent, 0 is returned right away.
	*/
	public int host(String hostCommand) throws Exception {
		// Data.runtimeParameters is static and shared, so concurrent host calls overwrite each
		// other's command.
		Data.runtimeParameters[2] = hostCommand;

		String vmline = null;
		// Unless silent, errors come through the output stream as they are written, so a process
		// that fills its error pipe first cannot block, and only the output stream is read.
		process = new ProcessBuilder(Data.runtimeParameters).redirectErrorStream(!silent).start();

		prn = new BufferedReader(new InputStreamReader(process.getInputStream()));

		err = new BufferedReader(new InputStreamReader(process.getErrorStream()));

		if (!silent){
			while((vmline = prn.readLine()) != null){
				System.out.println(vmline);
			}//end while (!EOF)
		}

		// When silent, the process is neither waited for nor closed; call endProcess to collect
		// it.
		if (!silent) return endProcess();

    	return 0;     
	}//end host

	/**
	 * Blocks until the process ends; returns its exit code only when not silent and nonzero,
	 * otherwise 0.
	 */
	public int endProcess() throws Exception {
		int rCode = 0;
		process.waitFor();
		int exCode = process.exitValue();
		
		if (!silent && exCode != 0){
			System.err.println("Command Invalid: " + Data.runtimeParameters[2]);
			rCode = exCode;
		}
			
		err.close();
		prn.close();
		process.destroy();	                
		return rCode;
	}

	/**
	* Check the OS before running a host command. Ensures the process is honered correctly.
	*/
	private boolean checkSys() {
		osName = System.getProperty(Data.osnameproperty);

		// An exact match on one of the listed names selects cmd; other names starting with
		// "Windows" fall back to command.
		if (osName.equals(Data.osnt) || osName.equals(Data.os2000)
			|| osName.equals(Data.osXP) || osName.equals(Data.os2003) || osName.equals(Data.osVista)
			|| osName.equals(Data.os7) || osName.equals(Data.os8) || osName.equals(Data.os10))
			{
			osCommand = Data.ntcommand;
			Data.runtimeParameters[1] = Data.windowscommandswitch;
		}else if(osName.startsWith(Data.windows)){
			osCommand = Data.windowscommand;
			Data.runtimeParameters[1] = Data.windowscommandswitch;
		}else{
			osCommand = Data.unixcommand;
			Data.runtimeParameters[1] = Data.unixcommandswitch;
		}

		// A backslash file separator selects REM comments; anything else selects "#".
		if (fileSeparator.equals(Data.windowsfileseparator)){
			comment = Data.windowscomment;
		} else {
			comment = Data.unixcomment;
		}

		Data.runtimeParameters[0] =  osCommand;
	
		return true;
	}
}
