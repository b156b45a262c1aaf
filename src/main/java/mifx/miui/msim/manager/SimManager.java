/*
 * Declares the slot and SIM-id queries that the single-SIM and dual-SIM managers answer.
 */
package mifx.miui.msim.manager;

public interface SimManager {

	public boolean isReady();

	public int getInsertedSimCount();

	public int getDefaultSlotId();

	public int getSlotIdBySimId(int simId);

	public int getSimIdBySlotId(int slotId);

}
