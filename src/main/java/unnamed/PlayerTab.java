/*
 * Shows the now-playing screen: the current track's title, artist, album, rating and station, a
 * footer, and a hint overlay that stays until the first key press. On screens wider than 150
 * pixels the footer is a graphic control bar; otherwise it is a compact text status bar. Key
 * presses and soft-key commands are passed to the shared MClient instance (play, pause, skip,
 * volume, mute, quit) or open secondary screens, and onBack makes this canvas current again.
 * updateCommands keeps the soft-key set in step with the play and pause state and records that
 * state, so paint can re-sync the keys when the client changes on its own. Wrapped song text is
 * cached per TrackInfo instance and rebuilt only when the current song object changes.
 */
package unnamed;

import com.garremex.client.MClient;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerTab extends BaseCanvas implements CommandListener
{
    /**
     * The singleton client is fetched once in the constructor, and every playback action and state
     * query goes through it.
     */
    private MClient client;
    /**
     * Owner of the tab set; key actions 13 and 14 ask it to move to the previous or next canvas.
     */
    private CanvasManager mainScreen = null;
    /**
     * Created on first use and then reused, so later ratings only reset its entry and preselected
     * value.
     */
    private RatingScreen ratingScreen = null;
    /**
     * Replaced with a new BackScreen on every showAlert call, unlike the other secondary screens.
     */
    private BackScreen alertScreen = null;
    private HelpScreen helpScreen = null;
    private HistoryScreen historyScreen = null;
    private CancelSubscriptionScreen confirmScreen = null;
    /**
     * Built once on first use, so its memory figures and version text are a snapshot from that
     * moment.
     */
    private BackScreen aboutScreen = null;
    /**
     * Taken from CanvasManager.logoImage; if it is null, drawHeader reports a header height of
     * zero.
     */
    private Image headerImage = null;
    /**
     * Spinner position, 0 to 7. It advances once per control-bar paint while connecting or
     * buffering, so the spin speed follows the repaint rate.
     */
    private int animationFrame = 0;
    /**
     * True until the first key press; while set, paint draws the help overlay over the content.
     */
    private boolean showHints = true;
    /**
     * Snapshot of client.getPlaying() taken at the last updateCommands; paint compares it with the
     * live value to detect outside changes.
     */
    private boolean wasPlaying = false;
    /**
     * Snapshot of client.getPaused() taken at the last updateCommands; it is cleared whenever
     * playback is stopped.
     */
    private boolean wasPaused = false;
    private Command nextCommand = new Command("Siguiente", Command.ITEM, 1);
    private Command quitCommand = new Command("Salir", Command.ITEM, 5);
    private Command rateCommand = new Command("Calificar", Command.ITEM, 3);
    /**
     * Play and pause share priority 2, and updateCommands keeps only one of them on the canvas at
     * a time.
     */
    private Command playCommand = new Command("Reproducir", Command.ITEM, 2);
    private Command pauseCommand = new Command("Pausa", Command.ITEM, 2);
    private Command helpCommand = new Command("Ayuda", Command.ITEM, 4);
    private Command historyCommand = new Command("Historial", Command.ITEM, 4);
    private Command aboutCommand = new Command("Acerca de", Command.ITEM, 4);
    private Command subscriptionCommand = new Command("Subscripción", Command.ITEM, 4);
    /**
     * These static fields point at the same arrays as the LookupTables entries; drawControls reads
     * them through these names.
     */
    private static int[] speakerIconTop    = LookupTables.speakerWavesTop;
    private static int[] speakerIconBottom = LookupTables.speakerWavesBottom;
    private static int[] progressKnob      = LookupTables.progressKnob;
    private static int[] progressFillPixels = LookupTables.progressFill;
    private static int[][] spinnerFrames   = LookupTables.spinnerDots;

    /**
     * Identity of the track whose wrapped lines are cached; it is compared by reference, so a new
     * TrackInfo object with the same text still triggers a rewrap.
     */
    private TrackInfo lastSong = null;

    /**
     * Wrapped value lines for each block, each produced by TextUtil.wrapText for the width right
     * of the label column.
     */
    private Vector titleLines  = null;
    private Vector artistLines = null;
    private Vector albumLines  = null;

    /**
     * Number of textFont lines that fit in the text area. It is computed once per song from the
     * height passed to drawSongInfo.
     */
    public int linesPerPanel;
    /**
     * Widest of the three label strings, each measured with a trailing space in textFont; values
     * are drawn this far right of the left margin.
     */
    public int labelWidth;
    /**
     * How many wrapped lines of each block are drawn. It is lowered below the wrapped count when
     * the blocks do not fit.
     */
    public int titleLineCount;
    public int artistLineCount;
    public int albumLineCount = 0;
    /**
     * Extra vertical space added after each block and before the station row. The shown code only
     * ever sets it to 0.
     */
    private int lineGap = 0;

    /**
     * Labels are drawn in the small font and values in bold, but all widths used for layout are
     * measured with textFont.
     */
    private Font labelFont = TextUtil.smallFont;
    private Font textFont  = TextUtil.boldFont;

    /**
     * Inset applied at both the top and the bottom of the song-info area; at 0 the text fills the
     * whole area.
     */
    private int padding = 0;

    public PlayerTab(CanvasManager mainScreen)
    {
        this.client = MClient.getInstance();
        this.mainScreen = mainScreen;
        this.headerImage = CanvasManager.logoImage;

        // Soft keys are set up before the first paint, so the play or pause choice matches the
        // client state from the start.
        this.updateCommands();
    }

    /**
     * Dispatches on command identity, then re-runs updateCommands so the soft keys reflect any
     * state change. Any exception is logged under a fixed tag and is not rethrown.
     */
    public final void commandAction(Command c, Displayable displayable)
    {
        try
        {
            if (c == this.quitCommand)
            {
                this.client.quit();
            }
            else if (c == this.playCommand)
            {
                this.client.play();
            }
            else if (c == this.pauseCommand)
            {
                this.client.pause();
            }
            else if (c == this.nextCommand)
            {
                this.client.skip();
            }
            else if (c == this.rateCommand)
            {
                // The rate command opens the rating screen with 0 preselected, whereas number keys
                // preselect 1 to 5.
                this.showRating(0);
            }
            else if (c == this.helpCommand)
            {
                this.showHelp();
            }
            else if (c == this.historyCommand)
            {
                // The history screen is created on first use and shown again on later requests
                // without being rebuilt.
                if (this.historyScreen == null)
                {
                    this.historyScreen = new HistoryScreen(this);
                }

                Display.getDisplay(this.client).setCurrent(this.historyScreen);
                // The shown screen is made its own listener, so its commands are handled there
                // until something makes this canvas current again.
                this.historyScreen.setCommandListener(this.historyScreen);
                this.historyScreen.repaint();
            }
            else if (c == this.subscriptionCommand)
            {
                if (this.confirmScreen == null)
                {
                    this.confirmScreen = new CancelSubscriptionScreen(this, "Cancelar Suscripción", "Aviso: Esta opción únicamente aplica para suscripciones mensuales de postpago.\n\nAquí puedes cancelar la renovación automática de tu suscripción mensual.\n\nPor favor confirma que deseas cancelar tu suscripción, con lo cual no se te cobrará nuevamente el servicio al finalizar tu suscripción vigente.");
                }

                // Bounds are reset to the full screen each time it is shown, not only when it is
                // created.
                this.confirmScreen.setBounds(0, 0, CanvasManager.screenWidth, CanvasManager.screenHeight);
                Display.getDisplay(this.client).setCurrent(this.confirmScreen);
                this.confirmScreen.setCommandListener(this.confirmScreen);
                this.confirmScreen.repaint();
            }
            else if (c == this.aboutCommand)
            {
                if (this.aboutScreen == null)
                {
                    // Feature names are appended only for formats the client reports as supported,
                    // in a fixed order: RTSP/3GPP, then AAC, then MP3.
                    String supportText = "Este teléfono soporta:";

                    if (this.client.supportsRTSP())
                    {
                        supportText = supportText + " RTSP, 3GPP,";
                    }

                    if (this.client.supportsAAC())
                    {
                        supportText = supportText + " AAC,";
                    }

                    if (this.client.supportsMPEG())
                    {
                        supportText = supportText + " MP3";
                    }

                    Runtime runtime = Runtime.getRuntime();
                    // Integer division truncates to whole kilobytes; for example, 2,097,152 free
                    // bytes show as 2048KB.
                    long freeKb = runtime.freeMemory() / 1024L;
                    long totalKb = runtime.totalMemory() / 1024L;
                    String memoryText = "Memoria total: " + totalKb + "KB" + "\n" + "Memoria libre: " + freeKb + "KB";
                    this.aboutScreen = new BackScreen(this, "Acerca de", "Suscripción vigente para: " + LoginStore.readUser() + "\n" + supportText + "\n" + "Versión:" + " " + this.client.getVersion() + "\n" + "Dispositivo:" + " " + this.client.getDeviceName() + "\n\n" + memoryText + "\n\n" + this.client.getPropertieValue("about.msg"), null);
                }

                if (this.aboutScreen != null)
                {
                    this.aboutScreen.setBounds(0, 0, CanvasManager.screenWidth, CanvasManager.screenHeight);
                    Display.getDisplay(this.client).setCurrent(this.aboutScreen);
                    this.aboutScreen.setCommandListener(this.aboutScreen);
                    this.aboutScreen.repaint();
                }
            }

            // Runs after every command, including ones that only open screens; for example, after
            // play the play command is swapped for pause.
            this.updateCommands();
        }
        catch (Exception e)
        {
            EventLog.logError("class 6::4 " + e);
        }
    }

    /**
     * Maps the raw key code to an action number with KeyMapper, then resets the client timer
     * before handling it. Unmapped actions fall through the switch and only refresh the commands.
     */
    public final void keyPressed(int keyCode)
    {
        int action = KeyMapper.mapKey(keyCode);
        this.client.clearTimer();

        // Any key at all hides the hint overlay for the rest of this canvas's life.
        if (this.showHints)
        {
            this.showHints = false;
        }

        TrackInfo song;
        switch (action)
        {
            case 13:
                this.mainScreen.previousCanvas();
                break;

            case 14:
                this.mainScreen.nextCanvas();
                break;

            // Actions 16 and 15 lower and raise the volume, but only while not muted, so volume
            // keys do nothing until mute is lifted.
            case 16:
                if (!this.client.isMuted())
                {
                    this.client.volumeDown();
                }

                break;

            case 15:
                if (!this.client.isMuted())
                {
                    this.client.volumeUp();
                }

                break;

            // Number keys open the rating screen preset to that rank, only when a song is loaded
            // and rateable.
            case 1:
                if ((song = this.client.getCurrentSong()) != null && song.rateable)
                {
                    this.showRating(1);
                }

                break;

            case 2:
                if ((song = this.client.getCurrentSong()) != null && song.rateable)
                {
                    this.showRating(2);
                }

                break;

            case 3:
                if ((song = this.client.getCurrentSong()) != null && song.rateable)
                {
                    this.showRating(3);
                }

                break;

            case 4:
                if ((song = this.client.getCurrentSong()) != null && song.rateable)
                {
                    this.showRating(4);
                }

                break;

            case 5:
                if ((song = this.client.getCurrentSong()) != null && song.rateable)
                {
                    this.showRating(5);
                }

                break;

            // Actions 12, 11 and 10 (mute, skip, play/pause toggle) need a loaded song. Unlike the
            // soft-key skip, action 11 is not gated by the song's skip threshold.
            case 12:
                if (this.client.getCurrentSong() != null)
                {
                    this.client.mute();
                }

                break;

            case 11:
                if (this.client.getCurrentSong() != null)
                {
                    this.client.skip();
                }

                break;

            case 10:
                if (this.client.getCurrentSong() != null)
                {
                    if (this.client.getPaused())
                    {
                        this.client.play();
                    }
                    else
                    {
                        this.client.pause();
                    }
                }

                break;

            // Action 17 works with or without a song: it pauses only when playing and not paused,
            // and otherwise calls play. As the last case it needs no break.
            case 17:
                if (this.client.getPlaying() && !this.client.getPaused())
                {
                    this.client.pause();
                }
                else
                {
                    this.client.play();
                }
        }

        // Re-syncs the soft keys after the action, for example swapping pause for play after
        // action 10 pauses.
        this.updateCommands();
    }

    /**
     * Rebuilds the soft-key set from the client state and stores wasPlaying and wasPaused for
     * paint's change check. Adding a command that is already present has no effect in MIDP, so the
     * repeated addCommand calls do not duplicate keys.
     */
    private void updateCommands()
    {
        if (this.client.getPlaying())
        {
            if (this.client.getPaused())
            {
                this.wasPaused = true;
                this.removeCommand(this.pauseCommand);
                this.addCommand(this.playCommand);
            }
            else
            {
                this.wasPaused = false;
                this.removeCommand(this.playCommand);
                this.addCommand(this.pauseCommand);
            }

            this.wasPlaying = true;
        }
        else
        {
            // When nothing is playing the play command is offered, and the paused flag is cleared
            // because a stopped player cannot be paused.
            this.removeCommand(this.pauseCommand);
            this.addCommand(this.playCommand);
            this.wasPlaying = false;
            this.wasPaused = false;
        }

        TrackInfo song;
        // Skip becomes available only after the elapsed time passes the song's skip threshold.
        // This method never removes it.
        if ((song = this.client.getCurrentSong()) != null && this.client.currentElapsed() > song.skipThreshold)
        {
            this.addCommand(this.nextCommand);
        }

        // Rating is offered only for a rateable song and is withdrawn otherwise.
        if (song != null && song.rateable)
        {
            this.addCommand(this.rateCommand);
        }
        else
        {
            this.removeCommand(this.rateCommand);
        }

        // These five commands are added on every call and are never removed here.
        this.addCommand(this.historyCommand);
        this.addCommand(this.helpCommand);
        this.addCommand(this.subscriptionCommand);
        this.addCommand(this.aboutCommand);
        this.addCommand(this.quitCommand);
    }

    /**
     * Builds a new alert screen with the warning icon on each call and shows it full-screen as its
     * own command listener.
     */
    public final void showAlert(String title, String message)
    {
        this.alertScreen = new BackScreen(this, title, message, CanvasManager.warningIconImage);

        if (this.alertScreen != null)
        {
            this.alertScreen.setBounds(0, 0, CanvasManager.screenWidth, CanvasManager.screenHeight);
            Display.getDisplay(this.client).setCurrent(this.alertScreen);
            this.alertScreen.setCommandListener(this.alertScreen);
            this.alertScreen.repaint();
        }
    }

    /**
     * Makes this canvas the current screen again, restores it as its own command listener, and
     * asks for a repaint.
     */
    public final void onBack()
    {
        Display.getDisplay(this.client).setCurrent(this);
        this.setCommandListener(this);
        this.repaint();
    }

    /**
     * Help text is read from the client once, when the screen is first built; later calls reuse
     * that screen unchanged.
     */
    private void showHelp()
    {
        if (this.helpScreen == null)
        {
            this.helpScreen = new HelpScreen(this.client.getHelp(), this);
        }

        Display.getDisplay(this.client).setCurrent(this.helpScreen);
        this.helpScreen.setCommandListener(this.helpScreen);
        this.helpScreen.repaint();
    }

    /**
     * Shows the rating screen with the given value preselected. When there is no current song,
     * nothing is shown, although the screen may still be created.
     */
    private void showRating(int rating)
    {
        TrackInfo song = this.client.getCurrentSong();

        if (this.ratingScreen == null)
        {
            // The screen is placed using CanvasManager's padding, footer height and content size
            // as read at first creation.
            this.ratingScreen = new RatingScreen(this, CanvasManager.padding, CanvasManager.footerHeight, CanvasManager.contentWidth, CanvasManager.contentHeight);
        }

        if (song != null && this.ratingScreen != null)
        {
            // The entry is set before the preselection, so the selected rating applies to the
            // current song.
            this.ratingScreen.setEntry(song);
            this.ratingScreen.selectRating(rating);
            Display.getDisplay(this.client).setCurrent(this.ratingScreen);
            this.ratingScreen.setCommandListener(this.ratingScreen);
            this.ratingScreen.repaint();
        }
    }

    /**
     * Draws the 23-pixel control bar at the bottom of the clip: a stretched background, a progress
     * track, a time panel, a speaker, volume bars and a play, pause or spinner icon. It returns
     * the fixed height 26, matching the footer height paint reserves on wide screens.
     */
    private int drawControls(Graphics g)
    {
        int clipHeight = g.getClipHeight();
        int clipWidth = g.getClipWidth();
        int barTop = clipHeight - 23;
        // Left and right caps are 4 pixels wide, and the middle is tiled one column at a time
        // between them.
        g.drawRGB(LookupTables.barLeft, 0, 4, 0, barTop, 4, 23, false);

        for (int px = 4; px < clipWidth - 4; ++px)
        {
            g.drawRGB(LookupTables.barMiddle, 0, 1, px, barTop, 1, 23, false);
        }

        g.drawRGB(LookupTables.barRight, 0, 4, clipWidth - 4, barTop, 4, 23, false);
        g.setColor(255, 255, 255);
        // The progress track spans x = 24 to clipWidth - 120; for example, on a 240-pixel-wide
        // screen it runs from 24 to 120.
        g.drawRect(24, barTop + 9, clipWidth - 120 - 24, 5);

        int px;
        for (px = 25; px < clipWidth - 120; ++px)
        {
            g.drawRGB(LookupTables.progressTrack, 0, 1, px, barTop + 10, 1, 4, false);
        }

        // The time panel runs from clipWidth - 115 to clipWidth - 56, with 1-pixel middle columns
        // tiled between 4-pixel caps.
        g.drawRGB(LookupTables.timePanelLeft, 0, 4, clipWidth - 115, barTop + 6, 4, 16, false);

        for (px = clipWidth - 111; px < clipWidth - 60; ++px)
        {
            g.drawRGB(LookupTables.timePanelMiddle, 0, 1, px, barTop + 6, 1, 16, false);
        }

        g.drawRGB(LookupTables.timePanelRight, 0, 4, clipWidth - 60, barTop + 6, 4, 16, false);

        if (this.client.isMuted())
        {
            g.drawRGB(LookupTables.speakerMuted, 0, 13, clipWidth - 51, barTop + 7, 13, 11, false);
        }
        else
        {
            g.drawRGB(LookupTables.speaker, 0, 9, clipWidth - 51, barTop + 7, 9, 11, false);
        }

        g.drawRGB(speakerIconTop, 0, 5, clipWidth - 38, barTop + 7, 5, 5, false);
        g.drawRGB(speakerIconBottom, 0, 5, clipWidth - 38, barTop + 13, 5, 5, false);
        int volume;

        if (this.client.isMuted())
        {
            // While muted, the bars show the client's aux volume instead of its current volume.
            volume = this.client.getAuxVolume();
        }
        else
        {
            volume = this.client.getVolume();
        }

        // Each lit bar stands for 16 volume units; for example, volume 50 lights 3 of the 6 bars,
        // and 96 or more lights all of them.
        int filledBars = volume / 16;

        for (int bar = 0; bar < 6; ++bar)
        {
            int[] barPixels;
            if (bar < filledBars)
            {
                barPixels = LookupTables.volumeBarLit;
            }
            else
            {
                barPixels = LookupTables.volumeBarUnlit;
            }

            // Bars are 3 pixels wide on a 4-pixel pitch, starting at clipWidth - 29.
            g.drawRGB(barPixels, 0, 3, clipWidth - 29 + bar * 4, barTop + 7, 3, 12, false);
        }

        int elapsed = this.client.currentElapsed();
        int length = this.client.currentLength();

        // Time and progress are drawn only for values below one billion in magnitude with a
        // non-negative length, and only while elapsed is less than length.
        if (Math.abs(elapsed) < 1000000000 && Math.abs(length) < 1000000000 && length >= 0)
        {
            if (elapsed < length)
            {
                // Values are treated as seconds; for example, elapsed 125 and length 220 produce
                // "2:05/3:40".
                int minutes = elapsed / 60;
                int seconds = elapsed % 60;
                String timeText = "" + minutes + ":" + (seconds > 9 ? "" : "0") + seconds + '/';
                minutes = length / 60;
                seconds = length % 60;
                String lengthText = "" + minutes + ":" + (seconds > 9 ? "" : "0") + seconds;
                timeText = timeText + lengthText;
                new BitmapFont().drawString(g, timeText, clipWidth - 61, barTop + 9, 0);
                int knobX = 25;

                if (length > 0)
                {
                    // Knob position scales elapsed across the track width. On a 240-pixel screen
                    // with elapsed 60 and length 240: 95 * 60 / 240 + 25 = 48. It is clamped to
                    // the track end at clientWidth - 120.
                    if ((knobX = (clipWidth - 120 - 25) * elapsed / length + 25) > clipWidth - 120)
                    {
                        knobX = clipWidth - 120;
                    }

                    for (int fillX = 25; fillX < knobX; ++fillX)
                    {
                        g.drawRGB(progressFillPixels, 0, 1, fillX, barTop + 10, 1, 4, false);
                    }
                }

                // The 11-pixel knob is drawn from knobX - 5, so it is centred on the computed
                // position; with length 0 it stays at the track start.
                g.drawRGB(progressKnob, 0, 11, knobX - 5, barTop + 7, 11, 10, false);
            }
        }

        if (this.client.isConnectingOrBuffering())
        {
            // Loading spinner: the current dot and the two trailing dots use their own frames
            for (int dot = 0; dot < 8; ++dot)
            {
                int[] dotPixels;
                if (dot == this.animationFrame)
                {
                    // Example with animationFrame 0: dot 0 uses frame 3, dot 7 (one behind,
                    // wrapping) uses frame 2, dot 6 uses frame 1, and the rest use frame 0.
                    dotPixels = spinnerFrames[3];
                }
                else if (dot != this.animationFrame - 1 && (this.animationFrame != 0 || dot != 7))
                {
                    if (dot != this.animationFrame - 2 && (this.animationFrame != 0 || dot != 6) && (this.animationFrame != 1 || dot != 7))
                    {
                        dotPixels = spinnerFrames[0];
                    }
                    else
                    {
                        dotPixels = spinnerFrames[1];
                    }
                }
                else
                {
                    dotPixels = spinnerFrames[2];
                }

                // Dots are 4×4 pixels placed at per-dot offsets relative to barTop, and they are
                // drawn with alpha enabled.
                g.drawRGB(dotPixels, 0, 4, LookupTables.spinnerDotOffsets[dot][0], barTop + LookupTables.spinnerDotOffsets[dot][1], 4, 4, true);
            }

            ++this.animationFrame;
            this.animationFrame %= 8;
        }
        else if (this.client.getPaused())
        {
            g.drawRGB(LookupTables.pauseBar, 0, 6, 5, barTop + 7, 6, 13, false);
            g.drawRGB(LookupTables.pauseBar, 0, 6, 11, barTop + 7, 6, 13, false);
        }
        else
        {
            g.drawRGB(LookupTables.playButton, 0, 12, 5, barTop + 6, 12, 15, false);
        }

        return 26;
    }

    /**
     * Draws the compact footer: a centred status string, a 6-pixel progress outline at the bottom,
     * and elapsed and remaining times when they fit. Download and played fills are drawn inside
     * the outline. Errors are logged, and the reserved height is returned anyway.
     */
    private int drawStatusBar(Graphics g)
    {
        String status = null;
        int statusWidth = 0;
        TrackInfo song = this.client.getCurrentSong();

        try
        {
            int minutes = 0;
            int seconds = 0;
            int elapsed = 0;
            int length = 0;
            int clipY = g.getClipY();
            int clipX = g.getClipX();
            int clipHeight = g.getClipHeight();
            int clipWidth = g.getClipWidth();
            g.setColor(0, 0, 0);
            g.setFont(TextUtil.smallFont);

            if (this.client != null)
            {
                status = this.client.getStatus();
            }

            if (status != null)
            {
                statusWidth = TextUtil.smallFont.stringWidth(status);
                // Text is bottom-anchored 10 pixels above the clip bottom, leaving a 4-pixel gap
                // over the 6-pixel bar.
                g.drawString(status, clipX + clipWidth / 2 - 2, clipY + clipHeight - 6 - 4, Graphics.BOTTOM | Graphics.HCENTER);
            }

            if (song != null)
            {
                g.drawRect(clipX + 2, clipY + clipHeight - 6 - 2, clipWidth - 4, 6);
                elapsed = this.client.currentElapsed();
                length = this.client.currentLength();
                if (Math.abs(elapsed) < 1000000000 && Math.abs(length) < 1000000000 && length >= 0)
                {
                    int elapsedWidth = 0;
                    int remainingWidth = 0;
                    minutes = elapsed / 60;
                    seconds = elapsed % 60;
                    String elapsedText = "" + minutes + ":" + (seconds > 9 ? "" : "0") + seconds;
                    elapsedWidth = TextUtil.smallFont.stringWidth(elapsedText);

                    int remaining;
                    // Remaining time is clamped at zero; for example, elapsed 200 with length 190
                    // shows "-0:00".
                    if ((remaining = length - elapsed) < 0)
                    {
                        remaining = 0;
                    }

                    minutes = remaining / 60;
                    seconds = remaining % 60;
                    String remainingText = "-" + minutes + ":" + (seconds > 9 ? "" : "0") + seconds;
                    remainingWidth = TextUtil.smallFont.stringWidth(remainingText);

                    // Both times are drawn only if they fit beside the status string; for example,
                    // on a 128-pixel clip their combined width must be below 124.
                    if (remainingWidth + elapsedWidth + statusWidth < clipWidth - 4)
                    {
                        g.drawString(elapsedText, clipX + 2, clipY + clipHeight - 6 - 4, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawString(remainingText, clipWidth - 2, clipY + clipHeight - 6 - 4, Graphics.BOTTOM | Graphics.RIGHT);
                    }

                    int barWidth;
                    // Download progress is a percentage capped at 100. At 60% with clipWidth 128,
                    // the light fill is 123 * 60 / 100 = 73 pixels wide.
                    if ((barWidth = this.client.downloadPct()) > 0)
                    {
                        if (barWidth > 100)
                        {
                            barWidth = 100;
                        }

                        g.setColor(CanvasManager.lightColor);
                        g.fillRect(clipX + 3, clipY + clipHeight - 6 - 1, (clipWidth - 5) * barWidth / 100, 5);
                    }

                    // Played progress is drawn over the download fill in the dark colour; for
                    // example, elapsed 30 of 120 on width 128 gives 123 * 30 / 120 = 30 pixels.
                    if (length > 0 && elapsed > 0)
                    {
                        g.setColor(CanvasManager.darkColor);

                        if ((barWidth = (clipWidth - 5) * elapsed / length) > clipWidth - 5)
                        {
                            barWidth = clipWidth - 5;
                        }

                        g.fillRect(clipX + 3, clipY + clipHeight - 6 - 1, barWidth, 5);
                    }
                }
            }
        }
        catch (Exception e)
        {
            EventLog.logError("class 6::1 " + e);
        }

        return 6 + TextUtil.smallFont.getHeight() + 4;
    }

    /**
     * Draws the logo over a tab-coloured strip with a black line on its last row, then the three
     * tab images packed right to left from the right edge. The player tab is drawn in its "on"
     * state. Only the logo height is returned, so the tabs add nothing to the reported height.
     */
    private int drawHeader(Graphics g)
    {
        int headerHeight = 0;
        int clipY = g.getClipY();

        if (this.headerImage != null)
        {
            g.setColor(CanvasManager.tabFillColor);
            g.fillRect(0, clipY, g.getClipWidth(), this.headerImage.getHeight());
            g.drawImage(this.headerImage, 0, clipY, Graphics.TOP | Graphics.LEFT);
            headerHeight = this.headerImage.getHeight();
            g.setColor(0, 0, 0);
            g.drawLine(0, clipY + this.headerImage.getHeight() - 1, g.getClipWidth(), clipY + this.headerImage.getHeight() - 1);
        }

        int tabX = g.getClipWidth() - CanvasManager.channelTabOffImage.getWidth();
        g.drawImage(CanvasManager.channelTabOffImage, tabX, clipY, Graphics.TOP | Graphics.LEFT);
        tabX -= CanvasManager.mixTabOffImage.getWidth();
        g.drawImage(CanvasManager.mixTabOffImage, tabX, clipY, Graphics.TOP | Graphics.LEFT);
        tabX -= CanvasManager.playerTabOnImage.getWidth();
        g.drawImage(CanvasManager.playerTabOnImage, tabX, clipY, Graphics.TOP | Graphics.LEFT);
        return headerHeight;
    }

    private static void drawHelpOverlay(Graphics g)
    {
        int clipHeight = g.getClipHeight();
        // The 81-pixel box sits 102 pixels above the clip bottom, clear of the footer, and its
        // width follows the widest hint string plus 35 pixels.
        int top = clipHeight - 75 - 27;
        int boxWidth = TextUtil.smallFont.stringWidth(" - subir y bajar volúmen") + 30 + 5;
        g.setColor(CanvasManager.darkColor);
        g.drawRect(1, top, boxWidth, 81);
        g.setColor(255, 255, 255);
        g.fillRect(2, top + 1, boxWidth - 1, 80);
        g.setFont(TextUtil.smallFont);
        g.setColor(0, 0, 125);
        // Rows are 15 pixels apart. Rows with two tiles start their text at x = 34, and rows with
        // one tile start at x = 19.
        TileSprites.drawTile(g, 2, 4, top + 4, 0);
        TileSprites.drawTile(g, 3, 19, top + 4, 0);
        g.drawString(" - subir y bajar volúmen", 34, top + 4, Graphics.TOP | Graphics.LEFT);
        TileSprites.drawTile(g, 1, 4, top + 19, 0);
        TileSprites.drawTile(g, 5, 19, top + 19, 0);
        g.drawString(" - calificar canción", 34, top + 19, Graphics.TOP | Graphics.LEFT);
        TileSprites.drawTile(g, 4, 4, top + 34, 0);
        g.drawString(" - silencio", 19, top + 34, Graphics.TOP | Graphics.LEFT);
        TileSprites.drawTile(g, 0, 4, top + 49, 0);
        g.drawString(" - pausa", 19, top + 49, Graphics.TOP | Graphics.LEFT);
        TileSprites.drawTile(g, 6, 4, top + 64, 0);
        g.drawString(" - siguiente canción", 19, top + 64, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Paints in a fixed order: clear to white, header, centred background (only with a song), song
     * info above the footer, footer, and then the hint overlay. Finally it re-syncs the soft keys
     * if the play or pause state changed since the last updateCommands.
     */
    public final void paint(Graphics g)
    {
        if (g == null)
        {
            return;
        }

        try
        {
            int w = g.getClipWidth();
            int h = g.getClipHeight();
            int contentX = g.getClipX();
            int contentY = g.getClipY();
            g.setColor(255, 255, 255);
            g.fillRect(contentX, contentY, w, h);
            int headerHeight = drawHeader(g);
            contentY += headerHeight;
            h  -= headerHeight;
            TrackInfo song = client.getCurrentSong();
            Image img = null;

            if (song != null)
            {
                img = CanvasManager.backgroundImage;
            }
            else
            {
                MClient.dbgPrint("########### Cancion es nula ");
            }

            if (img != null)
            {
                g.drawImage(img, contentX + w / 2, contentY + h / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            // The footer height must match what the chosen footer draws: 26 above 150 pixels wide,
            // otherwise 10 plus the small font height.
            int footerHeight = w > 150 ? 26 : 6 + TextUtil.smallFont.getHeight() + 4;
            drawSongInfo(g, contentX, contentY, w - 2 - contentX, h - footerHeight);

            if (w <= 150)
            {
                drawStatusBar(g);
            }
            else
            {
                drawControls(g);
            }

            if (showHints)
            {
                drawHelpOverlay(g);
            }

            // This catches state changes that came from neither a key nor a command, so the play
            // and pause soft keys do not go stale.
            if (this.client.getPlaying() != this.wasPlaying || this.client.getPaused() != this.wasPaused)
            {
                updateCommands();
            }
        }
        catch (Exception e)
        {
            EventLog.logError("MPlayerTab.paint() " + e);
        }
    }

    /**
     * Lays out labelled title, artist and album blocks from the top of the area, then the rating
     * row at the bottom and the station row just above it. Wrapping and line budgeting happen only
     * when the song object changes. Nothing is drawn when there is no song.
     */
    private void drawSongInfo(Graphics graphics, int left, int top, int width, int height)
    {
        try
        {
            int textTop = top + padding;
            int textHeight = height - 2 * padding;
            int y = textTop;
            TrackInfo ts = client.getCurrentSong();
            // Wrapped lines are recomputed whenever the song changes
            if (ts != lastSong)
            {
                lastSong = null;
                titleLines = null;
                artistLines = null;
                albumLines = null;
                lineGap = 0;
            }
            graphics.setColor(0, 0, 0);
            if (ts != null)
            {
                if (lastSong == null)
                {
                    lastSong = ts;
                    // For example, a text height of 120 with a 15-pixel font gives 8 lines per
                    // panel.
                    linesPerPanel = textHeight / textFont.getHeight();
                    int wTitle = textFont.stringWidth("T\u00edtulo ");
                    int wArtist = textFont.stringWidth("Artista ");
                    int wAlbum = textFont.stringWidth("Disco ");
                    labelWidth = wTitle > wArtist ? wTitle : wArtist;
                    labelWidth = labelWidth > wAlbum ? labelWidth : wAlbum;
                    // Each value is drawn right of the label column, so it wraps to the width left
                    // there.
                    titleLines = TextUtil.wrapText(ts.title, textFont, width - 5 - labelWidth);
                    artistLines = TextUtil.wrapText(ts.artist, textFont, width - 5 - labelWidth);
                    albumLines = TextUtil.wrapText(ts.album, textFont, width - 5 - labelWidth);
                    titleLineCount = titleLines.size();
                    artistLineCount = artistLines.size();
                    albumLineCount = albumLines.size();
                    // The +2 reserves the rating and station rows. For example, title 3, artist 2,
                    // album 2 with 8 lines gives 9 > 8, so the blocks must shrink.
                    if (titleLineCount + artistLineCount + albumLineCount + 2 > linesPerPanel)
                    {
                        // Not everything fits: start with one line each and grow until the panel is full
                        titleLineCount = artistLineCount = albumLineCount = 1;
                        // Title grows first, then artist, then album. From 1,1,1 with 8 lines the
                        // loop adds title, title, artist and stops at 3,2,1. The loop ends because
                        // the full counts already exceed the budget, and each block always keeps
                        // at least one line.
                        while (titleLineCount + artistLineCount + albumLineCount + 2 < linesPerPanel)
                        {
                            lineGap = 0;
                            if (titleLineCount < titleLines.size())
                            {
                                ++titleLineCount;
                                continue;
                            }
                            if (artistLineCount < artistLines.size())
                            {
                                ++artistLineCount;
                                continue;
                            }
                            if (albumLineCount < albumLines.size())
                            {
                                ++albumLineCount;
                            }
                        }
                    }
                }
                graphics.setFont(labelFont);
                graphics.setColor(110, 110, 110);
                graphics.drawString("T\u00edtulo", left + 5, y, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0, 0, 0);
                // Bounded by both the wrapped size and the budget, so a value that wraps to no
                // lines draws only its label.
                for (int l = 0;l < titleLines.size() && l < titleLineCount;++l)
                {
                    String line = (String)titleLines.elementAt(l);
                    graphics.drawString(line, left + 5 + labelWidth, y, Graphics.TOP | Graphics.LEFT);
                    y += textFont.getHeight();
                }
                y += lineGap;
                graphics.setFont(labelFont);
                graphics.setColor(110, 110, 110);
                graphics.drawString("Artista", left + 5, y, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0, 0, 0);
                for (int l = 0;l < artistLines.size() && l < artistLineCount;++l)
                {
                    String line = (String)artistLines.elementAt(l);
                    graphics.drawString(line, left + 5 + labelWidth, y, Graphics.TOP | Graphics.LEFT);
                    y += textFont.getHeight();
                }
                y += lineGap;
                graphics.setFont(labelFont);
                graphics.setColor(110, 110, 110);
                graphics.drawString("Disco", left + 5, y, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0, 0, 0);
                for (int i = 0;i < albumLines.size() && i < albumLineCount;++i)
                {
                    String line = (String)albumLines.elementAt(i);
                    graphics.drawString(line, left + 5 + labelWidth, y, Graphics.TOP | Graphics.LEFT);
                    y += textFont.getHeight();
                }
                // The rating row is anchored to the bottom of the text area whatever the blocks
                // above consumed.
                y = textTop + textHeight;
                graphics.setFont(labelFont);
                graphics.setColor(110, 110, 110);
                graphics.drawString("Calificar", left + 5, y, Graphics.BOTTOM | Graphics.LEFT);
                graphics.setColor(0, 0, 0);
                int wRating = textFont.stringWidth("Calificar ");
                int starsLeftMargin = left + 5 + wRating;
                // A rank below 1 shows a prompt instead of stars; otherwise one star image is
                // drawn per rank point, left to right.
                if (ts.rank < 1)
                {
                    graphics.drawString("Presiona 1-5", starsLeftMargin, y, Graphics.BOTTOM | Graphics.LEFT);
                }
                else
                {
                    int offsetX = starsLeftMargin;
                    for (int star = 0;star < ts.rank;++star)
                    {
                        // Each star is centred on the middle of the rating label line.
                        graphics.drawImage(CanvasManager.starImage, offsetX, y - labelFont.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                        offsetX += CanvasManager.starImage.getWidth();
                    }
                }
                // The station row sits one label-font height above the rating row, less lineGap.
                y = y - labelFont.getHeight() - lineGap;
                String stationLabel;
                String stationName;
                int stationLabelWidth;
                // In channel mode the channel name is shown. Otherwise the name is looked up in
                // the genre list by the song's genre id.
                if (this.client.isChannel())
                {
                    stationLabel = "Estaci\u00f3n";
                    stationName = this.client.getCurrentChannelName();
                    stationLabelWidth = textFont.stringWidth("Estaci\u00f3n ");
                }
                else
                {
                    stationLabel = "MiEstaci\u00f3n";
                    GenreList gl = this.client.getGenreList();
                    // The station name comes from the client's genre list, looked up by the song's
                    // genre id.
                    stationName = gl.getNameById(ts.genreId);
                    stationLabelWidth = textFont.stringWidth("MiEstaci\u00f3n ");
                }

                graphics.setFont(labelFont);
                graphics.setColor(110, 110, 110);
                graphics.drawString(stationLabel, left + 5, y, Graphics.BOTTOM | Graphics.LEFT);
                graphics.setColor(0, 0, 0);
                graphics.drawString(stationName, left + 5 + stationLabelWidth, y, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        catch (Exception ex)
        {
            // Failures are logged under a fixed tag; anything already drawn stays on screen.
            EventLog.logError("class 6::3 " + ex);
        }
    }
}
