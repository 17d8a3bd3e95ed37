/*
 * Plain mutable holder for an image's width and height.
 */
package com.zalvono.tvassistant.utils;

public class ImageSize{
	public int width;
	public int height;
}
