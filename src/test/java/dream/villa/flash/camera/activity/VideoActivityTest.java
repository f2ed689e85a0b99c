/*
 * Drives VideoActivity and GalleryVideoActivity through Robolectric against one small file written
 * into the app's photo directory before each test. open() passes that file's absolute path as the
 * "path" extra and runs the screen to its resumed state. The shared assert helpers then check
 * playback, sharing and deletion on whichever screen they are given, so both screens are held to
 * the same behaviour. setUp relies on its order: storage is prepared first, then the directory is
 * created, then the file is written.
 */
package dream.villa.flash.camera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.TestSupport;
import dream.villa.flash.camera.util.FileUtils;

/** The video screen after recording (VideoActivity) and from the gallery (GalleryVideoActivity). */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * The file both screens are opened on; it is written again in every setUp, so a test that
     * deletes it leaves nothing behind for the next one.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        TestSupport.storageAsOnADevice();
        File dir = FileUtils.getAppPhotoDir(RuntimeEnvironment.getApplication());
        // The directory is created before the write, since Files.write does not create missing
        // parent directories and would throw.
        dir.mkdirs();
        video = new File(dir, "VID_20200102_030405.mp4");
        // A few fixed bytes are enough content, because the share check compares raw bytes and
        // never decodes the video.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
    }

    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("path", video.getAbsolutePath());
        // setup() runs create, start and resume, so the views and their listeners exist by the
        // time get() returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The player gets the file and starts once the host has prepared it. */
    private void assertPlays(Activity activity) throws Exception {
        VideoView videoView = activity.findViewById(R.id.video_view);
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        // ShadowMediaPlayer only accepts a data source that has media info registered for it; 1000
        // is the duration in milliseconds and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getAbsolutePath());
        player.prepare();
        // The test prepares its own player and hands it to the listener the screen set on the
        // VideoView, so isPlaying can only turn true if that listener starts the player.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
    }

    private void assertShares(Activity activity) throws Exception {
        activity.findViewById(R.id.share).performClick();
        // The share click must start exactly one activity, a chooser that wraps the ACTION_SEND
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("dream.villa.flash.camera", uri.getAuthority());
        // Reading through the content resolver proves the URI resolves back to the same file,
        // because the bytes must match exactly.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
    }

    private void assertDeletesAfterAsking(Activity activity) {
        activity.findViewById(R.id.delete).performClick();
        // Cancel comes first: both the file and the screen must survive it before the second click
        // confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(video.exists());
        assertFalse(activity.isFinishing());

        // The second click opens a new dialog, which getLatestDialog now returns instead of the
        // dismissed one.
        activity.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(video.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordedVideoPlaysAndShares() throws Exception {
        VideoActivity activity = open(VideoActivity.class);
        assertPlays(activity);
        assertShares(activity);
    }

    @Test
    public void recordedVideoDeletesAfterAsking() {
        assertDeletesAfterAsking(open(VideoActivity.class));
    }

    @Test
    public void recordedVideoOpensTheGallery() {
        VideoActivity activity = open(VideoActivity.class);
        activity.findViewById(R.id.gallery).performClick();
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The gallery button both starts GalleryActivity and finishes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryVideoPlaysAndShares() throws Exception {
        // The gallery screen must pass the same play and share checks as the screen shown after
        // recording.
        GalleryVideoActivity activity = open(GalleryVideoActivity.class);
        assertPlays(activity);
        assertShares(activity);
    }

    @Test
    public void galleryVideoDeletesAfterAsking() {
        assertDeletesAfterAsking(open(GalleryVideoActivity.class));
    }
}
