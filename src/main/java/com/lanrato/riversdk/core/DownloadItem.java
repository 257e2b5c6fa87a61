/*
 * Mutable holder for one download's file name and source URL. DownloadTask skips the download when
 * either is empty, and toString prints both under the label DownloadInfo.
 */
package com.lanrato.riversdk.core;

public class DownloadItem {

  private String filename;

  private String url;

  public DownloadItem(String filename, String url) {
    this.filename = filename;
    this.url = url;
  }

  public String getFilename() {
    return filename;
  }

  public String getUrl() {
    return url;
  }


  public void setFilename(String filename) {
    this.filename = filename;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public String toString() {
    return "DownloadInfo{" +
        "filename='" + filename + '\'' +
        ", url='" + url + '\'' +
        '}';
  }
}
