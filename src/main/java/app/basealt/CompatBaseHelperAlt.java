package app.basealt;

/**
 * Base of the deprecated alias app.compat.LegacyCompatAliasTwo; it has no members of its own.
 */
public class CompatBaseHelperAlt {
}
