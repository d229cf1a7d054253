package jin.shell.factory;

import java.net.URLClassLoader;
import java.util.Hashtable;

//
// Plug-in Interface
//

public interface JScript {
    //
    // Pass thru Data
    //

    Hashtable<String, Object> passData = new Hashtable<String, Object>(10);
    /**
     * Interface fields are implicitly static and final, so this is always null.
     */
    URLClassLoader classLoader = null;

    //
    // Plug-in Program
    //

    void program(Hashtable ht) throws Exception;
}
