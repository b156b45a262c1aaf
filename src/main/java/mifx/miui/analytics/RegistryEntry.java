/*
 * One tag-to-class pairing held by a Registry, with a reference to that registry.
 */
package mifx.miui.analytics;

class RegistryEntry {
	final Registry owner;
	Class clazz;
	String tag;

	RegistryEntry(Registry owner, Class clazz, String tag) {
		this.owner = owner;
		this.clazz = clazz;
		this.tag = tag;
	}
}
