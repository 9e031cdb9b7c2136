package com.selvitia.camera.player;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.selvitia.camera.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertFalse;

/** The second player view, on videos of the phone's own (the player stand-in reads only their size). */
@RunWith(RobolectricTestRunner.class)
public class BShitPlayer2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final AppHost host = new AppHost();

    @Test
    public void playsAgainAfterStopAndPlaysANewSource() throws Exception {
        BShitPlayer2 player = new BShitPlayer2(host.app);
        player.setDataSource(video("a.mp4", 2_000_000));     // 1 s at the stand-in's bit rate
        player.play();
        TextureView texture = (TextureView) player.getChildAt(0);
        // The test calls the texture's listener itself with a 1280×720 surface; the player starts
        // only after this.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1280, 720);
        host.runUntil(player::isPlaying, 10000);
        player.stop();
        // `isPlaying` turns false as soon as `stop()` returns, without running the host.
        assertFalse(player.isPlaying());
        player.play();
        host.runUntil(player::isPlaying, 10000);

        player.setDataSource(video("b.mp4", 4_000_000));     // 2 s
        player.play();
        // A duration of 2000 ms shows the second file is the one now playing.
        host.runUntil(() -> player.isPlaying() && player.getDuration() == 2000, 10000);
    }

    private String video(String name, long bytes) throws Exception {
        File f = folder.newFile(name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(bytes);
        }
        return f.getPath();
    }
}
