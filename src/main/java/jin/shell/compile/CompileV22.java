package jin.shell.compile;

/**
 * Compiler registered for Java 22: the same javax.tools compile as CompileV24.
 */
public class CompileV22 extends CompileV24 {
}
