package app.property;

public abstract class IntProperty<T> extends Property<T, Integer> {
    public abstract void setIndexedValue(int value, Object object);

    public void setIntValue(T object, Integer value) {
        setIndexedValue(value.intValue(), object);
    }

    public IntProperty(String name) {
        super(Integer.class, name);
    }

    /**
     * Unboxes and hands the value with its target object on to setIndexedValue. A null value throws
     * NullPointerException.
     */
    @Override
    public final void setValue(T object, Integer value) {
        setIntValue(object, value);
    }
}
