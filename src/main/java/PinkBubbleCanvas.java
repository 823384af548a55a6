/*
 * Runs a complete scrolling arcade game on one full-screen canvas: a thread calls update about 25
 * times a second, and update advances whichever screen screenState names, then forces a repaint.
 * Screen changes go through nextState and a curtain that closes, swaps the screen, then opens,
 * driven by transitionDir and transitionPos. Levels are tile maps held as byte arrays and drawn
 * into a back buffer one strip at a time as scrollCamera moves. Moving objects live as int rows in
 * 1/1024-pixel units, and scratch fields such as tempX, tempB and playerOffsetY are shared by
 * update and paint and change meaning from screen to screen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Extending FullCanvas gives the whole display and the KEY_SOFTKEY1 and KEY_SOFTKEY2 codes used in
 * keyPressed and the playing screen. Implementing Runnable makes this object the body of the game
 * loop started by startThread.
 */
class PinkBubbleCanvas extends FullCanvas implements Runnable {

    static main mainMidlet; //Reference to main class
    static Image backBuffer; //Back buffer
    static Graphics backGraphics; //Back buffer graphics object
    /**
     * Instance field, unlike its static neighbours. It is assigned only in initResources, and only
     * when backBuffer had not been created yet.
     */
    DirectGraphics directBackGraphics; //Direct Graphics version of above
    static Image tileSheet; //Tileset
    static Image healthBar; //Health Bar
    static Image mirroredTiles; //Mirrored tiles
    /**
     * Set by loadIcons as the sheet width divided by 16. drawMapStrip needs it to find a tile's
     * position in mirroredTiles, whose tile order is reversed.
     */
    static int tilesPerRow = 0; //Number of tiles per row
    static Image[] spriteImages; //Array of sprite images
    /**
     * keyPressed sets keyCode and gameAction and keyReleased clears both to 0, so together they
     * describe the one key held now. Screens also zero them after acting, so that a held key fires
     * only once.
     */
    static int keyCode; //Current keypress
    static int gameAction; //Current game action
    /**
     * Shared loop counter used by initResources, spawnSprite, drawSprites, drawNumber,
     * drawMapStrip and loadLevel. A call into one of these from inside another's loop would reset
     * the outer loop's position.
     */
    static int loopIndex; //Keep track of loop position
    /**
     * Holds one of the SCREEN_ constants, or 204, the hurt state that has no named constant. Both
     * update and paint switch on it.
     */
    static int screenState; //Current screen
    static int menuIndex; //Current menu item
    static int menuBlink; //Arrow animation
    /**
     * Screen to switch to when a transition reaches its midpoint. The value 666 requests quitting
     * the MIDlet instead.
     */
    static int nextState; //Next screen for transitions
    static int score = 0; //Player score
    static boolean soundOn = true; //Sound on/off
    static boolean musicOn = true; //Music on/off
    /**
     * Each of the maxSprites rows holds, in order: state (-1 free, 0 out of range and not drawn, 1
     * drawn), image index, x and y in 1/1024 px, anchor, transform, action type (201 and up),
     * flag, x and y velocity, speed, and animation step. In the player's row, index 7 is the
     * facing from 0 to 7 and indexes 10 and 11 are the position of a trailing bubble.
     */
    static int[][] spriteTable; //Sprite table
    /**
     * Each row holds: state (-1 free, 0 growing after being fired, above 0 floating), image index,
     * x and y in 1/1024 px, x and y velocity, then a counter that becomes the horizontal wobble
     * step once the shot floats.
     */
    static int[][] shotTable; //Player shot table
    /**
     * Each row holds: vertical drift per frame (negative, so upward), x and y in 1/1024 px, and a
     * parallax factor from 1 to 4 set by initParticles.
     */
    static int[][] particleTable; //Particle table
    /**
     * Sum of this frame's camera moves with the opposite sign, added up by scrollCamera and then
     * consumed and reset to 0 by updateParticles.
     */
    static int scrollVelX; //Scroll velocity
    static int scrollVelY;
    static int playerIndex; //Player's index
    static int maxSprites = 90; //Maximum number of sprites
    static Image fontSheet; //Font characters
    /**
     * One byte per map cell in row-major order, mapWidth cells per row. A tile value t selects the
     * t-th 16-px tile of the sheet, counting from 1.
     */
    static byte[] mapTiles; //Map tile array
    /**
     * Parallel to mapTiles. The sign bit marks a mirrored tile, and the remaining seven bits are
     * the cell code that getTile returns: 1 wall, 2 stream end, 4 player start, 5 to 8 direction
     * markers, 9 to 15 spawn codes, and 31 upwards numbers read as the code minus 30.
     */
    static byte[] mapMask; //Map tile mask
    static int mapWidth = 0; //Map size
    static int mapHeight = 0;
    /**
     * Map column and row of the top-left cell in the back buffer, derived from the camera by
     * scrollCamera.
     */
    static int mapCol = 0; //Current map column
    static int mapRow = 0; //Current map row
    /**
     * Column and row the back buffer was last drawn for. scrollCamera compares against them to
     * decide whether a new strip must be drawn.
     */
    static int lastCol = -1; //Last map column
    static int lastRow = -1; //Last map row
    static int levelNumber = 0; //Level number
    /**
     * Top-left corner of the view in map coordinates, in 1/1024 px.
     */
    static int cameraX = 0; //Camera position
    static int cameraY = 0;
    /**
     * Where paint places the back buffer, from 0 to -15 px, so the view can sit between tile
     * edges. Example: cameraX at 40 px gives mapCol 2 and offsetX 32 - 40 = -8.
     */
    static int offsetX = 0; //Offset
    static int offsetY = 0;
    static int livesLeft = -1; //Lives left, -1 when no game is running
    static int health = 40; //Health bar length
    static Random rng; //Random number generator
    public static Thread gameThread;
    static Font font;
    static int tempX; //Scratch variables
    static int tempY;
    static int tempFlag;
    static int tempB;
    /**
     * Despite its name, it holds different values per screen: the drawn y of image 6 while a level
     * starts, the vertical bounce speed on the title, and plain scratch values inside loadLevel
     * and the bubble-pop code of updateSprites.
     */
    static int playerOffsetY; //Current player's offset
    static int textX; //Used to draw text
    /**
     * Height in pixels of each black bar, from 0 up to 104, half the 208-px screen, where the two
     * bars meet.
     */
    static int transitionPos; //Current transition position
    /**
     * Positive while the bars close, negative while they open, and 0 when no transition is
     * running. The screens always start it at 7.
     */
    static int transitionDir; //Current transition animation
    /**
     * Step toward a target, written by computeVelocityToward and read right after the call by
     * updateSpriteBehavior.
     */
    static int dirX; //X direction
    static int dirY; //Y direction
    /**
     * Text form of score, rebuilt wherever score changes so that drawHud need not build a string
     * every frame.
     */
    static String scoreText; //Score text
    /**
     * Player start position in 1/1024 px, found by loadLevel. mapOriginY is the y the player is
     * dropped toward while a level starts.
     */
    static int mapOriginX; //Player start position
    static int mapOriginY;
    /**
     * Parallel vectors sorted from the highest score down and kept to at most six entries.
     * loadRecords and saveRecords move them to and from record 2.
     */
    static Vector highNames; //Highscore vectors
    static Vector highScores;
    /**
     * Eight characters, edited in place on the name-entry screen. paint lays it out on a grid that
     * is eight 'W' widths wide.
     */
    static StringBuffer nameBuffer; //Text input
    static String[] languageNames; //List of languages
    static RecordStore recordStore; //Game data store
    /**
     * Incremented once per update. Some screens reset it to 0 to time themselves, and its low bits
     * pace animations, for example every second frame with (frameCounter & 1).
     */
    static int frameCounter; //Animation counter
    /**
     * Counted by loadLevel from cells with code 13. Reaching the last one ends the level.
     */
    static int bubbleCount; //Bubbles left to collect
    /**
     * Seven ints: enemy type from 201 to 208, x in 1/1024 px or Integer.MAX_VALUE while no walker
     * is shown, x speed, first and last animation image, current image, and image step.
     */
    static int[] titleWalker; //Walking enemy on the title screen

    static int targetFps = 25; //Frames per second
    /**
     * 1000 / 25 = 40 ms, the time budget that frameDelay fills for each frame.
     */
    static int frameMillis = 1000 / targetFps;
    
    //Midi constants
    static String musicTitle = "titel.MID";
    /**
     * Resource names passed to playMusic, which opens them from the application's resources.
     */
    static String musicLevelDone = "levelfinished.MID";
    static String musicGameOver = "gameover.MID";
    static String musicInGame = "ingame.MID";
    static String musicTot = "tot.MID";
    /**
     * The one Player that playMusic keeps. Each call stops and closes it before starting another,
     * so at most one tune plays at a time.
     */
    Player player;
    /**
     * Forty entries loaded by loadLanguage. paint and update index them directly: 28 to 35 are the
     * enemy names (28 + type - 201), and the last four are the name-entry alphabet, the ending
     * page, the credits page and the help page, in that order.
     */
    static String[] strings; //Texts of the current language
    
    //Screen constants
    final static int SCREEN_LANGUAGE = 0;
    /**
     * Only the values matter to the code, and they can be any distinct ints, with one exception:
     * the stream pull in updateSprites treats every screenState above SCREEN_OUT_OF_LIVES (203) as
     * a state in which the player can be pulled.
     */
    final static int SCREEN_INTRO = 1;
    final static int SCREEN_TITLE = 10;
    final static int SCREEN_PLAY_LEVEL = 199;
    final static int SCREEN_RUNNING_INTRO = 198;
    final static int SCREEN_PLAYING = 200;
    final static int SCREEN_LEVEL_DONE = 201;
    final static int SCREEN_BONUS_ROUND = 205;
    final static int SCREEN_DEAD = 202;
    final static int SCREEN_OUT_OF_LIVES = 203;
    final static int SCREEN_ENTER_NAME = 399;
    final static int SCREEN_HIGH_SCORE = 400;
    final static int SCREEN_CREDITS = 500;
    final static int SCREEN_ENDING = 210;
    final static int SCREEN_HELP = 800;

    /**
     * Constructor
     * @param midlet Reference to MIDlet
     */
    public PinkBubbleCanvas(main midlet) {
        // The vectors must exist before loadRecords fills them. The font must exist before the
        // title or any text screen is painted.
        mainMidlet = midlet;
        rng = new Random();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        highNames = new Vector();
        highScores = new Vector();
        nameBuffer = new StringBuffer("AAAAAAAA");
        // initResources creates the tables and images. loadRecords then picks the first screen:
        // SCREEN_LANGUAGE when the store is empty, SCREEN_INTRO otherwise.
        initResources();
        loadRecords();
    }

    /**
     * Start game loop
     */
    public void startThread() {
        // run keeps looping only while gameThread is the thread running it. Replacing gameThread,
        // even with another call to this method, makes an older loop stop after its current frame.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Load language resource file
     * @param language Language ordinal number
     */
    void loadLanguage(int language) {
        // The language file starts with the language's own name, skipped here and read by
        // loadRecords, followed by 40 UTF strings. Read errors are ignored, so a short file leaves
        // the remaining entries null. The stream is closed either way.
        strings = null;
        strings = new String[40];
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/LANG" + language + ".JUTF"));
        try {
            dis.readUTF();
            for (int i = 0; i < strings.length; i++) {
                strings[i] = dis.readUTF();
            }
        } catch (Exception ex) {
        } finally {
            try {
                dis.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Load all game data from the record store
     */
    void loadRecords() {
        try {
            // Records 1, 2 and 3 hold the language index, the high-score list and the saved game.
            // They are created together, in that order, by the language screen, which is why they
            // are read and written here by fixed ID.
            recordStore = RecordStore.openRecordStore("PinkBubble", true);
            // An empty store means the first start, so the player must pick a language before
            // anything else.
            if (recordStore.getNumRecords() < 1) {
                Vector languages = new Vector();
                DataInputStream dis = null;
                try {
                    //Read language names until a file is missing
                    for (int i = 0; ; i++) {
                        dis = new DataInputStream(getClass().getResourceAsStream("/LANG" + i + ".JUTF"));
                        languages.addElement(dis.readUTF());
                        dis.close();
                        dis = null;
                    }
                } catch (Exception ex) {
                    // The loop only ends when a LANG file is missing and reading it throws, so
                    // this catch block is the normal path that builds languageNames from the
                    // collected names.
                    languageNames = new String[languages.size()];
                    for (int i = 0; i < languages.size(); i++) {
                        languageNames[i] = (String) languages.elementAt(i);
                    }
                    languages.removeAllElements();
                    // Six empty slots, the size the high-score list is kept to. tempX 0 is the
                    // highlighted language.
                    screenState = SCREEN_LANGUAGE;
                    for (int i = 0; i < 6; i++) {
                        highNames.addElement("EMPTY");
                        highScores.addElement(new Integer(0));
                    }
                    tempX = 0;
                }
            } else {
                // A single byte, the index that the language screen wrote.
                byte[] data = recordStore.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                loadLanguage(dis.readByte());
                dis.close();
                screenState = SCREEN_INTRO;
                // tempX 255 starts the intro fade at full brightness, one colour component per
                // channel. tempY and tempFlag are still at their default 0, which is the first
                // intro step.
                tempX = 255;
                // getRecord returns null for a record stored with no data, so an empty list or an
                // empty saved game is skipped. Record 2 is a run of name and score pairs, read
                // until the stream runs out.
                if ((data = recordStore.getRecord(2)) != null) {
                    dis = new DataInputStream(new ByteArrayInputStream(data));
                    try {
                        while (true) {
                            highNames.addElement(dis.readUTF());
                            highScores.addElement(new Integer(dis.readInt()));
                        }
                    } catch (Exception ex) {
                        dis.close();
                        dis = null;
                    }
                }
                // Record 3 is a saved game. Loading livesLeft at 0 or above makes the title offer
                // Continue, and menuIndex 1 preselects it.
                if ((data = recordStore.getRecord(3)) != null) {
                    dis = new DataInputStream(new ByteArrayInputStream(data));
                    levelNumber = dis.readInt();
                    livesLeft = dis.readInt();
                    score = dis.readInt();
                    menuIndex = 1;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Save all game data to record store
     */
    public void saveRecords() {
        // setRecord replaces records 2 and 3 in place, so this relies on the three records created
        // on the language screen. An empty list, or livesLeft of -1 (no game running), stores an
        // empty record, which loadRecords then skips. The store is closed afterwards, and only
        // loadRecords opens it.
        try {
            if (highNames.size() != 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                for (int i = 0; i < highNames.size(); i++) {
                    dos.writeUTF((String) highNames.elementAt(i));
                    dos.writeInt(((Integer) highScores.elementAt(i)).intValue());
                }
                dos.close();
                byte[] data = bos.toByteArray();
                recordStore.setRecord(2, data, 0, data.length);
                bos.close();
            } else {
                recordStore.setRecord(2, null, 0, 0);
            }
            if (livesLeft > -1) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeInt(levelNumber);
                dos.writeInt(livesLeft);
                dos.writeInt(score);
                dos.close();
                byte[] data = bos.toByteArray();
                recordStore.setRecord(3, data, 0, data.length);
                bos.close();
            } else {
                recordStore.setRecord(3, null, 0, 0);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Respond to key events
     *
     * @param k Key code
     */
    protected void keyPressed(int k) {
        // Both soft keys act as Fire. keyCode keeps the raw value.
        if ((k == KEY_SOFTKEY1) || (k == KEY_SOFTKEY2)) {
            gameAction = FIRE;
        } else {
            gameAction = getGameAction(k);
        }
        keyCode = k;
    }

    /**
     * Any release clears both values, even while another key is still down, so only one key is
     * ever acted on.
     */
    protected void keyReleased(int k) {
        gameAction = 0;
        keyCode = 0;
    }

    /**
     * Main game loop
     */
    public void run() {
        // Each pass times one update and sleeps for the rest of the frame.
        Thread thisThread = Thread.currentThread();
        long milliseconds;
        try {
            Thread.sleep(200L);
        } catch (Exception ex) {
        }
        // An exception inside update is swallowed, so one faulty frame does not end the loop; that
        // frame is simply lost.
        while (gameThread == thisThread) {
            milliseconds = System.currentTimeMillis();
            try {
                update();
            } catch (Exception ex) {
            }
            // The start time taken before update lets frameDelay subtract the time update used.
            frameDelay(thisThread, milliseconds);
        }
    }

    /**
     * Update game environment
     */
    public void update() {
        // Counted even during transitions, so timers that use it keep running while the curtain is
        // closed.
        frameCounter++;

        // While a transition runs, the screen's own logic is skipped and any key is discarded by
        // zeroing gameAction at the end.
        if (transitionDir != 0) {
            // transition animation
            if (transitionDir > 0) {
                // Closing phase. Example: starting from 0 with transitionDir 7, the bars pass 104
                // on the 15th frame (15 × 7 = 105), are held at 104, and the next screen is set up
                // while the display is fully covered.
                transitionPos += transitionDir;
                if (transitionPos > 104) {
                    transitionPos = 104;
                    // Each case prepares nextState while hidden. The states not listed here need
                    // no setup and are switched to directly.
                    switch (nextState) {
                        case SCREEN_TITLE: //Title
                            initTitle();
                            // Title music plays only when no game is running. Otherwise playMusic
                            // with a null name only stops the current tune.
                            if (livesLeft < 0) {
                                playMusic(musicTitle, -1);
                            } else {
                                playMusic(null, 1);
                            }
                            break;
                        case SCREEN_PLAY_LEVEL: //Play Level
                            // A level is loaded only when coming from the title or from the
                            // level-done screen.
                            if (screenState == SCREEN_TITLE || screenState == SCREEN_LEVEL_DONE) {
                                if (screenState == SCREEN_TITLE) {
                                    // menuIndex 0 is the first title item, so a fresh game starts
                                    // its score at zero. Continue keeps the score loaded from the
                                    // store.
                                    if (menuIndex == 0) {
                                        score = 0;
                                    }
                                }
                                // Switching to the running-intro screen and forcing a paint makes
                                // its text appear before the blocking loadLevel call.
                                screenState = SCREEN_RUNNING_INTRO;
                                repaint();
                                serviceRepaints();
                                loadLevel(levelNumber);
                                playMusic(musicInGame, -1);
                                // loadLevel sets SCREEN_ENDING when no map exists for levelNumber.
                                // The ending page then starts at its top (tempX 25), and nextState
                                // is redirected so the assignment after the switch shows that
                                // page.
                                if (screenState == SCREEN_ENDING) { //Go to ending screen
                                    tempX = 25;
                                    tempY = 208;
                                    nextState = SCREEN_ENDING;
                                } else {
                                    // A full redraw is needed because the camera jumped to the new
                                    // level's start.
                                    drawMapStrip(0);
                                }
                            }
                            break;
                        case SCREEN_PLAYING: //Continue playing
                            // playerIndex is still 0 only when no level has been loaded since
                            // start-up, as when continuing a saved game, because loadLevel always
                            // moves the player into the last slot. The saved level is then loaded
                            // and its drop-in start replayed through SCREEN_PLAY_LEVEL. Otherwise
                            // the level still in memory resumes where it was left.
                            if (playerIndex == 0) {
                                screenState = SCREEN_RUNNING_INTRO;
                                repaint();
                                serviceRepaints();
                                loadLevel(levelNumber);
                                drawMapStrip(0);
                                nextState = SCREEN_PLAY_LEVEL;
                            } else {
                                // The camera may have been moved by the title screen's bouncing
                                // background, so it is put back on the player.
                                centerCamera();
                                drawMapStrip(0);
                                // The player is made visible even if leaving during the hurt blink
                                // had left it hidden.
                                spriteTable[playerIndex][0] = 1;
                            }
                            playMusic(musicInGame, -1);
                            break;
                        case SCREEN_ENTER_NAME: //Enter name
                            // Cursor on the first letter (tempX) and the alphabet position (tempY)
                            // at its start.
                            tempX = 0;
                            menuIndex = 0;
                            tempY = 0;
                            break;
                        case SCREEN_HIGH_SCORE: //High Scores
                        case SCREEN_CREDITS: //Credits
                        case SCREEN_HELP: //Help
                            // On the text pages tempX is the y of the first line, and 25 shows the
                            // top. tempY is where the last line ended, which update uses to decide
                            // whether DOWN can still scroll.
                            tempX = 25;
                            tempY = 208;
                            break;
                        // Quitting still goes through the closing curtain, so the screen is black
                        // when the MIDlet is destroyed.
                        case 666: //Quit game
                            //Quit MIDlet
                            mainMidlet.destroyApp(false);
                            break;
                    }
                    // The new screen takes over while the bars cover the display, and negating the
                    // direction makes them open again from the next frame.
                    screenState = nextState;
                    transitionDir = -transitionDir;
                }
            } else {
                // Opening phase. The bars shrink by 7 px per frame, and the transition ends once
                // they reach 0 or less.
                transitionPos += transitionDir;
                if (transitionPos <= 0) {
                    screenState = nextState;
                    transitionDir = 0;
                }
            }
            // Keys pressed during a transition are dropped so they cannot act on the screen that
            // appears.
            gameAction = 0;
        } else {
            //Use current screen for updating
            switch (screenState) {
                case SCREEN_LANGUAGE:
                    // UP and DOWN move the highlight and wrap at both ends of the list.
                    switch (gameAction) {
                        case UP:
                            if (--tempX < 0) {
                                tempX = languageNames.length - 1;
                            }
                            break;
                        case DOWN:
                            if (++tempX >= languageNames.length) {
                                tempX = 0;
                            }
                            break;
                        case FIRE:
                            // The chosen language is saved as record 1, and the empty records 2
                            // and 3 are created with it, so later setRecord calls on IDs 2 and 3
                            // find them. A store error here is ignored.
                            loadLanguage(tempX);
                            try {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                DataOutputStream dos = new DataOutputStream(bos);
                                dos.writeByte(tempX);
                                dos.close();
                                byte[] data = bos.toByteArray();
                                recordStore.addRecord(data, 0, data.length);
                                recordStore.addRecord(null, 0, 0);
                                recordStore.addRecord(null, 0, 0);
                            } catch (Exception ex) {
                            }
                            // Continues into the intro fade. languageNames is released because
                            // only this screen uses it.
                            screenState = SCREEN_INTRO;
                            tempX = 255;
                            languageNames = null;
                            break;
                    }
                    gameAction = 0;
                    keyCode = 0;
                    break;
                case SCREEN_INTRO:
                    //Intro screen
                    switch (tempY) {
                        // The intro runs four steps in tempY, each counted by tempFlag, with tempX
                        // the grey level painted into backBuffer, which paint copies to the
                        // screen. Step 0 fades the whole screen from 255 down to 0 over 16 frames
                        // (255 - 15 × 17 = 0).
                        case 0:
                            backGraphics.setColor(tempX, tempX, tempX);
                            backGraphics.fillRect(0, 0, 176, 208);
                            tempX -= 17;
                            tempFlag++;
                            if (tempFlag == 16) {
                                tempFlag = 0;
                                tempX = 0;
                                tempY = 1;
                            }
                            break;
                        // Step 1 draws image 0 centred over a box whose grey rises from 0 to 255
                        // over 16 frames.
                        case 1:
                            backGraphics.setColor(tempX, tempX, tempX);
                            backGraphics.fillRect((176 - spriteImages[0].getWidth()) / 2, (208 - spriteImages[0].getHeight()) / 2, spriteImages[0].getWidth(), spriteImages[0].getHeight());
                            backGraphics.drawImage(spriteImages[0], (176 - spriteImages[0].getWidth()) / 2, (208 - spriteImages[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                            tempFlag++;
                            tempX += 17;
                            if (tempFlag == 16) {
                                tempFlag = 0;
                                tempX = 255;
                                tempY = 2;
                            }
                            break;
                        // Step 2 holds the picture for 16 frames without redrawing.
                        case 2:
                            if (++tempFlag == 16) {
                                tempY = 3;
                                tempFlag = 0;
                            }
                            break;
                        // Step 3 fades the box down again, clamped at 0. After 18 frames, slot 0
                        // is reloaded with another image that the title uses, and the title
                        // starts.
                        case 3:
                            backGraphics.setColor(tempX, tempX, tempX);
                            backGraphics.fillRect((176 - spriteImages[0].getWidth()) / 2, (208 - spriteImages[0].getHeight()) / 2, spriteImages[0].getWidth(), spriteImages[0].getHeight());
                            backGraphics.drawImage(spriteImages[0], (176 - spriteImages[0].getWidth()) / 2, (208 - spriteImages[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                            tempFlag++;
                            tempX -= 17;
                            if (tempX < 0) {
                                tempX = 0;
                            }
                            if (tempFlag > 17) {
                                loadImage(0, "logo");
                                screenState = SCREEN_TITLE;
                                //Intro finished
                                initTitle();
                                if (livesLeft < 0) {
                                    playMusic(musicTitle, -1);
                                } else {
                                    // With a game saved, this only stops any tune that is playing.
                                    playMusic(null, -1);
                                }
                            }
                            break;
                    }
                    break;
                case SCREEN_TITLE: //Title screen
                    //Respond to key events
                    switch (menuIndex) {
                        // Each item that starts a transition clears gameAction, so the RIGHT and
                        // LEFT handling below ignores the same key.
                        case 0:
                            //Start game
                            if (gameAction == FIRE) {
                                //Go to level introduction
                                nextState = SCREEN_PLAY_LEVEL;
                                // A new game always starts at the first level, with 3 lives and
                                // full health.
                                levelNumber = 0;
                                livesLeft = 3;
                                health = 40;
                                transitionDir = 7;
                                gameAction = 0;
                            }
                            break;
                        case 1:
                            //Continue
                            if (gameAction == FIRE) {
                                nextState = SCREEN_PLAYING;
                                transitionDir = 7;
                                gameAction = 0;
                            }
                            break;
                        case 2:
                            //Sound on/off
                            if (gameAction == FIRE) {
                                soundOn = !soundOn;
                                gameAction = 0;
                            }
                            break;
                        case 3:
                            //Music on/off
                            if (gameAction == FIRE) {
                                // Switching music off stops the current tune. Switching it on
                                // restarts the title tune only when no game is saved. playMusic
                                // itself never starts anything while musicOn is false.
                                musicOn = !musicOn;
                                gameAction = 0;
                                if (!musicOn) {
                                    playMusic(null, 0);
                                } else if (livesLeft < 0) {
                                    playMusic(musicTitle, -1);
                                }
                            }
                            break;
                        case 4:
                            //Go to highscores
                            if (gameAction == FIRE) {
                                nextState = SCREEN_HIGH_SCORE;
                                transitionDir = 7;
                                gameAction = 0;
                            }
                            break;
                        case 5:
                            //Go to credits
                            if (gameAction == FIRE) {
                                nextState = SCREEN_CREDITS;
                                gameAction = 0;
                                transitionDir = 7;
                            }
                            break;
                        case 6:
                            //Go to help
                            if (gameAction == FIRE) {
                                nextState = SCREEN_HELP;
                                gameAction = 0;
                                transitionDir = 7;
                            }
                            break;
                        case 7:
                            //Quit game
                            if (gameAction == FIRE) {
                                gameAction = 0;
                                nextState = 666;
                                transitionDir = 7;
                            }
                            break;
                    }
                    // Counts 0 to 8 and wraps to 0. paint uses the value as a pixel offset, so the
                    // two arrows move in and out.
                    if (menuBlink > 8) {
                    } else if (menuBlink == 8) {
                        menuBlink = 0;
                    } else {
                        menuBlink++;
                    }
                    // RIGHT steps forward and wraps. It skips Continue (1) when no game is saved,
                    // and always skips item 2. Example: from 0 with no saved game, 1 is skipped to
                    // 2 and 2 to 3.
                    if (gameAction == RIGHT) {
                        if (menuIndex == 7) {
                            menuIndex = 0;
                        } else {
                            menuIndex++;
                        }
                        if (menuIndex == 1 && livesLeft < 0) {
                            menuIndex++;
                        }
                        if (menuIndex == 2) {
                            menuIndex++;
                        }
                        gameAction = 0;
                    }
                    // The same two skips are checked in reverse order so that moving backward
                    // passes over them too. Example: from 3 with no saved game, 2 becomes 1, then
                    // 0.
                    if (gameAction == LEFT) {
                        if (menuIndex == 0) {
                            menuIndex = 7;
                        } else {
                            menuIndex--;
                        }
                        if (menuIndex == 2) {
                            menuIndex--;
                        }
                        if (menuIndex == 1 && livesLeft < 0) {
                            menuIndex--;
                        }
                        gameAction = 0;
                    }
                    //Animate background
                    if (tempB > 0) {
                        // tempB and playerOffsetY are the background's horizontal and vertical
                        // bounce speeds. ignorePlayer true ignores the player. A false return at a
                        // map edge reverses the speed.
                        if (!scrollCamera(6, tempB, true)) {
                            tempB = -tempB;
                        }
                    } else if (!scrollCamera(4, -tempB, true)) {
                        tempB = -tempB;
                    }
                    // The vertical bounce works in the same way, scrolling down (8) for a positive
                    // playerOffsetY and up (2) for a negative one.
                    if (playerOffsetY > 0) {
                        if (!scrollCamera(8, playerOffsetY, true)) {
                            playerOffsetY = -playerOffsetY;
                        }
                    } else if (!scrollCamera(2, -playerOffsetY, true)) {
                        playerOffsetY = -playerOffsetY;
                    }
                    updateParticles();
                    // The walking enemy appears only while no game is saved, since otherwise paint
                    // shows the saved-game text in its place.
                    if (livesLeft < 0) {
                        // Integer.MAX_VALUE in the x slot means no walker is on screen, so a new
                        // one is set up.
                        if (titleWalker[1] == Integer.MAX_VALUE) {
                            //Pick another enemy to walk across the screen
                            do {
                                // Types run from 201 to 208, and the loop refuses to repeat the
                                // previous type.
                                tempX = randomInt(8) + 201;
                            } while (titleWalker[0] == tempX);
                            titleWalker[0] = tempX;
                            // Speed from -4096 to 4095, in 1/1024 px per frame. Any magnitude
                            // below one pixel is replaced by +1024, so slow picks always walk
                            // right.
                            titleWalker[2] = randomInt(8192) - 4096;
                            if (Math.abs(titleWalker[2]) < 1024) {
                                titleWalker[2] = 1024;
                            }
                            // A walker going left starts at 128 + 64 = 192 px, just past the
                            // 176-px screen. A walker going right starts at -16 px.
                            if (titleWalker[2] < 0) {
                                titleWalker[1] = (128 << 10) + 65536;
                            } else {
                                titleWalker[1] = -16 << 10;
                            }
                            titleWalker[6] = 1;
                            // The frame ranges match the first images that loadLevel gives each
                            // type.
                            switch (titleWalker[0]) {
                                case 201:
                                    titleWalker[3] = 47;
                                    titleWalker[4] = 49;
                                    titleWalker[5] = 47;
                                    break;
                                case 202:
                                    titleWalker[3] = 13;
                                    titleWalker[4] = 15;
                                    titleWalker[5] = 13;
                                    break;
                                case 203:
                                    titleWalker[3] = 16;
                                    titleWalker[4] = 18;
                                    titleWalker[5] = 16;
                                    break;
                                case 204:
                                    titleWalker[3] = 50;
                                    titleWalker[4] = 53;
                                    titleWalker[5] = 50;
                                    break;
                                case 205:
                                    titleWalker[3] = 54;
                                    titleWalker[4] = 56;
                                    titleWalker[5] = 54;
                                    break;
                                case 206:
                                    titleWalker[3] = 57;
                                    titleWalker[4] = 59;
                                    titleWalker[5] = 57;
                                    break;
                                case 207:
                                    titleWalker[3] = 20;
                                    titleWalker[4] = 22;
                                    titleWalker[5] = 20;
                                    break;
                                case 208:
                                    titleWalker[3] = 23;
                                    titleWalker[4] = 25;
                                    titleWalker[5] = 23;
                                    break;
                            }
                        } else {
                            //Update enemy
                            titleWalker[1] += titleWalker[2];
                            // The frame moves back and forth between the first and last image,
                            // reversing at each end.
                            titleWalker[5] += titleWalker[6];
                            if (titleWalker[5] > titleWalker[4]) {
                                titleWalker[5] = titleWalker[4];
                                titleWalker[6] = -titleWalker[6];
                            } else if (titleWalker[5] < titleWalker[3]) {
                                titleWalker[5] = titleWalker[3];
                                titleWalker[6] = -titleWalker[6];
                            }
                            //Check if enemy is offscreen
                            if (titleWalker[2] > 0) {
                                // The name trails the walker, so the walker must travel its name's
                                // width further before it is removed. Example: going right with a
                                // 40-px name, it is cleared once x passes 192 + 40 = 232 px.
                                if (titleWalker[1] > (128 << 10) + 65536 + (font.stringWidth(strings[titleWalker[0] - 201 + 28]) << 10)) {
                                    titleWalker[1] = Integer.MAX_VALUE;
                                }
                            } else {
                                if (titleWalker[1] < (-16 << 10) - (font.stringWidth(strings[titleWalker[0] - 201 + 28]) << 10)) {
                                    titleWalker[1] = Integer.MAX_VALUE;
                                }
                            }
                        }
                    }
                    break;
                case SCREEN_PLAY_LEVEL:
                    //Hero drops into the level
                    if (spriteTable[playerIndex][3] < mapOriginY - (spriteImages[6].getHeight() << 10)) {
                        // loadLevel sets tempB to 3 px per frame and places image 6 8 px below the
                        // player. While the player is still more than that image's height above
                        // its start, both move down together.
                        spriteTable[playerIndex][3] += tempB;
                        playerOffsetY += tempB;
                    } else if (spriteTable[playerIndex][3] < mapOriginY) {
                        // Within the last image height, the player keeps falling to its start
                        // while tempB turns negative, so the image drawn at playerOffsetY rises
                        // again.
                        spriteTable[playerIndex][3] += Math.abs(tempB);
                        if (tempB > 0) {
                            tempB = -tempB;
                        }
                        playerOffsetY += tempB;
                    } else if (playerOffsetY + (spriteImages[6].getHeight() << 10) > cameraY) {
                        // The image keeps rising until its bottom has passed above the top of the
                        // view, and then play begins.
                        playerOffsetY += tempB;
                    } else {
                        screenState = SCREEN_PLAYING;
                    }
                    updateParticles();
                    gameAction = 0;
                    keyCode = 0;
                    break;
                // Hurt state. Entered with frameCounter at 0, the player blinks by toggling its
                // visible flag every frame. At frame 61 it becomes solid and play resumes; play
                // also goes on while it blinks.
                case 204: //Hurt, player blinks
                    // Falling through to SCREEN_PLAYING keeps the level moving while the player
                    // blinks.
                    if (frameCounter > 60) {
                        screenState = SCREEN_PLAYING;
                        spriteTable[playerIndex][0] = 1;
                    } else {
                        if ((frameCounter & 1) == 1) {
                            spriteTable[playerIndex][0] = 1;
                        } else {
                            spriteTable[playerIndex][0] = 0;
                        }
                    }
                    //Falls through to play the level
                case SCREEN_PLAYING: //Play level
                    //Respond to player's actions
                    if (keyCode == KEY_SOFTKEY2) {
                        //Go to Main Menu
                        nextState = SCREEN_TITLE;
                        // The level stays in memory with livesLeft set, so the title offers
                        // Continue and it is preselected here.
                        menuIndex = 1;
                        // Leaving uses the curtain too, and clearing keyCode keeps the soft key
                        // from acting on the title menu.
                        transitionDir = 7;
                        gameAction = 0;
                        keyCode = 0;
                    } else {
                        // The player moves first, so shots and sprites test against its new
                        // position. Particles come last because they consume the scroll amounts
                        // that this frame's camera moves added up.
                        updatePlayer();
                        updateShots();
                        updateSprites();
                        updateParticles();
                    }
                    break;
                case SCREEN_LEVEL_DONE: //Level done
                    // The screen is entered with frameCounter at 0, and keys are ignored for 10
                    // frames so a key still held from play does not skip the panel. Any key after
                    // that starts the next level.
                    if (frameCounter < 10) {
                        keyCode = 0;
                    } else if (keyCode != 0) {
                        levelNumber++;
                        nextState = SCREEN_PLAY_LEVEL;
                        transitionDir = 7;
                        gameAction = 0;
                    }
                    break;
                case SCREEN_DEAD:
                    // Every second frame the player's image advances by one from image 3. Once it
                    // passes 5, the player is reset to image 10 and the out-of-lives panel starts
                    // with a fresh frameCounter.
                    if ((frameCounter & 1) == 1) { // Dead
                        spriteTable[playerIndex][1]++;
                        if (spriteTable[playerIndex][1] > 5) {
                            spriteTable[playerIndex][1] = 10;
                            screenState = SCREEN_OUT_OF_LIVES;
                            frameCounter = 0;
                        }
                    }
                    break;
                case SCREEN_OUT_OF_LIVES: // Out of Lives
                    // Keys are ignored for the first 10 frames, as on the level-done screen.
                    if (frameCounter < 10) {
                        keyCode = 0;
                    } else if (keyCode != 0) {
                        // A spare life remains. The player respawns where it died, blinking (state
                        // 204), with full health and no velocity, and one life is used up.
                        if (livesLeft - 1 >= 0) { // New life
                            screenState = 204;
                            frameCounter = 0;
                            health = 40;
                            spriteTable[playerIndex][8] = 0;
                            spriteTable[playerIndex][9] = 0;
                            livesLeft--;
                            playMusic(musicInGame, -1);
                        } else {
                            // No lives remain, so livesLeft falls to -1, meaning no game is
                            // running. The name entry opens when the list is not full, or when the
                            // score beats the last entry. Example: a full list ending at 300 and a
                            // score of 450 opens the name entry.
                            livesLeft--;
                            if (highScores.size() < 6 && score > 0) {
                                nextState = SCREEN_ENTER_NAME;
                            } else if (((Integer) highScores.elementAt(highScores.size() - 1)).intValue() < score && score > 0) {
                                nextState = SCREEN_ENTER_NAME;
                                tempX = 0;
                            } else {
                                nextState = SCREEN_TITLE;
                            }
                            transitionDir = 7;
                            menuIndex = 0;
                            // Prepares the title background and camera now, while the curtain is
                            // still closing.
                            initTitle();
                        }
                        gameAction = 0;
                        keyCode = 0;
                    }
                    break;
                case SCREEN_BONUS_ROUND: //Bonus Round
                    // The banner stays for 40 frames after a kid bubble is reached, and play goes
                    // on under it.
                    if (frameCounter > 40) {
                        screenState = SCREEN_PLAYING;
                    }
                    updatePlayer();
                    updateShots();
                    updateSprites();
                    updateParticles();
                    break;
                case SCREEN_HELP: //Help
                case SCREEN_CREDITS: //Credits
                case SCREEN_ENDING: //Ending
                    updateParticles();
                    // Each step scrolls by one font line. UP works while the first line is above y
                    // 25; DOWN works while the last line drawn still ends below the 208-px screen.
                    switch (gameAction) {
                        case UP:
                            if (tempX < 25) {
                                tempX += font.getHeight();
                            }
                            break;
                        case DOWN:
                            if (tempY + font.getHeight() > 208) {
                                tempX -= font.getHeight();
                            }
                            break;
                        case FIRE:
                            // The ending leads straight to name entry and clears livesLeft, so no
                            // saved game remains.
                            if (screenState == SCREEN_ENDING) {
                                //Go to name entry
                                nextState = SCREEN_ENTER_NAME;
                                livesLeft = -1;
                            } else {
                                //Go to main menu
                                nextState = SCREEN_TITLE;
                            }
                            gameAction = 0;
                            transitionDir = 7;
                            break;
                    }
                    break;
                case SCREEN_ENTER_NAME: //Enter name
                    // tempX is the cursor position in the eight-letter name, and tempY is the
                    // current letter's index in the alphabet string strings[length - 4].
                    switch (gameAction) {
                        // UP and DOWN move through the alphabet with wrap and write the new letter
                        // at the cursor.
                        case UP:
                            tempY--;
                            if (tempY < 0) {
                                tempY = strings[strings.length - 4].length() - 1;
                            }
                            nameBuffer.setCharAt(tempX, strings[strings.length - 4].charAt(tempY));
                            break;
                        // LEFT and RIGHT move the cursor with wrap, then look the letter there up
                        // in the alphabet, so UP and DOWN carry on from it. If the letter is not
                        // in the alphabet, tempY keeps its old value.
                        case LEFT:
                            tempX--;
                            if (tempX < 0) {
                                tempX = nameBuffer.length() - 1;
                            }
                            tempB = nameBuffer.charAt(tempX);
                            for (int i = 0; i < strings[strings.length - 4].length(); i++) {
                                if (strings[strings.length - 4].charAt(i) == tempB) {
                                    tempY = i;
                                    break;
                                }
                            }
                            break;
                        case RIGHT:
                            tempX++;
                            if (tempX >= nameBuffer.length()) {
                                tempX = 0;
                            }
                            tempB = nameBuffer.charAt(tempX);
                            for (int i = 0; i < strings[strings.length - 4].length(); i++) {
                                if (strings[strings.length - 4].charAt(i) == tempB) {
                                    tempY = i;
                                    break;
                                }
                            }
                            break;
                        case DOWN:
                            tempY++;
                            if (tempY >= strings[strings.length - 4].length()) {
                                tempY = 0;
                            }
                            nameBuffer.setCharAt(tempX, strings[strings.length - 4].charAt(tempY));
                            break;
                        case FIRE:
                            // tempB counts the entries whose score is not lower than the new one,
                            // which is where the new entry is inserted. Ties therefore go below
                            // older entries. Example: 500, 300, 300 and a new 300 give index 3.
                            tempB = 0;
                            if (highScores.size() == 0) {
                                //Just add to list
                                highNames.addElement(nameBuffer.toString());
                                highScores.addElement(new Integer(score));
                            } else {
                                for (int i = 0; i < highScores.size(); i++) {
                                    if (((Integer) highScores.elementAt(i)).intValue() < score) {
                                        break;
                                    } else {
                                        tempB++;
                                    }
                                }
                                //Insert into list
                                highNames.insertElementAt(nameBuffer.toString(), tempB);
                                // Inserting into a full list of six makes seven, and the lowest
                                // entry is then dropped.
                                highScores.insertElementAt(new Integer(score), tempB);
                                //Is list too long?
                                if (highNames.size() == 7) {
                                    //Yes, remove last item
                                    highNames.removeElementAt(6);
                                    highScores.removeElementAt(6);
                                }
                            }
                            // The score is reset so the game just entered is not offered again.
                            score = 0;
                            nextState = SCREEN_HIGH_SCORE;
                            transitionDir = 7;
                            gameAction = 0;
                            break;
                    }
                    updateParticles();
                    break;
                case SCREEN_HIGH_SCORE: //High Scores
                    updateParticles();
                    if (gameAction == FIRE) {
                        nextState = SCREEN_TITLE;
                        gameAction = 0;
                        transitionDir = 7;
                    }
                    break;
            }
        }
        // serviceRepaints blocks until paint has run, so each frame is drawn from this update's
        // state before the loop sleeps.
        repaint();
        serviceRepaints();
    }

    /**
     * Draws image 2 with the lives count beside it, the score right-aligned at x 175 in the digit
     * font, and the health bar.
     */
    final void drawHud(Graphics g) {
        g.drawImage(spriteImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, "" + livesLeft, spriteImages[2].getWidth(), 2, 0);
        drawNumber(g, scoreText, 175, 1, 2);
        // drawNumber leaves the clip on its last digit, so the clip must be reset before the bar's
        // outline is drawn.
        g.setClip(0, 0, 176, 208);
        g.setColor(10339);
        g.drawRoundRect(2, 199, 41, 6, 2, 2);
        // Clipping healthBar to health pixels shows the remaining health. Example: health 25 shows
        // 25 of its 40 pixels.
        g.setClip(3, 200, health, 5);
        g.drawImage(healthBar, 3, 200, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a box of the given pixel height centred on y 104, the middle of the screen, with a
     * 3-px coloured border, a white inside and a black outline.
     */
    final void drawPanel(Graphics g, DirectGraphics dg, int height) {
        g.setColor(10003199);
        g.fillRect(17, 104 - (height >> 1), 142, height);
        g.setColor(16777215);
        g.fillRect(20, 104 - (height >> 1) + 3, 136, height - 6);
        g.setColor(0);
        g.drawRect(16, 104 - (height >> 1) - 1, 143, height + 1);
        // Image 39, rotated, blinks at the box's lower edge: 3 frames on, 3 off, and never during
        // a transition.
        if (frameCounter % 6 < 3 && transitionDir == 0) {
            dg.drawImage(spriteImages[39], 88, 104 + (height >> 1), Graphics.VCENTER | Graphics.HCENTER, DirectGraphics.ROTATE_90);
        }
    }

    /**
     * Draw screen
     *
     * @param graphics Graphics
     */
    public void paint(Graphics graphics) {
        // Every screen draws from a full-screen clip, except that during a transition drawing is
        // limited to the band between the bars. Example: transitionPos 50 gives a clip from y 50
        // with a height of 108.
        graphics.setClip(0, 0, 176, 208);
        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
        if (transitionDir != 0) {
            graphics.setClip(0, transitionPos, 176, 208 - (transitionPos << 1));
        }
        //Switch for different screens
        String text = null;
        switch (screenState) {
            // This screen is drawn over the whole display even during a transition, then the band
            // clip is restored. The bars are also not drawn over it at the end of paint.
            case SCREEN_RUNNING_INTRO:
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                graphics.setColor(16777215);
                graphics.setFont(font);
                graphics.drawString(strings[12], 88, 156, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip(0, transitionPos, 176, 208 - (transitionPos << 1));
                break;
            case SCREEN_LANGUAGE: {
                //Draw language list and menu
                graphics.setFont(font);
                int lineHeight = font.getHeight();
                // The list is centred vertically. Example: 3 names with 15-px lines start at y
                // (208 - 45) / 2 = 81.
                int y = (208 - lineHeight * languageNames.length) / 2;
                for (int i = 0; i < languageNames.length; i++) {
                    if (tempX == i) {
                        //Draw item red
                        graphics.setColor(16711680);
                    } else {
                        //Draw item black
                        graphics.setColor(0);
                    }
                    graphics.drawString(languageNames[i], 88, y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            case SCREEN_INTRO:
                //Draw logo
                graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case SCREEN_TITLE:
                //Draw map
                graphics.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                //Draw particles
                drawParticles(graphics, dg);
                //Draw title
                graphics.drawImage(spriteImages[0], 88, 52, Graphics.VCENTER | Graphics.HCENTER);
                // During a transition only the background and title image are drawn. The menu
                // appears once the curtain has opened.
                if (transitionDir != 0) {
                    break;
                }
                graphics.setFont(font);
                switch (menuIndex) {
                    // The text of the first item changes when a game is saved.
                    case 0:
                        //Start or New Game
                        if (livesLeft >= 0) {
                            text = strings[11];
                        } else {
                            text = strings[0];
                        }
                        break;
                    case 1:
                        //Continue
                        text = strings[1];
                        break;
                    case 2:
                        //Sound on/off
                        if (!soundOn) {
                            text = strings[2] + strings[9];
                        } else {
                            text = strings[2] + strings[8];
                        }
                        break;
                    case 3:
                        //Music on/off
                        if (!musicOn) {
                            text = strings[3] + strings[9];
                        } else {
                            text = strings[3] + strings[8];
                        }
                        break;
                    case 4:
                        //Highscores
                        text = strings[4];
                        break;
                    case 5:
                        //Credits
                        text = strings[5];
                        break;
                    case 6:
                        //Help
                        text = strings[6];
                        break;
                    case 7:
                        //Quit
                        text = strings[7];
                        break;
                }
                drawOutlinedText(graphics, text, 88, 193, Graphics.BOTTOM | Graphics.HCENTER);
                // The left arrow sits at x 8 plus menuBlink and the right one at 168 minus
                // menuBlink, so both move toward the text and back together.
                graphics.drawImage(spriteImages[39], 8 + menuBlink, 193 - font.getBaselinePosition() / 2, Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(spriteImages[40], 168 + menuBlink * -1, 193 - font.getBaselinePosition() / 2, Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(spriteImages[1], 88, 206, Graphics.BOTTOM | Graphics.HCENTER);
                // With a game saved, strings[10] is shown in mid-screen instead of the walking
                // enemy.
                if (livesLeft >= 0) {
                    //A saved game exists
                    graphics.setColor(0);
                    drawOutlinedText(graphics, strings[10], 88, 104, Graphics.TOP | Graphics.HCENTER);
                } else {
                    //Draw walking enemy with its name
                    if (titleWalker[1] != Integer.MAX_VALUE) {
                        // Walkers moving right are mirrored with FLIP_HORIZONTAL, except
                        // types 202, 203, 207 and 208, which are never mirrored.
                        if ((titleWalker[2] < 0) || (titleWalker[0] == 202) || (titleWalker[0] == 203) || (titleWalker[0] == 207) || (titleWalker[0] == 208)) {
                            tempX = 0;
                        } else {
                            tempX = DirectGraphics.FLIP_HORIZONTAL;
                        }
                        // The x is stored in 1/1024 px, so shifting by 10 gives pixels.
                        dg.drawImage(spriteImages[titleWalker[5]], titleWalker[1] >> 10, 138, Graphics.VCENTER | Graphics.HCENTER, tempX);
                        graphics.setColor(13561855);
                        // The name is drawn 16 px behind the walker's centre, on the side it comes
                        // from.
                        if (titleWalker[2] > 0) {
                            graphics.drawString(strings[titleWalker[0] - 201 + 28], (titleWalker[1] >> 10) - 16, 138 - font.getBaselinePosition() / 2, Graphics.TOP | Graphics.RIGHT);
                        } else {
                            graphics.drawString(strings[titleWalker[0] - 201 + 28], (titleWalker[1] >> 10) + 16, 138 - font.getBaselinePosition() / 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                break;
            case SCREEN_PLAY_LEVEL: // Level start
                //Draw background
                graphics.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                //Draw sprites
                drawSprites(graphics, dg);
                //Draw particles
                drawParticles(graphics, dg);
                //Draw sprite halo
                tempX = -(mapCol << 4) + offsetX + (spriteTable[playerIndex][2] >> 10);
                // Map positions become screen positions by subtracting the back buffer's first map
                // pixel (mapCol × 16) and adding offsetX. Example: x 300 px, mapCol 10 and offsetX
                // -5 give 300 - 160 - 5 = 135. The y uses playerOffsetY, not the player's own y.
                tempY = -(mapRow << 4) + offsetY + (playerOffsetY >> 10);
                graphics.setColor(16777215);
                // A 28 × 40 ellipse is drawn around image 6, which is centred horizontally on the
                // player.
                graphics.drawArc(tempX - 14, tempY - 20, 28, 40, 0, 360);
                //Draw hero
                graphics.drawImage(spriteImages[6], tempX, tempY, Graphics.TOP | Graphics.HCENTER);
                if (transitionDir != 0) {
                    break;
                }
                graphics.setFont(font);
                graphics.setColor(13561855);
                graphics.drawString(strings[16], 88, 104, Graphics.TOP | Graphics.HCENTER);
                // Levels are numbered from 0 in code and shown from 1.
                graphics.drawString(strings[17] + (levelNumber + 1), 88, 104 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
                break;
            case SCREEN_PLAYING: // Play Level
            case SCREEN_DEAD: //Dead
            case 204: // Hurt
                //Draw map
                graphics.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                //Draw enemies
                drawSprites(graphics, dg);
                //Draw particles
                drawParticles(graphics, dg);
                // During a transition only the world is drawn, not the HUD.
                if (transitionDir != 0) {
                    break;
                }
                dg.drawImage(spriteImages[39], 174, 206, Graphics.BOTTOM | Graphics.RIGHT, DirectGraphics.ROTATE_90);
                //Draw HUD
                drawHud(graphics);
                break;
            case SCREEN_LEVEL_DONE: // Level Done
                //Draw background
                graphics.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                //Draw sprites
                drawSprites(graphics, dg);
                //Draw particles
                drawParticles(graphics, dg);
                if (transitionDir != 0) {
                    break;
                }
                // A panel four lines tall, with its two texts placed a quarter line above and
                // below the centre.
                drawPanel(graphics, dg, 4 * font.getHeight());
                tempX = font.getHeight() >> 2;
                graphics.setFont(font);
                graphics.setColor(5330828);
                graphics.drawString(strings[14], 88, 104 - tempX, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString(strings[15], 88, 104 + tempX, Graphics.TOP | Graphics.HCENTER);
                break;
            case SCREEN_OUT_OF_LIVES: // Out of Lives
                graphics.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                drawSprites(graphics, dg);
                drawParticles(graphics, dg);
                if (transitionDir != 0) {
                    break;
                }
                drawPanel(graphics, dg, 6 * font.getHeight());
                tempX = font.getHeight();
                graphics.setFont(font);
                graphics.setColor(5330828);
                // With no life left, the panel shows strings 19 and 21 and the final score.
                // Otherwise it shows strings 26 and 18 and image 2 with the lives that remain
                // after this one.
                if (livesLeft - 1 < 0) {
                    graphics.drawString(strings[19], 88, 104 - (tempX << 1), Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(strings[21], 88, 104 - (tempX >> 1), Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(scoreText, 88, 104 + tempX, Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.drawString(strings[26], 88, 104 - (tempX << 1), Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(strings[18], 88, 104 - (tempX >> 1), Graphics.TOP | Graphics.HCENTER);
                    graphics.drawImage(spriteImages[2], 89, 104 + tempX, Graphics.TOP | Graphics.RIGHT);
                    drawNumber(graphics, "" + (livesLeft - 1), 92, 104 + tempX + 2, 0);
                }
                break;
            case SCREEN_BONUS_ROUND: // Bonus Round
                graphics.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                drawSprites(graphics, dg);
                drawParticles(graphics, dg);
                dg.drawImage(spriteImages[39], 174, 206, Graphics.BOTTOM | Graphics.RIGHT, DirectGraphics.ROTATE_90);
                graphics.setFont(font);
                graphics.setColor(13561855);
                // The remaining kid bubble count is appended to strings[25].
                graphics.drawString(strings[25] + bubbleCount, 88, 52, Graphics.TOP | Graphics.HCENTER);
                drawHud(graphics);
                break;
            case SCREEN_ENDING: //Ending
            case SCREEN_CREDITS: //Credits
            case SCREEN_HELP: { //Help
                graphics.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                drawParticles(graphics, dg);
                if (transitionDir != 0) {
                    break;
                }
                graphics.setFont(font);
                // The three text pages share one layout and differ only in their title and body
                // strings.
                String title;
                if (screenState == SCREEN_CREDITS) {
                    title = strings[5];
                } else if (screenState == SCREEN_HELP) {
                    title = strings[6];
                } else {
                    title = strings[24];
                }
                drawOutlinedText(graphics, title, 88, 6, Graphics.TOP | Graphics.HCENTER);
                String pageText;
                if (screenState == SCREEN_CREDITS) {
                    pageText = strings[strings.length - 2];
                } else if (screenState == SCREEN_HELP) {
                    pageText = strings[strings.length - 1];
                } else {
                    pageText = strings[strings.length - 3];
                }
                // Body text is clipped between the title line and the bottom line. Example: with
                // 15-px lines, from y 21 with a height of 171.
                graphics.setClip(0, 6 + font.getHeight(), 176, 208 - (6 + font.getHeight() * 2) - 1);
                graphics.setColor(16777215);
                //Lines are separated by '%'
                tempB = pageText.length();
                // lineY starts at tempX, which update changes to scroll the page.
                int lastLine = 0;
                int lineY = tempX;
                int thisLineHeight = font.getHeight();
                // Each '%' ends one line, and text after the last '%' is never drawn, so every
                // line of a page, the last one included, needs a closing '%'.
                for (int j = 0; j < tempB; j++) {
                    if (pageText.charAt(j) == '%') {
                        // A line is drawn only once its bottom is below y 25, the top of the
                        // scroll area.
                        if (lineY + thisLineHeight > 25) {
                            graphics.drawSubstring(pageText, lastLine, j - lastLine, 88, lineY, Graphics.TOP | Graphics.HCENTER);
                        }
                        lineY += thisLineHeight;
                        lastLine = j + 1;
                        tempY = lineY;
                        // tempY keeps the y just past the last line handled, and drawing stops
                        // once that passes the bottom. update reads tempY to allow or refuse DOWN.
                        if (lineY > 208) {
                            break;
                        }
                    }
                }
                // The footer gets its own one-line clip. The arrows appear only when update would
                // accept that scroll direction, using the same two tests.
                graphics.setClip(0, 208 - font.getHeight() - 1, 176, font.getHeight() + 1);
                graphics.drawString(strings[13], 175, 207, Graphics.BOTTOM | Graphics.RIGHT);
                if (tempX < 25) {
                    dg.drawImage(spriteImages[40], 78, 203, Graphics.VCENTER | Graphics.HCENTER, DirectGraphics.ROTATE_90);
                }
                if (tempY + font.getHeight() > 208) {
                    dg.drawImage(spriteImages[39], 98, 203, Graphics.VCENTER | Graphics.HCENTER, DirectGraphics.ROTATE_90);
                }
                break;
            }
            case SCREEN_ENTER_NAME: { // Enter Name
                graphics.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                drawParticles(graphics, dg);
                if (transitionDir != 0) {
                    break;
                }
                graphics.setFont(font);
                drawOutlinedText(graphics, strings[23], 88, 6, Graphics.TOP | Graphics.HCENTER);
                // tempB is scratch here for the y of each line as the layout moves down the
                // screen.
                tempB = font.getHeight();
                tempB += 10;
                graphics.setColor(16777215);
                graphics.drawString(strings[21], 88, tempB, Graphics.TOP | Graphics.HCENTER);
                tempB += font.getHeight() << 1;
                graphics.drawString("" + score, 88, tempB, Graphics.TOP | Graphics.HCENTER);
                tempB += font.getHeight() << 1;
                graphics.drawString(strings[22], 88, tempB, Graphics.TOP | Graphics.HCENTER);
                tempB += font.getHeight() << 1;
                // The name is laid out on a grid of 'W' widths, centred as eight Ws, so the cursor
                // arrows can be placed from the cursor index alone.
                textX = (176 - font.stringWidth("WWWWWWWW")) / 2;
                int length = nameBuffer.length();
                int width = font.charWidth('W');
                for (int i = 0; i < length; i++) {
                    graphics.drawChar(nameBuffer.charAt(i), textX + (width * i), tempB, Graphics.TOP | Graphics.LEFT);
                }
                graphics.drawString(strings[20], 175, 207, Graphics.BOTTOM | Graphics.RIGHT);
                // Arrows above and below the letter under the cursor, centred on that letter's own
                // width.
                dg.drawImage(spriteImages[40], textX + (font.charWidth('W') * tempX) + (font.charWidth(nameBuffer.charAt(tempX)) / 2), tempB - (font.getHeight() / 2), Graphics.VCENTER | Graphics.HCENTER, DirectGraphics.ROTATE_90);
                dg.drawImage(spriteImages[39], textX + (font.charWidth('W') * tempX) + (font.charWidth(nameBuffer.charAt(tempX)) / 2), tempB + font.getHeight() + (font.getHeight() / 2), Graphics.VCENTER | Graphics.HCENTER, DirectGraphics.ROTATE_90);
                break;
            }
            case SCREEN_HIGH_SCORE: { //High Scores
                graphics.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                drawParticles(graphics, dg);
                if (transitionDir != 0) {
                    break;
                }
                graphics.setFont(font);
                drawOutlinedText(graphics, strings[27], 88, 6, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(16777215);
                // Rows are one and a quarter lines apart, with the rank and name at the left and
                // the score right-aligned at x 171.
                int rowHeight = font.getHeight() + (font.getHeight() >> 2);
                for (int i = 0; i < highNames.size(); i++) {
                    graphics.drawString((i + 1) + " " + highNames.elementAt(i), 5, 6 + rowHeight + i * rowHeight, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(((Integer) highScores.elementAt(i)).toString(), 176 - 5, 6 + rowHeight + i * rowHeight, Graphics.TOP | Graphics.RIGHT);
                }
                graphics.drawString(strings[20], 175, 207, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
        }
        //Draw transition
        if (transitionDir != 0 && screenState != SCREEN_RUNNING_INTRO) {
            // The bars are drawn last, over everything the screen drew, each transitionPos pixels
            // tall from the top and bottom edges.
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, transitionPos);
            graphics.fillRect(0, 208 - transitionPos, 176, transitionPos);
        }
    }

    /**
     * Turns input into velocity, stops motion at walls, moves the player, scrolls the camera after
     * it, and eases the player to a slow sink when no key is held. Velocity changes by 512 per
     * frame and is held within ±5120 (5 px per frame): a step past the limit is taken back, so
     * 5120 plus 512 returns to 5120. The facing in index 7 runs clockwise from 0, up, to 7,
     * up-left.
     */
    public void updatePlayer() {
        int[] player = spriteTable[playerIndex];
        //Determine key input; a direction key skips the diagonal keys
        keys:
        {
            // An orthogonal direction also zeroes the other axis.
            switch (gameAction) {
                // A direction key leaves the labelled block, so the keypad diagonal switch below
                // is skipped for it.
                case UP:
                    player[7] = 0;
                    player[9] -= 512;
                    if (player[9] < -5120) {
                        player[9] += 512;
                    }
                    player[8] = 0;
                    break keys;
                case DOWN:
                    player[7] = 4;
                    player[9] += 512;
                    if (player[9] > 5120) {
                        player[9] -= 512;
                    }
                    player[8] = 0;
                    break keys;
                case LEFT:
                    player[7] = 6;
                    player[8] -= 512;
                    if (player[8] < -5120) {
                        player[8] += 512;
                    }
                    player[9] = 0;
                    break keys;
                case RIGHT:
                    player[7] = 2;
                    player[8] += 512;
                    if (player[8] > 5120) {
                        player[8] -= 512;
                    }
                    player[9] = 0;
                    break keys;
                // Firing takes the first free slot of the 18 in shotTable; when all are busy
                // nothing is fired. The shot starts in its growing state at the player's position,
                // moving 5 px per frame along the facing, diagonals included.
                case FIRE:
                    //Find free shot slot
                    for (tempX = 0; tempX < shotTable.length; tempX++) {
                        if (shotTable[tempX][0] == -1) {
                            int[] missile = shotTable[tempX];
                            missile[0] = 0;
                            missile[1] = 7;
                            missile[2] = player[2]; //Missile x
                            missile[3] = player[3]; //Missile y
                            switch (player[7]) {
                                case 0:
                                    missile[4] = 0;
                                    missile[5] = -5120;
                                    break; //Up
                                case 1:
                                    missile[4] = 5120;
                                    missile[5] = -5120;
                                    break; // Up Right
                                case 2:
                                    missile[4] = 5120;
                                    missile[5] = 0;
                                    break; // Right
                                case 3:
                                    missile[4] = 5120;
                                    missile[5] = 5120;
                                    break; // Down Right
                                case 4:
                                    missile[4] = 0;
                                    missile[5] = 5120;
                                    break; // Down
                                case 5:
                                    missile[4] = -5120;
                                    missile[5] = 5120;
                                    break; // Down Left
                                case 6:
                                    missile[4] = -5120;
                                    missile[5] = 0;
                                    break; // Left
                                case 7:
                                    missile[4] = -5120;
                                    missile[5] = -5120;
                                    break; // Up Left
                            }
                            missile[6] = 0;
                            break; //Object in list
                        }
                    }
                    keyCode = 0;
                    gameAction = 0;
                    break;
            }
            // Keypad 1, 3, 7 and 9 give diagonal movement and facings 7, 1, 5 and 3. They are
            // reached only when no direction action matched.
            switch (keyCode) {
                case KEY_NUM1: //Up Left
                    player[7] = 7;
                    player[8] -= 512;
                    if (player[8] < -5120) {
                        player[8] += 512;
                    }
                    player[9] -= 512;
                    if (player[9] < -5120) {
                        player[9] += 512;
                    }
                    break;
                case KEY_NUM3: //Up Right
                    player[7] = 1;
                    player[8] += 512;
                    if (player[8] > 5120) {
                        player[8] -= 512;
                    }
                    player[9] -= 512;
                    if (player[9] < -5120) {
                        player[9] += 512;
                    }
                    break;
                case KEY_NUM7: //Down Left
                    player[7] = 5;
                    player[8] -= 512;
                    if (player[8] < -5120) {
                        player[8] += 512;
                    }
                    player[9] += 512;
                    if (player[9] > 5120) {
                        player[9] -= 512;
                    }
                    break;
                case KEY_NUM9: //Down Right
                    player[7] = 3;
                    player[8] += 512;
                    if (player[8] > 5120) {
                        player[8] -= 512;
                    }
                    player[9] += 512;
                    if (player[9] > 5120) {
                        player[9] -= 512;
                    }
                    break;
            }
        }
        //Check if X velocity is greater than 0
        if (player[8] != 0) {
            //Check if right edge of next position is a wall
            if (player[8] > 0) {
                // Shifting binds looser than adding, so the probe point is the next x in pixels
                // plus or minus 8 px. Example: x 100 px and velocity +2 px test the cell under x
                // 110. A wall stops only horizontal motion.
                if (getTile((player[2] + player[8] >> 10) + 8, player[3] >> 10) == 1) {
                    player[8] = 0;
                }
            } else {
                //Check if left edge of next position is a wall
                if (getTile((player[2] + player[8] >> 10) - 8, player[3] >> 10) == 1) {
                    player[8] = 0;
                }
            }
        }
        //Check if velocity is moving downwards
        if (player[9] > 0) {
            //Check collision with bottom of sprite
            if (getTile(player[2] >> 10, (player[3] + player[9] >> 10) + 8) == 1) {
                //Adjust y position
                player[9] = 0;
                // On landing, y is set back to 7 px into its tile row. Example: y 40 px is 8 px
                // into row 2, so 1 px is taken off, giving 39.
                tempX = player[3];
                tempX %= (16 << 10);
                tempX -= (7 << 10);
                spriteTable[playerIndex][3] -= tempX;
            }
        } else {
            //Check collision with top of sprite
            if (getTile(player[2] >> 10, (player[3] + player[9] >> 10) - 8) == 1) {
                player[9] = 0;
            }
        }
        //Update position
        player[2] += player[8];
        player[3] += player[9];
        // The camera is asked to follow by the distance moved, and scrollCamera decides whether
        // the player is far enough off centre.
        if (player[8] != 0) {
            if (player[8] > 0) {
                scrollCamera(6, player[8], false);
            } else {
                scrollCamera(4, -player[8], false);
            }
        }
        if (player[9] != 0) {
            if (player[9] > 0) {
                scrollCamera(8, player[9], false);
            } else {
                scrollCamera(2, -player[9], false);
            }
        }
        // The player's image cycles 10, 11, 12: every frame while a key is held, and every second
        // frame otherwise.
        if (keyCode != 0 || (frameCounter & 1) == 1) {
            player[1]++;
            if (player[1] > 12) {
                player[1] = 10;
            }
        }
        // With no key held, horizontal speed falls by 512 per frame to 0. Example: 2048 takes four
        // frames. Once it is 0, vertical speed falls by 512 per frame until it is within ±1024,
        // and then becomes +1024, a slow 1-px sink.
        if (keyCode == 0) {
            //Ease sprite
            if (Math.abs(player[8]) < 512) {
                player[8] = 0;
            } else {
                if (Math.abs(player[9]) < 512) {
                    player[9] = 0;
                }
                if (player[8] > 0) {
                    player[8] -= 512;
                } else {
                    player[8] += 512;
                }
            }
            if (player[8] == 0) {
                if (Math.abs(player[9]) < 1025) {
                    player[9] = 1024;
                } else {
                    if (player[9] > 0) {
                        player[9] -= 512;
                    } else {
                        player[9] += 512;
                    }
                }
            }
        }
        // Index 6 counts 0 to 25. On counts 1 to 15 the trailing bubble rises 2 px per frame. On
        // 16 to 25 it is parked far off the map. At 26 the counter restarts and the bubble
        // reappears 8 px above the player.
        player[6]++;
        if (player[6] > 15) {
            if (player[6] > 25) {
                player[6] = 0;
                player[10] = player[2];
                player[11] = player[3] - 8192;
            } else {
                player[10] = -100000;
                player[11] = -100000;
            }
        } else {
            player[11] -= 2048;
        }
    }

    /**
     * Shots are state machines. A growing shot moves along its firing velocity for 7 frames and
     * then turns into a floating shot. A floating shot rises and is removed when it leaves range
     * or meets a wall above. Only growing shots can trap enemies, in handleShotHit.
     */
    final void updateShots() {
        int distance = 0;
        int[] player = spriteTable[playerIndex];
        for (int i = 0; i < shotTable.length; i++) {
            if (shotTable[i][0] > -1) {
                int[] missile = shotTable[i];
                if (missile[0] > 0) {
                    distance = distanceSquared(missile[2], missile[3], player[2], player[3]);
                    // The range limit is a squared distance in pixels; 74240 is about 272 px. The
                    // wall test looks 8 px above the shot's next y.
                    if (distance > 74240 || getTile(missile[2] >> 10, missile[3] + missile[5] - 8192 >> 10) == 1) {
                        missile[0] = -1;
                        continue;
                    }
                    missile[3] += missile[5];
                    missile[2] += missile[4];
                    // The horizontal speed changes by the step in index 6, which reverses once the
                    // speed passes ±1024 px units, making the shot weave as it rises.
                    missile[4] += missile[6];
                    if (Math.abs(missile[4]) > 1024) {
                        missile[6] = -missile[6];
                    }
                } else {
                    // Index 6 counts frames here, and paint uses it as the radius of the growing
                    // circle.
                    missile[6]++;
                    if (missile[6] < 8) {
                        //Explosion animation
                        missile[2] += missile[4];
                        missile[3] += missile[5];
                    } else {
                        // After 8 frames the shot floats: it rises 3 px per frame and weaves with
                        // a step of 1024.
                        missile[0] = 1;
                        missile[4] = 0;
                        missile[5] = -3072;
                        missile[6] = 1024;
                    }
                }
            }
        }
    }

    /**
     * Particles live in map coordinates and wrap around the visible rectangle. Each is moved by an
     * eighth of the camera's scroll times (1 + factor), so particles with a higher factor drift
     * more than the map. Example: a factor of 3 moves 4 / 8, half of the scroll.
     */
    final void updateParticles() {
        int screenLeft = cameraX;
        int screenTop = cameraY;
        int screenRight = screenLeft + (176 << 10);
        int screenBottom = screenTop + (208 << 10);
        for (int i = 0; i < particleTable.length; i++) {
            int[] particle = particleTable[i];
            particle[1] += (scrollVelX >> 3) + ((scrollVelX >> 3) * particle[3]);
            particle[2] += (scrollVelY >> 3) + particle[0];
            if (particle[1] < screenLeft) {
                particle[1] = screenRight;
            } else if (particle[1] > screenRight) {
                particle[1] = screenLeft;
            }
            if (particle[2] < screenTop) {
                particle[2] = screenBottom;
            } else if (particle[2] > screenBottom) {
                particle[2] = screenTop;
            }
        }
        // The scroll amounts are used once, so this must run once per frame after the camera has
        // moved.
        scrollVelX = 0;
        scrollVelY = 0;
    }

    /**
     * Visits every sprite slot and acts on the type in index 6. The player's row has type 0, which
     * matches no case. Most enemies share one pattern: out of range they are hidden, and wall
     * followers (flag 2) keep moving. In range they animate, are trapped by a growing shot, hurt
     * the player within 14 px (a squared distance of 196), or else move by their behaviour.
     */
    final void updateSprites() {
        int distance = 0;
        int[] player = spriteTable[playerIndex];
        for (int i = 0; i < maxSprites; i++) {
            if (spriteTable[i][0] > -1) {
                int[] sprite = spriteTable[i];
                switch (sprite[6]) {
                    case 201: //Enemy
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                            if (sprite[7] == 2) {
                                updateSpriteBehavior(sprite, distance);
                            }
                        } else {
                            sprite[0] = 1;
                            if (sprite[8] > 0) {
                                sprite[5] = DirectGraphics.FLIP_HORIZONTAL;
                            } else {
                                sprite[5] = 0;
                            }
                            sprite[1] += sprite[11];
                            if (sprite[1] > 49) {
                                sprite[1] = 49;
                                sprite[11] = -sprite[11];
                            } else if (sprite[1] < 47) {
                                sprite[1] = 47;
                                sprite[11] = -sprite[11];
                            }
                            // A trapped sprite has just become type 209, so it skips damage and
                            // movement this frame.
                            if (!handleShotHit(sprite)) {
                                if ((distance <= 196) && ((screenState == SCREEN_PLAYING) || (screenState == SCREEN_BONUS_ROUND))) {
                                    applyHitDamage(player, sprite);
                                } else {
                                    updateSpriteBehavior(sprite, distance);
                                }
                            }
                        }
                        break;
                    case 202: //Enemy
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                            if (sprite[7] == 2) {
                                updateSpriteBehavior(sprite, distance);
                            }
                        } else {
                            sprite[0] = 1;
                            if ((frameCounter & 1) == 1) { // Fly animation
                                sprite[1] += sprite[11];
                                if (sprite[1] > 15) {
                                    sprite[1] = 15;
                                    sprite[11] = -sprite[11];
                                } else if (sprite[1] < 13) {
                                    sprite[1] = 13;
                                    sprite[11] = -sprite[11];
                                }
                            }
                            if (!handleShotHit(sprite)) {
                                if ((distance <= 196) && ((screenState == SCREEN_PLAYING) || (screenState == SCREEN_BONUS_ROUND))) {
                                    applyHitDamage(player, sprite);
                                } else {
                                    updateSpriteBehavior(sprite, distance);
                                }
                            }
                        }
                        break;
                    case 203: //Enemy
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                        } else {
                            sprite[0] = 1;
                            // This type moves only when the player is within 50 px. It shows image
                            // 19 then, and acts every 15th frame, when its counter in index 10
                            // reaches 14.
                            if (distance < 50 * 50) {
                                sprite[1] = 19;
                                if (sprite[10] == 14) {
                                    updateSpriteBehavior(sprite, distance);
                                }
                                sprite[10]++;
                                if (sprite[10] > 14) {
                                    sprite[10] = 0;
                                }
                            } else {
                                if (sprite[1] == 19) {
                                    sprite[1] = 17;
                                } else {
                                    if ((frameCounter & 3) == 1) { // Twitch fly
                                        sprite[1] += sprite[11];
                                        if (sprite[1] > 18) {
                                            sprite[1] = 18;
                                            sprite[11] = -sprite[11];
                                        } else if (sprite[1] < 16) {
                                            sprite[1] = 16;
                                            sprite[11] = -sprite[11];
                                        }
                                    }
                                }
                            }
                            if (!handleShotHit(sprite)) {
                                if ((distance <= 196) && ((screenState == SCREEN_PLAYING) || (screenState == SCREEN_BONUS_ROUND))) {
                                    applyHitDamage(player, sprite);
                                }
                            }
                        }
                        break;
                    case 204: //Enemy
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                            if (sprite[7] == 2) {
                                updateSpriteBehavior(sprite, distance);
                            }
                        } else {
                            sprite[0] = 1;
                            if (sprite[8] > 0) {
                                sprite[5] = DirectGraphics.FLIP_HORIZONTAL;
                            } else {
                                sprite[5] = 0;
                            }
                            if (distance > 50 * 50) {
                                if (sprite[1] == 53) {
                                    sprite[1] = 51;
                                } else {
                                    if ((frameCounter & 3) == 1) {
                                        sprite[1] += sprite[11];
                                        if (sprite[1] > 52) {
                                            sprite[1] = 52;
                                            sprite[11] = -sprite[11];
                                        } else if (sprite[1] < 50) {
                                            sprite[1] = 50;
                                            sprite[11] = -sprite[11];
                                        }
                                    }
                                }
                            } else {
                                sprite[1] = 53;
                            }
                            if (!handleShotHit(sprite)) {
                                if ((distance <= 196) && ((screenState == SCREEN_PLAYING) || (screenState == SCREEN_BONUS_ROUND))) {
                                    applyHitDamage(player, sprite);
                                } else {
                                    updateSpriteBehavior(sprite, distance);
                                }
                            }
                        }
                        break;
                    case 205: //Enemy facing the player
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                        } else {
                            sprite[0] = 1;
                            if (player[2] > sprite[2]) {
                                sprite[5] = DirectGraphics.FLIP_HORIZONTAL;
                            } else {
                                sprite[5] = 0;
                            }
                            if ((frameCounter & 7) == 1) {
                                sprite[1] += sprite[11];
                                if (sprite[1] > 56) {
                                    sprite[1] = 56;
                                    sprite[11] = -sprite[11];
                                } else if (sprite[1] < 54) {
                                    sprite[1] = 54;
                                    sprite[11] = -sprite[11];
                                }
                            }
                            // This type acts only when the player is within 50 px, on image 56,
                            // and on the frame where its animation steps.
                            if (distance < 50 * 50 && sprite[1] == 56 && (frameCounter & 7) == 1) {
                                updateSpriteBehavior(sprite, distance);
                            }
                            if (!handleShotHit(sprite)) {
                                // Unlike the other enemies, this type also hurts the player during
                                // the hurt state 204.
                                if ((distance <= 196) && ((screenState == SCREEN_PLAYING) || (screenState == SCREEN_BONUS_ROUND) || (screenState == 204))) {
                                    applyHitDamage(player, sprite);
                                }
                            }
                        }
                        break;
                    case 206: //Enemy
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                            if (sprite[7] == 2) {
                                updateSpriteBehavior(sprite, distance);
                            }
                        } else {
                            sprite[0] = 1;
                            if (sprite[8] > 0) {
                                sprite[5] = DirectGraphics.FLIP_HORIZONTAL;
                            } else {
                                sprite[5] = 0;
                            }
                            sprite[1] += sprite[11];
                            if (sprite[1] > 59) {
                                sprite[1] = 59;
                                sprite[11] = -sprite[11];
                            } else if (sprite[1] < 57) {
                                sprite[1] = 57;
                                sprite[11] = -sprite[11];
                            }
                            if (!handleShotHit(sprite)) {
                                if ((distance <= 196) && ((screenState == SCREEN_PLAYING) || (screenState == SCREEN_BONUS_ROUND))) {
                                    applyHitDamage(player, sprite);
                                } else {
                                    updateSpriteBehavior(sprite, distance);
                                }
                            }
                        }
                        break;
                    case 207: //Enemy
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                            if (sprite[7] == 2) {
                                updateSpriteBehavior(sprite, distance);
                            }
                        } else {
                            sprite[0] = 1;
                            if ((frameCounter & 3) == 1) { // Walker animation
                                sprite[1] += sprite[11];
                                if (sprite[1] > 22) {
                                    sprite[1] = 22;
                                    sprite[11] = -sprite[11];
                                } else if (sprite[1] < 20) {
                                    sprite[1] = 20;
                                    sprite[11] = -sprite[11];
                                }
                            }
                            if (!handleShotHit(sprite)) {
                                if ((distance <= 196) && ((screenState == SCREEN_PLAYING) || (screenState == SCREEN_BONUS_ROUND))) {
                                    applyHitDamage(player, sprite);
                                } else {
                                    updateSpriteBehavior(sprite, distance);
                                }
                            }
                        }
                        break;
                    case 208: //Enemy
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                            if (sprite[7] == 2) {
                                updateSpriteBehavior(sprite, distance);
                            }
                        } else {
                            sprite[0] = 1;
                            if ((frameCounter & 3) == 1) {
                                sprite[1] += sprite[11];
                                if (sprite[1] > 25) {
                                    sprite[1] = 25;
                                    sprite[11] = -sprite[11];
                                } else if (sprite[1] < 23) {
                                    sprite[1] = 23;
                                    sprite[11] = -sprite[11];
                                }
                            }
                            if (!handleShotHit(sprite)) {
                                if ((distance <= 196) && ((screenState == SCREEN_PLAYING) || (screenState == SCREEN_BONUS_ROUND))) {
                                    applyHitDamage(player, sprite);
                                } else {
                                    updateSpriteBehavior(sprite, distance);
                                }
                            }
                        }
                        break;
                    case 209: //Enemy trapped in a bubble
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                            break;
                        } else {
                            // A trapped enemy floats up 1 px per frame while the cell 8 px above
                            // its next position is open, swaying sideways as index 8 swings by
                            // index 10 and turns once it passes ±512.
                            if (getTile(sprite[2] >> 10, sprite[3] + sprite[9] - 8192 >> 10) != 1) {
                                sprite[3] += sprite[9];
                                sprite[2] += sprite[8]; // X Movement
                                sprite[8] += sprite[10];
                                if (Math.abs(sprite[8]) > 512) {
                                    sprite[10] = -sprite[10];
                                }
                            } else {
                                // Blocked from above, it slides sideways at 8 times index 10 and
                                // turns back at walls 8 px ahead.
                                sprite[2] += sprite[10] << 3;
                                if (sprite[10] < 0) {
                                    if (getTile(sprite[2] + (sprite[10] << 3) - 8192 >> 10, sprite[3] >> 10) == 1) {
                                        sprite[10] = -sprite[10];
                                    }
                                } else {
                                    if (getTile(sprite[2] + (sprite[10] << 3) + 8192 >> 10, sprite[3] >> 10) == 1) {
                                        sprite[10] = -sprite[10];
                                    }
                                }
                            }
                            // Touching a trapped enemy pops it: it becomes an explosion starting
                            // at image 3, and health bubbles burst out.
                            if ((distance < 196) && ((screenState == SCREEN_PLAYING) || (screenState == SCREEN_BONUS_ROUND))) { //Spawn bonus
                                sprite[6] = 210;
                                sprite[1] = 3;
                                sprite[5] = 0;
                                // Between 2 and 5 bubbles, each thrown with a random speed of up
                                // to 2 px on each axis plus the player's velocity, on the side the
                                // player is moving toward. tempB and playerOffsetY hold the
                                // player's velocity here as scratch.
                                tempX = randomInt(4) + 2;
                                tempB = player[8];
                                playerOffsetY = player[9];
                                for (int i2 = 0; i2 < tempX; i2++) {
                                    tempY = randomInt(2048);
                                    if (tempB > 0) {
                                        tempY += tempB;
                                    } else {
                                        tempY = -tempY;
                                        tempY += tempB;
                                    }
                                    tempFlag = randomInt(2048);
                                    if (playerOffsetY > 0) {
                                        tempFlag += playerOffsetY;
                                    } else {
                                        tempFlag = -tempFlag;
                                        tempFlag += playerOffsetY;
                                    }
                                    spawnSprite(26, sprite[2], sprite[3], 3, 0, 212, 0, tempY, tempFlag, 0, 1); // Health bubble
                                }
                            }
                            break;
                        }
                    case 210: //Explosion
                        // The explosion shows images 3, 4 and 5, two frames each, then its slot is
                        // freed.
                        if ((frameCounter & 1) == 1) {
                            sprite[1]++;
                            if (sprite[1] > 5) {
                                sprite[0] = -1;
                            }
                        }
                        break;
                    case 211: //Enemy bubble
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = -1;
                        } else {
                            // An enemy bubble is freed, not hidden, when out of range or inside a
                            // wall, so it never comes back.
                            if (getTile(sprite[2] >> 10, sprite[3] >> 10) == 1) {
                                sprite[0] = -1;
                            } else {
                                //Move sprite
                                sprite[2] += sprite[8];
                                sprite[3] += sprite[9];
                                //Animate sprite
                                if ((frameCounter & 1) == 1) { //Float animation
                                    sprite[1] = 37;
                                } else {
                                    sprite[1] = 38;
                                }
                                // Touching the player costs 5 health in applyHitDamage and turns
                                // the bubble into an explosion.
                                if (distance <= 196 && ((screenState == SCREEN_PLAYING) || (screenState == SCREEN_BONUS_ROUND))) {
                                    applyHitDamage(player, sprite);
                                }
                                break;
                            }
                        }
                        break;
                    case 212: //Health bubble
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                        } else {
                            //Move sprite
                            sprite[2] += sprite[8];
                            sprite[3] += sprite[9];
                            // Horizontal speed falls by 16 per frame and stops below 50. Against a
                            // wall 4 px ahead the bubble bounces back at half speed.
                            if (sprite[8] != 0) {
                                if (sprite[8] > 0) {
                                    sprite[8] -= 16;
                                    if (sprite[8] < 50) {
                                        sprite[8] = 0;
                                    }
                                    if (getTile(sprite[2] + sprite[8] + 4096 >> 10, sprite[3] >> 10) == 1) {
                                        sprite[8] = -sprite[8];
                                        sprite[8] >>= 1;
                                    }
                                } else {
                                    sprite[8] += 16;
                                    if (sprite[8] > -50) {
                                        sprite[8] = 0;
                                    }
                                    if (getTile(sprite[2] + sprite[8] - 4096 >> 10, sprite[3] >> 10) == 1) {
                                        sprite[8] = -sprite[8];
                                        sprite[8] >>= 1;
                                    }
                                }
                            }
                            // A falling bubble's speed is eased toward 2048 by 128 per frame. A
                            // rising one gains 128 downward per frame, so it slows, stops and
                            // falls. A bounce halves the speed, and a downward bounce smaller than
                            // 256 stops the bubble.
                            if (sprite[9] != 0) {
                                if (sprite[9] > 0) {
                                    if (sprite[9] > 2048) {
                                        sprite[9] -= 128;
                                    } else if (sprite[9] < 2048) {
                                        sprite[9] += 128;
                                    }
                                    if (getTile(sprite[2] >> 10, sprite[3] + sprite[9] + 4096 >> 10) == 1) {
                                        sprite[9] = -sprite[9];
                                        sprite[9] >>= 1;
                                        if (Math.abs(sprite[9]) < (1 << 8)) {
                                            sprite[9] = 0;
                                        }
                                    }
                                } else {
                                    sprite[9] += 128;
                                    if (getTile(sprite[2] >> 10, sprite[3] + sprite[9] - 4096 >> 10) == 1) {
                                        sprite[9] = -sprite[9];
                                        sprite[9] >>= 1;
                                    }
                                }
                            }
                            //Animate sprite
                            if ((frameCounter & 1) == 1) { // Bubble animation
                                // The image moves back and forth over 26, 27 and 28, one step
                                // every second frame.
                                sprite[1] += sprite[11];
                                if (sprite[1] > 28) {
                                    sprite[1] = 28;
                                    sprite[11] = -sprite[11];
                                } else if (sprite[1] < 26) {
                                    sprite[1] = 26;
                                    sprite[11] = -sprite[11];
                                }
                            }
                            //Check if player has collected the bubble
                            if (distance < 196 && sprite[7] > 20) {
                                // Collecting is allowed only after 20 frames, so a bubble is not
                                // taken at the moment it spawns. Each gives 1 health, up to 40.
                                health++;
                                if (health > 40) {
                                    health = 40;
                                }
                                sprite[0] = -1;
                            }
                        }
                        //Kill old sprite
                        sprite[7]++;
                        // The age counter runs in and out of range, and a bubble is removed after
                        // 100 frames either way.
                        if (sprite[7] > 100) {
                            sprite[0] = -1;
                        }
                        break;
                    case 213: //Kid in a bubble
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                            break;
                        } else {
                            sprite[0] = 1;
                            //Animate sprite
                            if ((frameCounter & 3) == 1) {
                                // Index 11 counts 0 to 3, one step every fourth frame; drawSprites
                                // uses it to move the kid around inside its bubble.
                                sprite[11]++;
                                if (sprite[11] > 3) {
                                    sprite[11] = 0;
                                }
                            }
                            //Check if player has reached it
                            if (distance < 196) {
                                // The last kid ends the level with its tune; each earlier one
                                // gives 100 points and shows the bonus banner for 40 frames.
                                bubbleCount--;
                                if (bubbleCount > 0) {
                                    score += 100;
                                    scoreText = "" + score;
                                    screenState = SCREEN_BONUS_ROUND; // Bonus Round
                                    player[0] = 1;
                                    frameCounter = 0;
                                } else {
                                    // All bonuses collected
                                    screenState = SCREEN_LEVEL_DONE;
                                    keyCode = 0;
                                    gameAction = 0;
                                    playMusic(musicLevelDone, 1);
                                    frameCounter = 0;
                                }
                                sprite[0] = -1;
                            }
                        }
                        break;
                    case 214: //Stream
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                            break;
                        } else {
                            sprite[0] = 1;
                            tempX = 0;
                            // Every second frame index 7 cycles 0 to 3 and picks a 1-px sideways
                            // shift, giving the stream a wobble across its direction of travel.
                            if ((frameCounter & 1) == 1) { // Stream animation
                                switch (sprite[7]) {
                                    case 0:
                                        tempX = (1 << 10);
                                    case 3:
                                        tempX = (1 << 10);
                                        break;
                                    case 1:
                                    case 2:
                                        tempX = -(1 << 10);
                                        break;
                                }
                                sprite[7]++;
                                if (sprite[7] > 3) {
                                    sprite[7] = 0;
                                }
                            }
                            if (sprite[10] != 0) {
                                //Horizontal stream
                                sprite[2] += sprite[10]; // X Movement
                                // Index 8 adds up the distance travelled. On a cell with code 2
                                // the sprite jumps back by that sum to where it started, so the
                                // stream loops.
                                sprite[8] += sprite[10];
                                sprite[3] += tempX; // Y Movement
                                //Collide sprite with wall
                                if (getTile(sprite[2] >> 10, sprite[3] >> 10) == 2) {
                                    sprite[2] -= sprite[8];
                                    sprite[8] = 0;
                                }
                            } else {
                                //Vertical stream
                                sprite[3] += sprite[11];
                                // Vertical streams work the same way, with index 11 as the speed
                                // and index 9 as the distance travelled.
                                sprite[9] += sprite[11];
                                sprite[2] += tempX;
                                //Collide sprite with wall
                                if (getTile(sprite[2] >> 10, sprite[3] >> 10) == 2) {
                                    sprite[3] -= sprite[9];
                                    sprite[9] = 0;
                                }
                            }
                            //Should player be pulled?
                            if (distance < 196 && (screenState == SCREEN_PLAYING || screenState > SCREEN_OUT_OF_LIVES)) {
                                // Within 14 px the stream's speed is added to the player's
                                // velocity, but only while the result stays within 8 px per frame
                                // (8192).
                                if (sprite[10] != 0) {
                                    if (Math.abs(player[8] + sprite[10]) <= 8192) {
                                        player[8] += sprite[10];
                                    }
                                } else {
                                    if (Math.abs(player[9] + sprite[11]) <= 8192) {
                                        player[9] += sprite[11];
                                    }
                                }
                            }
                        }
                        break;
                    case 215: //Trap that hits in its facing direction
                        distance = distanceSquared(sprite[2], sprite[3], player[2], player[3]);
                        if (distance > 74240) {
                            sprite[0] = 0;
                            break;
                        } else {
                            sprite[0] = 1;
                            // After 20 resting frames, the image steps every fourth frame from 62
                            // up to 63, then back to 61. Reaching 61 starts the rest again and
                            // turns the step round.
                            if (sprite[7] < 20) {
                                sprite[7]++;
                            } else {
                                //Animate sprite
                                if ((frameCounter & 3) == 1) {
                                    sprite[1] += sprite[11];
                                    if (sprite[1] > 63) {
                                        sprite[1] = 63;
                                        sprite[11] = -sprite[11];
                                    } else if (sprite[1] == 61) {
                                        sprite[7] = 0;
                                        sprite[11] = -sprite[11];
                                    }
                                }
                            }
                            // Within 50 px the trap is solid: when the player's next position
                            // would be within 14 px of it, the last move is taken back and
                            // velocity cleared.
                            if (distance < 2500) {
                                tempX = 0;
                                tempY = 0;
                                if (distanceSquared(sprite[2], sprite[3], player[2] + player[8], player[3] + player[9]) < 196) {
                                    player[2] -= player[8];
                                    player[3] -= player[9];
                                    player[8] = 0;
                                    player[9] = 0;
                                }
                                // No hit is dealt on image 61, the resting image.
                                if (sprite[1] != 61 && (screenState == SCREEN_PLAYING || screenState == SCREEN_BONUS_ROUND)) {
                                    tempX = 0;
                                    tempY = 0;
                                    // Hit point 28 px out in the facing set by loadLevel: no
                                    // transform up, ROTATE_90 left, ROTATE_270 right,
                                    // FLIP_VERTICAL down.
                                    switch (sprite[5]) {
                                        case 0:
                                            tempY = -28 << 10;
                                            break;
                                        case DirectGraphics.ROTATE_90:
                                            tempX = -28 << 10;
                                            break;
                                        case DirectGraphics.ROTATE_270:
                                            tempX = 28 << 10;
                                            break;
                                        case DirectGraphics.FLIP_VERTICAL:
                                            tempY = 28 << 10;
                                            break;
                                    }
                                    // A hit costs 10 health. The trap is not destroyed, unlike
                                    // enemies hit through applyHitDamage. At 0 health the player
                                    // dies, otherwise it enters the blinking hurt state.
                                    if (distanceSquared(sprite[2] + tempX, sprite[3] + tempY, player[2], player[3]) < 196) {
                                        health -= 10;
                                        if (health <= 0) {
                                            health = 0;
                                            player[1] = 3;
                                            player[5] = 0;
                                            screenState = SCREEN_DEAD;
                                            if (livesLeft - 1 < 0) {
                                                playMusic(musicGameOver, -1);
                                            } else {
                                                playMusic(musicTot, 1);
                                            }
                                            gameAction = 0;
                                            keyCode = 0;
                                            break;
                                        } else {
                                            screenState = 204;
                                            frameCounter = 0;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Only shots in their growing state (index 0 equal to 0) can trap. The first one within 14 px
     * is used up, and the sprite becomes a type 209 bubble whose image is 29 plus its type minus
     * 201, so types 201 to 208 show images 29 to 36. It gives 5 points.
     */
    final boolean handleShotHit(int[] sprite) {
        int distance;
        int[] enemy;
        for (int i = 0; i < shotTable.length; i++) {
            enemy = shotTable[i];
            if (enemy[0] == 0) {
                distance = distanceSquared(enemy[2], enemy[3], sprite[2], sprite[3]);
                // Has a shot hit the sprite?
                if (distance < 196) {
                    // Eliminate the shot
                    enemy[0] = -1;
                    // Trap the sprite in a bubble
                    sprite[1] = sprite[6] - 201 + 29; //image
                    sprite[6] = 209;
                    sprite[5] = 0; //flip
                    sprite[8] = 0;
                    // The trapped sprite starts rising 1 px per frame and swaying with a step of
                    // 64.
                    sprite[9] = -(1 << 10);
                    sprite[10] = 64;
                    score += 5;
                    scoreText = "" + score;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An enemy bubble (211) costs 5 health and any other enemy 20, so two enemy hits from full
     * health kill. Either way the sprite becomes an explosion starting at image 3.
     */
    final void applyHitDamage(int[] player, int[] sprite) {
        //Hit
        switch (sprite[6]) {
            case 211:
                health -= 5;
                sprite[6] = 210;
                sprite[1] = 3;
                sprite[5] = 0;
                break;
            default:
                health -= 20;
                sprite[6] = 210;
                sprite[1] = 3;
                sprite[5] = 0;
                break;
        }
        // At 0 health the player shows its death images from 3. The game-over tune plays on the
        // last life, another tune when lives remain.
        if (health <= 0) {
            health = 0;
            screenState = SCREEN_DEAD;
            player[1] = 3;
            player[5] = 0;
            if (livesLeft - 1 < 0) {
                playMusic(musicGameOver, -1);
            } else {
                playMusic(musicTot, 1);
            }
        }
    }

    /**
     * Both points are reduced to whole pixels before squaring, which keeps the result within int
     * range: two points 1000 px apart give 1,000,000, while in 1/1024 units the square would
     * overflow. Callers compare against squared pixels: 196 is 14 px and 2500 is 50 px.
     */
    final int distanceSquared(int x, int y, int x1, int y1) {
        x = (x >> 10) - (x1 >> 10);
        y = (y >> 10) - (y1 >> 10);
        return (x * x) + (y * y);
    }

    final void updateSpriteBehavior(int[] sprite, int distance) {
        // Index 7 selects the behaviour, set by loadLevel from the spawn cell code minus 9.
        switch (sprite[7]) {
            // Patrol: moves horizontally at index 8 and turns when it is on a right (5) or left
            // (7) marker cell.
            case 0: //Straight line
                sprite[2] += sprite[8]; //Move sprite
                tempY = getTile(sprite[2] >> 10, sprite[3] >> 10);
                if (tempY == 5) { //Right tile
                    sprite[8] = Math.abs(sprite[8]);
                } else if (tempY == 7) { //Left tile
                    sprite[8] = -Math.abs(sprite[8]);
                }
                break;
            case 1: //Seek
                // Within 50 px the sprite steps toward the player by about 1 px per frame on the
                // dominant axis. Each axis is blocked separately by a wall 8 px ahead.
                if (distance < 50 * 50) {
                    computeVelocityToward(sprite, spriteTable[playerIndex]);
                    sprite[8] = dirX;
                    sprite[9] = dirY;
                    //Move sprite
                    if (sprite[8] > 0) {
                        if (getTile(sprite[2] + (8 << 10) + sprite[8] >> 10, sprite[3] >> 10) != 1) {
                            sprite[2] += sprite[8];
                        }
                    } else if (sprite[8] < 0) {
                        if (getTile(sprite[2] - (8 << 10) + sprite[8] >> 10, sprite[3] >> 10) != 1) {
                            sprite[2] += sprite[8];
                        }
                    }
                    if (sprite[9] > 0) {
                        if (getTile(sprite[2] >> 10, sprite[3] + (8 << 10) + sprite[9] >> 10) != 1) {
                            sprite[3] += sprite[9];
                        }
                    } else if (sprite[9] < 0) {
                        if (getTile(sprite[2] >> 10, sprite[3] - (8 << 10) + sprite[9] >> 10) != 1) {
                            sprite[3] += sprite[9];
                        }
                    }
                } else {
                    // Farther away it traces a small loop at 1/4 px per step. Index 10 counts 0 to
                    // 10, and each pair of counts takes one heading: right, up-right, up-left,
                    // down-left, then down. Count 0 does not move.
                    sprite[8] = 1 << 8;
                    sprite[9] = 1 << 8;
                    switch (sprite[10]) {
                        case 1:
                        case 2:
                            sprite[2] += sprite[8];
                            break;
                        case 3:
                        case 4:
                            sprite[2] += sprite[8];
                            sprite[3] -= sprite[9];
                            break;
                        case 5:
                        case 6:
                            sprite[2] -= sprite[8];
                            sprite[3] -= sprite[9];
                            break;
                        case 7:
                        case 8:
                            sprite[2] -= sprite[8];
                            sprite[3] += sprite[9];
                            break;
                        case 9:
                        case 10:
                            sprite[3] += sprite[9];
                            break;
                    }
                    sprite[10]++;
                    if (sprite[10] > 10) {
                        sprite[10] = 0;
                    }
                }
                break;
            // Wall following: the sprite moves at its velocity, and a marker cell from 5 to 8
            // turns it right, down, left or up at the speed in index 10.
            case 2: //Wall Follow
                sprite[2] += sprite[8];
                sprite[3] += sprite[9];
                tempY = getTile(sprite[2] >> 10, sprite[3] >> 10);
                switch (tempY) {
                    case 5: // Right
                        sprite[8] = sprite[10];
                        sprite[9] = 0;
                        break;
                    case 6: // Down
                        sprite[8] = 0;
                        sprite[9] = sprite[10];
                        break;
                    case 7: // Left
                        sprite[8] = -sprite[10];
                        sprite[9] = 0;
                        sprite[5] = 0;
                        break;
                    case 8: // Up
                        sprite[8] = 0;
                        sprite[9] = -sprite[10];
                        break;
                }
                break;
            // Spits a type 211 bubble aimed at the player. It starts one step ahead and moves at 4
            // times the step speed.
            case 3: //Spit Bubbles
                computeVelocityToward(sprite, spriteTable[playerIndex]);
                spawnSprite(37, sprite[2] + dirX, sprite[3] + dirY, 3, 0, 211, 0, dirX << 2, dirY << 2, 0, 0); //Enemy bubble
                break;
        }
    }

    /**
     * Sets dirX, dirY to a step toward target that is 1 px (1024) on the dominant axis and
     * proportional on the other. Example: dx = 30 px, dy = -10 px gives dirX = 1024 and dirY =
     * -10240 / 30 = -341, a third of a pixel. The quadrant tests overlap on the axes, and the last
     * matching block wins.
     */
    final void computeVelocityToward(int[] sprite, int[] target) {
        tempX = target[2] - sprite[2];
        tempY = target[3] - sprite[3];
        try {
            //Target is up/right
            if (tempX >= 0 && tempY <= 0) {
                if (tempX <= tempY * -1) {
                    dirX = (tempX / (tempY >> 10)) * -1;
                    dirY = -1024;
                } else {
                    dirX = 1024;
                    dirY = tempY / (tempX >> 10);
                }
            }
            //Target is down/right
            if (tempX >= 0 && tempY >= 0) {
                if (tempX >= tempY) {
                    dirX = 1024;
                    dirY = tempY / (tempX >> 10);
                } else {
                    dirX = tempX / (tempY >> 10);
                    dirY = 1024;
                }
            }
            //Target is down/left
            if (tempX <= 0 && tempY >= 0) {
                if (tempX * -1 <= tempY) {
                    dirX = tempX / (tempY >> 10);
                    dirY = 1024;
                } else {
                    dirX = -1024;
                    dirY = (tempY / (tempX >> 10)) * -1;
                }
            }
            //Target is up/left
            if (tempX <= 0 && tempY <= 0) {
                if (tempX <= tempY) {
                    dirX = -1024;
                    dirY = (tempY / (tempX >> 10)) * -1;
                } else {
                    dirX = (tempX / (tempY >> 10)) * -1;
                    dirY = -1024;
                }
            }
        } catch (ArithmeticException ex) {
            // A divisor that shifts to 0, as when both positions are in the same pixel, throws
            // ArithmeticException, and the step becomes zero.
            dirX = 0;
            dirY = 0;
        }
    }

    /**
     * Create tables and load all images
     */
    public void initResources() {
        // Integer.MAX_VALUE means no title walker is on screen yet.
        titleWalker = new int[7];
        titleWalker[1] = Integer.MAX_VALUE;
        spriteTable = new int[maxSprites][12];
        loopIndex = 0;
        while (loopIndex < maxSprites) {
            spriteTable[loopIndex][0] = -1;
            loopIndex++;
        }
        // One shot slot per five sprite slots: 90 / 5 = 18.
        shotTable = new int[maxSprites / 5][7];
        for (int i = 0; i < (maxSprites / 5); i++) {
            shotTable[i][0] = -1;
        }
        particleTable = new int[18][4];
        // Images are referred to by their fixed index throughout, for example 6, 39, 40 and 41, so
        // this order must be kept. A file that fails to load leaves its slot null.
        spriteImages = new Image[64];
        loadImage(0, "iecom");
        loadImage(1, "i");
        loadImage(2, "l");
        loadImage(3, "ex1");
        loadImage(4, "ex2");
        loadImage(5, "ex3");
        loadImage(6, "ubbot");
        loadImage(7, "bub");
        loadImage(8, "pink_kid");
        loadImage(9, "helpsign");
        loadImage(10, "p1");
        loadImage(11, "p2");
        loadImage(12, "p3");
        loadImage(13, "g21");
        loadImage(14, "g22");
        loadImage(15, "g23");
        loadImage(16, "g31");
        loadImage(17, "g32");
        loadImage(18, "g33");
        loadImage(19, "g34");
        loadImage(20, "g71");
        loadImage(21, "g72");
        loadImage(22, "g73");
        loadImage(23, "g81");
        loadImage(24, "g82");
        loadImage(25, "g83");
        loadImage(26, "c1");
        loadImage(27, "c2");
        loadImage(28, "c3");
        loadImage(29, "i1");
        loadImage(30, "i2");
        loadImage(31, "i3");
        loadImage(32, "i4");
        loadImage(33, "i5");
        loadImage(34, "i6");
        loadImage(35, "i7");
        loadImage(36, "i8");
        loadImage(37, "b1");
        loadImage(38, "b2");
        loadImage(39, "larrow");
        loadImage(40, "rarrow");
        loadImage(41, "sbub");
        loadImage(42, "e1");
        loadImage(43, "e2");
        loadImage(44, "e3");
        loadImage(45, "e4");
        loadImage(46, "e5");
        loadImage(47, "g11");
        loadImage(48, "g12");
        loadImage(49, "g13");
        loadImage(50, "g41");
        loadImage(51, "g42");
        loadImage(52, "g43");
        loadImage(53, "g44");
        loadImage(54, "g51");
        loadImage(55, "g52");
        loadImage(56, "g53");
        loadImage(57, "g61");
        loadImage(58, "g62");
        loadImage(59, "g63");
        loadImage(60, "stream");
        loadImage(61, "sp1");
        loadImage(62, "sp2");
        loadImage(63, "sp3");
        try {
            //Font characters
            fontSheet = Image.createImage("/font.png");
        } catch (Exception ex) {
        }
        // A 40 × 5 striped bar drawn once. drawHud clips it to the current health width.
        healthBar = Image.createImage(40, 5);
        Graphics hBg = healthBar.getGraphics();
        hBg.setColor(53276);
        hBg.drawLine(0, 0, 40, 0);
        hBg.drawLine(0, 4, 40, 4);
        hBg.setColor(65316);
        hBg.drawLine(0, 1, 40, 1);
        hBg.drawLine(0, 3, 40, 3);
        hBg.setColor(16777215);
        hBg.drawLine(0, 2, 40, 2);
        hBg = null;
        if (backBuffer == null) {
            // 12 × 14 tiles (192 × 224 px), one tile wider and taller than the 176 × 208 screen,
            // so a partial tile can show at each edge while offsetX and offsetY move the buffer.
            // It is created only once, so later calls keep the same buffer.
            backBuffer = Image.createImage(12 * 16, 14 * 16);
            backGraphics = backBuffer.getGraphics();
            directBackGraphics = DirectUtils.getDirectGraphics(backGraphics);
        }
    }

    /**
     * Load PNG image
     *
     * @param index Image number
     * @param filename Sprite's filename
     */
    final void loadImage(int index, String filename) {
        // Clearing the slot first means a failed load leaves null rather than the previous image.
        spriteImages[index] = null;
        try {
            spriteImages[index] = Image.createImage("/" + filename + ".png");
        } catch (Exception ex) {
        }
    }

    /**
     * Fills the first free row with the given values and returns its index, or -1 when every row
     * is busy.
     */
    public int spawnSprite(int sprite, int x, int y, int anchor, int transform,
            int action, int flag, int velX, int velY, int speed, int frameLength) {
        loopIndex = 0;
        int spriteSlot = -1;
        // The search stops before the last row, which loadLevel keeps for the player, so spawning
        // never overwrites the player.
        while (loopIndex < maxSprites - 1) {
            if (spriteTable[loopIndex][0] == -1) {
                spriteTable[loopIndex][0] = 1; // Active
                spriteTable[loopIndex][1] = sprite; // Sprite number
                spriteTable[loopIndex][2] = x; // X Position
                spriteTable[loopIndex][3] = y; // Y Position
                spriteTable[loopIndex][4] = anchor; // Anchor
                spriteTable[loopIndex][5] = transform; // Transform
                spriteTable[loopIndex][6] = action; // Action
                spriteTable[loopIndex][7] = flag; // Flag

                spriteTable[loopIndex][8] = velX; // X Velocity
                spriteTable[loopIndex][9] = velY; // Y Velocity
                spriteTable[loopIndex][10] = speed; // Speed
                spriteTable[loopIndex][11] = frameLength; //Animation step
                spriteSlot = loopIndex;
                // Setting the index past the end ends the loop after the first free row is filled.
                loopIndex = spriteTable.length;
            }
            loopIndex++;
        }
        return spriteSlot;
    }

    /**
     * Draws all 18 particles with image 41, converting map positions to screen positions as paint
     * does. The image flips every frame to make it flicker.
     */
    final void drawParticles(Graphics graphics, DirectGraphics dg) {
        int npx = 0, npy = 0;
        int offset_x = -(mapCol << 4) + offsetX;
        int offset_y = -(mapRow << 4) + offsetY;
        tempFlag = 0;
        if ((frameCounter & 1) == 1) {
            tempFlag = DirectGraphics.FLIP_HORIZONTAL;
        }
        Image image = spriteImages[41];
        for (int i = 0; i < particleTable.length; i++) {
            int[] particle = particleTable[i];
            npx = offset_x + (particle[1] >> 10);
            npy = offset_y + (particle[2] >> 10);
            dg.drawImage(image, npx, npy, Graphics.VCENTER | Graphics.HCENTER, tempFlag);
        }
    }

    /**
     * Draws, in order, the sprites, the shots, the player and the player's trailing bubble, so
     * each group appears on top of the one before. Positions are converted from map to screen with
     * the same offset as paint.
     */
    public void drawSprites(Graphics graphics, DirectGraphics dg) {
        int npx = 0;
        int npy = 0;
        // Map offset
        int offset_x = -(mapCol << 4) + offsetX;
        int offset_y = -(mapRow << 4) + offsetY;
        // Start drawing sprites
        loopIndex = 0;
        // The loop stops before the last row so the player is not drawn with the other sprites.
        while (loopIndex < maxSprites - 1) {
            if (spriteTable[loopIndex][0] > 0) {
                int[] sprite = spriteTable[loopIndex];
                npx = offset_x + (sprite[2] >> 10);
                npy = offset_y + (sprite[3] >> 10);
                dg.drawImage(spriteImages[sprite[1]], npx, npy, sprite[4],
                        sprite[5]);
                // A kid in a bubble also draws image 8 shifted 2 px to one of four corners by its
                // wobble counter, and image 9 above-left of it on every wobble step except 0.
                if (sprite[6] == 213) {
                    tempX = 0;
                    tempY = 0;
                    switch (sprite[11]) {
                        case 0:
                            tempX = -2;
                            tempY = -2;
                            break;
                        case 1:
                            tempX = 2;
                            tempY = -2;
                            break;
                        case 2:
                            tempX = 2;
                            tempY = 2;
                            break;
                        case 3:
                            tempX = -2;
                            tempY = 2;
                            break;
                    }
                    graphics.drawImage(spriteImages[8], npx + tempX, npy + tempY, sprite[4]);
                    if (sprite[11] > 0) {
                        graphics.drawImage(spriteImages[9], npx - 8, npy - 8, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
            }
            loopIndex++;
        }
        graphics.setColor(16777215);
        for (int i = 0; i < shotTable.length; i++) {
            if (shotTable[i][0] > -1) {
                int[] missile = shotTable[i];
                npx = offset_x + (missile[2] >> 10);
                npy = offset_y + (missile[3] >> 10);
                // A floating shot is drawn with its image. A growing one is drawn as a circle
                // whose radius is its frame count, with a 1-px mark inside.
                if (missile[0] > 0) {
                    graphics.drawImage(spriteImages[missile[1]], npx, npy, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    tempX = missile[6];
                    graphics.drawArc(npx - tempX, npy - tempX, tempX << 1, tempX << 1, 0, 360);
                    graphics.drawRect(npx - (tempX >> 1), npy - (tempX >> 1), 1, 1);
                }
            }
        }
        // Draw main actor
        int[] player = spriteTable[playerIndex];
        if (player[0] > 0) {
            npx = offset_x + (player[2] >> 10);
            npy = offset_y + (player[3] >> 10);
            graphics.drawImage(spriteImages[player[1]], npx, npy, player[4]);
            tempX = 0;
            tempY = 0;
            tempFlag = 0;
            // The facing picks an overlay image from 42 to 46, shifted 2 px toward the facing
            // side. Facings 1 to 3 reuse the images of 7 to 5 mirrored.
            switch (player[7]) {
                case 0:
                    tempY = 46;
                    break;
                case 1:
                    tempX = 2;
                    tempY = 45;
                    tempFlag = DirectGraphics.FLIP_HORIZONTAL;
                    break;
                case 2:
                    tempX = 2;
                    tempY = 44;
                    tempFlag = DirectGraphics.FLIP_HORIZONTAL;
                    break;
                case 3:
                    tempX = 2;
                    tempY = 43;
                    tempFlag = DirectGraphics.FLIP_HORIZONTAL;
                    break;
                case 4:
                    tempY = 42;
                    break;
                case 5:
                    tempX = -2;
                    tempY = 43;
                    break;
                case 6:
                    tempX = -2;
                    tempY = 44;
                    break;
                case 7:
                    tempX = -2;
                    tempY = 45;
                    break;
            }
            dg.drawImage(spriteImages[tempY], npx + tempX, npy, player[4], tempFlag);
        }
        // The trailing bubble is drawn even while the player is hidden. When parked at -100000 it
        // lands far off screen.
        npx = offset_x + (player[10] >> 10);
        npy = offset_y + (player[11] >> 10);
        tempFlag = 0;
        if ((frameCounter & 1) == 1) {
            tempFlag = DirectGraphics.FLIP_HORIZONTAL;
        }
        dg.drawImage(spriteImages[41], npx, npy, player[4],
                tempFlag);
    }

    /**
     * Change icons
     *
     * @param index Icon set number
     */
    public void loadIcons(int index) {
        // A failure leaves tileSheet null and mirroredTiles unchanged.
        tileSheet = null;
        try {
            tileSheet = Image.createImage("/icons" + index + ".png");
            // 16-px tiles in one row. mirroredTiles is the whole sheet mirrored, which reverses the
            // tile order.
            tilesPerRow = tileSheet.getWidth() / 16;
            mirroredTiles = null;
            mirroredTiles = Image.createImage(tileSheet.getWidth(),
                    tileSheet.getHeight());
            DirectGraphics dg2 = DirectUtils.getDirectGraphics(
                    mirroredTiles.getGraphics());
            dg2.drawImage(tileSheet, 0, 0, Graphics.TOP | Graphics.LEFT,
                    DirectGraphics.FLIP_HORIZONTAL);
            dg2 = null;
        } catch (Exception ex) {
        }
    }

    /**
     * Draw number with font
     *
     * @param graphics Graphics
     * @param text Number
     * @param x X position
     * @param y Y position
     * @param alignment How to align text
     */
    public void drawNumber(Graphics graphics, String text, int x, int y, int alignment) {
        // Each character is treated as a digit: its glyph is found 8 px per digit along fontSheet,
        // with '0' first. Alignment 0 is left, 1 centred and 2 right. Example: "250" right-aligned
        // at 175 starts at 175 - 24 = 151.
        if (alignment == 1) {
            x -= (8 * text.length()) / 2;
        } else if (alignment == 2) {
            x -= (8 * text.length());
        }
        loopIndex = 0;
        while (loopIndex < text.length()) {
            int digit = text.charAt(loopIndex) - 48;
            // Each glyph is cut out by clipping an 8 × 8 window and shifting the whole sheet left
            // by digit × 8. The clip is left set afterwards, so callers must reset it before
            // drawing anything else.
            graphics.setClip(x + ((loopIndex) * 8), y, 8, 8);
            graphics.drawImage(fontSheet, x + ((loopIndex) * 8) - digit * 8, y, Graphics.LEFT | Graphics.TOP);
            loopIndex++;
        }
    }

    /**
     * Draws the text four times, 1 px off in each direction, in the outline colour, then once on
     * top in the text colour.
     */
    final void drawOutlinedText(Graphics graphics, String text, int x, int y, int alignment) {
        graphics.setColor(1192004);
        graphics.drawString(text, x - 1, y, alignment);
        graphics.drawString(text, x, y - 1, alignment);
        graphics.drawString(text, x + 1, y, alignment);
        graphics.drawString(text, x, y + 1, alignment);
        graphics.setColor(13561855);
        graphics.drawString(text, x, y, alignment);
    }

    /**
     * Load map
     *
     * @param filename Filename of map resource
     * @return False if loading succeeded, true otherwise
     */
    public boolean loadMap(String filename) {
        // Map file layout: one byte of width, one of height, then width × height tile bytes and
        // the same number of mask bytes. Maps are therefore at most 255 cells on each side. The
        // return value is true on failure, which loadLevel reads as the end of the levels.
        mapTiles = null; //Reset map tiles and mask arrays
        mapMask = null;
        int mapLength = 0;
        int mapWidth_ = 0;
        int mapHeight_ = 0;
        int bytesRead = 0;
        int totalRead = 0;
        try {
            InputStream resourceStream = null;
            try {
                resourceStream = getClass().getResourceAsStream("/" + filename);
            } catch (Exception ex) {
                return true;
            }
            // A missing resource gives a null stream, and read() then throws into the outer catch.
            // mapTiles and mapMask stay null, which is what makes initTitle reload map 0 later.
            mapWidth_ = resourceStream.read();
            // Returned as ints from 0 to 255, the two sizes are multiplied to size both arrays.
            mapHeight_ = resourceStream.read();
            mapLength = mapWidth_ * mapHeight_;
            mapTiles = new byte[mapLength];
            mapMask = new byte[mapLength];
            bytesRead = 0;
            totalRead = 0;
            // read can return fewer bytes than asked for, so each array is filled in a loop until
            // it is full or the stream ends.
            do {
                bytesRead = resourceStream.read(mapTiles,
                        totalRead, mapTiles.length - totalRead);
                totalRead += bytesRead;
            } while ((bytesRead != -1) && (totalRead < mapTiles.length));
            bytesRead = 0;
            totalRead = 0;
            do {
                bytesRead = resourceStream.read(mapMask,
                        totalRead, mapMask.length - totalRead);
                totalRead += bytesRead;
            } while ((bytesRead != -1) && (totalRead < mapMask.length));
            resourceStream.close();
            resourceStream = null;
        } catch (Exception ex) {
            return true;
        }
        // The globals change only after both arrays have been read, and the view starts at the
        // top-left cell.
        mapWidth = mapWidth_;
        mapHeight = mapHeight_;
        mapCol = 0;
        mapRow = 0;
        return false;
    }

    /**
     * Draw a strip of the map
     */
    public void drawMapStrip(int direction) {
        // Direction 0 redraws the whole 12 × 14 window. Directions 2 and 8 move the buffer's
        // contents by one tile row and draw the new top or bottom row. Directions 4 and 6 do the
        // same with a column. The caller must set mapCol and mapRow first.
        int Y;
        int X;
        int byteIndex = 0;
        int tile;
        int lineOffset = 0;
        Graphics graphics = backGraphics;
        DirectGraphics dg = directBackGraphics;
        // Map index of the cell that lands in the buffer's top-left corner.
        int startPosition = (mapWidth * mapRow) + mapCol;
        if (direction == 0) { // Draw entire window
            lastCol = mapCol;
            lastRow = mapRow;
            for (Y = 0; Y < 14; Y++) {
                for (X = 0; X < 12; X++) {
                    byteIndex = startPosition + (X + (mapWidth * Y));
                    tile = mapTiles[byteIndex];
                    graphics.setClip(X * 16, Y * 16, 16, 16);
                    // A negative mask byte marks a mirrored tile. Tiles are numbered from 1. In
                    // the normal sheet tile t starts at (t - 1) * 16, and in the mirrored sheet it
                    // starts at (tilesPerRow - t) * 16. Example: with 10 tiles per row, tile 3 is
                    // at x 32 normally and at x 112 in mirroredTiles.
                    if (mapMask[startPosition + (X + (mapWidth * Y))] < 0) {
                        graphics.drawImage(mirroredTiles, (X * 16) - ((tilesPerRow - tile) * 16), Y * 16, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(tileSheet, (X * 16) - ((tile - 1) * 16), Y * 16, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        } else if (direction == 2) {
            // Moving the contents down one tile works band by band from the bottom up, so each
            // 16-px band is copied before the copy above overwrites it. The top band is left for
            // the new row.
            loopIndex = 208;
            while (loopIndex > 0) {
                backGraphics.setClip(0, loopIndex, 192, 16);
                backGraphics.drawImage(backBuffer, 0, 16, Graphics.TOP | Graphics.LEFT);
                loopIndex -= 16;
            }
            // A read past the end of the map stops the row early and leaves the remaining cells as
            // they were.
            for (X = 0; X < 12; X++) {
                lineOffset = startPosition + X;
                try {
                    tile = mapTiles[lineOffset];
                } catch (ArrayIndexOutOfBoundsException ex) {
                    break;
                }
                graphics.setClip(X * 16, 0, 16, 16);
                if (mapMask[startPosition + X] < 0) {
                    graphics.drawImage(mirroredTiles, (X * 16) - ((tilesPerRow - tile) * 16), 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(tileSheet, (X * 16) - ((tile - 1) * 16), 0, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else if (direction == 8) {
            // Moving the contents up draws the whole buffer 16 px higher, then the bottom row is
            // drawn from map row mapRow + 13.
            backGraphics.drawImage(backBuffer, 0, -16, Graphics.TOP | Graphics.LEFT);
            for (X = 0; X < 12; X++) {
                try {
                    tile = mapTiles[(mapWidth * (mapRow + 14 - 1)) + mapCol + X];
                } catch (ArrayIndexOutOfBoundsException ex) {
                    break;
                }
                graphics.setClip(X * 16, 208, 16, 16);
                if (mapMask[(mapWidth * (mapRow + 14 - 1)) + mapCol + X] < 0) {
                    graphics.drawImage(mirroredTiles, (X * 16) - ((tilesPerRow - tile) * 16), 208, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(tileSheet, (X * 16) - ((tile - 1) * 16), 208, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else if (direction == 4) {
            // Moving the contents right works column by column from the right, the same way as the
            // row case, leaving column 0 for the new tiles.
            loopIndex = 176;
            while (loopIndex > 0) {
                backGraphics.setClip(loopIndex, 0, 16, 224);
                backGraphics.drawImage(backBuffer, 16, 0, Graphics.TOP | Graphics.LEFT);
                loopIndex -= 16;
            }
            for (Y = 0; Y < 14; Y++) {
                if ((Y + mapRow) >= 0) {
                    try {
                        tile = mapTiles[(mapWidth * (Y + mapRow)) + mapCol];
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        break;
                    }
                    graphics.setClip(0, Y * 16, 16, 16);
                    if (mapMask[(mapWidth * (Y + mapRow)) + mapCol] < 0) {
                        graphics.drawImage(mirroredTiles, (0) - ((tilesPerRow - tile) * 16), Y * 16, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(tileSheet, (0) - ((tile - 1) * 16), Y * 16, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        } else if (direction == 6) {
            // Moving the contents left draws the whole buffer 16 px to the left, then column 11 (x
            // 176) is drawn from map column mapCol + 11.
            backGraphics.drawImage(backBuffer, -16, 0, Graphics.TOP | Graphics.LEFT);
            for (Y = 0; Y < 14; Y++) {
                try {
                    tile = mapTiles[(mapWidth * mapRow)
                            + ((mapCol + 12 - 1)) + (mapWidth * Y)];
                } catch (ArrayIndexOutOfBoundsException ex) {
                    break;
                }
                graphics.setClip(176, Y * 16, 16, 16);
                if (mapMask[(mapWidth * mapRow)
                        + ((mapCol + 12 - 1)) + (mapWidth * Y)] < 0) {
                    graphics.drawImage(mirroredTiles, (176) - ((tilesPerRow - tile) * 16), Y * 16, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(tileSheet, (176) - ((tile - 1) * 16), Y * 16, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // The clip is reset to the whole buffer so later drawing into it is not limited to the
        // last cell.
        backGraphics.setClip(0, 0, 192, 224);
    }

    /**
     * Scroll map
     * @param direction Direction
     * @param amount Amount stepped in that direction
     * @param ignorePlayer True to scroll regardless of the player's position
     * @return Whether the camera has moved
     */
    public boolean scrollCamera(int direction, int amount, boolean ignorePlayer) {
        // Moves the camera by amount in direction 2, 4, 6 or 8, recomputes the tile position, and
        // draws at most one new strip. A move must therefore stay under 16 px per call, or a row
        // or column would be skipped. Direction 0 only recomputes the position without drawing
        // anything.
        boolean cameraMoved = false;
        switch (direction) {
            case 2: //Up
                // Without ignorePlayer, the camera only follows once the player is at or past the
                // screen centre (88, 104 px) on that side.
                if (spriteTable[playerIndex][3] - cameraY > 104 << 10 && !ignorePlayer) {
                } else {
                    // Up and left stop before reaching 0, so a scroll never lands exactly on the
                    // map edge.
                    if (cameraY - amount > 0) {
                        cameraY -= amount;
                        scrollVelY += amount;
                        cameraMoved = true;
                    }
                }
                break;
            case 4: //Left
                if (spriteTable[playerIndex][2] - cameraX > 88 << 10 && !ignorePlayer) {
                } else {
                    if (cameraX - amount > 0) {
                        cameraX -= amount;
                        scrollVelX += amount;
                        cameraMoved = true;
                    }
                }
                break;
            case 6: //Right
                if (spriteTable[playerIndex][2] - cameraX < 88 << 10 && !ignorePlayer) {
                } else {
                    // Right and down stop where the view would pass the map's far edge. Example: a
                    // map 40 cells wide allows camera x up to 640 - 176 = 464 px.
                    if (((cameraX + amount) >> 10) > (mapWidth * 16) - 176) {
                    } else {
                        cameraX += amount;
                        scrollVelX -= amount;
                        cameraMoved = true;
                    }
                }
                break;
            case 8: //Down
                if (spriteTable[playerIndex][3] - cameraY < 104 << 10 && !ignorePlayer) {
                } else {
                    if (((cameraY + amount) >> 10) > (mapHeight * 16) - 208) {
                    } else {
                        cameraY += amount;
                        scrollVelY -= amount;
                        cameraMoved = true;
                    }
                }
                break;
        }
        // Example: cameraX at 40 px gives mapCol 2 and offsetX -8, so the buffer is drawn 8 px
        // left of the screen.
        mapCol = (cameraX >> 10) / 16;
        offsetX = mapCol * 16 - (cameraX >> 10);
        mapRow = (cameraY >> 10) / 16;
        offsetY = mapRow * 16 - (cameraY >> 10);
        // A strip is drawn only when the tile column or row changed in the direction of this move,
        // and lastCol and lastRow record the result.
        if ((mapCol != lastCol) && (direction == 6)) {
            drawMapStrip(6);
        } else if ((mapCol != lastCol) && (direction == 4)) {
            drawMapStrip(4);
        }
        if ((mapRow != lastRow) && (direction == 8)) {
            drawMapStrip(8);
        } else if ((mapRow != lastRow) && (direction == 2)) {
            drawMapStrip(2);
        }
        lastCol = mapCol;
        lastRow = mapRow;
        return cameraMoved;
    }

    /**
     * Reads the cell code under map pixel (x, y), dropping the mirror bit. Example: a mask byte of
     * -127 becomes -127 + 128 = 1, a mirrored wall. Any position outside the mask array, or no map
     * at all, reads as 1, so the map edge acts as a wall.
     */
    final int getTile(int x, int y) {
        try {
            int tile = mapMask[(y >> 4) * mapWidth + (x >> 4)];
            if (tile < 0) {
                tile += 128;
            }
            return tile;
        } catch (Exception ex) {
        }
        return 1;
    }

    /**
     * Coordinates are map pixels. -1 for tile or mask leaves that byte unchanged, and a cell
     * outside the map is ignored.
     */
    public void setTile(int x, int y, byte tile, byte mask) {
        try {
            if (tile != -1) {
                mapTiles[(y / 16) * mapWidth + (x / 16)] = tile;
            }
            if (mask != -1) {
                mapMask[(y / 16) * mapWidth + (x / 16)] = mask;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Clears every sprite, loads map levelNumber, and spawns the player, enemies, kid bubbles,
     * streams and traps from the mask codes, then places the camera and the player for the drop-in
     * start. When no map exists, it ends the game by switching to the ending.
     */
    public void loadLevel(int level) {
        loopIndex = 0;
        while (loopIndex < maxSprites) {
            spriteTable[loopIndex][0] = -1;
            loopIndex++;
        }
        // The name is built from levelNumber, not from the parameter.
        if (loadMap("map" + levelNumber + ".NOK")) {
            livesLeft = -1;
            //Ending
            screenState = SCREEN_ENDING;
        } else {
            // Set the icons according to the first tile of the level
            int icons = getTile(0, 0) - 30;
            // The (0,0) mask code carries the icon set: code 31 loads icons1.png.
            loadIcons(icons);
            // The icon cell is then turned into a plain wall so its code has no further effect.
            setTile(0, 0, (byte) -1, (byte) 1);
            scoreText = "" + score;
            // Find Sprites
            int vx = 0;
            int vy = 0;
            int firstImage = 0;
            int vType = 0;
            // Counted during the scan so it matches the kid bubbles actually placed.
            bubbleCount = 0;
            for (int row = 0; row < mapHeight; row++) {
                for (int col = 0; col < mapWidth; col++) {
                    tempY = getTile(col << 4, row << 4);
                    switch (tempY) {
                        case 4: // Player
                            // The player starts at the left edge of its cell horizontally and 8 px
                            // down vertically, in 1/1024 px.
                            mapOriginX = (col << 10) * 16;
                            mapOriginY = ((row << 10) * 16) + (8 << 10);
                            // Spawned with image 10, anchor 3 and flag 3, which is the facing
                            // down-right.
                            playerIndex = spawnSprite(10, mapOriginX, mapOriginY, 3, 0, 0, 3, 0, 0, 0, 0);
                            //Move the player to the last slot
                            for (int i = 0; i < spriteTable[0].length; i++) {
                                // The player is copied into the last row, which spawnSprite never
                                // hands out, and the row it was first given is freed.
                                spriteTable[maxSprites - 1][i] = spriteTable[playerIndex][i];
                            }
                            spriteTable[playerIndex][0] = -1;
                            playerIndex = maxSprites - 1;
                            break;
                        case 9: // Enemies; the tile above gives the type, left the speed, right the direction
                        case 10:
                        case 11:
                        case 12:
                            // Codes 9 to 12 give behaviours 0 to 3: patrol, seek, wall follow and
                            // spit.
                            vType = tempY - 9;
                            // The cell above holds the type: code 31 gives 201, up to 38 for 208.
                            final int enemyType = 200 + getTile(col * 16, row * 16 - 16) - 30;
                            switch (enemyType) {
                                case 201:
                                    firstImage = 47;
                                    break;
                                case 202:
                                    firstImage = 13;
                                    break;
                                case 203:
                                    firstImage = 16;
                                    break;
                                case 204:
                                    firstImage = 50;
                                    break;
                                case 205:
                                    firstImage = 54;
                                    break;
                                case 206:
                                    firstImage = 57;
                                    break;
                                case 207:
                                    firstImage = 20;
                                    break;
                                case 208:
                                    firstImage = 23;
                                    break;
                                // An unknown type skips this cell, and the scan moves on to the
                                // next column.
                                default:
                                    System.out.println("type:" + enemyType + " not yet implemented");
                                    continue;
                            }
                            // The cell on the left holds the speed as its code minus 30, in half
                            // pixels per frame. Example: code 33 gives 3 × 512 = 1.5 px per frame.
                            int speed = (getTile(col * 16 - 16, row * 16) - 30) * 512;
                            // The cell on the right holds a direction marker. Without one, the
                            // enemy gets a slow 1/4-px diagonal velocity and speed 10.
                            tempX = getTile(col * 16 + 16, row * 16);
                            if (tempX == 5) {
                                vx = speed;
                            } else if (tempX == 7) {
                                vx = -speed;
                            } else if (tempX == 6) {
                                vy = speed;
                            } else if (tempX == 8) {
                                vy = -speed;
                            } else {
                                vx = 1 << 8;
                                vy = 1 << 8;
                                speed = 10;
                            }
                            // Seek and spit enemies spawn in their own cell, while patrol and
                            // wall-follow enemies spawn one cell to the right. playerOffsetY is
                            // scratch for this offset.
                            if (vType == 3 || vType == 1) {
                                playerOffsetY = 0;
                            } else {
                                playerOffsetY = 1;
                            }
                            // Shifting a cell index left by 14 is × 16 px × 1024. Adding 8 px
                            // centres the sprite. Example: column 3 gives 3 × 16 + 8 = 56 px.
                            spawnSprite(firstImage, ((col + playerOffsetY) << 14) + (8 << 10), (row << 14) + (8 << 10), 3, 0, enemyType, vType, vx, vy, speed, 1);
                            vx = 0;
                            vy = 0;
                            vType = 0;
                            break;
                        case 13: // Kid in a bubble
                            // Uses image 7, with animation step 0 for the kid's wobble.
                            spawnSprite(7, (col << 14) + (8 << 10), (row << 14) + (8 << 10), 3, 0, 213, 0, 0, 0, 0, 0);
                            bubbleCount++;
                            break;
                        case 14: // Stream
                            // Streams move at twice the speed an enemy would get from the same
                            // code.
                            speed = (getTile(col * 16 - 16, row * 16) - 30) * 512 * 2;
                            tempX = getTile(col * 16 + 16, row * 16);
                            tempY = 0;
                            tempFlag = 0;
                            tempB = 0;
                            // The marker picks the direction: right (5) and left (7) turn the
                            // image and set a horizontal speed, down (6) flips it, and anything
                            // else makes an upward stream with no transform.
                            if (tempX == 5) {
                                tempY = DirectGraphics.ROTATE_270;
                                tempFlag = speed;
                            } else if (tempX == 7) {
                                tempY = DirectGraphics.ROTATE_90;
                                tempFlag = -speed;
                            } else if (tempX == 6) {
                                tempY = DirectGraphics.FLIP_VERTICAL;
                                tempB = speed;
                            } else {
                                tempB = -speed;
                            }
                            // A stream starts centred in the cell to the right of its code cell,
                            // and its speeds are passed as the speed and step values.
                            spawnSprite(60, ((col) + 1 << 14) + (8 << 10), (row << 14) + (8 << 10), 3, tempY, 214, 0, 0, 0, tempFlag, tempB);
                            break;
                        case 15: // Trap
                            tempX = 0;
                            tempY = 0;
                            // Start from the cell's top-left corner in 1/1024 px, then move to the
                            // edge point chosen below.
                            tempFlag = col << 14;
                            tempB = row << 14;
                            playerOffsetY = getTile(col * 16 + 16, row * 16);
                            // Each direction pairs an anchor with a point on the tile edge: the
                            // left, bottom, top or right middle. The transform is what
                            // updateSprites reads to aim the hit.
                            if (playerOffsetY == 5) {
                                tempX = Graphics.VCENTER | Graphics.LEFT;
                                tempY = DirectGraphics.ROTATE_270;
                                tempB += (8 << 10);
                            } else if (playerOffsetY == 8) {
                                tempX = Graphics.BOTTOM | Graphics.HCENTER;
                                tempB += (16 << 10);
                                tempFlag += (8 << 10);
                            } else if (playerOffsetY == 6) {
                                tempX = Graphics.TOP | Graphics.HCENTER;
                                tempY = DirectGraphics.FLIP_VERTICAL;
                                tempFlag += (8 << 10);
                            } else {
                                tempX = Graphics.VCENTER | Graphics.RIGHT;
                                tempY = DirectGraphics.ROTATE_90;
                                tempFlag += (16 << 10);
                                tempB += (8 << 10);
                            }

                            // The trap starts on image 62 with image step 1.
                            spawnSprite(62, tempFlag, tempB, tempX, tempY, 215, 0, 0, 0, 0, 1);
                            break;
                    }
                }
            }
            // The camera is placed around the player's start before the player is lifted.
            centerCamera();
            // Sets the player's y to cameraY minus the height of image 6, just above the top of
            // the view, so SCREEN_PLAY_LEVEL can drop it in.
            spriteTable[playerIndex][3] -= (spriteTable[playerIndex][3] - cameraY) + spriteImages[6].getHeight() * 1024;
            // A drop speed of 3 px per frame. The image drawn at playerOffsetY starts 8 px below
            // the player.
            tempB = (3 << 10);
            playerOffsetY = spriteTable[playerIndex][3] + (8 << 10);
        }
    }

    final void initParticles() {
        int i;
        for (i = 0; i < particleTable.length; i++) {
            // Upward drift from 0.5 to 2.5 px per frame, and a parallax factor of that drift
            // shifted right by 9 bits, from 1 to 4. Example: drift -1536 gives factor 3.
            particleTable[i][0] = -(512 + randomInt(2048));
            particleTable[i][3] = -particleTable[i][0] >> 9;
            // Particles start at random points inside the current view.
            particleTable[i][1] = cameraX + (randomInt(176) << 10);
            particleTable[i][2] = cameraY + (randomInt(208) << 10);
        }
        scrollVelX = 0;
        scrollVelY = 0;
    }

    public void centerCamera() {
        int cx, cy;
        // Puts the player at the screen centre (88, 104), clamped to the map. When clamped at the
        // right or bottom, the camera is placed 10 px short of the limit. Example: a 40-cell map
        // limits x to 464 px, and the camera is set to 454.
        cx = spriteTable[playerIndex][2] - (88 << 10);
        cy = spriteTable[playerIndex][3] - (104 << 10);
        if (cx < 0) {
            cx = 0;
        }
        if (cy < 0) {
            cy = 0;
        }
        if (cx > mapWidth * (1 << 10) * 16 - (176 << 10)) {
            cx = (mapWidth * 16 - 176 - 10) * (1 << 10);
        }
        if (cy > mapHeight * (1 << 10) * 16 - (208 << 10)) {
            cy = (mapHeight * 16 - 208 - 10) * (1 << 10);
        }
        cameraX = cx;
        cameraY = cy;
        // Particles are scattered again around the new view, and any old scroll amounts are
        // cleared.
        initParticles();
        // Direction 0 updates mapCol, mapRow and the offsets without drawing, so callers must
        // follow with drawMapStrip(0).
        scrollCamera(0, 0, false);
    }

    //Prepare the title background
    final void initTitle() {
        // Map 0 is loaded only when no map is in memory, so after a level has been played the
        // title bounces over that level instead.
        if (mapTiles == null) {
            loadMap("map0.NOK");
            loadIcons(0);
        }
        // Starts half the map size minus one full screen from the map's top-left corner.
        cameraX = (mapWidth * (1 << 10) * 16) / 2 - (176 << 10);
        cameraY = (mapHeight * (1 << 10) * 16) / 2 - (208 << 10);
        // Bounce speeds from -2 to +1 px per frame in whole pixels.
        tempB = randomInt(4) * (1 << 10) - (2 << 10);
        playerOffsetY = randomInt(4) * (1 << 10) - (2 << 10);
        // When the vertical speed comes out 0, a coin toss sets either tempB or playerOffsetY to 1
        // px per frame.
        if (tempB == 512 || playerOffsetY == 0) {
            tempX = randomInt(100);
            if (tempX < 50) {
                tempB = (1 << 10);
            } else {
                playerOffsetY = (1 << 10);
            }
        }
        titleWalker[1] = Integer.MAX_VALUE;
        initParticles();
        // ignorePlayer true lets the position be computed without a player, and the full redraw
        // fills the buffer for the new camera.
        scrollCamera(0, 0, true);
        drawMapStrip(0);
    }

    /**
     * Returns a uniformly spread value from 0 to n - 1, for a positive n.
     */
    final int randomInt(int n) {
        if ((n & -n) == n) {
            // For a power of two, the 31-bit value is scaled by n and its top bits taken. Example:
            // n 8 keeps the top three bits, 0 to 7.
            return (int) ((n * (long) (rng.nextInt() >>> 1)) >> 31);
        }

        int bits, val;
        do {
            bits = rng.nextInt() >>> 1;
            // Otherwise a value is rejected when it falls in the last, incomplete block of n
            // values. The sum then overflows to a negative number, so each remainder is equally
            // likely.
            val = bits % n;
        } while (bits - val + (n - 1) < 0);
        return val;
    }

    final void frameDelay(Thread thread, long milliseconds) {
        // Sleeps for what is left of the 40-ms frame. Example: an update of 25 ms leaves 15 ms.
        int currentDelay = (int) (frameMillis - (System.currentTimeMillis() - milliseconds));
        // The sleep never drops below 7 ms, even when update ran past the budget. Example: an
        // update of 45 ms still sleeps 7 ms.
        currentDelay = Math.max(currentDelay, 7);
        try {
            Thread.sleep(currentDelay);
        } catch (Exception ex) {
        }
    }

    void playMusic(String music, int count) {
        // The current tune is always stopped and released first, so a null name just means
        // silence.
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            } catch (Exception e) {
            }
        }
        // Nothing new plays while musicOn is false. A missing resource or playback error is
        // ignored, leaving silence.
        if (music != null && musicOn) {
            try {
                player = Manager.createPlayer(getClass().
                        getResourceAsStream(music), "audio/midi");
                player.realize();
                // A count of -1 loops the tune until it is stopped, and 1 plays it once.
                player.setLoopCount(count);
                VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
                // The volume level runs from 0 to 100, so 50 is half volume.
                volume.setLevel(50);
                player.start();
            } catch (Exception e) {
            }
        }
    }
}
