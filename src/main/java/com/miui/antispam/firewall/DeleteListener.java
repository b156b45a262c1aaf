/*
 * Callback that receives the row id of an item whose delete control was pressed.
 */
package com.miui.antispam.firewall;

interface DeleteListener
{

    public abstract void onClick(long l);
}
