package unnamed;

import com.garremex.client.MClient;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Manages the application's canvases and, as a timer task, repaints the current one.
 */
public final class CanvasManager extends TimerTask {
    /** The dark colour to be used when drawing canvases */
    public static int darkColor = 0;

    /** The light colour to be used when drawing canvases */
    public static int lightColor = 0;

    /** The colour used to fill tabs */
    public static int tabFillColor = 0;

    /** Provides access to the application properties */
    private static AppProperties settings = AppProperties.load();

    /**
     * The width of the screen.
     */
    public static int screenWidth = Integer.parseInt(settings.get("screen.dx"));

    /**
     * The height of the screen.
     */
    public static int screenHeight = Integer.parseInt(settings.get("screen.dy"));

    /**
     * The standard height of a tab on the screen.
     */
    public static int tabHeight = 24;

    /**
     * The width of padding to apply around content.
     */
    public static int padding = 3;

    /**
     * The height of the area at the bottom of the display where the command bar is
     * painted.
     */
    public static int footerHeight = 21;

    /**
     * The width of the screen minus padding.
     */
    public static int contentWidth = screenWidth - 2 * padding;

    /**
     * The height of the screen minus the footer.
     */
    public static int contentHeight = screenHeight - footerHeight - 4;

    /** Background image */
    public static Image backgroundImage = null;

    /** Logo image */
    public static Image logoImage = null;

    /** Image of a checked checkbox */
    public static Image checkedImage = null;

    /** Image of a unchecked checkbox */
    public static Image uncheckedImage = null;

    /** Image of a partially checked checkbox */
    public static Image partialImage = null;

    /** Image of the player tab, on state. */
    public static Image playerTabOnImage = null;

    /** Image of the player tab, off state. */
    public static Image playerTabOffImage = null;

    /** Image of the mix tab, on state. */
    public static Image mixTabOnImage = null;

    /** Image of the mix tab, off state. */
    public static Image mixTabOffImage = null;

    /** Image of the channel tab, on state. */
    public static Image channelTabOnImage = null;

    /** Image of the channel tab, off state. */
    public static Image channelTabOffImage = null;

    /** Image of a star */
    public static Image starImage = null;

    /** Warning icon image */
    public static Image warningIconImage = null;

    public static Image treeOpenImage = null;

    public static Image treeClosedImage = null;

    /**
     * Image cache.
     */
    public static Image[] imageCache = new Image[12];

    /** The index of the current canvas */
    private int currentIndex = 0;

    /** The available canvases */
    private Canvas[] canvases;

    /**
     * The timer that runs this task while the application is active.
     */
    private Timer refreshTimer = null;

    /** Flag to indicate if the application is active */
    private boolean running = false;

    /** The current client reference */
    private MClient client;

    /**
     * The overlay screen; null when it is not shown.
     */
    private MenuCanvas overlayScreen = null;

    static {
        // The colours are loaded before the images, so a failing image load cannot leave them
        // unset. Missing or non-hex colour properties throw from this static initialiser.
        loadColors();
        try {
            backgroundImage = Image.createImage("/background_z.png");
            logoImage = Image.createImage("/logo.png");
            checkedImage = Image.createImage("/cb_checked.png");
            uncheckedImage = Image.createImage("/cb_unchecked.png");
            partialImage = Image.createImage("/cb_partial.png");
            starImage = Image.createImage("/Star.png");
            warningIconImage = Image.createImage("/Icon_Warning.png");
            treeOpenImage = Image.createImage("/tree_open.png");
            treeClosedImage = Image.createImage("/tree_closed.png");
            playerTabOnImage = Image.createImage("/player_tab_on.png");
            playerTabOffImage = Image.createImage("/player_tab_off.png");
            mixTabOnImage = Image.createImage("/mix_tab_on.png");
            mixTabOffImage = Image.createImage("/mix_tab_off.png");
            channelTabOnImage = Image.createImage("/channel_tab_on.png");
            channelTabOffImage = Image.createImage("/channel_tab_off.png");
        } catch (Exception e) {
            EventLog.log("class 7::1 " + e);
        }
    }

    /**
     * Load the colors from the app properties.
     */
    private static void loadColors() {
        // Values are parsed as hex, for example "FF8000" gives 0xFF8000.
        darkColor = Integer.valueOf(settings.get("DARK_COLOR"), 16).intValue();
        lightColor = Integer.valueOf(settings.get("LIGHT_COLOR"), 16).intValue();
        tabFillColor = Integer.valueOf(settings.get("TAB_FILL_COLOR"), 16).intValue();
    }

    /**
     * Sets the screen size.
     *
     * @param dx The width of the screen.
     * @param dy The height of the screen.
     */
    private static void setScreenSize(int dx, int dy) {
        screenWidth = dx;
        screenHeight = dy;
        tabHeight = 24;
        contentWidth = screenWidth - 2 * padding;
        contentHeight = screenHeight - footerHeight - 4;
    }

    /**
     * Sets up the screen size and creates all of the canvases used.
     */
    public CanvasManager() {
        // Any failure here is only logged, which can leave canvases null or partly filled for
        // every later call.
        try {
            client = MClient.getInstance();

            // Initialise the screens
            canvases = new Canvas[3];
            canvases[0] = new PlayerTab(this);
            // Screen sizes come from the first canvas's real dimensions, overriding the screen.dx
            // and screen.dy properties used at class load.
            setScreenSize(canvases[0].getWidth(), canvases[0].getHeight());

            canvases[1] = new GenreScreen(this);
            canvases[2] = new ChannelScreen(this);

            // Set the first screen
            currentIndex = 0;

            // The object is created but no reference is kept.
            new StartupTask();
        } catch (Exception e) {
            EventLog.log("class 7::2 " + e);
            e.printStackTrace();
        }
    }

    /**
     * Show an alert with the specified headline and message on the player canvas.
     * This also changes the active view to be the player view.
     *
     * @param headline The text of the headline.
     * @param message  The message text.
     */
    public final void showDetails(String headline, String message) {
        // Switches to the player canvas before it gets the alert, so the alert is visible.
        selectCanvas(0);
        ((PlayerTab) canvases[0]).showAlert(headline, message);
    }

    /**
     * Show the specified Canvas on the screen.
     *
     * @param screen The canvas to show.
     */
    private void showCanvas(Canvas screen) {
        try {
            if (client == null) {
                client = MClient.getInstance();
            }
            // Show the required view.
            if (client != null) {
                Display display = Display.getDisplay(client);
                display.setCurrent(screen);
                // Each canvas must implement CommandListener; otherwise this cast throws and is
                // logged.
                screen.setCommandListener((CommandListener) screen);
            }
        } catch (Exception e) {
            EventLog.log("class 7::3 " + e);
        }
    }

    /**
     * Repaints the Canvas that's currently shown on the screen.
     */
    public final void refreshCanvas() {
        try {
            canvases[currentIndex].repaint();
        } catch (Exception e) {
            EventLog.log("class 7::4 " + e);
        }
    }

    /**
     * Activates or deactivates the application.
     *
     * @param flag When true, the current canvas is shown and the timer is started.
     *             False cancels the timer.
     */
    public final void setActive(boolean flag) {
        try {
            running = flag;
            if (!running) {
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                }
                refreshTimer = null;
            } else {
                // Show the current canvas.
                showCanvas(canvases[currentIndex]);

                // A timer that is already running is kept. A TimerTask may be scheduled only once,
                // so each new timer runs a fresh task that calls this one.
                if (refreshTimer != null) {
                    return;
                }
                refreshTimer = new Timer();
                // Repaints start after 1 s and then repeat every 100 ms.
                refreshTimer.schedule(new TimerTask() {
                    public void run() {
                        CanvasManager.this.run();
                    }
                }, 1000L, 100L);
            }
        } catch (Exception e) {
            EventLog.log("class 7::5 " + e);
        }
    }

    /**
     * Switch to the previous screen in the sequence. Before the first one, the last
     * is shown again.
     */
    public final void previousCanvas() {
        try {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = canvases.length - 1;
            }

            // Show the selected canvas
            showCanvas(canvases[currentIndex]);

            // Refresh the canvas.
            refreshCanvas();
        } catch (Exception e) {
            EventLog.log("class 7::6 " + e);
        }
    }

    /**
     * Switch to the next screen in the sequence. Screens are shown in order until
     * the last one, after which the first is shown again.
     */
    public final void nextCanvas() {
        try {
            currentIndex++;
            if (currentIndex >= canvases.length) {
                currentIndex = 0;
            }

            // Show the selected canvas
            showCanvas(canvases[currentIndex]);

            // Refresh the canvas.
            refreshCanvas();
        } catch (Exception e) {
            EventLog.log("class 7::7 " + e);
        }
    }

    /**
     * Show the given canvas. If index is invalid (ie not within the range of
     * available canvases), then nothing happens.
     *
     * @param index The index of the screen in the set of available screens.
     */
    public final void selectCanvas(int index) {
        try {
            if ((index < 0) || (index >= canvases.length)) {
                return;
            }
            currentIndex = index;

            // Show the selected canvas
            showCanvas(canvases[currentIndex]);
        } catch (Exception e) {
            EventLog.log("class 7::8 " + e);
        }
    }

    /**
     * Shows the menu overlay screen.
     */
    public final void showOverlay() {
        try {
            // A new overlay is built on every call; the earlier one is dropped.
            overlayScreen = new MenuCanvas();

            // Uses the client field directly, with no null check as in showCanvas; a null client
            // ends in the logged catch.
            Display display = Display.getDisplay(client);
            display.setCurrent(overlayScreen);
            overlayScreen.setCommandListener(overlayScreen);

            overlayScreen.repaint();
        } catch (Exception e) {
            EventLog.log("class 7::10 " + e);
        }
    }

    /**
     * Hides the menu overlay screen.
     */
    public final void hideOverlay() {
        try {
            overlayScreen = null;
            Canvas screen = canvases[currentIndex];

            // Show the required view.
            Display display = Display.getDisplay(client);
            display.setCurrent(screen);
            screen.setCommandListener((CommandListener) screen);

            // Refresh the view.
            screen.repaint();
        } catch (Exception e) {
            EventLog.log("class 7::11 " + e);
        }
    }

    /** Repaints the first canvas while it is the current one. */
    public final void run() {
        try {
            if (currentIndex == 0) {
                refreshCanvas();
            }
        } catch (Exception e) {
            EventLog.log("class 7::9 " + e);
        }
    }
}
