/*
 * Package name plus a resource name; toString joins them with an underscore.
 */
package com.xiaomi.common.library.image;

public class PackageResName {
	public String mPackageName;
	public String resName;
	
	@Override
	public String toString() {
		return mPackageName + "_" + resName;
	}
}
