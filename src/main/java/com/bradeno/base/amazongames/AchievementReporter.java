/*
 * Contract for starting an achievements backend, then reporting achievement progress by id.
 */
package com.bradeno.base.amazongames;

public interface AchievementReporter{

	void start();
	
	public void reportProgress(String achievementToUpdate);
}
