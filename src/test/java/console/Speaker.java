// Stands in for the phone's speaker: Robolectric's MediaPlayer plays only what a test has
// described to it. Made the MediaPlayer's shadow in robolectric.properties, for the console and
// the tests alike.
package console;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Plays an AMR-NB file for as long as it lasts (its frames × 20 ms) on the device's clock, then
 * calls the completion listener. A path that it cannot read fails as Robolectric's player does.
 */
@Implements(MediaPlayer.class)
public class Speaker extends ShadowMediaPlayer {

    /** Bytes after each AMR-NB frame's header byte, by frame type (RFC 4867). */
    private static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 5, 5, 5, 0, 0, 0, 0};

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        int length = length(path);
        if (length >= 0) {
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(length, 0));
        }
        super.setDataSource(path);
    }

    /** The recording's length in ms, or -1 when the file is not an AMR-NB file that can be read. */
    public static int length(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] magic = new byte[6];
            in.readFully(magic);
            if (!Arrays.equals(magic, "#!AMR\n".getBytes(StandardCharsets.US_ASCII))) {
                return -1;
            }
            int frames = 0;
            for (int header; (header = in.read()) >= 0; frames++) {
                in.readFully(new byte[FRAME_BYTES[header >> 3 & 15]]);
            }
            return frames * 20;
        } catch (IOException e) {
            return -1;
        }
    }
}
