/*
 * Six effect kinds as plain enum constants, with no fields or behaviour.
 */
package animation.effect;

public enum EffectType {
    FLIP, ROTATE, SCALE, JUMP, SCALE2, NONE
}
