/*
 * Shows the client's channel list as a two-level menu of collapsible group rows, each with child
 * rows that carry a ChannelItem, and plays or describes the selected channel. The constructor
 * fetches the ChannelList from the MClient singleton and populateMenu turns it into an ItemList.
 * If either is still null, paint tries again. Keys and soft commands act on the menu's current
 * row, then updateCommands offers play/info on a channel row or expand/collapse on a group row.
 * The info command hands the display to a BackScreen, and onBack takes the display and command
 * listener back.
 */
package unnamed;

import com.garremex.client.MClient;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen class 
 */
public final class ChannelScreen
  extends BaseCanvas 
  implements CommandListener
{

  private MClient client = null;
  /**
   * Cached list, possibly null when the client had none yet; paint and the OK key fetch it again.
   */
  private ChannelList channelList = null;
  private CanvasManager owner = null;
  /**
   * Stays null until populateMenu succeeds, so every handler checks it before use.
   */
  private ItemList menu = null;
  /**
   * Replaced by a fresh BackScreen on each info request.
   */
  private BackScreen detailScreen = null;
  private Image headerImage = null;
  private Command playCommand
    = new Command("Reproducir", Command.ITEM, 1);
  private Command infoCommand
    = new Command("Información", Command.ITEM, 1);
  private Command expandCommand
    = new Command("Expandir", Command.ITEM, 2);
  private Command collapseCommand
    = new Command("Contraer", Command.ITEM, 2);

  /**
   * Constructor
   */
  public ChannelScreen(CanvasManager owner) {

    // init variables
    this.client = MClient.getInstance();
    this.owner = owner;

    // get the channel list and generate a menu
    this.channelList = this.client.getChannelList();
    // With a null list this leaves menu null, and updateCommands adds no commands until a later
    // paint builds the menu.
    this.populateMenu(this.channelList);

    // get header image
    this.headerImage = CanvasManager.logoImage;
  }

  /**
   * Populate menu
   */
  private void populateMenu(ChannelList list) {
    // Any exception while building is logged, so the menu may end up with only the rows added
    // before the failure.
    try {

      // create the enumeration of channels and channel
      // groups
      if(list != null) {

        // define menu
        this.menu = new ItemList(2,
                                 CanvasManager.tabHeight,
                                 CanvasManager.screenWidth-2-1,
                                 CanvasManager.screenHeight
                                 - CanvasManager.tabHeight - 1,
                                 0);
        this.menu.backColor = CanvasManager.lightColor;

        // Null when ChannelList found no channellist element; the loop guard below then adds no
        // rows.
        Enumeration e = list.getGroups();
        Channel group = null;
        Enumeration e2 = null;
        ChannelItem item = null;

        // for the first set of channels
        int idx = 0;
        // Parents and children share one counter, so every row id is unique and ascending from 1.
        // For example, a group with two channels takes ids 1, 2, 3 and the next group starts at 4.
        while((e != null)
              && e.hasMoreElements()) {

          // get the channel group
          group = (Channel) e.nextElement();

          // if this is a group containing more channels
          // then process its' children
          e2 = group.getChannelEnumeration();
          // A group whose channel enumeration is null gets no row at all, not even an empty
          // parent.
          if((group != null)
             && (e2 != null)) {

            // add parent to menu
            int pidx = ++idx;
            // Parent rows use -1 as their parent and carry no data, so play and info find no
            // ChannelItem on them.
            this.menu.addItem(group.name,
                              false,
                              true,
                              pidx,
                              -1,
                              null);

            // add children
            while(e2.hasMoreElements()) {
              item = (ChannelItem) e2.nextElement();
              // Each child stores its ChannelItem as row data, which getItemData later returns for
              // play and info.
              this.menu.addItem(item.name,
                                false,
                                false,
                                ++idx,
                                pidx,
                                item);
            }
          }
        }

        // update command set
        this.updateCommands();
      }

    } catch(Exception err) {
      // The prefix tells this log entry apart from the other handlers' entries.
      EventLog.logError("class 1::1 "
                 + err);
    }
  }

  /*
   * Response to the command
   */
  public final void commandAction(Command c, Displayable d) {

    // play command
    if(c == this.playCommand) {
      // Play only acts on channel rows; on a group row the command does nothing.
      if((this.menu != null)
         && !this.menu.isCurrentToggleable()) {

        // get the channel item for the current channel
        ChannelItem item = null;
        try {
          item = (ChannelItem)
            this.menu.getItemData(this.menu.getCurrentId());

          // set the channel
          if(item != null) {
            // Items flagged as channels are tuned by id; others select the mix.
            if(item.isChannel) {
              // Items flagged as channels are tuned by their id; any other item selects the user's
              // mix.
              this.client.setChannel(item.id);
            }
            else {
              this.client.setMyMixChannel();
            }

            // goto player screen
            this.owner.selectCanvas(0);
          }

        } catch(Exception err) {
          // A failed cast or client call is logged, and the screen stays on this tab.
          EventLog.logError("class 1::2 "
                     + err);
        }
      }
    }
    else if((c == this.collapseCommand)
            || (c == this.expandCommand)) {
      // Both commands flip the same row; updateCommands at the end then swaps Expandir and
      // Contraer.
      if(this.menu != null) {
        this.menu.toggleCurrent();
      }
    }
    else if(c == this.infoCommand) {
      if(this.menu != null) {
        try {
          ChannelItem item = (ChannelItem)
            this.menu.getItemData(this.menu.getCurrentId());
          // The detail screen gets this canvas so that it can return here through onBack.
          this.detailScreen
            = new BackScreen(this,
                             item.name,
                             item.info);
          if(this.detailScreen != null) {
            // The detail view is placed inside the content area defined by CanvasManager's shared
            // layout constants.
            this.detailScreen.setBounds(CanvasManager.padding,
                                        CanvasManager.footerHeight,
                                        CanvasManager.contentWidth,
                                        CanvasManager.contentHeight);
            Display.getDisplay(this.client)
              .setCurrent(this.detailScreen);
            // The detail screen listens to its own commands while it is shown; onBack sets this
            // canvas back as listener.
            this.detailScreen.setCommandListener(this.detailScreen);
            this.detailScreen.repaint();
          }
        } catch(Exception err) {
          EventLog.logError("class 1::3 "
                     + err);
        }
      }
    }
    // Runs after every command so that the soft keys match the row now under the cursor.
    this.updateCommands();
    this.repaint();
  }

  /**
   * Paint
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

      // rebuild channel list
      if(this.channelList == null) {
        // Retries the fetch in case the list was not ready when the constructor ran.
        this.channelList = this.client.getChannelList();
      }
      if(this.menu == null) {
        this.populateMenu(this.channelList);
      }

      // draw header first
      int y = g.getClipY() + this.drawHeader(g);

      // background image
      if(null != CanvasManager.backgroundImage) {
        // Moves y halfway through the space below the header. With a 20-pixel header and a
        // 200-pixel clip, y = 20 + 90 = 110, and the image is centred there.
        y += ((g.getClipHeight() - y) / 2);
        g.drawImage(CanvasManager.backgroundImage,
                    g.getClipWidth()/2,
                    y,
                    Graphics.VCENTER|Graphics.HCENTER);
      }

      // if the menu exists then draw the channel list
      if(this.menu != null) {
        // The menu is drawn last, on top of the background image.
        g.setFont(TextUtil.smallFont);
        this.menu.drawBody(g);
      }
    } catch(Exception err) {
      EventLog.logError("class 1::4 "
                 + err);
    }
  }

  /**
   * Drawheader
   * @param g Graphics
   */
  private int drawHeader(Graphics g) {
    // Returned height: the logo height, or 0 when there is no logo image.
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
    // Tabs are laid right to left from the right edge, with this screen's channel tab drawn in its
    // "on" state. With a 176-pixel width and 40-pixel tabs, the x values are 136, 96 and 56.
    int x = g.getClipWidth()
            - CanvasManager.channelTabOnImage
              .getWidth();

    g.drawImage(CanvasManager.channelTabOnImage,
                x,
                y,
                Graphics.LEFT|Graphics.TOP);
    x = x - CanvasManager.mixTabOffImage.getWidth();
    g.drawImage(CanvasManager.mixTabOffImage,
                x,
                y,
                Graphics.LEFT|Graphics.TOP);
    x = x - CanvasManager.playerTabOffImage.getWidth();
    g.drawImage(CanvasManager.playerTabOffImage,
                x,
                y,
                Graphics.LEFT|Graphics.TOP);
    // Only the logo height is returned; the tabs share its top y and add nothing to it.
    return i;
  }

  /**
   * On back
   */
  public final void onBack() {

    // restore this canvas
    Display.getDisplay(this.client)
      .setCurrent(this);
    this.setCommandListener(this);
    this.repaint();
  }

  /**
   * Key pressed
   * @param keyCode int
   */
  public final void keyPressed(int keyCode) {
    // KeyMapper codes 13–17 mean previous tab, next tab, up, down and OK; any other code changes
    // nothing but still refreshes commands.
    int cmd = KeyMapper.mapKey(keyCode);
    // Every key press clears the client's timer, whether or not the key is handled.
    this.client.clearTimer();
    switch(cmd) {
      case 13: // previous tab
          this.owner.previousCanvas();
          break;
      case 14: // next tab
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
          // OK on a channel row plays it. Unlike the play command, it also refetches the list and
          // rebuilds the menu before switching to canvas 0.
          if((this.menu != null)
             && !this.menu.isCurrentToggleable()) {

            // get the channel item for the current channel
            ChannelItem item = null;
            try {
              item = (ChannelItem)
                this.menu.getItemData(this.menu.getCurrentId());

              // set the channel
              if(item != null) {
                if(item.isChannel) {
                  this.client.setChannel(item.id);
                }
                else {
                  this.client.setMyMixChannel();
                }

                // refresh channel list
                this.channelList = this.client.getChannelList();
                this.populateMenu(this.channelList);

                // goto player screen
                this.owner.selectCanvas(0);
              }

            } catch(Exception err) {
              EventLog.logError("class 1::5 "
                         + err);
            }
            // This break sits inside the channel branch so the toggle below runs only for group
            // rows.
            break;
          }

          // toggle tree!
          if((this.menu != null)
             && this.menu.isCurrentToggleable()) {
            this.menu.toggleCurrent();
          }
          break;
    }
    this.updateCommands();
    this.repaint();
  }

  /**
   * Update command set
   */
  private void updateCommands() {

    // has collapse/expand
    if(this.menu != null) {

      // remove them all
      this.removeCommand(this.playCommand);
      // Play and info are dropped first and added back only for channel rows, so a group row shows
      // only Expandir or Contraer.
      this.removeCommand(this.infoCommand);

      // toggle tree
      if(this.menu.isCurrentToggleable()) {
        // An expanded group offers Contraer; a collapsed one offers Expandir.
        if(this.menu.isCurrentExpanded()) {
          this.removeCommand(this.expandCommand);
          this.addCommand(this.collapseCommand);
        }
        else {
          this.removeCommand(this.collapseCommand);
          this.addCommand(this.expandCommand);
        }
      }
      // play and info
      else {
        this.removeCommand(this.expandCommand);
        this.removeCommand(this.collapseCommand);
        this.addCommand(this.playCommand);
        this.addCommand(this.infoCommand);
      }
    }
    this.repaint();
  }
}
