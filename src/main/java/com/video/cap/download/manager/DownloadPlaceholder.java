/*
 * Declares an empty class with no fields or methods.
 */
package com.video.cap.download.manager;

public class DownloadPlaceholder {}
