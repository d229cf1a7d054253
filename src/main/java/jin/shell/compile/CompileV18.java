package jin.shell.compile;

/**
 * Compiler registered for Java 18: the same javax.tools compile as CompileV24.
 */
public class CompileV18 extends CompileV24 {
}
