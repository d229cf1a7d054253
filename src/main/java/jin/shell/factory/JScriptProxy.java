/*
 * Immutable pair of registry key and script class name. It is package-private, so only factory
 * code creates it, and it is the only type getInstance accepts.
 */
package jin.shell.factory;

/*
 * Data Structure
 * 
 * Names and Class Proxy
 * 
 */

class JScriptProxy implements JScriptName {
    private final Object _value;
    private final String _class;

    JScriptProxy(Object o, String s) {
        _value = o;
        _class = s;
    }

    public Object getId() {
        return (_value);
    }

    public String getJScriptClassName() {
        return (_class);
    }
}
