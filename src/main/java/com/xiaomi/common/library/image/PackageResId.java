/*
 * Package name plus a numeric resource id; toString joins them with an underscore.
 */
package com.xiaomi.common.library.image;

public class PackageResId {
	public String mPackageName;
	public int resId;
	
	@Override
	public String toString() {
		return mPackageName + "_" + resId;
	}
}
