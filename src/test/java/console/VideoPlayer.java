// Stands in for the phone's video player: Robolectric's VideoView never prepares nor fails. Made
// the VideoView's shadow in robolectric.properties, for the console and the tests alike.
package console;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the video that it is given (an http address or a file) to its end. Once read, the
 * prepared listener runs; an address or a file that cannot be read calls the error listener, as
 * the player does on a phone after setVideoURI. Nothing is decoded or shown.
 */
@Implements(VideoView.class)
public class VideoPlayer extends ShadowVideoView {

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        boolean readable = read(uri);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (readable && getOnPreparedListener() != null) {
                getOnPreparedListener().onPrepared(new MediaPlayer());
            } else if (!readable && getOnErrorListener() != null) {
                getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        });
    }

    private static boolean read(Uri uri) {
        try (InputStream in = String.valueOf(uri.getScheme()).startsWith("http")
                ? ((HttpURLConnection) new URL(uri.toString()).openConnection()).getInputStream()
                : new FileInputStream(uri.getPath())) {
            while (in.read(new byte[8192]) >= 0) {
                // to the end, as the player buffers it
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
