package unnamed;

import com.garremex.client.MClient;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas 
  extends Canvas 
  implements CommandListener 
{
  private MClient client = null;
  private String splashPath = "/splash.png";
  private Command exitCommand = new Command("Salir", Command.EXIT, 1);
  private Command continueCommand = new Command("Continuar", Command.ITEM, 2);
  private Image splashImage = null;
  private SplashTimerTask splashTask = null;
  private Timer timer = null;
  private long delayMillis;
  public ImageScaler scaler = new ImageScaler(MClient.getInstance());
  
  /**
   * Constructor
   */
  public SplashCanvas(String splashPath, int delaySeconds) {
    this.splashPath = splashPath;
    // Seconds become milliseconds in int arithmetic before widening to long, so delays above about
    // 2147483 seconds overflow.
    this.delayMillis = delaySeconds * 1000;
    this.client = MClient.getInstance();
    
    // Load Splash
    try 
    {
      // A missing or unreadable image leaves splashImage null, and paint then draws nothing but
      // still succeeds.
      this.splashImage = Image.createImage(this.splashPath);
    } catch(IOException e) {}
    
    // Set up commands to respond to.  'Continuar' causes
    // immediate continuation to the main screen.
    this.addCommand(this.exitCommand);
    this.addCommand(this.continueCommand);
    this.setCommandListener(this);
    
    // Create timer task used to continue on to
    // the main content of the application
    // after the specified delay.
    this.splashTask = new SplashTimerTask(this);
    this.timer = new Timer();
    // The timer fires once; it and the Continuar command both lead to client.splashDone().
    this.timer.schedule(this.splashTask, this.delayMillis);
  }
  
  /**
   * Paint; the splash image is scaled to the screen and
   * released after drawing.
   */
  public final void paint(Graphics g) {
  try {
      // Paint Splash
      if(this.splashImage != null) 
      {     
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        
        g.setColor(0, 0, 0);
        
        // The image is scaled to the full canvas size, so the white fill and centring only show
        // where the clip differs from the canvas.
        splashImage = ImageScaler.scaleImage(splashImage, this.getWidth(), this.getHeight());
        
        g.drawImage(splashImage, (g.getClipWidth() / 2), 0, Graphics.TOP|Graphics.HCENTER);
        g.setFont(TextUtil.smallFont);
        
      } // end if(this.splashImage != null)
      } catch (Exception e) { }
      finally 
      {
        // Clearing the image here means only the first paint shows the splash; later repaints find
        // it null and draw nothing.
        splashImage = null;
      }
    
  }

  /**
   * Response to one of the Splash Canvases commands
   */
  public final void commandAction(Command command, 
                                  Displayable disp) 
  {
    if(command == this.exitCommand) {
      this.client.quit();
      return;
    }
    if(command == this.continueCommand) {
      if(this.timer != null) {
        // Cancelling stops the pending task so splashDone is not called a second time by the
        // timer.
        this.timer.cancel();
      }
      this.client.splashDone();
      return;
    }
  }
  
  public static MClient getClient(SplashCanvas splashCanvas)
  {
	  // Static accessor that lets the timer task reach the private client.
	  return splashCanvas.client;
  }

  public static Timer getTimer(SplashCanvas splashCanvas)
  {
	  // Lets the timer task end the timer it ran on.
	  return splashCanvas.timer;
  }
}
