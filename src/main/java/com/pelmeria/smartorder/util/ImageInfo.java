/*
 * Stores an image path and a name through setters; no getter here reads them back.
 */
package com.pelmeria.smartorder.util;

public class ImageInfo {
	private String m_imagePath;
	private String m_imageName;

	public void setM_imagePath(String m_imagePath) {
		this.m_imagePath = m_imagePath;
	}

	public void setM_imageName(String m_imageName) {
		this.m_imageName = m_imageName;
	}
}
