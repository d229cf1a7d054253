/*
 * Adds jar files, class files and directories to the running JVM's system class loader at run
 * time. addFiles scans a parameter table for keys starting with "library" or "classpath", splits
 * their values into path tokens, and expands library directories into their .jar and .class files.
 * It passes each entry to addURL, as a URL when it contains "file:" and otherwise through a File.
 * addURL reaches the loader's non-public append method by reflection.
 */
package jin.shell;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class Classpath {

	/**
	 * Parameter types used to look up URLClassLoader.addURL(URL) by reflection.
	 */
	@SuppressWarnings("rawtypes")
	private static final Class[] parameters = new Class[] { URL.class };
	
	public static void addFile(String s) throws IOException {
	    addFile(new File(s));
	}
	
	public static void addFile(File f) throws IOException {
	    addURL(f.toURL());
	}
	
	public static void addFiles(Hashtable files) throws IOException {
		if (files == null) return;
		List l;

		Enumeration enumeration = files.keys();
		while (enumeration.hasMoreElements()) {
			// Keys are cast to String, so a table holding any other key type throws
			// ClassCastException here.
			String key = (String) enumeration.nextElement();
			l = null;
			
			// The prefix match ignores case, so keys such as LIBRARY or library2 both count;
			// library values are resolved against the WD entry.
			if (key.toLowerCase().startsWith("library")){
				l = extractClasspaths((String)files.get(key));
				l = extractLibrarypaths(l, (String)files.get("WD"));
			} else if (key.toLowerCase().startsWith("classpath")) {
				l = extractClasspaths((String)files.get(key));
			} else {
				continue;
			}

			for (int x = 0; l != null && l.size() > x; x++) {
				String c = (String)l.get(x);
				// Example: "lib/a.jar" goes through File, while "file:/x/a.jar" is parsed as a
				// URL; a malformed URL throws and ends the loop.
				if (c.indexOf("file:") == -1) {
					addFile(c);
				} else {
					URL u = new URL(c);
					addURL(u);
				}
			}		
			
		}
	}

	private static List extractClasspaths(String in){
		List l = new ArrayList();
		if (in == null) return l;
	    // Space, comma, semicolon and exclamation mark all separate entries and empty tokens are
	    // dropped, so "a.jar;; b.jar" yields two.
	    StringTokenizer tokens = new StringTokenizer(in, " ,;!");
	    
	    while (tokens.hasMoreTokens())
            l.add(tokens.nextToken());
	    
	    return l;
	}

	private static List extractLibrarypaths(List paths, String wd){
		if (paths == null) return null;

		FilenameFilter f = new FilenameFilter() {
			String[] fNames = new String[]{".jar", ".class"};
			
	        public boolean accept(File dir, String name) {
	        	for (int i = 0; i < fNames.length; i ++) {
	        		if (name.endsWith(fNames[i])) return true;
	        	}

	        	return false;
	        }
	        
	        public void setFilters(String[] filters){
	        	fNames = filters;
	        }
	        
		};
		
		List returnList = new ArrayList();
		for (Object o : paths){
			String s = (String)o;

			File l = new File(s);
			// Example: "lib" with WD "/app" lists /app/lib; an absolute path ignores WD.
			if (wd != null && !l.isAbsolute()) l = new File(wd, s);
			String[] libraryContents = l.list(f);
			// list returns null when the path is not a readable directory, so that entry adds
			// nothing.
			if (libraryContents == null) continue;

			// The fixed-size list writes through to the listed array, so set below works but add
			// would not.
			List curLib = Arrays.asList(libraryContents);

			for (int i = 0; i < curLib.size(); i++){
				if (((String)curLib.get(i)).indexOf("file:") == -1){
					// Prefixes the directory, so "a.jar" in /app/lib becomes /app/lib/a.jar.
					curLib.set(i, l.getPath() + File.separator + curLib.get(i));
				}
			}
			
			returnList.addAll(curLib);
		}
		
		return returnList;
	}
	
    /**
     * Adds the URL to the system class loader through its protected addURL method via reflection,
     * or, where the system loader is not a URLClassLoader (Java 9 and later), appends the URL's path
     * through its appendToClassPathForInstrumentation method, which needs
     * --add-opens java.base/jdk.internal.loader=ALL-UNNAMED; any failure becomes an IOException.
     */
    public static void addURL(URL u) throws IOException {
        ClassLoader sysloader = ClassLoader.getSystemClassLoader();

		try {
	        Method method = URLClassLoader.class.getDeclaredMethod("addURL",parameters);
	        Object path = u;
	        if (!(sysloader instanceof URLClassLoader)) {
	        	method = sysloader.getClass().getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
	        	path = u.getPath();
	        }
	        // Both target methods are non-public, so access must be granted before invoking.
	        method.setAccessible(true);
	        method.invoke(sysloader,path);
		} catch (java.lang.Throwable t) {
	        t.printStackTrace();
	        throw new IOException("Error, could not add URL to system classloader");
	    }
    }
}
