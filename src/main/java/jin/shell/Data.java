package jin.shell;

public abstract class Data {
	protected final static String header = "\n/***** Warning; This file is auto generated, do not modify. *****/\n";

	/**
	*	String array to pass to Runtime. 0 = shell command, 1 = switch, 2 = command;
	*/
	protected final static String[] runtimeParameters = new String [3];

	/**
	* Holds the os name property.
	*/
	protected final static String osnameproperty = "os.name";

	/**
	* WindowsNT OS name.
	*/
	protected final static String osnt = "Windows NT";

	/**
	* Windows 2000 OS name.
	*/
	protected final static String os2000 = "Windows 2000";

	/**
	* Windows XP OS name.
	*/
	protected final static String osXP = "Windows XP";

	/**
	* Windows 2003 OS name.
	*/
	protected final static String os2003 = "Windows 2003";

	/**
	* Windows 2005 OS name.
	*/
	protected final static String os2005 = "Windows 2005";

	/**
	* Windows Vista OS name.
	*/
	protected final static String osVista = "Windows Vista";

	/**
	* Windows 7 OS name.
	*/
	protected final static String os7 = "Windows 7";

	/**
	* Windows 8 OS name.
	*/
	protected final static String os8 = "Windows 8";

	/**
	* Windows 10 OS name.
	*/
	protected final static String os10 = "Windows 10";

	/**
	* Actual windows command to run host command.
	*/
	protected final static String ntcommand = "cmd";

	/**
	* Actual windows command to run host command.
	*/
	protected final static String windowscommand = "command";

	/**
	* Actual unix comand to run host command.
	*/
	protected final static String unixcommand = "sh";

	/**
	* Windows command line switch to run command.
	*/
	protected final static String windowscommandswitch = "/C";

	/**
	* Unix command line switch to run command.
	*/
	protected final static String unixcommandswitch = "-c";

	protected final static String windowsfileseparator = "\\";

	protected final static String windowscomment = "REM";

	protected final static String unixcomment = "#";

	protected final static String windows = "Windows";

	protected final static String version = System.getProperty("java.version");
	protected final static double versionValue = getVersion();

	protected final static String configFileName = "jin.properties";
	public final static String factoryProperties = configFileName;
	public final static String fSeparator = System.getProperty("file.separator");

	//Formats : Name, Type, description;
	protected final static String[][] info = {

		{"\nCF", "String", "Command File; default: JShell.cmd"},
		{"WD", "String", "Working Directory for files; default: ." + fSeparator},

		{"HP", "boolean", "This Help, false;"},

		{"Note", "", "Jin will always check for CF and WD."}
	};

	/**
	 * Fragments for a generated class; the class name goes between the paired pieces, e.g. after
	 * "public class " and after "\tnew ".
	 */
	protected final static String[] source = {

		"import java.io.*;\n",
		"import java.util.*;\n",
		"import java.lang.*;\n",
		"import jin.shell.Shell;\n",
		"import jin.shell.factory.JScript;\n",
		"import jin.shell.GetParameters;\n\n",

		"public class ",	" extends Shell implements JScript",
		"\npublic ", "()\t{ super(); }\n",
		"\tString _argv_[] = null;\n",
		"public static void main(String[] argv) throws Exception\n",
		"{\n\tnew ", "().program(GetParameters.getParameters(argv));\n}\n",
		"}\n"
	};

	/**
	 * Converts java.version to a number, e.g. "1.8.0_201" gives 1.8, "11.0.2" gives 11, "17-ea"
	 * gives 17.
	 */
	public static double getVersion(){
		String temp = version;
		
		// A suffix after "-" is dropped and ".0.0" appended, so "17-ea" is parsed as "17.0.0".
		if (temp.contains("-")){
			temp = temp.split("-")[0] + ".0.0";
		}
			
		int x = (temp.lastIndexOf('.') == -1) ? temp.length() : temp.lastIndexOf('.');
		String sep[] = temp.substring(0,x).split("\\.");

		// Only two-part prefixes with a minor part below 9, as in the old "1.x" form, keep the
		// fraction.
		if (sep.length == 2 && Integer.parseInt(sep[1]) < 9)
			return Double.parseDouble(temp.substring(0,x));
		else
			return Double.parseDouble(temp.substring(0, (temp.lastIndexOf('.') == -1) 
								  ? temp.length() : temp.indexOf('.')));
	}


}
