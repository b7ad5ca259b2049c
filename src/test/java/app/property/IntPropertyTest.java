/*
 * Checks that IntProperty.setValue passes the int and the target object on to setIndexedValue. An
 * anonymous subclass writes into a one-element array, and 7 set through setValue must land in slot
 * 0.
 */
package app.property;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An int property's setValue reaches the subclass's setter with its target object. */
public class IntPropertyTest {

    @Test
    public void setValueHandsTheIntAndTheObjectOn() {
        int[] target = new int[1];
        IntProperty<int[]> property = new IntProperty<int[]>("first") {
            @Override
            public void setIndexedValue(int value, Object object) {
                ((int[]) object)[0] = value;
            }

            @Override
            public Integer getValue(int[] object) {
                return object[0];
            }
        };
        property.setValue(target, 7);
        assertEquals(7, target[0]);
    }
}
