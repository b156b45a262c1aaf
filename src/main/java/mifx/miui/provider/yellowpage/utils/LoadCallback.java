/*
 * Callback interface that signals a load has completed.
 */
package mifx.miui.provider.yellowpage.utils;

public abstract interface LoadCallback
{
  public abstract void onComplete();
}
