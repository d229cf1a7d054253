package jin.shell.compile;

/**
 * Compiler registered for Java 21: the same javax.tools compile as CompileV24.
 */
public class CompileV21 extends CompileV24 {
}
