/*
 * Read-only lookup of registered scripts by Integer or String key.
 */
package jin.shell.factory;

public interface JScriptLocator {
    JScriptName get(Object key);

    boolean containsKey(Object key);

    boolean isEmpty();
}
