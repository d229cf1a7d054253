package jin.shell.factory;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Jin Default: JScript Factory
 * 
 */

public interface JScriptFactory {
	/**
	 * Default properties file name, used when CF is absent.
	 */
	String FACTORY_PROPERTIES = "jin.properties";
	String EXPIRED = "JScript Beta Version Expired";

	String fileSeparator = System.getProperty("file.separator");

	//
	// Factory
	//

	Hashtable _scripts = new Hashtable();

	/**
	 * Find all Script Names
	 * 
	 * @return locator over the registered scripts
	 */
	JScriptLocator getJScript();

	/**
	 * Interface Factory
	 * 
	 * @param Name
	 * @return JScript
	 * @throws Exception
	 */
	JScript getInstance(JScriptName Name) throws Exception;

	//
	// Registrar
	//

	/**
	 * Link Script to List
	 * 
	 * @param Script
	 * @return Location
	 */
	Integer add(String Script);

	/**
	 * All the JScript Names
	 * 
	 * @return Names
	 */
	Enumeration keys();
}
