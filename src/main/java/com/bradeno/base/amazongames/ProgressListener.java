/*
 * Empty interface; it is the type of ProgressCallback's listener field.
 */
package com.bradeno.base.amazongames;

public interface ProgressListener{
}
