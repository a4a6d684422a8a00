/*
 * Contract for the local controllers: each one writes its state with save and restores it with
 * load.
 */
package com.garrolia.controllers.local;

public abstract class BaseLocalController {

	protected abstract void save();
	
	protected abstract void load();
	
}
