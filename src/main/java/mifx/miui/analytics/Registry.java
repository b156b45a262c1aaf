/*
 * Maps string tags to classes and creates new instances of a class by its tag. The first
 * registration of a tag wins.
 */
package mifx.miui.analytics;

import java.util.ArrayList;
import java.util.Iterator;

public class Registry<T> {
	private ArrayList entries;

	public Registry() {
		this.entries = new ArrayList();
	}

	/**
	 * Scans every entry and instantiates the class whose tag matches, through its accessible
	 * no-argument constructor. Returns null if no tag matches or instantiation throws.
	 */
	public T createByTag(String s) {
		Object t = null;
		Iterator iterator = this.entries.iterator();
		while (iterator.hasNext()) {
			RegistryEntry registryentry = (RegistryEntry) iterator.next();
			if (registryentry.tag.equals(s)) {
				try {
					t = registryentry.clazz.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return (T) t;
	}

	/**
	 * Returns false and adds nothing if the tag already exists; otherwise returns the result of
	 * the list add.
	 */
	public boolean register(Class<? extends T> paramClass, String tagName) {
		boolean tag = true;
		Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			RegistryEntry registryEntry = (RegistryEntry) iterator.next();
			if (tagName.equals(registryEntry.tag)) {
				tag = false;
				return tag;
			}
		}
		return tag = entries.add(new RegistryEntry(this, paramClass, tagName));
	}
}
