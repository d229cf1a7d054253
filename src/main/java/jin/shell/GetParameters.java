package jin.shell;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
Used to parse the parameters in a program.<br>
Can be used like a config file or as normal parameters. When parameters are
entered into a program the separator is set to ~ or defined as the value in the 
DL parameter.
*/
public class GetParameters {

	private static String[][] _parameterInfo = null;

	private static Hashtable parameters = new Hashtable(); 
	private static String _configFilename = "jin.properties";
	private final static String fileSep = System.getProperty("file.separator");

	public static Hashtable getParameters(String[] args){
		// Locks the class because the parameter table and config file name are static and shared.
		synchronized(GetParameters.class){
			return init(args);
		}
	}
	
	private static Hashtable init(String[] args){
		// Arguments are parsed first so CF and WD can point at the config file, and then again at
		// the end so they override file and system values.
		setParameters(args);
		String cf = (String)parameters.get("CF");
		String wd = (String)parameters.get("WD");

		if (wd == null) wd = "";
		else if (!wd.endsWith(fileSep)) wd += fileSep;

		// CF is tried as given, then relative to WD; with no CF, the default name is prefixed with
		// WD only if it is missing in the current directory and present in WD.
		if (cf != null && new File(cf).exists()) {
			_configFilename = cf;
		} else if(cf != null && new File(wd + cf).exists()) {
			_configFilename = wd + cf;
		} else if(!new File(_configFilename).exists() && new File(wd + _configFilename).exists()) {
			_configFilename = wd + _configFilename;
		}
		
		setParameters();
		return setParameters(args);	
	}//end init.
	
	/**
	 * Set string to define parameters.
	 */
	public static void setParameterInfo(String[][] x){
		_parameterInfo = x;
	}

	/**
	 * Remove Property from the properties list
	 * Will not affect properties in the jin.properties
	 */
	public static void remove(String key){
		parameters.remove(key);
	}//end remove property
	
	/**
	 * Set the name of the config file. Must be set before 
	 * calling setParameters();
	 * @param x String representing the full path and filename
	 */
	public static void setConfigFileName(String x){
		_configFilename = x;
	}
	
	/**
	 * Displays the String Matrix that defines properties.
	 */
	public static void displayParameterInfo(){
		if (_parameterInfo == null) return;
		
		for (int i = 0; i < _parameterInfo.length; i++){
			System.out.println(_parameterInfo[i][0] + "=" + _parameterInfo[i][1]
			+ "\t" + _parameterInfo[i][2]);
		}
	}//end displayParameterInfo
	
	/**
	 * Set the parameters in the HashTabel parameters.<br>
	 * All parameters are translated to UpperCase. <br>
	 * File properties are read first, then Java properties
	 * replace only keys that are already present.
	 */
	private static void setParameters() {
		Properties p = new Properties();
		FileInputStream is = null;
		String s;
		
		try {//Read file properties
			is = new FileInputStream(_configFilename);
			p.load(is);	
			is.close();
			
			Enumeration e1 = p.propertyNames();
			if (e1 != null)
				while (e1.hasMoreElements()) {
					s = (String)e1.nextElement();
					parameters.put(s.toUpperCase(), p.getProperty(s));
				}
		}
		catch (IOException e) {} //file not found.
		
		//Now Check system Properties
		p = System.getProperties(); //Java Properties.
		Enumeration e2 = p.propertyNames();
		while (e2.hasMoreElements()) {
			s = (String)e2.nextElement();
			// System properties never add keys; they only override keys the file already set.
			if (parameters.containsKey(s.toUpperCase())) 
				parameters.put(s.toUpperCase(), p.getProperty(s));
		}
	}

	private static Hashtable setParameters(String[] argv) {
		char delimiter = '~';
		String useDelim = System.getProperty("DL");
		StringBuffer sb = new StringBuffer();

		if (useDelim != null && useDelim.trim().length() > 0) 
			delimiter = useDelim.trim().charAt(0);

		try {//check command line arrguments
			int k = 1;
			for (int i = 0; i < argv.length; i++) {
				if (argv[i] != null) {
					// "=" takes precedence over the delimiter: "a=b~c" gives key A with value
					// "b~c".
					int j = (argv[i].indexOf('=') > -1) ? argv[i].indexOf('=') 
							: argv[i].indexOf(delimiter);
							
					if (j > -1){
						parameters.put(argv[i].substring(0,j).toUpperCase(), 
							argv[i].substring(j+1));
					} else {
						// Arguments without a separator are stored in order as $1, $2 and so on.
						parameters.put("$" + k++, argv[i]);
					}

					sb.append(argv[i]).append("|");
				}//end have args
			}//This will come last and be the best value.
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}//end Catch args.
		
		// Joins every non-null argument with "|" under the key "args", e.g. "CF=x|foo|".
		parameters.put("args", sb.toString());//reset
		return parameters;
	}//end setParameters.
}
