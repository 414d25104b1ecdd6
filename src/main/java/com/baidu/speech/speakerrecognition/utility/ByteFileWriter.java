/*
 * Appends byte arrays to one file path, opening and closing the stream on every call and creating
 * missing parent directories; I/O errors are printed, not thrown.
 */
package com.baidu.speech.speakerrecognition.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ByteFileWriter {
	private String filePath;
	private FileOutputStream outputStream = null;

	public ByteFileWriter(String filePath) {
		this.filePath = filePath;
	}
	
	public void appendBytes(byte[] bytes) {
		try {
			
			File file = new File(this.filePath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// Append mode keeps earlier writes, so repeated calls build the file up in order.
			outputStream = new FileOutputStream(this.filePath, true);
			outputStream.write(bytes);
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
