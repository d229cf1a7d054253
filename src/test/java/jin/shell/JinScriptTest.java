package jin.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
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
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-opens", "java.base/jdk.internal.loader=ALL-UNNAMED", "-cp", System.getProperty("java.class.path") + File.pathSeparator + "."));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).directory(wd.toFile()).redirectErrorStream(true).start();
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes());
		}
		String out = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return out;
	}

	@Test
	void runsAScript() throws Exception {
		Files.writeString(wd.resolve("run.jin"), "public void program(Hashtable h) throws Exception {\n"
				+ "\tlout(\"Hello, \" + h.get(\"NAME\") + \"!\");\n}\n");
		assertEquals("Hello, World!\n", java(wd, "", "jin.shell.JinScript", "WD=" + wd, "SR=run.jin", "NAME=World"));
	}

	@Test
	void runsAStagedProgramFromALibraryJar() throws Exception {
		Files.writeString(wd.resolve("packed.jin"), "public void program(Hashtable h) throws Exception {\n"
				+ "\tlout(\"packed \" + h.get(\"X\"));\n}\n");
		java(wd, "", "jin.shell.JinScript", "WD=" + wd, "SR=packed.jin", "CP=true", "CD=out");
		Files.createDirectory(wd.resolve("lib"));
		ToolProvider.findFirst("jar").get().run(System.out, System.err,
				"cf", wd.resolve("lib/packed.jar").toString(), "-C", wd.resolve("out").toString(), "packed.class");
		assertEquals("packed 1\n", java(wd, "", "jin.shell.JinScript", "LR=true", "SR=packed", "LIBRARY=lib", "X=1"));
	}

	@Test
	void helpShowsTheParameterTableAndRunsNothing() throws Exception {
		assertEquals("\nCF=String\tCommand File; default: JShell.cmd\n" + "WD=String\tWorking Directory for files; default: ./\n"
				+ "HP=boolean\tThis Help, false;\n" + "Note=\tJin will always check for CF and WD.\n",
				java(wd, "", "jin.shell.JinScript", "HP=true", "SR=missing.jin"));
	}
}
