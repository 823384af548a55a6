/*
 * MIDlet entry point that builds one PinkBubbleCanvas, shows it and starts its thread on each
 * start, and on destroy clears the canvas thread field, saves records and reports itself
 * destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class main extends MIDlet {
    private Display display;
    private PinkBubbleCanvas screen;
    public boolean active=false;
    public main() {
        screen = new PinkBubbleCanvas(this);
    }
    public void startApp() throws MIDletStateChangeException { 
        // The Display is looked up once and reused if startApp runs again after a pause.
        if(this.display == null){
            this.display = Display.getDisplay(this);
        }
        this.display.setCurrent(this.screen);
        this.screen.startThread();
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
        this.screen.gameThread = null;
        this.screen.saveRecords();
        this.notifyDestroyed();
    }
}
