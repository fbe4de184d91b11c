/*
 * Multipart byte-array body that, when a callback is set, writes its data in 4096-byte chunks and
 * reports each chunk to a ProgressCallbackHelper, so several bodies can feed one progress total.
 * After its last chunk each body releases one count, and the body whose release brings the count
 * to zero fires onFinish. Without a callback it writes exactly as its superclass does. Setting a
 * callback requires a helper as well, because writeTo uses both.
 */
package com.dortafen.childay.common;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.ByteArrayBody;

public class ProgressSupportByteArrayBody extends ByteArrayBody {

	private final static int BUF_LEN = 4096;

	private final byte[] data;

	private ProgressCallback progressCallback;
	
	private ProgressCallbackHelper progressCallbackHelper;

	public ProgressSupportByteArrayBody(byte[] data, String filename) {
		super(data, filename);
		this.data = data;
	}

	public ProgressSupportByteArrayBody(byte[] data, String mimeType, String filename) {
		super(data, mimeType, filename);
		this.data = data;
	}
	
	public int getMaxLength(){
		return data.length;
	}

	public ProgressCallback getProgressCallback() {
		return progressCallback;
	}

	public ProgressCallbackHelper getProgressCallbackHelper() {
		return progressCallbackHelper;
	}

	public void setProgressCallback(ProgressCallback progressCallback) {
		this.progressCallback = progressCallback;
	}

	public void setProgressCallbackHelper(ProgressCallbackHelper progressCallbackHelper) {
		this.progressCallbackHelper = progressCallbackHelper;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		if (progressCallback == null) {
			super.writeTo(out);
		} else {
			if (data != null) {
				int max = data.length;
				int i = 0;
				try{
					while (true) {
						// The last chunk takes whatever remains. For example, 10000 bytes are
						// written as 4096, 4096 and then 1808.
						int len = Math.min(max - i, BUF_LEN);
						if (len <= 0) {
							break;
						}
						out.write(data, i, len);
						i += len;
						progressCallbackHelper.addProcess(len);
					}
					// The count is released only after every chunk has been written, so a failed
					// write never counts toward finishing.
					progressCallbackHelper.releaseCount();
					if (progressCallbackHelper.isFinish()) {
						progressCallback.onFinish();
					}
				}catch(IOException ioe){
					// The failure is reported to the callback and then rethrown, so the HTTP layer
					// still sees it.
					progressCallback.onException(ioe);
					throw ioe;
				}
			}
		}
	}
}
