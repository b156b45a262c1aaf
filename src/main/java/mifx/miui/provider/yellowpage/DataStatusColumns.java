/*
 * Alias of DataStatusContract, inheriting its URI and BaseColumns fields.
 */
package mifx.miui.provider.yellowpage;

public interface DataStatusColumns extends DataStatusContract {
}
