/*
 * Checks that GetParameters and GetParameters2 merge four sources into one table: name=value and
 * name~value arguments, bare words as $1 and $2, a properties file named by CF inside WD, and
 * system properties.
 */
package jin.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GetParametersTest {
	@TempDir
	Path wd;

	static void assertParsed(Hashtable p) {
		// The expected string shows that file keys are read upper-case, so fromFile becomes
		// FROMFILE. A system property replaces a key the file already set (REPLACED), but adds
		// nothing new, so ABSENT stays null.
		assertEquals("1 2 plain other file system null", p.get("A") + " " + p.get("B") + " " + p.get("$1") + " " + p.get("$2")
				+ " " + p.get("FROMFILE") + " " + p.get("REPLACED") + " " + p.get("ABSENT"));
	}

	@Test
	void argumentsConfigFileAndSystemProperties() throws Exception {
		Files.writeString(wd.resolve("my.properties"), "fromFile=file\nreplaced=file\n");
		System.setProperty("replaced", "system");
		System.setProperty("absent", "system");
		String[] args = {"A=1", "B~2", "plain", "other", "CF=my.properties", "WD=" + wd};

		assertParsed(GetParameters.getParameters(args));
		GetParameters.remove("A");
		// After remove("A"), a call with no arguments no longer yields A.
		assertNull(GetParameters.getParameters(new String[0]).get("A"));

		assertParsed(new GetParameters2().getParameters(args));
		// A fresh GetParameters2 given no arguments has no B.
		assertNull(new GetParameters2().getParameters(new String[0]).get("B"));
	}
}
