/*
 * Runs a login attempt for a SubscriptionScreen on its own thread and loads the data the rest of
 * the program needs afterwards. It makes sure the owner has a session, swaps the owner's Login and
 * Exit commands for Cancel, and then steps a state machine through login and the loading of genre,
 * channel and help lists. It updates the status text and repaints between steps. The loop stops
 * when the state reaches 7 or the owner's cancelled flag is set. If an update item exists, the
 * loop parks in state 6 until the owner calls applyTarget(). Failures become alerts on the owner,
 * and the finally block always removes Cancel and clears the owner's busy flag.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

public final class LoginTask implements Runnable {
    /**
     * Number sent to the session's login call, exactly as the screen held it when the task was
     * built.
     */
    private String phone;
    /**
     * Canvas repainted after each status change; the owner itself is repainted once when run()
     * ends.
     */
    private BaseCanvas screen;
    // volatile: the loop idling in state 6 must see the state applyTarget() sets from another thread
    private volatile int state;
    /**
     * Stays -1 until a login that finds an update item sets it to 3. If applyTarget() runs
     * earlier, state becomes -1, which the default case idles on because -1 is below 7.
     */
    private int targetState;
    private final SubscriptionScreen owner;

    public LoginTask(SubscriptionScreen screen, String phone, BaseCanvas returnScreen) {
        this.owner = screen;
        this.state = 1;
        this.targetState = -1;
        this.phone = phone;
        this.screen = returnScreen;
        // The thread starts inside the constructor, so owner and phone must be assigned before
        // this line.
        new Thread(this).start();
    }

    /**
     * Called from SubscriptionScreen.showScreen when the screen is shown again, releasing the
     * state 6 wait so loading resumes at state 3.
     */
    public final void applyTarget() {
        state = targetState;
    }

    public final void run() {
        // An existing session is reused across attempts; the client is asked for a new one only
        // when none is stored.
        if (SubscriptionScreen.getSession(owner) == null) {
            SubscriptionScreen.setSession(owner, SubscriptionScreen.getClient(owner).getSession());
        }
        // Clears any cancel left from an earlier attempt, which would otherwise end the loop
        // before its first step.
        SubscriptionScreen.setCancelled(owner, false);
        // Starting at 2 makes login the first step the loop runs.
        state = 2;
        try {
            owner.removeCommand(SubscriptionScreen.getLoginCommand());
            owner.removeCommand(SubscriptionScreen.getExitCommand());
            owner.addCommand(SubscriptionScreen.getCancelCommand());
            // Focus index 0 makes keyPressed ignore every key while the task is running.
            SubscriptionScreen.setFocusIndex(owner, 0);
            boolean loginSuccess = false;
            // State 6 idles until applyTarget() moves on to targetState
            while (!SubscriptionScreen.isCancelled(owner) && state < 7) {
                switch (state) {
                    case 1:
                        SubscriptionScreen.setStatusText(owner, "Conectando...");
                        screen.repaint();
                        SubscriptionScreen.getSession(owner).ping();
                        state = 2;
                        break;

                    case 2:
                        SubscriptionScreen.setStatusText(owner, "Ingresando");
                        screen.repaint();
                        loginSuccess = SubscriptionScreen.getSession(owner).login(this.phone);
                        if (loginSuccess) {
                            try {
                                // An update item makes the task wait in state 6 instead of
                                // loading, with targetState recording where to resume.
                                if (SubscriptionScreen.getClient(owner).getUpdateItem() != null) {
                                    targetState = 3;
                                    state = 6;
                                    SubscriptionScreen.getClient(owner).notifyUpdateAvailable();
                                    break;
                                } else {
                                    state = 3;
                                    break;
                                }
                            } catch (Exception e) {
                                state = 3;
                                break;
                            }
                        } else {
                            // State 7 ends the loop after this pass, and the session's own error
                            // message goes into the alert.
                            state = 7;
                            SubscriptionScreen.showAlertFor(owner, SubscriptionScreen.getSession(owner).getErrorMessage(), "Suscripci\u00f3n expirada");
                            SubscriptionScreen.setStatusText(owner, "Suscripci\u00f3n expirada");
                            break;
                        }

                    case 3:
                        SubscriptionScreen.setStatusText(owner, "Cargando configuraci\u00f3n 0%");
                        screen.repaint();
                        SubscriptionScreen.setGenreList(owner, SubscriptionScreen.getSession(owner).getGenreList());
                        state = 4;
                        break;

                    case 4:
                        SubscriptionScreen.setStatusText(owner, "Cargando configuraci\u00f3n 30%");
                        screen.repaint();
                        SubscriptionScreen.setChannelList(owner, SubscriptionScreen.getSession(owner).getChannels());
                        state = 5;
                        break;

                    case 5:
                        SubscriptionScreen.setStatusText(owner, "Cargando configuraci\u00f3n 60%");
                        screen.repaint();
                        SubscriptionScreen.setHelpList(owner, SubscriptionScreen.getSession(owner).getHelp());
                        // State 7 is set before the final calls so that the loop exits once this
                        // pass finishes.
                        state = 7;
                        SubscriptionScreen.setStatusText(owner, "Cargando configuraci\u00f3n 80%");
                        screen.repaint();
                        // The client receives the session id only after all three lists have been
                        // stored on the owner.
                        SubscriptionScreen.getClient(owner).loginSuccessful(SubscriptionScreen.getSession(owner).getSessionId());
                        SubscriptionScreen.setCancelled(owner, false);
                        SubscriptionScreen.setExiting(owner, false);
                        break;

                    default:
                        break;
                }
            }
        } catch (IOException e) {
            // An IOException that arrives after the user cancelled is not reported; in that case
            // exiting stays as it was.
            if (!SubscriptionScreen.isCancelled(owner)) {
                SubscriptionScreen.setExiting(owner, true);
                SubscriptionScreen.showAlertFor(owner, e.getMessage(), "Error al ingresar");
                SubscriptionScreen.setStatusText(owner, "Suscripci\u00f3n expirada");
            }
        } catch (ClientException error) {
            SubscriptionScreen.setExiting(owner, true);
            SubscriptionScreen.showAlertFor(owner, error.getMessage(), "Error al ingresar");
            SubscriptionScreen.setStatusText(owner, "Suscripci\u00f3n expirada");
        } catch (Exception e) {
            SubscriptionScreen.setExiting(owner, true);
            SubscriptionScreen.showAlertFor(owner, "Error al ingresar: No se pudo conectar con el servidor de m\u00fasica, por favor revisa que el punto de acceso llamado 'Internet' o 'Streaming' este configurado para esta aplicaci\u00f3n e intenta ingresar de nuevo.\n\nPara verificar esto por favor consulta el manual de tu tel\u00e9fono.", "Error al ingresar");
            SubscriptionScreen.setStatusText(owner, "Error");
        } finally {
            // Runs on success, failure and cancel alike, so the owner never stays busy with a
            // Cancel command it no longer honours.
            owner.removeCommand(SubscriptionScreen.getCancelCommand());
            SubscriptionScreen.setBusy(owner, false);
        }
        // After a cancel, focus returns to the phone field, so keys work again and the status
        // reads "Cancelado".
        if (SubscriptionScreen.isCancelled(owner)) {
            SubscriptionScreen.setFocusIndex(owner, 1);
            SubscriptionScreen.setStatusText(owner, "Cancelado");
        }
        owner.repaint();
    }
}
