package com.welrolio.android.utils;

/**
 * Bus event posted by Downloader after a downloaded package has been unpacked.
 */
public class DownloadCompleteEvent {
}
