package jin.shell;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import jin.shell.factory.JScript;

/**
 * Source translates a script into a Java source file, so that it can be
 * compiled and run.
 */
public class Source implements JScript {
	
	/** Generated call of {@code jin.shell.JinScript.main} */
	private static final String JSCRIPT = 
			"\tjin.shell.JinScript.main(_argv_); ";
	
	/**
	 * The <b>main</b> method translates the script named by the parameters.
	 */
	public static void main(String[] argv) throws Exception {
		new Source().program(GetParameters.getParameters(argv));
	}

	/**
	 * Writes the Java source for the script named by {@literal SR}.
	 * The file name of the source is put in {@literal $CN}, the class name in {@literal $SR}.
	 */
	@Override
	public void program(Hashtable ht) throws Exception {
		String loadRun = (String)ht.get("LR");
		String sourceName = (String)ht.get("SR");
		String name = (new File(sourceName)).getName();
		String workingDir = (String)ht.get("WD");
		boolean echo = false;
		// Files ending in .java are refused unless LR is set, in which case nothing is generated.
		if ((name == null) || name.endsWith(".java"))  {
			if (loadRun != null) return;
			throw new Exception("Script must NOT end with .java");
		}
		int index = name.lastIndexOf(".");
		int count = name.length();
		String sourceFileName = name;
		// A dot within the last seven characters is taken as an extension and cut off; otherwise a
		// dot is appended so the cut removes nothing, e.g. "run.jin" gives class "run".
		if ((index == (-1)) || (index < (count - 7))) {
			sourceFileName = sourceFileName + ".";
		}
		sourceFileName = sourceFileName.substring(0, sourceFileName.lastIndexOf("."));
		String className = sourceFileName;
		sourceFileName = sourceFileName + ".java";
		if ((workingDir != null) && (workingDir.length() > 0)) {
			  if (workingDir.endsWith(Data.fSeparator) == false) {
				  workingDir = workingDir + Data.fSeparator;
			  }
			  name = workingDir + name;
			  sourceFileName = workingDir + sourceFileName;
		}
		FileInputStream fis = new FileInputStream(new File(name));
		FileWriter fw = new FileWriter(sourceFileName);
		BufferedReader scriptReader = new BufferedReader(new InputStreamReader(fis));
		BufferedWriter sourceWriter = new BufferedWriter(fw);
		
		String line = null;
		int i = 0;
		// $CN and $SR are read by JinScript after compiling, to delete the source and register the
		// class.
		ht.put("$CN", sourceFileName);
		ht.put("$SR", className);
		// 1 get !call 
		// 2 get $vals
		boolean isCode = false;
		List interfaceList = new ArrayList();
		List annotationList = new ArrayList();
		sourceWriter.write(Data.header);
		while ((line = scriptReader.readLine()) != null) {
			  // Comment lines, and a block comment through its closing line, are skipped before
			  // any other handling.
			  isCode = code(scriptReader, line);
			  if (isCode == false) continue;
			  if (line.trim().toLowerCase().startsWith("!echo on")) {
				  echo = true;
				  continue;
			  } else if (line.trim().toLowerCase().startsWith("!echo off")) {
				  echo = false;
				  continue;
			  }
			  // i stays zero until the class header is written, so package, import and blank lines
			  // are copied only before the first code line.
			  if ((line.startsWith("package") || 
					  (line.trim().equals("")) || (line.startsWith("import"))) && 
					  (i == 0)) {
				  /* LINES BEFORE THE CLASS ARE COPIED AS THEY ARE	*/
				  echo(echo, line, sourceWriter);
				  sourceWriter.write(line + "\n");
				  if (line.startsWith("package")) {
					  // PK holds the package name with a trailing dot, e.g. "package a.b;" gives
					  // "a.b.".
					  ht.put("PK", line.substring("package".length() + 1, 
							  line.indexOf(";")).trim() + ".");
				  }
			  } else {
				  // An interface line lists extra interfaces added after JScript in the generated
				  // class header.
				  if (line.startsWith("interface") && i == 0) {
					  StringTokenizer s = new StringTokenizer(line, " \n\t,@;");
					  s.nextToken();
					  while (s.hasMoreTokens()) {
						  interfaceList.add(s.nextToken());
					  }
				  } else if (line.trim().startsWith("@") && i == 0) {
					  annotationList.add(line);						  
				  } else if (i == 0) {
					  /* WRITE FIRST PART OF SOURCE FROM DATA */
					  for (i = 0; i < Data.source.length - 1; ++i) {
						  // Template parts ending in these words are completed with the class
						  // name.
						  if (Data.source[i].endsWith("class ") || 
								  Data.source[i].endsWith("public ") ||
								  Data.source[i].endsWith("new ")) {
							  /* THESE PARTS ARE FOLLOWED BY THE CLASS NAME,
							   * THE CLASS DECLARATION IS PRECEDED BY THE ANNOTATIONS
							   */
							  if (Data.source[i].endsWith("class ")) {
								  for (int j = 0; j < annotationList.size(); ++j) {
									  echo(echo, line, sourceWriter);		                  
									  sourceWriter.write(annotationList.get(j) + "\n");
								  }									  
							  }
							  echo(echo, line, sourceWriter);		                  
							  sourceWriter.write(Data.source[i]+className);
						  } else {
							  echo(echo, line, sourceWriter);		                  
							  sourceWriter.write(Data.source[i]);
						  }
						  if (Data.source[i].endsWith("JScript")) {
							  for (int j = 0; j < interfaceList.size(); ++j) {
								  echo(echo, line, sourceWriter);		                  
								  sourceWriter.write("," + interfaceList.get(j));
							  }									  
							  sourceWriter.write(" {");
						  }
					  }
					  echo(echo, line, sourceWriter);
					  sourceWriter.write(line + "\n");
				  } else {
					  /*  HANDLE EITHER $VALS OR !CALL */
					  if (line.indexOf("$") > -1)  getAsk(line,sourceWriter,ht);
					  if ((line.trim().startsWith("!")) || 
							  (((line.trim().startsWith("@")) && (Data.versionValue < 1.5) ))) {
						  getCall(line, sourceWriter);
						  // The script line is kept in the source as a comment after its call is
						  // generated.
						  line = "//"+line;
					  }
					  echo(echo, line, sourceWriter);
					  sourceWriter.write(line + "\n");
				  }
			  }
			  sourceWriter.flush();
		}
		sourceWriter.write(Data.source[Data.source.length - 1]);
		scriptReader.close();
		sourceWriter.close();
	}

	/**
	 * The {@literal getCall(line, bw)}'s parameters  {@literal line} and 
	 * {@literal bw} generates the call for the main for the script JinScript.
	 * 
	 * @param line is the current line buffer from the script.
	 * @param bw is the {@code BufferWriter} for the intermediat source script.
  * @exception IOException thrown is input/output error occurs.
	 */
	private boolean getCall(String line, BufferedWriter bw) throws IOException {
		StringTokenizer s = new StringTokenizer(line," \n\t,@;!");
		
		int ctEl = s.countTokens();
		// The first token is the program name, passed as SR; the rest are copied as Java
		// expressions into the argument array.
		if (ctEl == 0) {
			return false;
		}
		/*   1. INITIALIZE THE ARGUMENT LIST 'FRAME'  */
		bw.write("	_argv_ = new String[" + Integer.toString(ctEl) + "];\n");
		/*   2. GET THE NAME OF THE SUBROUTINE AS $0 */
		bw.write("	_argv_[0] = \"SR="+s.nextToken() + "\";\n");
		ctEl = 1;
		/*   3. LOOP THROUGH EACH ARGUMENT BUT IGNORING LEADING ! */
		while (s.hasMoreTokens()) {
			bw.write("	_argv_["+Integer.toString(ctEl)+"] = "+s.nextToken()+";\n");
			ctEl++;
		}
		/*   4. FINISH OUT CALL TO JinScript  					*/
		bw.write(JSCRIPT + "\n");
		return true;
	}

	/**
	 * The {@literal getAsk(line, bw, h)} generates an {@literal ask} call for every
	 * {@literal $} value in {@literal line} that has no value in {@literal h}.
	 * 
	 * @param line is the current line buffer from the script.
	 * @param bw is the {@literal BufferWriter} for the intermediat source script.
	 * @param h is the property set of parameters.
  * @exception IOException thrown is input/output error occurs.
	 */
	private boolean getAsk(String line, BufferedWriter bw, Hashtable h) throws IOException {
		String dollarValue = null;
		boolean hasIt = false;
			int index = line.indexOf("$");
			int thirdIndex = 0;
			String newLine = line;
			while (index > -1) {
				/* A $ VALUE IS $X OR $X9 */
				try {
					// A $ value is $ and one character, plus one digit if present, e.g. "$A1" or
					// "$B".
					thirdIndex = Integer.parseInt(newLine.substring(index+2, index+3));
					thirdIndex = 3;
				} catch (NumberFormatException nfe) {
					thirdIndex = 2;
				} catch (StringIndexOutOfBoundsException sioobe) {
					thirdIndex = 2;
				}
				dollarValue = newLine.substring(index, index+thirdIndex);
				String value = (String)h.get(dollarValue);
				if ((value == null) || (value.length() == 0)) {
					bw.write("	ask(\""+dollarValue+"\",h);\n");
				}
				/* BUILD NEXT LINE FOR PROCESSING */
				newLine = newLine.substring(index+thirdIndex);
				index =   newLine.indexOf("$");
				hasIt = true;
			}
		return hasIt;
	}
	
	/**
	 * The {@literal code(scriptReader, line)} tells whether {@literal line} is code;
	 * comment lines and block comments are skipped.
	 * 
	 * @param scriptReader is the BufferedReader of the current line from the script image.
	 * @param line is the current line buffer from the script.
  * @exception IOException thrown is input/output error occurs.
	 */
	private boolean code(BufferedReader scriptReader, String line) throws IOException {
		if (line.trim().startsWith("//")) {
			return false;
		} else if (line.trim().startsWith("#!")) {
			return false;
		} else if (line.trim().startsWith("/*")) {
			String lineCheck = line;
			while (lineCheck != null) {
				// The line that opens with the marker is tested too, so a block comment closed on
				// the same line skips only that line.
				if (lineCheck.indexOf("*/") > -1) return false;
				lineCheck = scriptReader.readLine();
			}
		}
		return true;
	}
	
	/**
	 * The {@literal echo(echo, line, sourceWriter)}'s parameters  {@literal echo} and 
	 * {@literal line} outputs the line to source {@code sourceWriter}.
	 * 
	 * @param echo is boolean filag to test line to source {@code sourceWriter}.
	 * @param line is the current line buffer from the script.
	 * @param sourceWriter is the BufferedWriter of the intermediat source script.
  * @exception IOException thrown is input/output error occurs.
	 */
	private void echo(boolean echo, String line, BufferedWriter sourceWriter) throws IOException {
		if (echo) {
			// Double quotes are replaced by single quotes so the echoed line stays a valid Java
			// string literal.
			sourceWriter.write("\tSystem.out.println(\"" + line.replace('"', '\'') + "\");\n");
		}
	}
}
