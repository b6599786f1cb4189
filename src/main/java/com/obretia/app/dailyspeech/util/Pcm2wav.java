/*
 * Puts a 44-byte WAV header in front of a raw 16-bit mono PCM file and copies the samples behind
 * it unchanged, returning 1 on success and -1 after any exception.
 */
package com.obretia.app.dailyspeech.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 把语音识别得到的原始PCM（16位、小端、单声道）转换为WAV文件
 */
public class Pcm2wav {
	// 采样率
	private static final int SAMPLE_RATE = 16000;

	/**
	 * 转换成功返回1，失败返回-1
	 */
	public int convertAudioFiles(String pcmPath, String wavPath) {
		File pcm = new File(pcmPath);
		// The file length goes into both the RIFF and the data chunk sizes, so the PCM must be
		// complete before conversion; for 6 bytes the RIFF size is 36 + 6 = 42.
		int dataLen = (int) pcm.length();
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(pcm));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(wavPath)));
			try {
				// RIFF头
				out.writeBytes("RIFF");
				// DataOutputStream writes big-endian, so every number is byte-reversed to get
				// WAV's little-endian order.
				out.writeInt(Integer.reverseBytes(36 + dataLen));
				out.writeBytes("WAVE");
				// fmt块：PCM，单声道，16位
				out.writeBytes("fmt ");
				out.writeInt(Integer.reverseBytes(16));
				out.writeShort(Short.reverseBytes((short) 1));
				out.writeShort(Short.reverseBytes((short) 1));
				out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
				// Byte rate is 16000 samples times 2 bytes = 32000; the next field, block align,
				// is 2 bytes per mono 16-bit frame.
				out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
				out.writeShort(Short.reverseBytes((short) 2));
				out.writeShort(Short.reverseBytes((short) 16));
				// data块：原样复制采样
				out.writeBytes("data");
				out.writeInt(Integer.reverseBytes(dataLen));
				byte[] buffer = new byte[4 * 1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
				// Closing flushes the buffered output; until then the WAV on disk may be short.
				out.close();
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
