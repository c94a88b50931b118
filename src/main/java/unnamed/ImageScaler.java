package unnamed;

import com.garremex.client.MClient;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scales images by drawing them pixel by pixel into a new image.
 */
public final class ImageScaler {
  
  public ImageScaler(MClient client)
  {
    // The debug flag is read into a local only; the scaler keeps no state.
    boolean debug = client.IsDebugMode();
  }

  /**
   * Scale image
   * @param srcimg Image
   * @param width int
   * @param height int
   * @return Image
   */
  public static Image scaleImage(Image srcimg,
                          int width,
                          int height) {

     // Scale the image
     Image output
      = Image.createImage(width,height);
     Graphics graphics = output.getGraphics();
     // A null source gives a blank mutable image of the requested size.
     if (srcimg == null) return output;
     else {
       int w = srcimg.getWidth();
       int h = srcimg.getHeight();
       int x, y;
       // x runs over rows and y over columns, the reverse of their usual meaning here.
       for (x = 0; x < height; x++) {
       for (y = 0; y < width; y++) {
         // Each target pixel is clipped to one cell and the source is shifted so its
         // nearest-neighbour pixel lands there. For width 2w the destination column 2 gets source
         // column 1.
         graphics.setClip(y, x, 1, 1);
         graphics.drawImage(srcimg,
                            y - y*w/width,
                            x - x*h/height,
                            Graphics.LEFT|Graphics.TOP);
       }}
      // Returns an immutable copy of the mutable image.
      return Image.createImage(output);
     }
  }
}
