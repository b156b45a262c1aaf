/*
 * Single-method unit of work; the jobs posted to TaskExecutor in this package implement it.
 */
package com.xiaomi.device;

public abstract interface Task
{
	public abstract void execute();
}
