/*
 * Writes .jin scripts into a temp directory and runs JinScript, Source or CompileV17 in a child
 * java there, comparing the combined output. Each script line becomes part of the body of
 * program(Hashtable h). The cases cover parameters and prompting, echo, nested scripts via
 * "!name", shared passData, host commands and compile-only staging. They also cover running staged
 * classes by name, by key or from a jar, the help table, and translating by hand.
 */
package jin.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.spi.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs JinScript in a child java, as the README does: its state is static, so runs in this JVM
 * would leak into each other.
 */
class JinScriptTest {
	@TempDir
	Path wd;

	/** Runs the main class and arguments in a child java in wd, with input on its standard input. */
	static String java(Path wd, String input, String... args) throws Exception {
		// Adding "." to the child's class path lets it load classes compiled into wd.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-opens", "java.base/jdk.internal.loader=ALL-UNNAMED", "-cp", System.getProperty("java.class.path") + File.pathSeparator + "."));
		command.addAll(List.of(args));
		// Errors are merged into standard output, so one string shows both streams in order.
		Process process = new ProcessBuilder(command).directory(wd.toFile()).redirectErrorStream(true).start();
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes());
		}
		// All output is read before waitFor, so the child never stalls on a full pipe.
		String out = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return out;
	}

	/** Writes the script file name in wd; its lines are the method body of program(Hashtable h). */
	void script(String name, String... body) throws Exception {
		Files.writeString(wd.resolve(name), "public void program(Hashtable h) throws Exception {\n"
				+ String.join("\n", body) + "\n}\n");
	}

	/** Runs JinScript in wd with WD=wd and the arguments. */
	String jin(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("jin.shell.JinScript", "WD=" + wd));
		command.addAll(List.of(args));
		return java(wd, "", command.toArray(new String[0]));
	}

	@Test
	void runsAScript() throws Exception {
		script("run.jin", "lout(\"Hello, \" + h.get(\"NAME\") + \"!\");");
		assertEquals("Hello, World!\n", jin("SR=run.jin", "NAME=World"));
	}

	@Test
	void scriptFeatures() throws Exception {
		// "!echo on" prints the next line after the prompt for the missing $2, with double quotes
		// shown as single. "!other.jin" runs other.jin with X=1 in its own table, so main still
		// sees X null and SR as main.jin. passData is shared both ways.
		script("main.jin", "passData.put(\"from\", \"main\");", "!echo on", "lout(\"asked \" + h.get(\"$2\"));",
				"!echo off", "!other.jin \"X=1\"", "lout(\"back \" + h.get(\"X\") + \" \" + h.get(\"SR\") + \" \" + passData.get(\"reply\"));",
				"host(\"echo hosted\");");
		script("other.jin", "lout(\"other \" + h.get(\"X\") + \" \" + passData.get(\"from\"));", "passData.put(\"reply\", \"other\");");
		assertEquals("Enter value for $2: lout('asked ' + h.get('$2'));\nasked two\nother 1 main\nback null main.jin other\nhosted\n",
				java(wd, "two\n", "jin.shell.JinScript", "WD=" + wd, "SR=main.jin"));
	}

	@Test
	void hostReportsAFailingCommandUnlessSilent() throws Exception {
		script("fail.jin", "lout(\"code \" + host(\"echo out; exit 3\"));", "silent = true;",
				"lout(\"silent \" + host(\"echo hidden; exit 4\") + endProcess());");
		// A nonzero exit prints the output, then "Command Invalid:" and the command, and host
		// returns 3. With silent set, nothing is shown and host plus endProcess give "00".
		assertEquals("out\nCommand Invalid: echo out; exit 3\ncode 3\nsilent 00\n", jin("SR=fail.jin"));
	}

	@Test
	void hostReadsErrorsWhileTheCommandRuns() throws Exception {
		// The command writes 50000 lines of "error\n" (300000 characters) to stderr, then "out".
		// Adding "out\n" and "code 0\n" gives 300011 characters. The timeout catches a run that
		// stalls while the command writes errors.
		script("noisy.jin", "lout(\"code \" + host(\"yes error | head -n 50000 >&2; echo out\"));");
		String out = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> jin("SR=noisy.jin"));
		assertTrue(out.endsWith("error\nout\ncode 0\n") && out.length() == 300011,
				() -> out.substring(0, Math.min(200, out.length())));
	}

	@Test
	void translationKeepsCodeBeforeABlockCommentAndAValueThatEndsALine() throws Exception {
		script("lines.jin", "String open = \"/*\"; /* the code before this comment stays */", "lout(open + h.get(\"$A\")); // needs $A");
		assertEquals("Enter value for $A: /*a\n", java(wd, "a\n", "jin.shell.JinScript", "WD=" + wd, "SR=lines.jin"));
	}

	@Test
	void compileOnlyStagesTheClassAndRunsNothing() throws Exception {
		script("staged.jin", "lout(\"ran\");");
		// CP=true prints nothing, leaves staged.class in wd and deletes staged.java, unless
		// $DS=false is also given.
		assertEquals("", jin("SR=staged.jin", "CP=true"));
		assertTrue(Files.exists(wd.resolve("staged.class")));
		assertFalse(Files.exists(wd.resolve("staged.java")));
		assertEquals("", jin("SR=staged.jin", "CP=true", "$DS=false"));
		assertTrue(Files.exists(wd.resolve("staged.java")));

		// The missing semicolon makes compilation fail, and nothing runs.
		script("broken.jin", "lout(\"ran\")");
		String out = jin("SR=broken.jin");
		assertTrue(out.contains("Script did not compile."), out);
		assertFalse(out.contains("ran\n"), out);
	}

	@Test
	void runsStagedProgramsByClassNameAndByKey() throws Exception {
		script("staged.jin", "lout(\"staged \" + h.get(\"SR\"));");
		jin("SR=staged.jin", "CP=true");
		// jin.properties maps the keys hi and 7 to the class staged. The run's SR stays the key
		// that was given.
		Files.writeString(wd.resolve("jin.properties"), "hi=staged\n7=staged\n");
		assertEquals("staged staged\n", jin("LR=true", "SR=staged"));
		assertEquals("staged hi\n", jin("SR=hi"));
		assertEquals("staged 7\n", jin("SR=7"));
	}

	@Test
	void runsAStagedProgramFromALibraryJar() throws Exception {
		script("packed.jin", "lout(\"packed \" + h.get(\"X\"));");
		// CD=out writes the class into out. It is then packed into lib/packed.jar, which
		// LIBRARY=lib points the run at.
		jin("SR=packed.jin", "CP=true", "CD=out");
		Files.createDirectory(wd.resolve("lib"));
		ToolProvider.findFirst("jar").get().run(System.out, System.err,
				"cf", wd.resolve("lib/packed.jar").toString(), "-C", wd.resolve("out").toString(), "packed.class");
		assertEquals("packed 1\n", jin("LR=true", "SR=packed", "LIBRARY=lib", "X=1"));
	}

	@Test
	void helpShowsTheParameterTableAndRunsNothing() throws Exception {
		// HP=true prints the table and runs nothing, so the missing script causes no error.
		assertEquals("\nCF=String\tCommand File; default: JShell.cmd\n" + "WD=String\tWorking Directory for files; default: ./\n"
				+ "HP=boolean\tThis Help, false;\n" + "Note=\tJin will always check for CF and WD.\n",
				jin("HP=true", "SR=missing.jin"));
	}

	@Test
	void translatesCompilesAndRunsByHand() throws Exception {
		// The shebang and both kinds of comment are dropped. The package line stays, the interface
		// line joins the implements clause, and "!other.jin" becomes a JinScript.main call.
		Files.writeString(wd.resolve("byhand.jin"), "#!/usr/bin/env jin\npackage pk;\ninterface Runnable\n@SuppressWarnings(\"all\")\n"
				+ "public void program(Hashtable h) throws Exception {\n// dropped\n/* dropped\ndropped */\n!other.jin \"X=2\"\n}\n"
				+ "public void run() {}\n");
		script("other.jin", "lout(\"other \" + h.get(\"X\"));");
		java(wd, "", "jin.shell.Source", "SR=byhand.jin");
		String source = Files.readString(wd.resolve("byhand.java"));
		assertTrue(source.contains("package pk;"), source);
		assertTrue(source.contains("@SuppressWarnings(\"all\")\npublic class byhand extends Shell implements JScript,Runnable {"), source);
		assertTrue(source.contains("_argv_[0] = \"SR=other.jin\";\n\t_argv_[1] = \"X=2\";\n\tjin.shell.JinScript.main(_argv_);"), source);
		assertFalse(source.contains("dropped") || source.contains("#!"), source);

		java(wd, "", "jin.shell.compile.CompileV17", "$CN=byhand.java");
		// The class lands under pk/ to match its package.
		assertTrue(Files.exists(wd.resolve("pk/byhand.class")));
		assertEquals("other 2\n", java(wd, "", "pk.byhand"));
		assertEquals("other 2\n", jin("SR=byhand.jin"));
		assertTrue(java(wd, "", "jin.shell.Source", "SR=byhand.java").contains("Script must NOT end with .java"));
	}
}
