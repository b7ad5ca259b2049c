/*
 * Float-valued property whose setValue unboxes the Float and passes it to setFloatValue, so a null
 * value throws NullPointerException.
 */
package app.property;

public abstract class FloatProperty<T> extends Property<T, Float> {
    public abstract void setFloatValue(T object, float value);

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public final void setValue(T object, Float value) {
        setFloatValue(object, value.floatValue());
    }
}
