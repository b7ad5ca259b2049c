package app.base;

/**
 * Base of the deprecated alias app.compat.LegacyCompatAliasOne; it has no members of its own.
 */
public class CompatBaseHelper {
}
