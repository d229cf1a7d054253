package jin.shell.compile;

/**
 * Compiler registered for Java 17: the same javax.tools compile as CompileV24.
 */
public class CompileV17 extends CompileV24 {
}
