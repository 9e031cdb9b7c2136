package com.selvitia.camera;

import com.selvitia.camera.activity.XMainActivity;
import com.selvitia.camera.core.SJCamManager;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

import standin.CameraStandIn;

/** The camera stand-in on this machine, with a media folder of its own, for one test. */
public class StandInCamera extends TemporaryFolder {
    public CameraStandIn camera;
    public File media;

    @Override
    protected void before() throws Throwable {
        super.before();
        media = newFolder("media");
        camera = new CameraStandIn(media);
        camera.start();
    }

    @Override
    protected void after() {
        SJCamManager.release();
        camera.stop();
        super.after();
    }

    /** Adds a video of the given size (and its thumbnail) under a name the camera gives. */
    public File addVideo(String name, int bytes) throws IOException {
        File f = new File(media, name);
        java.nio.file.Files.write(f.toPath(), new byte[bytes]);
        java.nio.file.Files.write(new File(media, name.replace(".MP4", ".THM")).toPath(), new byte[]{1, 2, 3, 4});
        return f;
    }

    /** Connects from the main screen, on the camera's Wi-Fi, and waits for the next screen. */
    public void connect(AppHost host) {
        host.onCameraWifi();
        XMainActivity main = host.start(XMainActivity.class);
        main.findViewById(R.id.btn_connection).performClick();
        host.runUntil(() -> host.top() != main, 30000);
    }
}
