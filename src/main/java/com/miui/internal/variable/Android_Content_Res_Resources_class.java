/*
 * Abstract proxy bound to the Resources class. Subclasses supply how an AssetManager is set on a
 * given Resources instance.
 */
package com.miui.internal.variable;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.miui.internal.util.ClassProxy;

public abstract class Android_Content_Res_Resources_class extends ClassProxy<Resources> implements IManagedClassProxy{
	public Android_Content_Res_Resources_class() {
		super(Resources.class);
	}

	public abstract void setAssetManager(Resources res, AssetManager am);
}
