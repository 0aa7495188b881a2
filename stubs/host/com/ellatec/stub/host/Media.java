// Stands in for the media framework reading the music files (length from the MP3 header), which Robolectric's ShadowMediaPlayer must be told.
package com.ellatec.stub.host;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Media {
    private static final int[] KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    /** Any MP3 file given to MediaPlayer.setDataSource(path) plays for its length; anything else fails to open. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            int ms = duration(ReflectionHelpers.getField(ds, "dataSource"));
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
    }

    /** Length in ms of an MPEG layer III file from its first frame's bit rate, -1 if it is none. */
    static int duration(String path) {
        byte[] b;
        try {
            b = Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        int i = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3')
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
        for (; i + 3 < b.length; i++) {
            int h1 = b[i + 1] & 0xff, rate = (b[i + 2] & 0xff) >> 4;
            if ((b[i] & 0xff) == 0xff && (h1 & 0xe0) == 0xe0 && (h1 & 0x06) == 0x02 && (h1 & 0x18) != 0x08 && rate > 0 && rate < 15) {
                int kbps = ((h1 & 0x18) == 0x18 ? KBPS_V1 : KBPS_V2)[rate];
                return (int) ((b.length - i) * 8L / kbps);
            }
        }
        return -1;
    }
}
