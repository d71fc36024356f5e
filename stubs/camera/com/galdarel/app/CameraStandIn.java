/*
 * Stand-in for the phone's back camera, which a test run does not have. QrScannerView finds it
 * through java.util.ServiceLoader (registered in src/test/resources/META-INF/services) and reads
 * its frames. Every frame is the picture in the file named by the system property
 * signet.camera.image (any format javax.imageio reads), as a luminance plane, ten frames a second
 * on the camera's own thread; with the property unset or the file unreadable, the camera sees
 * black. Not part of the app.
 */
package com.galdarel.app;

import com.galdarel.app.ui.pairing.CameraFrame;
import com.galdarel.app.ui.pairing.CameraFrameSource;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CameraStandIn implements CameraFrameSource {
    private static final int BLACK_WIDTH = 640;
    private static final int BLACK_HEIGHT = 480;

    private Thread thread;

    @Override
    public synchronized void start(Function1<? super CameraFrame, Unit> onFrame) {
        thread = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(100);
                    onFrame.invoke(frame());
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "camera-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void stop() {
        if (thread != null) thread.interrupt();
        thread = null;
    }

    private static CameraFrame frame() {
        String path = System.getProperty("signet.camera.image");
        BufferedImage picture = null;
        try {
            if (path != null) picture = ImageIO.read(new File(path));
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null) return new CameraFrame(BLACK_WIDTH, BLACK_HEIGHT, new byte[BLACK_WIDTH * BLACK_HEIGHT]);
        int width = picture.getWidth();
        int height = picture.getHeight();
        byte[] luminance = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = picture.getRGB(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                luminance[y * width + x] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
            }
        }
        return new CameraFrame(width, height, luminance);
    }
}
