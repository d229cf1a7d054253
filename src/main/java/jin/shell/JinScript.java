package jin.shell;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;

import jin.shell.factory.JScript;
import jin.shell.factory.JScriptFactory;
import jin.shell.factory.JScriptLocator;
import jin.shell.factory.JScriptName;

/** The {@literal JinScript} class has only a main program. The {@literal main()} processes the switches,
 * loads the {@literal JScriptFactory} and selects where to find the script to load.
 * Based on this information the factory is used to get the {@literal JScriptName}
 * of the staged program to be loaded and run. The {@literal LR=True} is used to tell the
 * {@literal JinScript} that the name in the {@literal SR} was a script name or a key to the desired
 * staged program.
 *
 * <p>When {@literal LR} is not set, the script is first turned into Java source and compiled by the
 * compiler selected for the running Java version, then the compiled class is added to the factory
 * and run. Nested calls push the current parameters on a stack and restore them afterwards.</p>
 */
public class JinScript {

	/** {@literal factoryClass} is the factory class loaded by name */
	private static Class factoryClass = null;
	
	/** {@literal jsfactory} controller of staging area */
	private static JScriptFactory jsfactory = null;

	/** {@literal locator}, i.e. Locator of staged programs */
	private static JScriptLocator locator = null;
	
	/** The {@literal jinScript} is the staged program that is run */
	private static JScript jinScript = null;
	
	/** The {@literal jinCompiler} is loaded only if needed */
	private static JScript jinCompiler = null;
	
	/** The {@literal jinSourceGenerator} is loaded only if needed */
	private static JScript jinSourceGenerator = null;
	
	/** The {@literal jinName}, i.e. Staging Index of code if any to be loaded and run */
	private static JScriptName jinName = null;
	
	/** Parameter types by which the factory {@literal constructor} is found */
	private static final Class[] initTypes  = new Class[1];
	
	/** Arguments given to the factory {@literal constructor} */
	private static final Object[] initargs = new Object[1];
	
	/** constructor is for constructor of the factory class, {@literal jsfactory} */
	private static Constructor constructor = null;
	
	/** parameters loaded are accumlated here and given to scripts */
	private static Hashtable parameters = null;
	
	/** {@literal stack} of main instance stack */
	private static final Stack stack = new Stack();
	
	/** {@literal FACTORY}, name of factory to load */
	private static final String FACTORY = "jin.shell.factory.JScriptDefaultFactory";
	
	/** {@literal loadRunProgram} static value for next recursive iteration starts */
	private static boolean loadRunProgram = false;
	
	/** objectIndex initialized and for specifying stage program to load,  needs full name */
	private static Object objectIndex = null;
	
	/** Version of the running Java, used to select the compiler */
	private static float javaVersion;
	
	/**
	 * The {@literal main()} is for interfacing to the using program.
	 * 
	 * @param args is the array of parameters defining and identifying script.
	 * @exception IOException thrown is input/output error occurs.
	 */
	public static void main(String[] args) throws IOException {
		// The version is read once per call, so nested calls from generated scripts see the same
		// value.
		javaVersion = (float) Data.getVersion();
		// Non-null parameters mean this is a nested call from a running script, so the caller's
		// set is saved on the stack and restored after the nested program runs.
		if (parameters != null) {
			GetParameters.remove("LR");
			stack.push(parameters);
		}

		/*   1. GET PARAMETERS FOR THIS run */
		parameters = new Hashtable(GetParameters.getParameters(args));
		
		/*   2. TEST IF INFRASTRUCTURE READY */
		Classpath.addFiles(parameters);
		// The factory is built only on the first call; nested calls reuse it, so the parameters
		// given to its constructor are those of the outermost run.
		if (factoryClass == null) {
			try {
				factoryClass = Class.forName(FACTORY);
				// The constructor is looked up by the runtime class of the parameter table, so the
				// factory must declare a constructor taking that exact class.
				initTypes[0] = parameters.getClass();
				constructor = factoryClass.getConstructor(initTypes);
				initargs[0] = parameters;
				jsfactory = (JScriptFactory)constructor.newInstance(initargs);
				locator = jsfactory.getJScript();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		if (Boolean.valueOf((String)parameters.get("HP"))) {
			GetParameters.setParameterInfo(Data.info);
			GetParameters.displayParameterInfo();
			return;
		}

		/*  3. TEST IF PROGRAM LOAD */
		try {
			// A missing LR gives a null string, which Boolean.valueOf turns into false.
			loadRunProgram = Boolean.valueOf((String)parameters.get("LR"));
		} catch (Exception exception) {
			loadRunProgram = false;
		}

		/*   4. INITIALIZE STAGE OBJECT INDEX BUT TYPE TO CARRY ON IS UNKNOWN */
		objectIndex = null;
		String srParam = null;
		try {
			srParam = (String)parameters.get("SR");
			// A numeric SR is taken directly as the staging index, e.g. "SR=3" loads staged
			// program 3 without compiling.
			objectIndex = Integer.parseInt(srParam);
			loadRunProgram = true;
		} catch (NumberFormatException nfe) {
			// A non-numeric SR is used as a key only when the locator already knows its upper-case
			// form; otherwise the script is generated and compiled.
			if (srParam != null && locator.get(srParam.toUpperCase()) != null) {
				objectIndex = srParam.toUpperCase();
				loadRunProgram = true;
			}
		}

		/*   5. GENERATE AND COMPILE THE SCRIPT UNLESS IT IS ALREADY STAGED */
		try {
			if (loadRunProgram == false) {
				/*  5.1 GENERATE THE JAVA SOURCE OF THE SCRIPT */
				jinName = locator.get(-1);
				// Index -1 is the source generator; it runs only when the located name also
				// reports id -1.
				jinSourceGenerator = jsfactory.getInstance(jinName);
				Object id = jinName.getId();
				if (jinName != null) {
					if (id instanceof Integer) {
						if (((Integer)id).intValue() == -1) {
							jinSourceGenerator.program(parameters);
						}
					}
				}
				/*  5.2 ACQUIRE COMPILER PROGRAM FOR RUNNING ON THIS RELEASE  */
				int versionScale = 10;
				if ((javaVersion >= 9.0 ) && (javaVersion < 10.0)) {
					versionScale = 1;
				}
				// For 1.x versions the tenths digit picks the compiler, e.g. 1.8 gives 18 % 10 = 8
				// and index -8; for 9.x the scale is 1, so 9.0 gives -9.
				int compilerIndex = (Math.round((javaVersion * versionScale) % 10) * -1);
				// For 10 and later the scaled value ends in zero, e.g. 11.0 gives 110 % 10 = 0, so
				// the rounded whole version is used, giving -11.
				if (compilerIndex == 0) {
					compilerIndex = Math.round(javaVersion) * -1;
				}
				jinName = locator.get(compilerIndex);
				jinCompiler = jsfactory.getInstance(jinName);
				jinCompiler.program(parameters);
				/* TEST PARAMETER $OK REPORTS A SUCCESSFUL COMPILE */
				if (compilerIndex < -3) {
					if (Integer.parseInt((String)parameters.get("$OK")) != 0) {
						throw new Exception("Script did not compile.");
				  }
				} else {
					if (Boolean.valueOf((String)parameters.get("$OK")) == false) {
						throw new Exception("Script did not compile.");
					}
				}
				// The generated source file is deleted unless $DS is given and is not "true".
				boolean deleteSource = ((String)parameters.get("$DS")) == null ? 
						true : Boolean.valueOf((String)parameters.get("$DS"));
				String className = (String)parameters.get("$CN");
				if (className != null) {
					if (deleteSource == true) {
						File file = new File(className);
						file.delete();
					}
				}
				String packagePrefix = (String)parameters.get("PK");
				if (packagePrefix == null) packagePrefix = "";
				// The compiled class is registered under its package prefix plus the class name
				// the generator stored in $SR.
				objectIndex = jsfactory.add(packagePrefix + parameters.get("$SR"));
			} else if (objectIndex == null) {
				objectIndex = jsfactory.add((String)parameters.get("SR"));
		  }
			// With CP=true the script is compiled and staged but not run.
			if ("true".equalsIgnoreCase((String)parameters.get("CP")) == false) {
				jinName = locator.get(objectIndex);
				jinScript = jsfactory.getInstance(jinName);
				jinScript.program(parameters);
			}
			// On the outermost call the stack is empty, so this pop ends in the
			// EmptyStackException handler below.
			parameters = (Hashtable)stack.pop();
		} catch (EmptyStackException ese) {
			/* outermost call, there are no saved parameters to restore */
		} catch (Exception e) {
			System.err.println("Builder Logic in ERROR JScriptFactory");
			e.printStackTrace();
			if (!stack.isEmpty()) parameters = (Hashtable)stack.pop();
		}
	}
}
