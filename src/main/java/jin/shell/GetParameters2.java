package jin.shell;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
Used to parse the parameters in a program.<br>
Can be used like a config file or as normal parameters. When parameters are
entered into a program the separator is set to ~ or defined as the value in the 
$DL parameter.
*/
public class GetParameters2 {

	private String[][] _parameterInfo = null;

	/**
	 * Per-instance state, unlike GetParameters, so separate instances do not share values.
	 */
	private Hashtable parameters = new Hashtable(); 
	private String _configFileName = "jinConfig.properties";
	private final String fileSep = System.getProperty("file.separator");

	public GetParameters2(){
	}
	
	public Hashtable getParameters(String[] args){
		return init(args);
	}
	
	private Hashtable init(String[] args){
		setParameters(args);
		String cf = (String)parameters.get("CF");
		String wd = (String)parameters.get("WD");

		if (wd == null) wd = "";
		else if (!wd.endsWith(fileSep)) wd += fileSep;

		// CF is always taken relative to WD with no existence check, so an absolute CF with a WD
		// set gives a combined path.
		if(cf != null){
			_configFileName = wd + cf;
		}
		
		setParameters();
		return setParameters(args);	
	}//end init.
	
	
	/**
	 * Set string to define parameters.
	 */
	public void setParameterInfo(String[][] x){
		_parameterInfo = x;
	}

	/**
	 * Remove Property from the properties list
	 * Will not affect properties in the config file
	 */
	public void remove(String key){
		parameters.remove(key);
	}//end remove property
	
	/**
	 * Set the name of the config file. Must be set before 
	 * calling setParameters();
	 * @param x String representing the full path and filename
	 */
	public void setConfigFileName(String x){
		_configFileName = x;
	}
	
	/**
	 * Displays the String Matrix that defines properties.
	 */
	public void displayParameterInfo(){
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
	private void setParameters() {
		Properties p = new Properties();
		FileInputStream is = null;
		String s;
		
		try {//Read file properties
			is = new FileInputStream(_configFileName);
			p.load(is);	
			is.close();
			
			Enumeration e1 = p.propertyNames();
			if (e1 != null)
				while (e1.hasMoreElements()) {
					s = (String)e1.nextElement();
					parameters.put(s.toUpperCase(), p.getProperty(s));
				}
		}
		catch (IOException e) {}
		
		//Now Check system Properties
		p = System.getProperties(); //Java Properties.
		Enumeration e2 = p.propertyNames();
		while (e2.hasMoreElements()) {
			s = (String)e2.nextElement();
			if (parameters.containsKey(s.toUpperCase())) 
				parameters.put(s.toUpperCase(), p.getProperty(s));
		}
	}

	private Hashtable setParameters(String[] argv) {		
		char delimiter = '~';
		// Looks up the system property literally named "$DL", not "DL"; a blank value throws
		// StringIndexOutOfBoundsException.
		String useDelim = System.getProperty("$DL");
		if (useDelim != null) delimiter = useDelim.trim().charAt(0);

		try {//check command line arrguments
			int k = 1;
			for (int i = 0; i < argv.length; i++) {
				// Null arguments are not skipped here and throw NullPointerException, which is not
				// caught.
				int j = (argv[i].indexOf('=') > -1) ? argv[i].indexOf('=') : argv[i].indexOf(delimiter);
					if (j > -1) {
						parameters.put(argv[i].substring(0,j).toUpperCase(), argv[i].substring(j+1));
					} else {
						// Positional numbering starts at $1 on every call, so a second parse
						// overwrites the same keys.
						parameters.put("$" + k++, argv[i]);
					}
			}
		} catch (StringIndexOutOfBoundsException e) {e.printStackTrace();}
		return parameters;
	}//end setParameters.
}
