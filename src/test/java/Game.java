import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in the headless emulator, stops its game loop and drives the canvas
 * frame by frame from the test.
 */
class Game {

    static PinkBubbleCanvas canvas;

    static PinkBubbleCanvas start() throws Exception {
        Headless.main(new String[]{"--appclassloader", "system", "main"});
        for (int i = 0; i < 100 && PinkBubbleCanvas.gameThread == null; i++) {
            Thread.sleep(50);
        }
        Thread loop = PinkBubbleCanvas.gameThread;
        PinkBubbleCanvas.gameThread = null;
        loop.join();
        canvas = (PinkBubbleCanvas) Display.getDisplay(PinkBubbleCanvas.mainMidlet).getCurrent();
        return canvas;
    }
}
