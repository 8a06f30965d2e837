package cn.pelvibex.ximo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PcmToWavUtilTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The recognizer's 16 kHz 16-bit mono PCM gets a RIFF header whose sizes match the samples. */
    @Test
    public void pcmBecomesWavWithMatchingHeader() throws Exception {
        byte[] pcm = new byte[1000];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) i;
        File in = dir.newFile("outfile.pcm");
        Files.write(in.toPath(), pcm);
        File out = new File(dir.getRoot(), "outfile.wav");

        new PcmToWavUtil().pcmToWav(in.getPath(), out.getPath());

        byte[] wav = Files.readAllBytes(out.toPath());
        assertEquals(1044, wav.length);
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(1036, h.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        assertEquals(1, h.getShort(20));
        assertEquals(1, h.getShort(22));
        assertEquals(16000, h.getInt(24));
        assertEquals(32000, h.getInt(28));
        assertEquals(2, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        assertEquals(1000, h.getInt(40));
        assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));

        PcmToWavUtil.deleteAudio(out.getPath());
        assertFalse(out.exists());
    }

    /** Without a recording nothing is written, so no stale WAV can be uploaded. */
    @Test
    public void missingPcmWritesNoWav() {
        File out = new File(dir.getRoot(), "outfile.wav");
        new PcmToWavUtil().pcmToWav(new File(dir.getRoot(), "none.pcm").getPath(), out.getPath());
        assertFalse(out.exists());
    }
}
