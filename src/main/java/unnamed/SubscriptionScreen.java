/*
 * Login form canvas: it shows a header, a background image, a phone number field, a status line
 * and a remember-login toggle. It also starts and follows a LoginTask. The Login command checks
 * the typed number's length against a client property, saves the number and remember flag, and
 * creates a LoginTask whose thread runs at once. That task reads and writes this screen's private
 * state through the static accessors at the end of the class. The busy, cancelled, exiting and
 * focusIndex flags are shared between the UI thread and the task: paint() uses busy to choose
 * between the form and a splash with Cancel, and onBack() uses exiting to choose between quitting
 * and showing the form again.
 */
package unnamed;

import com.garremex.client.MClient;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class SubscriptionScreen extends BaseCanvas implements CommandListener {

    private PhoneField phoneField = null;
    private Image headerImage = null;
    private Image backgroundImage = null;
    /**
     * Remember-login flag. It is read from LoginStore when the screen is first shown, toggled with
     * key -5 while focus is on index 3, and forced true by the Login command. It is then saved
     * with the number at every startLogin().
     */
    private boolean autoLogin = false;
    private static String loginTitle = "Entrar a Sonamax";
    private static String phoneLabel = "Número de celular";
    private static String phoneHint = "de celular a 10 digitos";
    private static String expiredMsg = "Tu suscripción al servicio Sonamax ha expirado. Para renovar selecciona la opción mostrada en el menú de tu teléfono.";
    /**
     * These three layout values are static, so the latest constructor's measurements apply to
     * every instance.
     */
    private static int headerHeight = 5;
    private static int contentY = 100;
    private static int footerY = 0;
    /**
     * True from startLogin() until the task's finally block. While true, paint() shows the splash
     * and the Login command is ignored.
     */
    private boolean busy = false;
    /**
     * Set by the task after a login error. onBack() then quits the client, or shows the expired
     * alert when expired is also set, instead of returning to the form.
     */
    private boolean exiting = false;
    private boolean expired = false;
    /**
     * Focus position: 0 locks the keys during a login, 1 is the phone field, and keyPressed cycles
     * 1 to 3, where 3 toggles autoLogin.
     */
    private int focusIndex = 1;
    private boolean cancelled = false;
    private MClient client;
    private ApiClient session;
    private GenreList genreList = null;
    private HelpList helpList = null;
    private BackScreen expiredAlert = null;
    private ChannelList channelList = null;
    private ScrollTextCanvas statusBox = null;
    private String statusText = "";
    /**
     * Stays null until the first login starts; afterwards showScreen calls applyTarget() on it
     * instead of reloading saved values.
     */
    private LoginTask loginTask = null;
    private static Command loginCommand = new Command("Ingresar", Command.ITEM, 1);
    private static Command exitCommand = new Command("Salir", Command.EXIT, 1);
    private static Command cancelCommand = new Command("Cancelar", Command.ITEM, 1);
    private static Command renewCommand = new Command("Renovar", Command.ITEM, 1);

    /**
     * Worked example: a 40-pixel logo and a 16-pixel bold font give headerHeight 45 and contentY
     * 63. A 320-pixel canvas with a 12-pixel small font puts footerY at 304.
     */
    public SubscriptionScreen() throws IOException {
        headerImage = CanvasManager.logoImage;
        backgroundImage = CanvasManager.backgroundImage;
        if (headerImage != null) {
            headerHeight = headerImage.getHeight() + 5;
        } else {
            headerHeight = TextUtil.boldFont.getHeight() + 5;
        }
        contentY = headerHeight + TextUtil.boldFont.getHeight() + 2;
        footerY = this.getHeight() - TextUtil.smallFont.getHeight() - 4;
        client = MClient.getInstance();
    }

    public final void showScreen(Display display, String message) {
        if (display != null) {
            // Saved values are loaded only on the first showing. Given a message, the screen shows
            // that alert in place of the form and does not auto-login.
            if (loginTask == null) {
                loadAutoLogin();
                if (message != null) {
                    showAlert(message, "Error");
                    return;
                } else {
                    display.setCurrent(this);
                    this.setCommandListener(this);
                    if (autoLogin) {
                        startLogin();
                    } else {
                        display.setCurrent(this);
                        this.setCommandListener(this);
                    }
                }
            } else {
                display.setCurrent(this);
                this.setCommandListener(this);
                // Sets the task's state to its targetState, releasing a task parked in state 6.
                loginTask.applyTarget();
            }
        }
    }

    public final void onBack() {
        if (exiting) {
            if (expired) {
                showExpiredAlert();
            } else {
                client.quit();
            }
        } else {
            // After a cancel the status text is kept, so "Cancelado" stays visible on the form.
            if (!cancelled) {
                statusText = "";
            }
            focusIndex = 1;
            Display.getDisplay(client).setCurrent(this);
            this.setCommandListener(this);
            this.repaint();
        }
    }

    private void loadAutoLogin() {
        autoLogin = LoginStore.readRememberFlag();
        phoneField = createPhoneField(LoginStore.readUser());
        System.out.println("Auto Login values: " + autoLogin);
    }

    private void saveAutoLogin() {
        // Must follow loadAutoLogin() or a lazy createPhoneField, since it reads
        // phoneField.number.
        LoginStore.saveLogin(autoLogin, phoneField.number);
    }

    /**
     * When busy, the form is drawn first and then painted over with a white fill and the scaled
     * splash. The commands are also swapped on every paint, so the command set follows busy. Any
     * exception, such as a missing splash resource, ends painting with no output beyond what was
     * already drawn.
     */
    public final void paint(Graphics g) {
        try {
            drawBackground(g);
            drawHeader(g);
            drawPhoneSection(g);
            drawStatus(g);
            if (busy) {
                Image splashImage = Image.createImage("/splash.png");
                Image newImage = ImageScaler.scaleImage(splashImage, this.getWidth(), this.getHeight());
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                g.setColor(0, 0, 0);
                g.drawImage(newImage, g.getClipWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
                g.setFont(TextUtil.smallFont);
                drawStatus(g);
                this.removeCommand(loginCommand);
                this.removeCommand(exitCommand);
                this.addCommand(cancelCommand);
            } else {
                drawBackground(g);
                drawHeader(g);
                drawPhoneSection(g);
                this.removeCommand(cancelCommand);
                this.addCommand(loginCommand);
                this.addCommand(exitCommand);
            }
            drawStatus(g);
        } catch (Exception e) {
        }
    }

    /**
     * The two trailing flags passed to RenewalScreen depend on the session: no session gives
     * false, true; a session status code of 521 gives true, false; any other code gives false,
     * false.
     */
    private void showAlert(String message, String title) {
        RenewalScreen alert = null;
        if (session == null) {
            alert = new RenewalScreen(this, title, message, CanvasManager.warningIconImage, false, true);
        } else {
            if (session.getStatusCode() == 521) {
                alert = new RenewalScreen(this, title, message, CanvasManager.warningIconImage, true, false);
            } else {
                alert = new RenewalScreen(this, title, message, CanvasManager.warningIconImage, false, false);
            }
        }
        alert.setBounds(0, 0, this.getWidth(), this.getHeight());
        Display display = Display.getDisplay(client);
        display.setCurrent(alert);
        alert.setCommandListener(alert);
        alert.repaint();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Any exit-type command quits, whichever Command object it is.
        if (command.getCommandType() == Command.EXIT) {
            client.quit();
            return;
        } else {
            if (command == loginCommand) {
                if (busy) {
                    return;
                } else {
                    String phone = phoneField.number;
                    // The property must hold a decimal integer or parseInt throws. For example,
                    // with "10" a nine-character number such as "551231234" fails the length test
                    // and only shows the alert.
                    int requiredDigits = Integer.parseInt(client.getPropertieValue("num.digits"));
                    if (phone.length() != requiredDigits) {
                        this.busy = false;
                        this.exiting = false;
                        showAlert("Error: Debes de escribir tu número celular a 10 dígitos, ejemplo: 5512312345", "Error al ingresar número");
                        return;
                    }
                    this.exiting = false;
                    // A manual login always turns on the remember flag, and startLogin() then
                    // saves it with the number.
                    autoLogin = true;
                    startLogin();
                    return;
                }
            } else if (command == cancelCommand) {
                // Cancel closes the open connection; LoginTask then leaves the form showing
                // "Cancelado".
                statusText = "Cancelando";
                this.repaint();
                cancelled = true;
                if (session != null) {
                    session.closeConnection();
                }
            } else if (command == renewCommand) {
                // Only the expired alert carries renewCommand, added in showExpiredAlert().
                client.openRenewalURL();
            }
        }
    }

    /**
     * The number and flag are saved before the task is created, because the LoginTask constructor
     * starts its thread at once.
     */
    private void startLogin() {
        try {
            statusText = "";
            busy = true;
            saveAutoLogin();
            loginTask = new LoginTask(this, phoneField.number, this);
            this.repaint();
        } catch (NullPointerException e) {
        }
    }

    public final void keyPressed(int keyCode) {
        // Index 0 is set by LoginTask while it runs, so every key is ignored until it resets the
        // index to 1.
        if (focusIndex == 0) {
            return;
        }
        // Key -1 lowers the index and -2 raises it, wrapping within 1 to 3. For example, -1 from 1
        // gives 0, which wraps to 3, and -2 from 3 gives 4, which wraps to 1. Index 2 has no key
        // action.
        if (keyCode == -1) {
            focusIndex--;
        } else if (keyCode == -2) {
            focusIndex++;
        } else {
            switch (focusIndex) {
                case 1:
                    phoneField.handleKey(keyCode);
                    break;
                case 3:
                    if (keyCode == -5) {
                        autoLogin = !autoLogin;
                    }
                    break;
                default:
                    break;
            }
        }
        if (focusIndex > 3) {
            focusIndex = 1;
        }
        if (focusIndex < 1) {
            focusIndex = 3;
        }
        this.repaint();
    }

    private void drawBackground(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0, 0, 0);
        if (backgroundImage != null) {
            // The background is centred half a bold line below the clip centre. For example, a
            // clip height of 200 and a font height of 16 gives y = 108.
            int bgYPos = (g.getClipHeight() + TextUtil.boldFont.getHeight()) / 2;
            int bgXPos = g.getClipWidth() / 2;
            g.drawImage(backgroundImage, bgXPos, bgYPos, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawHeader(Graphics g) {
        g.setColor(0, 0, 0);
        g.setFont(TextUtil.boldFont);
        if (headerImage != null) {
            g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Width of the title string that is actually drawn below, measured in the bold font set
        // above.
        int titleWidth = TextUtil.boldFont.stringWidth("Aviso de Suscripción");
        int titleXPos = 0;
        if (headerImage != null) {
            // The title is centred in the space right of the logo, using the measured width of
            // the title drawn. With no logo it is drawn at x = 0.
            titleXPos = (g.getClipWidth() - headerImage.getWidth() - titleWidth) / 2;
        }
        if (headerImage != null) {
            g.drawString("Aviso de Suscripción", headerImage.getWidth() + titleXPos, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("Aviso de Suscripción", 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The phone label and hint are bold while the field has focus and small otherwise. Both are
     * drawn at fixed coordinates, not at contentY.
     */
    private void drawPhoneSection(Graphics g) {
        Font phoneFont = null;
        if (focusIndex == 1) {
            phoneFont = TextUtil.boldFont;
        } else {
            phoneFont = TextUtil.smallFont;
        }
        g.setColor(0, 0, 0);
        g.setFont(phoneFont);
        g.drawString(phoneHint, 20, 90, Graphics.TOP | Graphics.LEFT);
        // The label ends on y = 90, directly above the hint, which hangs from y = 90.
        g.drawString(phoneLabel, 20, 90, Graphics.BASELINE | Graphics.LEFT);
        // If saved values were never loaded, an empty field is created here so that painting can
        // continue.
        if (phoneField == null) {
            phoneField = createPhoneField("");
        }
        if (focusIndex == 1) {
            phoneField.focused = true;
        } else {
            phoneField.focused = false;
        }
        phoneField.draw(g);
    }

    private void showExpiredAlert() {
        try {
            // A new BackScreen is built each time and given renewCommand, so Renovar appears only
            // on this alert. Failures are logged, and the current screen does not change.
            expiredAlert = new BackScreen(this, "Aviso de Suscripción", expiredMsg);
            expiredAlert.setBounds(0, 0, CanvasManager.screenWidth, CanvasManager.screenHeight);
            Display.getDisplay(client).setCurrent(expiredAlert);
            expiredAlert.addCommand(renewCommand);
            expiredAlert.setCommandListener(expiredAlert);
        } catch (Exception e) {
            EventLog.log("class 4::3 " + e);
        }
    }

    private void drawStatus(Graphics g) {
        int statusHeight = 0;
        if (statusText != null) {
            // While busy, the text goes into a box four bold lines tall whose top sits five bold
            // lines above the clip bottom. With a clip height of 320 and a 16-pixel font, it spans
            // y 240 to 304.
            if (busy) {
                int displayWidth = g.getClipWidth();
                statusHeight = TextUtil.boldFont.getHeight() * 4;
                int yPos = g.getClipHeight() - TextUtil.boldFont.getHeight() * 5;
                // The box is created once, so its bounds keep the clip size from the first busy
                // paint.
                if (statusBox == null) {
                    statusBox = new ScrollTextCanvas(null, "", "", null);
                    statusBox.setBounds(0, yPos, displayWidth, statusHeight);
                    statusBox.setFont(TextUtil.boldFont);
                    statusBox.alignment = Graphics.HCENTER | Graphics.VCENTER;
                }
                if (statusBox != null) {
                    statusBox.setBody(statusText);
                    statusBox.paint(g);
                }
            } else {
                int displayWidth = g.getClipWidth();
                g.setColor(0, 0, 0);
                g.setFont(TextUtil.boldFont);
                // When not busy, the text is centred on its bold width at footerY.
                int textXPos = (displayWidth - TextUtil.boldFont.stringWidth(statusText)) / 2;
                g.drawString(statusText, textXPos, footerY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * The field sits at x 20 and y contentY and is one small-font line tall. It is as wide as
     * twelve W characters, takes numeric input and holds at most 10 characters.
     */
    private PhoneField createPhoneField(String number) {
        PhoneField field = null;
        int fieldX = 20;
        int fieldY = contentY;
        int fieldWidth = TextUtil.smallFont.stringWidth("WWWWWWWWWWWW");
        int fieldHeight = TextUtil.smallFont.getHeight();
        field = new PhoneField(fieldX, fieldY, fieldWidth, fieldHeight, this, TextField.NUMERIC);
        field.maxLength = 10;
        field.font = TextUtil.smallFont;
        field.setText(number);
        return field;
    }

    public final GenreList getGenreList() {
        return genreList;
    }

    public final HelpList getHelpList() {
        return helpList;
    }

    public final ChannelList getChannelList() { return channelList; }
    /**
     * Static accessors give LoginTask access to this screen's private fields; each setter also
     * returns the value it stored.
     */
    public static ApiClient getSession(SubscriptionScreen screen) { return screen.session; }
    public static ApiClient setSession(SubscriptionScreen screen, ApiClient session) { screen.session = session; return session; }
    public static MClient getClient(SubscriptionScreen screen) { return screen.client; }
    public static boolean setCancelled(SubscriptionScreen screen, boolean cancelled) { screen.cancelled = cancelled; return cancelled; }
    public static Command getLoginCommand() { return loginCommand; }
    public static Command getExitCommand() { return exitCommand; }
    public static Command getCancelCommand() { return cancelCommand; }
    public static int setFocusIndex(SubscriptionScreen screen, int i) { screen.focusIndex = i; return i; }
    public static boolean isCancelled(SubscriptionScreen screen) { return screen.cancelled; }
    public static String setStatusText(SubscriptionScreen screen, String statusText) { screen.statusText = statusText; return statusText; }
    public static void showAlertFor(SubscriptionScreen screen, String message, String title) { screen.showAlert(message, title); }
    public static GenreList setGenreList(SubscriptionScreen screen, GenreList genreList) { screen.genreList = genreList; return genreList; }
    public static ChannelList setChannelList(SubscriptionScreen screen, ChannelList channelList) { screen.channelList = channelList; return channelList; }
    public static HelpList setHelpList(SubscriptionScreen screen, HelpList helpList) { screen.helpList = helpList; return helpList; }
    public static boolean setExiting(SubscriptionScreen screen, boolean exiting) { screen.exiting = exiting; return exiting; }
    public static boolean setBusy(SubscriptionScreen screen, boolean busy) { screen.busy = busy; return busy; }
}
