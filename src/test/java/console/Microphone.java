// Stands in for the phone's microphone: a MediaRecorder under Robolectric writes nothing. Made the
// MediaRecorder's shadow in robolectric.properties, for the console and the tests alike.
package console;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Records a quiet room: once stopped, the output file holds an AMR-NB recording as long as the
 * recorder ran on the device's clock, one frame each 20 ms, each a frame with no sound in it
 * (NO_DATA). Other output formats are left unwritten.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    /** An AMR-NB frame's header byte for a frame of type 15, no data. */
    private static final int NO_DATA = 15 << 3 | 4;
    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputFormat() != MediaRecorder.OutputFormat.AMR_NB || getOutputPath() == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            for (long frame = (SystemClock.uptimeMillis() - started) / 20; frame > 0; frame--) {
                out.write(NO_DATA);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
