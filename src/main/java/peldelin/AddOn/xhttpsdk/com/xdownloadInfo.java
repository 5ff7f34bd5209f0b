/*
 * Built by one of two constructors, so an instance holds either a save path or a data buffer, and
 * the other stays null. Only the save path and the received byte count can be read back.
 */
package peldelin.AddOn.xhttpsdk.com;

import java.io.ByteArrayOutputStream;

/**
 * What a finished download carries: the url, where it was saved (file download) or its bytes
 * (memory download), the announced size and the number of bytes actually received.
 */
public class xdownloadInfo {
	private String url;
	private String savePath = null;
	private ByteArrayOutputStream data = null;
	private int size;
	private int downloadedSize;

	public xdownloadInfo(String url, String savePath, int size, int downloadedSize) {
		this.url = url;
		this.savePath = savePath;
		this.size = size;
		this.downloadedSize = downloadedSize;
	}

	public xdownloadInfo(String url, ByteArrayOutputStream data, int size, int downloadedSize) {
		this.url = url;
		this.data = data;
		this.size = size;
		this.downloadedSize = downloadedSize;
	}

	public String getSavePath() {
		return savePath;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}
}
