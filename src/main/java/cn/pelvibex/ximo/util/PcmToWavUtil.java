/*
 * Converts raw PCM into WAV. pcmToWav takes the input's byte size, writes the 44-byte header that
 * wavHeader fills with the fixed format fields and that size, then copies the samples unchanged in
 * 4 KB chunks. The write helpers put each header field at its fixed offset in little-endian order.
 */
package cn.pelvibex.ximo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns the recognizer's raw recording (16 kHz, 16-bit, mono PCM) into a WAV file by writing the
 * 44-byte RIFF header before the samples.
 */
public class PcmToWavUtil {

    /**
     * Nothing is read from the input's format, so these must match how the PCM was recorded.
     */
    private final int sampleRate = 16000;
    private final int channels = 1;
    private final int bitsPerSample = 16;

    /**
     * A missing or unreadable PCM file writes nothing; the error is only printed.
     */
    public void pcmToWav(String inFilename, String outFilename) {
        File in = new File(inFilename);
        if (!in.exists()) {
            return;
        }
        try (FileInputStream fis = new FileInputStream(in);
             FileOutputStream fos = new FileOutputStream(outFilename)) {
            // Taken from the channel before copying, because the header is written first and needs
            // the data length.
            long audioLength = fis.getChannel().size();
            fos.write(wavHeader(audioLength));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] wavHeader(long audioLength) {
        // 16000 × 1 × 16 / 8 = 32000 bytes per second.
        long byteRate = (long) sampleRate * channels * bitsPerSample / 8;
        byte[] header = new byte[44];
        writeAscii(header, 0, "RIFF");
        // The RIFF size counts everything after this field, which is the 36 remaining header bytes
        // plus the data, so 32000 bytes of audio give 32036.
        writeInt(header, 4, audioLength + 36);
        writeAscii(header, 8, "WAVE");
        writeAscii(header, 12, "fmt ");
        writeInt(header, 16, 16);
        writeShort(header, 20, 1); // PCM
        writeShort(header, 22, channels);
        writeInt(header, 24, sampleRate);
        writeInt(header, 28, byteRate);
        // Block align: 1 × 16 / 8 = 2 bytes per sample frame.
        writeShort(header, 32, channels * bitsPerSample / 8);
        writeShort(header, 34, bitsPerSample);
        writeAscii(header, 36, "data");
        writeInt(header, 40, audioLength);
        return header;
    }

    private static void writeAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void writeInt(byte[] b, int off, long v) {
        for (int i = 0; i < 4; i++) {
            // Lowest byte first; 32000 (0x7D00) becomes 00 7D 00 00.
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    private static void writeShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    /**
     * Deletes the file if it exists; a missing path is ignored.
     */
    public static void deleteAudio(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }
}
