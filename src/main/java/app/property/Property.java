/*
 * Base for a named accessor that reads a value of class V from a T. Each subclass must supply
 * getValue, and setValue throws UnsupportedOperationException naming the property unless a
 * subclass overrides it.
 */
package app.property;

public abstract class Property<T, V> {
    public final String name;
    public final Class<V> type;

    public Property(Class<V> type, String name) {
        this.name = name;
        this.type = type;
    }


    public abstract V getValue(T object);

    public void setValue(T object, V value) {
        throw new UnsupportedOperationException("Property " + this.name + " is read-only");
    }


    public Class<V> getType() {
        return type;
    }
}
