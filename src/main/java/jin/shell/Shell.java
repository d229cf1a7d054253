package jin.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Objects;

/**
 * The abstract {@literal Shell} is a base class for interpretive programs.
 * It offers console output and input and asking the user for missing parameters.
 *
 * @see JinScript
 */
public abstract class Shell extends CommandProcessor {
	/** parameters is the information supplied to the Shell */
	public Hashtable parameters = null;
	
	/**
	 * The {@literal in} is the BufferedReader from System.in Stream
	 * for asking user for information not found
	 */
	private final static BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	/**
	 *  The {@literal Shell} constructor has no parameters.
	 */
	public Shell() {
	}
	
	/**
	 *  The {@literal Shell} constructor obtains the parameters
	 *  that are used as the property set of the {@literal Shell}.
	 *  
	 *  @param argv {@literal String[]} array of parameters.
	 */
	public Shell(String[] argv) {
		// Parameters come from the argument array, so the no-argument constructor leaves them
		// null.
		parameters = GetParameters.getParameters(argv);
	}

	/**
	 * The {@literal tout}, text output, uses the Java System.out PrintStream.
	 * 
	 * @param text is what is to be written to {@code System.out}
	 */
	protected static void tout(Object text) {
		System.out.print(text);
	}

	/**
	 * The {@literal lout}, line output, writes the text followed by a line separator.
	 * 
	 * @param text is what is to be written to {@code System.out}
	 */
	protected static void lout(Object text) {
		System.out.println(text);
	}	
	
	/**
	 * The {@literal tin}, text input, uses the Java BufferedReader {@literal in}.
	 * 
	 * @exception IOException thrown is input/output error occurs.
	 */
	protected static String tin() throws IOException {
		return in.readLine();
	}	
	
	/**
	 * The {@literal ask} gets a parameter from user when it is missing or empty,
	 * mimmics the C-Shell.
	 * 
	 * @param argument is the name of the parameter required for the computation.
	 * @param params is the property set of parameters.
	 * @exception IOException thrown is input/output error occurs.
	 */
	protected static void ask(String argument, Hashtable params) throws IOException {
		// A value counts as missing when it is absent or empty; it must be a String, or the cast
		// fails.
		if ((params.get(argument) == null) || (((String)params.get(argument)).length() == 0)) {
			Shell.tout("Enter value for "+argument+": " );
			// At the end of input the value is empty, as in the C-Shell.
			params.put(argument, Objects.toString(Shell.tin(), ""));
		}
	}
}
