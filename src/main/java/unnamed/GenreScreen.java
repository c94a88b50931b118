/*
 * Genre selection tab that builds a checkable two-level ItemList from the client's GenreList:
 * top-level genres, each followed by its child genres. OK or Seleccionar toggles the current row
 * and sets the changed flag. The previous-tab and next-tab keys then send the checked ids to the
 * client through updateGenres before switching tabs. Reproducir starts the user's mix, and Ayuda
 * opens a HelpScreen that is built on first use and reused after that. updateCommands keeps
 * Expandir or Contraer in step with the current row after each key or command.
 */
package unnamed;

import com.garremex.client.MClient;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen class
 */
public final class GenreScreen
  extends BaseCanvas
  implements CommandListener
{

  // private members
  private ItemList menu = null;
  /**
   * Built on the first help request and reused, so the help text is fetched only once.
   */
  private HelpScreen helpScreen = null;
  private MClient client = null;
  private Image headerImage = null;
  /**
   * Set by any activation, even one that unchecks a row again; cleared only by the two tab keys,
   * which are the only path that sends the selection.
   */
  private boolean changed = false;
  private boolean channelMode = false;
  /**
   * Priorities place expand/collapse first (1), then Seleccionar (2), Reproducir (3) and Ayuda
   * (4).
   */
  private Command selectCommand
    = new Command("Seleccionar", Command.ITEM, 2);
  private Command playCommand
    = new Command("Reproducir", Command.ITEM, 3);
  private Command helpCommand
    = new Command("Ayuda", Command.ITEM, 4);
  private Command expandCommand
    = new Command("Expandir", Command.ITEM, 1);
  private Command collapseCommand
    = new Command("Contraer", Command.ITEM, 1);
  private CanvasManager owner = null;

  /**
   * Constructor
   */
  public GenreScreen(CanvasManager owner) {

    // setup initial data
    client = MClient.getInstance();
    this.owner = owner;

    // build initial menu
    this.buildMenu();

    // build initial command set
    this.updateCommands();

    // image
    this.headerImage = CanvasManager.logoImage;
  }

  // get list of selected tags

  /**
   * Get items
   * @return Vector
   */
  private Vector getItems() {
    if(this.menu == null) {
      return null;
    }
    // Row ids are the parsed numeric genre ids, so the vector holds the ids of the checked genres.
    return this.menu.getCheckedIds();
  }

  /**
   * Drawheader
   * @param g Graphics
   */
  private int drawHeader(Graphics g) {
    int i = 0;
    int y = g.getClipY();
    if(this.headerImage != null) {
      g.setColor(CanvasManager.tabFillColor);
      g.fillRect(0,
                 y,
                 g.getClipWidth(),
                 this.headerImage.getHeight());
      g.drawImage(this.headerImage,
                  0,
                  y,
                  Graphics.LEFT|Graphics.TOP);
      i = this.headerImage.getHeight();
      g.setColor(0, 0, 0);
      g.drawLine(0,
                 y + this.headerImage.getHeight() - 1,
                 g.getClipWidth(),
                 y + this.headerImage.getHeight() - 1);
    }
    int x = g.getClipWidth()
            - CanvasManager.channelTabOffImage
              .getWidth();

    g.drawImage(CanvasManager.channelTabOffImage,
                x,
                y,
                Graphics.LEFT|Graphics.TOP);
    // Same layout as the channel tab, but here the mix tab is the one drawn in its "on" state.
    x = x - CanvasManager.mixTabOnImage.getWidth();
    g.drawImage(CanvasManager.mixTabOnImage,
                x,
                y,
                Graphics.LEFT|Graphics.TOP);
    x = x - CanvasManager.playerTabOffImage.getWidth();
    g.drawImage(CanvasManager.playerTabOffImage,
                x,
                y,
                Graphics.LEFT|Graphics.TOP);
    return i;
  }

  /**
   * Paint
   * @param g Graphics
   */
  public final void paint(Graphics g) {
    try {
      // blank screen
      g.setColor(255, 255, 255);
      g.fillRect(g.getClipX(),
                 g.getClipY(),
                 g.getClipWidth(),
                 g.getClipHeight());
      g.setColor(0, 0, 0);

      // header
      int y = g.getClipY() + this.drawHeader(g);

      // background image
      if(CanvasManager.backgroundImage != null) {
        // Places the background image halfway between the header's bottom and the clip height, the
        // same as on the channel tab.
        y += ((g.getClipHeight() - y) / 2);
        g.drawImage(CanvasManager.backgroundImage,
                    g.getClipWidth()/2,
                    y,
                    Graphics.VCENTER|Graphics.HCENTER);
      }

      // rebuild the menu if it's null
      if(this.menu == null) {
        // Lazily retries a build that found no genre list at construction time.
        this.buildMenu();
        this.updateCommands();
      }

      // if the channel mode has changed then update the command map
      if(this.channelMode != this.client.isChannel()) {
        this.updateCommands();
      }

      // draw menu
      if(this.menu != null) {
        g.setFont(TextUtil.smallFont);
        this.menu.drawBody(g);
      }
    } catch(Exception err) {
      EventLog.logError("class 3::1 " + err);
    }
  }

  /**
   * Build menu
   */
  private void buildMenu() {
    // Any exception, including a non-numeric genre id, is logged and leaves the menu with only the
    // rows added so far.
    try {

      // some vars
      GenreList list
        = this.client.getGenreList();
      GenreItem item = null;
      String parentId = null;
      String id = null;
      Enumeration e = null;

      // build initial list
      if(list != null) {
        e = list.elements();
      }

      // create menu
      if(e != null) {

        // create menu
        this.menu = new ItemList(1,
                                 CanvasManager.tabHeight,
                                 CanvasManager.screenWidth-2,
                                 CanvasManager.screenHeight
                                 - CanvasManager.tabHeight - 1,
                                 1);
        // The menu exists only when the client returned a genre list; otherwise it stays null for
        // paint to retry.
        this.menu.backColor = CanvasManager.lightColor;
      }

      // add top level items
      while((e != null)
            && e.hasMoreElements()) {

        // grab the next item
        item = (GenreItem) e.nextElement();
        // A null or empty parent id marks a top-level genre. Child genres are skipped here and
        // added right after their parent through childrenOf, so each child appears once, under its
        // parent.
        parentId = item.parentId;
        id = item.id;

        // if not top level...ignore until later
        if((parentId != null)
           && (parentId.compareTo("") != 0)) {
          continue;
        }

        // get child tags if they exist
        Enumeration e2 = list.childrenOf(id);

        // is there a down arrow?
        boolean children = false;
        // The expand flag is set only when the genre actually has children, so a childless genre
        // gets no Expandir or Contraer.
        if((e2 != null)
           && e2.hasMoreElements()) {
          children = true;
        }

        // add parent item
        this.menu.addItem(item.name,
                          item.selected,
                          children,
                          Integer.parseInt(id),
                          -1,
                          null);

        // add children
        while((e2 != null)
              && e2.hasMoreElements()) {
          item = (GenreItem) e2.nextElement();
          // Children use the parent's numeric id as their parent, which links them under that row.
          // For example, genre 7 with child 12 gives row 12 the parent 7.
          this.menu.addItem(item.name,
                            item.selected,
                            false,
                            Integer.parseInt(item.id),
                            Integer.parseInt(id),
                            null);
        }
      }
    } catch(Exception err) {
      EventLog.logError("class 3::2 "
                 + err);
    }
  }

  /**
   * Command action
   * @param cmd Command
   * @param disp Displayable
   */
  public final void commandAction(Command cmd, Displayable disp) {
    // collapse
    if((cmd == this.expandCommand)
       || (cmd == this.collapseCommand)) {
      // Both commands flip the current row, then the command set is refreshed at once to show the
      // opposite action.
      if(this.menu != null) {
        this.menu.toggleCurrent();
        this.updateCommands();
      }
    }
    // play my mix
    else if(cmd == this.playCommand) {
      // Plays the mix without sending any pending genre changes, then switches to canvas 0.
      this.client.setMyMixChannel();
      this.owner.selectCanvas(0);
    }
    // select genre
    else if(cmd == this.selectCommand) {
      if(this.menu != null) {
        // Toggles the check on the current row and marks the selection for sending on the next tab
        // change.
        this.menu.activateCurrent();
        this.changed = true;
      }
    }
    // load help screen
    else if(cmd == this.helpCommand) {
      if(this.helpScreen == null) {
        this.helpScreen
          = new HelpScreen(this.client.getHelp(),
                           this);
      }
      if(this.helpScreen != null) {
        Display.getDisplay(this.client)
          .setCurrent(this.helpScreen);
        // The help screen handles its own commands while shown; onBack sets this canvas back as
        // listener.
        this.helpScreen.setCommandListener(this.helpScreen);
        this.helpScreen.repaint();
      }
    }
    // repaint
    this.repaint();
  }

  /**
   * Key pressed
   * @param keyCode int
   */
  public final void keyPressed(int keyCode) {
    try {
      int cmd = KeyMapper.mapKey(keyCode);
      this.client.clearTimer();
      switch(cmd) {
        case 13: // previous tab
            // Sends the checked genres only if something changed, then clears the flag, so a
            // further tab switch sends nothing new.
            if((this.changed)
               && (this.menu != null)) {
                this.client.updateGenres(this.getItems());
            }
            this.changed = false;
            this.owner.previousCanvas();
            break;
        case 14: // next tab
            if((this.changed)
               && (this.menu != null)) {
                this.client.updateGenres(this.getItems());
            }
            this.changed = false;
            this.owner.nextCanvas();
            break;
        case 15: // up
            if(this.menu != null) {
                this.menu.selectPrevious();
            }
            break;
        case 16: // down
            if(this.menu != null) {
                this.menu.selectNext();
            }
            break;
        case 17: // ok
            // OK checks or unchecks the row, the same as the Seleccionar command.
            if(this.menu != null) {
                this.menu.activateCurrent();
                this.changed = true;
            }
            break;
      }
      this.updateCommands();
      this.repaint();
    } catch(Exception err) {
      EventLog.logError("class 3::3 "
                 + err);
    }
  }

  /**
   * Update command set
   */
  private void updateCommands() {

    // has collapse/expand
    if((this.menu != null)
       && this.menu.isCurrentToggleable()) {
      // An expanded toggleable item offers Contraer; otherwise Expandir.
      if(this.menu.isCurrentExpanded()) {
        this.removeCommand(this.expandCommand);
        this.addCommand(this.collapseCommand);
      }
      else {
        this.removeCommand(this.collapseCommand);
        this.addCommand(this.expandCommand);
      }
    }
    // bare bones
    else {
      // Rows without children, or a missing menu, get neither expand nor collapse.
      this.removeCommand(this.collapseCommand);
      this.removeCommand(this.expandCommand);
    }

    // bare bones continued - all other commands
    // will be in every state
    this.addCommand(this.selectCommand);
    // Added again after every update; in MIDP, adding a command already on the screen has no
    // effect, so none is duplicated.
    this.addCommand(this.playCommand);
    this.addCommand(this.helpCommand);
  }

  /**
   * On back
   */
  public final void onBack() {

    // restore this canvas
    Display.getDisplay(this.client)
      .setCurrent(this);
    // Takes the display and command listener back from the help screen.
    this.setCommandListener(this);
    this.repaint();
  }
}
