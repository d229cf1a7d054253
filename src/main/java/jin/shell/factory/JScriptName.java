/*
 * Pairs a registry key with the class name the factory instantiates.
 */
package jin.shell.factory;

public interface JScriptName {
    Object getId();

    String getJScriptClassName();
}
