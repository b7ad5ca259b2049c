package app.property;

public abstract class IntProperty<T> extends Property<T, Integer> {
    public abstract void setIndexedValue(int index, Object arg);

    public static void setIntValue(Integer arg) {
        setIntValue(arg.intValue());
    }

    public IntProperty(String name) {
        super(Integer.class, name);
    }

    /**
     * The target object is not passed on; only the value reaches setIntValue.
     */
    @Override
    public final void setValue(T object, Integer value) {
        setIntValue(value);
    }
}
