package com.ellania.toy.download;

/**
 * Reports download progress and outcome, with both counts in bytes.
 */
public interface IDownload {

	/**
	 * @param completed 已下载字节数
	 * @param total 总字节数
	 * @param ifSucess 是否下载成功
	 */
	public void callBack(long completed, long total, boolean ifSucess);
	
}
