/*
 * Deprecated final alias that adds no members to app.basealt.CompatBaseHelperAlt.
 */
package app.compat;

@Deprecated
public final class LegacyCompatAliasTwo extends app.basealt.CompatBaseHelperAlt {
}
