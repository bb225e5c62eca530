package com.fentetor.Common;

/**
 * A video frame size, filled by the StaticWraps *VideoRecSize methods.
 */
public class VideoRecSize
{
	/**
	 * These are plain mutable fields, read by callers after the filling call.
	 */
	public int width;
	public int height;
}
