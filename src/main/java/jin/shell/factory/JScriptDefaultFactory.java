/*
 * Builds the script registry that maps keys to class names, and creates script instances from it.
 * The constructor may first force LR mode through validate. It then registers the built-in scripts
 * under fixed negative Integer keys, followed by the entries of a properties file. Because
 * _scripts is an interface field, every factory instance and every locator from getJScript reads
 * and writes the same table. add extends that table, and getInstance instantiates entries by
 * reflection.
 */
package jin.shell.factory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Properties;

/**
 * A Factory Simulation
 * 
 */

public class JScriptDefaultFactory implements JScriptFactory {
	private final String VALIDATE = "^BP";
	private final String KEY = "DOJ";

	public JScriptDefaultFactory(Hashtable ht) {
		Properties props = new Properties();
		FileInputStream inStream = null;

		String WD = null;
		String CF = null;

		String MT = (String) ht.get(VALIDATE);
		// validate runs whenever the table has no VALIDATE entry or holds anything other than KEY
		// there.
		if ((MT == null) || (!MT.equals(KEY))) {
			validate(ht);
		}

		if (ht != null) {
			WD = (String) ht.get("WD");
			CF = (String) ht.get("CF");
		}

		//
		// Load JScript properties information
		//

		try {
			// The file is CF, or FACTORY_PROPERTIES when CF is absent. It is resolved under WD
			// when WD is given, otherwise relative to the working directory, and a separator is
			// appended to WD only if it is missing.
			if (WD != null) {
				if (!WD.endsWith(fileSeparator)) {
					WD += fileSeparator;
				}

				inStream = new FileInputStream(WD
						+ (CF != null ? CF : FACTORY_PROPERTIES));
			} else {
				inStream = new FileInputStream(
						(CF != null ? CF : FACTORY_PROPERTIES));
			}

			// Any IOException, including a missing file, is swallowed, leaving props empty so that
			// only the built-ins below get registered.
			props.load(inStream);
			inStream.close();
		} catch (IOException e) {
		}

		//
		// Load information into hash table
		//

		Enumeration enu = props.propertyNames();

		Integer Index = -1;
		String Name = "";

		//
		// Automatic loading of built in scripts
		//

		Index = -1;
		// These sixteen negative keys never collide with the numbers add starts from, so with no
		// properties the first add returns 17.
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.Source"));

		Index = -3;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV3"));

		Index = -4;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV4"));

		Index = -5;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV5"));

		Index = -6;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV6"));

		Index = -7;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV7"));

		Index = -8;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV8"));

		Index = -9;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV9"));

		Index = -11;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV11"));

		Index = -12;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV12"));

		Index = -13;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV13"));

		Index = -17;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV17"));

		Index = -18;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV18"));

		Index = -21;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV21"));

		Index = -22;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV22"));

		Index = -24;
		_scripts.put(Index, new JScriptProxy(Index, "jin.shell.compile.CompileV24"));

		//
		// Load programed scripts
		//

		while (enu.hasMoreElements()) {
			Name = (String) enu.nextElement();

			if (Name != null && !Name.trim().startsWith("#")) {
				try {
					// A numeric name such as 5 is stored under Integer 5 and replaces any earlier
					// entry with that key, including a built-in. Any other name, such as run, is
					// stored under the String key RUN.
					Index = Integer.valueOf(Name);
				} catch (NumberFormatException nfe) {
					//
					// Treat as Name
					//
					_scripts.put(Name.toUpperCase(), new JScriptProxy(Name
							.toUpperCase(), props.getProperty(Name)));
					continue;
				}

				_scripts.put(Index, new JScriptProxy(Index, props
						.getProperty(Name)));
			}
		}
	}

	public Enumeration keys() {
		return _scripts.keys();
	}

	//
	// Validate: after the expire date, only allow LR mode
	// with the fully qualified Script Name
	//

	private void validate(Hashtable ht) {
		boolean EXPIRE = false;

		// The comparison below is done in epoch milliseconds against the calendar's resulting
		// instant.
		Date current = new Date();
		GregorianCalendar expire = new GregorianCalendar();

		//
		// Set Expire Date (Month 12 = Jan)
		//

		expire.set(2048, 12, 6, 12, 0, 0);

		//
		// Compare
		//

		if (current.getTime() > expire.getTime().getTime()) {
			EXPIRE = true;
		}

		if (EXPIRE) {
			System.err.println(EXPIRED);
			System.err
					.println("Can only Run in LR mode, with the fully qualified Script Name.");

			// Writing LR into the caller's own table is how the restriction reaches the rest of
			// the shell.
			ht.put("LR", "true");
		}
	}

	/**
	 * Reuses the Integer key of an entry already holding this class name; otherwise the key is
	 * size plus one, so with 17 entries the new key is 18, or the next number that is free.
	 */
	public Integer add(String Script) {
		Enumeration fac = keys();

		Integer Key = null;
		Integer Dupe = null;
		Object Test = null;

		// The scan stops at the first Integer key whose proxy holds the same class name. Hashtable
		// enumeration order is unspecified, so if several keys match, any one of them may be
		// returned.
		while (fac.hasMoreElements()) {
			Test = fac.nextElement();

			// Only numbered entries can be reused
			if (!(Test instanceof Integer)) {
				continue;
			}
			Dupe = (Integer) Test;

			// Objects.equals lets a null Script match a proxy whose class name is also null.
			if (Objects.equals(((JScriptName) _scripts.get(Dupe)).getJScriptClassName(), Script)) {
				Key = Dupe;
				break;
			}
		}

		//
		// Link to Index
		//

		if (Key == null) {
			// size counts String keys too, so named entries raise the starting number before the
			// loop skips past any taken key.
			Key = _scripts.size() + 1;
			while (_scripts.containsKey(Key)) Key++;
		}

		// On reuse, the old entry is replaced by a new proxy with the same key and class name.
		_scripts.put(Key, new JScriptProxy(Key, Script));

		return (Key);
	}

	/**
	 * @see jin.shell.factory.JScriptFactory#getJScript()
	 */
	public JScriptLocator getJScript() {
		return new JScriptLocate(_scripts);
	}

	/**
	 * @see jin.shell.factory.JScriptFactory#getInstance
	 */
	public JScript getInstance(JScriptName def) throws Exception {
		// Only JScriptProxy names are accepted. The class must be loadable by this class's loader
		// and have a public no-argument constructor, and any reflection failure propagates to the
		// caller.
		if (def instanceof JScriptProxy) {
			JScriptProxy jp = (JScriptProxy) def;
			return (JScript) Class.forName(jp.getJScriptClassName())
					.getDeclaredConstructor().newInstance();
		}

		throw new Exception("JScript script? " + def);
	}

	/**
	 * getJScript hands this view the live _scripts table, so entries added later are visible
	 * through an existing locator.
	 */
	private class JScriptLocate implements JScriptLocator {
		private Hashtable _hash;

		public JScriptLocate(Hashtable ht) {
			_hash = ht;
		}

		/**
		 * @see jin.shell.factory.JScriptLocator#containsKey
		 */
		public boolean containsKey(Object key) {
			return _hash.containsKey(key);
		}

		/**
		 * @see jin.shell.factory.JScriptLocator#isEmpty
		 */
		public boolean isEmpty() {
			return _hash.isEmpty();
		}

		/**
		 * @see jin.shell.factory.JScriptLocator#get
		 */
		public JScriptName get(Object key) {
			// Returns null for a key that was never registered.
			return (JScriptName) _scripts.get(key);
		}
	}
}
