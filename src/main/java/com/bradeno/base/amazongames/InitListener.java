/*
 * Told whether initialization succeeded (true) or failed (false).
 */
package com.bradeno.base.amazongames;

public interface InitListener{
	void onInitResult(boolean success);
}
