package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen with a gradient header, word-wrapped body text that scrolls by keys, and a scroll bar on
 * the right when the text overflows.
 */
public class ScrollTextCanvas extends javax.microedition.lcdui.Canvas
{
   
  private BaseCanvas background=null;
  
  private String title;		//screen title
  private String body;		//text body of screen

  private Font font=TextUtil.smallFont; //Font for body text;
  public int alignment=0;  //Alignment of text

  private Image icon=null; //image to the left of title
  private Vector lines=null;	//cached array containing lines of message

  private int originX=0;	//screen drawing coordinates
  private int originY=0;
  private int height;		//screen height
  private int width;		//screen width

  private int padding=4;		//space in pixels to indent screen text

  private int headerHeight=0;		//height of header	

  private int scrollOffset=0;	//scroll offset
  public int visibleLines=0;		//number of visible lines

  public ScrollTextCanvas(BaseCanvas background,String title,String body,Image icon)
  {
	  this.background=background;
	  height=getHeight(); 
	  width=getWidth(); 

	  this.icon=icon;
	  this.title=title;
	  this.body=body;
	  // A null title or body is stored as an empty string, so drawing and wrapping never see null.
	  if(this.title==null)
		  this.title="";
		  
		  if(this.body==null)
			  this.body="";

		  repaint();
  }

  /**
   * Wrapped lines stay cached, so a new width takes effect only after setBody clears the cache.
   */
  public final void setBounds(int x,int y,int w,int h)
  {
    originX=x;
	originY=y;
	width=w;
	height=h;
  }

  public void keyPressed(int keycode)
  {
	 
	  try
	  {
	    int val=KeyMapper.mapKey(keycode);
		
		switch(val)
		{

		// Mapped key 15 moves one line back and 16 one line forward. scrollOffset stays within 0
		// to lines.size()-visibleLines.
		case 15:
			if(scrollOffset>0)
				scrollOffset--;	
			break;
		case 16:
			 if(lines!=null)
			   if(scrollOffset<lines.size()-visibleLines)
			 	  scrollOffset++;
			break;
		}

		   repaint();
	 }
   catch(Exception ex)
	 {
     	EventLog.addError("class 10::1 "+ex);
	 }
}


 public void paint(Graphics g)
  {
     if(background!=null)
	     background.paint(g);

     g.setColor(255,255,255);
	 g.fillRect(originX,originY,width,height);
	 drawHeader(g);
     drawFrame(g);
     drawBody(g);  
  }

  private synchronized void drawBody(Graphics g)
  {
     try
     {
		   // The 4 pixels are taken by the frame lines below the header.
		   int usableHeight=height-headerHeight-4;

		   Font myFont=null;
           g.setColor(0,0,0);

 		   if(font!=null)
 		   {
			  myFont=font;
			  g.setFont(font);
 		   }
           else
           {
			   	myFont=TextUtil.smallFont;
	            g.setFont(TextUtil.smallFont);
 		   }

		   int fontheight=myFont.getHeight();

		   //compute number of visible lines at this font,
		   //maximum number of visible lines dictates what
		   //lines will be cached

           visibleLines=usableHeight/fontheight;
		   int row=originY+headerHeight+2;
		    //first time through, we'll wrap all the lines
			//note that the lines will be cached

		   if(lines==null)
		   {
			   lines=TextUtil.wrapText(body,myFont,(width-(2*padding)));

			   //now, take count of wrapped lines and compare to
			   //visible lines

			   if(lines!=null)
			   {
				   if(lines.size()>visibleLines)
				   { 
					// When the text overflows, it is wrapped again 3 px narrower to make room for
					// the scroll bar. Wrapping happens once until setBody clears the cache.
					lines=TextUtil.wrapText(body,myFont,(width-(2*padding)-3)); 
				   }
			   }
		   }
           //vertical alignment
           if((alignment&Graphics.VCENTER)>0)
           {
			   // Centers only the lines actually shown, e.g. 100 px and 3 lines of 14 px move the
			   // first row down (100-42)/2 = 29.
			   row+=(usableHeight-((visibleLines<lines.size()?visibleLines:lines.size())*fontheight))/2;
           }

		   int xoffset=0; //center alignment offset
		   for(int i=scrollOffset;i<lines.size() && i<visibleLines+scrollOffset;i++)
		   {
			   	String str=(String)lines.elementAt(i);
                // xoffset stays 0 unless HCENTER is set.
                if((alignment&Graphics.HCENTER)>0)
				  xoffset=((width-(2*padding))-myFont.stringWidth(str))/2;

		 	    g.drawString(str,originX+padding+xoffset,row,Graphics.TOP|Graphics.LEFT);
			    row+=fontheight;
		   }

           //draw side slider to indicate scroll position
		   if(lines.size()>visibleLines)
		   {
			  g.setColor(255,255,255);
              g.fillRect(originX+width-3-3,originY+headerHeight+2,
					 4,usableHeight-1);

              g.setColor(0,0,0);
			  g.drawRect(originX+width-3-3,originY+headerHeight+2,
					 3,usableHeight-1);

  		      int slider_total=usableHeight-1;

			  //compute slider total height in pixels and position

			  int slider_height=(slider_total*visibleLines/lines.size());
			  int slider_offset=(slider_total-slider_height);

			  //offset slider down as lines within current view decrease
              slider_offset=slider_offset-((slider_offset*(lines.size()-scrollOffset-visibleLines))/(lines.size()-visibleLines));
			  g.fillRect(originX+width-3-3,originY+headerHeight+2+slider_offset,4,(slider_height));
		   }
     }
     catch(Exception ex)
     {
     	EventLog.addError("class 10::2 "+ex);
     }
  }


private void drawHeader(Graphics g)
{
  try
  {
	   // The header fits the bold title plus 6 px, or the icon if the icon is taller. drawBody and
	   // drawFrame rely on this value, so paint calls drawHeader first.
	   headerHeight=TextUtil.boldFont.getHeight()+6;
	   //if there is an icon and the icon height is
	   //higher than the header, use the icon height

	   if(icon!=null)
	 	 if(icon.getHeight()>headerHeight)
		   headerHeight=icon.getHeight();

	   TextUtil.drawGradientBar(g,CanvasManager.darkColor,originX,originY,width-1,headerHeight);

	   //now check text, icon and draw
	   int iconoffset=0;

	   if(icon!=null)
	   {
		   g.drawImage(icon,originX,originY,Graphics.TOP|Graphics.LEFT);
		   iconoffset=icon.getWidth();
	   }

	   //now draw header text
	   g.setColor(0,0,0);

	   g.setFont(TextUtil.boldFont);

	   //offset the text 3 pixels right of the icon (or of the left edge)

	   g.drawString(title,originX+iconoffset+3,originY+2,Graphics.TOP|Graphics.LEFT);
  }
  catch(Exception ex)
  {
  	EventLog.addError("class 10::3 "+ex);
  }
}

private void drawFrame(Graphics g)
 {
	g.setColor(CanvasManager.darkColor);

	//bounds
	g.drawRect(originX,originY,width-1,height-2);
	g.drawRect(originX,originY+headerHeight,width-1,height-headerHeight-1);

	//outline
	g.drawRect(originX+1,originY+headerHeight+1,width-3,height-headerHeight-3);

	g.setColor(0,0,0);

  }

/**
 * Synchronized with drawBody so the cache is not cleared halfway through a paint. A null message
 * is ignored. The scroll offset is kept, and no repaint is requested.
 */
public final synchronized void setBody(String msg)
  {
    if(msg!=null)
    {
        body=msg;
      	lines=null;
    }
  }

 /**
  * A null font is ignored. Lines already cached keep the wrapping of the old font until setBody is
  * called.
  */
 public final void setFont(Font font)
 {
   if(font!=null)
     this.font=font;
 }

}
