/*
 * Lifecycle states of the games client held by AmazonGamesManager.
 */
package com.bradeno.base.amazongames;

enum ClientState
{
	STATE_NULL,
	STATE_INITIALIZING,
	STATE_READY,
	STATE_RELEASED,
	STATE_INIT_FAILED
}
