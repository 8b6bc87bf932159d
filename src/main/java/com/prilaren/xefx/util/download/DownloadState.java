/*
 * Download outcomes, with ING meaning a call is in progress.
 */
package com.prilaren.xefx.util.download;

public enum DownloadState {
    SUCCESS, FAIL, ING
}
