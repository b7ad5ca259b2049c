/*
 * Deprecated final alias that adds no members to app.base.CompatBaseHelper.
 */
package app.compat;

@Deprecated
public final class LegacyCompatAliasOne extends app.base.CompatBaseHelper {

}
