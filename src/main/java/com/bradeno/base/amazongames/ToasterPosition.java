/*
 * Where achievement pop-ups appear; NULL falls back to bottom center.
 */
package com.bradeno.base.amazongames;

enum ToasterPosition
{
	TOASTER_NULL,
	TOASTER_HIDDEN,
	TOASTER_TOP,
	TOASTER_BOTTOM
}
