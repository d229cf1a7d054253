/*
 * Compiles the Java source file named by $CN with the system compiler. It passes an output
 * directory from CD (default "."), a classpath from CL (default this JVM's class path) and one
 * extra option from CO (default -nowarn). The compiler's exit status goes back into the table
 * under $OK as a string, "0" on success.
 */
package jin.shell.compile;

import java.util.Hashtable;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import jin.shell.GetParameters;
import jin.shell.factory.JScript;

public class CompileV24 implements JScript {
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

    private final String option = "-d";
    private final String directory = ".";

    /**
     * Shared by every program call on this instance, which overwrites all six slots each time.
     */
    private final String[] args = new String[6];

    public static void main(String[] args) {
        try {
            new CompileV24().program(GetParameters.getParameters(args));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void program(Hashtable ht) throws Exception {
        String file = (String) ht.get("$CN");

        String Dir = (String) ht.get("CD");
        String opt = (String) ht.get("CO");

        if ((Dir == null) || (Dir.length() == 0)) {
            Dir = directory;
        }

        args[0] = option;
        args[1] = Dir;

        args[2] = file;

        args[3] = "-classpath";
        args[4] = (String) ht.get("CL");

        if ((args[4] == null) || (args[4].length() == 0)) {
            args[4] = System.getProperty("java.class.path");
        }

        args[5] = (opt == null ? "-nowarn" : opt);


        int i = compiler.run(null, null, null, args);

        ht.put("$OK", Integer.toString(i));
    }
}
