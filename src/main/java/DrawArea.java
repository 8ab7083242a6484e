import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Arrays;

import javax.swing.JComponent;

/**
 * The class DrawArea is derived from JComponent.
 * After receiving the image data (which was read by FileMenu) and building a gray array from it,
 * it generates filtered images by using several algorithms.
 */
public class DrawArea extends JComponent 
{

	/**
	 * All six images share the original's width and height; paintComponent draws each one only
	 * when it is non-null.
	 */
	BufferedImage image, 			//original image
				  	noiseImg, 		//noise-filtered image
				  	lowpassImg, 	//lowpass-filtered image
				  	highVerticalImg,//high-filtered image: vertical highpasses (from [-1 0 1] as kernel)  
				  	highHorizontalImg, //high-filtered image: horizontal highpasses (from [-1 0 1]^T as kernel)
				  	highGradientImg; //high-filtered image: edges (from [-1 0 1] and [-1 0 1]^T as kernel)
	
	/**
	 * Index i maps to gray (i, i, i), so a byte raster using this model shows its sample values
	 * 0..255 directly as brightness.
	 */
	IndexColorModel grayICM;		
	
	int[] grayArray; 		//array containing the transformed pixel data
	
	int imgWidth, imgHeight,
	
		myWidth, myHeight, fontHeight = 0;
	
	String message = "Open a .bmp file";
	
	public DrawArea()
	{
		// Before the component is shown its size is usually 0 by 0; the resize listener below
		// keeps myWidth and myHeight current for painting.
		Dimension d = getSize();
		myWidth = d.width;
		myHeight = d.height;
		
		addComponentListener(
			new ComponentAdapter()
			{
				public void componentResized(ComponentEvent evt)
				{
					Component c = (Component)evt.getSource();
					Dimension newSize = c.getSize();
					myWidth = newSize.width;
					myHeight = newSize.height;				
				}
			}
		);
		
		//create gray IndexColorModel
		byte r[] = new byte[256];
		for(int i=0; i<256; i++)
		{
			r[i] = (byte)i;
		}
		grayICM = new IndexColorModel(8, 256, r, r, r);

	}
	
	
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g); //to clear the area

		// The font size is read once, on the first paint, and then used as the text baseline so
		// the message is not drawn above the top edge.
		if(fontHeight==0)
		{			
			fontHeight = g.getFont().getSize();
		}
		
		if(image!=null)
		{
			int imgAreaCount_X = 3;
			int imgAreaCount_Y = 2;
			
			// The area is split into a 3 by 2 grid; with a width of 700 each box is 233 pixels
			// wide and one pixel column stays empty. Each image is stretched to its box regardless
			// of aspect ratio.
			int normalBoxWidth = myWidth / imgAreaCount_X; //integer division
			int normalBoxHeight = myHeight / imgAreaCount_Y;
			
			//box (x=0, y=0)
			g.drawImage(image, 0, 0, normalBoxWidth, normalBoxHeight, this);

			//draw noise picture at box (x=1, y=0)
			if(noiseImg!=null)
			{
				g.drawImage(noiseImg, normalBoxWidth, 0, normalBoxWidth, normalBoxHeight, this);
			}
			
			//draw lowpass-filtered picture at box (x=2, y=0)
			if(lowpassImg!=null)	
			{
				g.drawImage(lowpassImg, 2*normalBoxWidth, 0, normalBoxWidth, normalBoxHeight, this);
			}

			//high-filter: image with vertical edges
			//draw at box (x=0, y=1)
			if(highVerticalImg!=null)	
			{
				g.drawImage(highVerticalImg, 0, normalBoxHeight, normalBoxWidth, normalBoxHeight, this);
			}
			
			//high-filter: image with horizontal edges
			//draw at box (x=1, y=1)
			if(highHorizontalImg!=null)	
			{
				g.drawImage(highHorizontalImg, 1*normalBoxWidth, normalBoxHeight, normalBoxWidth, normalBoxHeight , this);
			}

			//high-filter: image with edges of every direction
			//draw at box (x=2, y=1)
			if(highGradientImg!=null)	
			{
				g.drawImage(highGradientImg, 2*normalBoxWidth, normalBoxHeight, normalBoxWidth, normalBoxHeight , this);
			}
			
		}
		else
		{	
			g.setColor(Color.RED);
			g.drawString(message, 0, fontHeight);		
			g.setColor(Color.BLACK);
		}
	}
	
	/**called by FileMenu.MenuActionListener.actionPerformed
	 * then, start the image processing (generating noise, lowpassed and filtered images)
	 * */
	public void setImage(int[] p, int[] c, int bitCount, int width, int height)
	{
		imgWidth = width;
		imgHeight = height;
		
		int colorCount;
		
		// p holds one palette index per pixel for 8-bit images and three samples (R, G, B) per
		// pixel for 24-bit images.
		if(bitCount == 8)
		{
			// c holds R, G, B triples, so 768 values give 256 palette entries.
			colorCount = c.length / 3;			
			byte[] r = new byte[colorCount], g = new byte[colorCount], b = new byte[colorCount];
			for(int i=0; i<colorCount; i++)
			{
				r[i] = (byte)c[3*i+0];
				g[i] = (byte)c[3*i+1];
				b[i] = (byte)c[3*i+2]; 	
			}
			IndexColorModel icm = new IndexColorModel(8, colorCount, r, g, b);
			
			image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, icm);
			image.getRaster().setPixels(0, 0, width, height, p);
			
			int[] paletteGray = new int[colorCount];
			for(int i=0; i<colorCount; i++)
			{
				// Gray value per palette entry, e.g. (30 + 60 + 90) / 3 = 60.
				paletteGray[i] = (c[3*i+0] + c[3*i+1] + c[3*i+2]) /3; 	
			}	
			
			grayArray = new int[p.length];

			//transform p[] to grayArray[]: a grayscale image
			//with 1 byte value per pixel instead of 3
			for(int i=0; i<p.length; i++)
			{
				// Every index in p must be below colorCount, otherwise this lookup throws.
				grayArray[i] = paletteGray[ p[i] ];
			}
			

		}
		else //bitCount == 24
		{
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			image.getRaster().setPixels(0, 0, width, height, p);
			
			//the gray value of a pixel is the average of its RGB values
			grayArray = new int[p.length/3];
			// Only every third index starts a pixel; i/3 is that pixel's position in grayArray.
			for(int i=0; i<p.length; i++)
			{
				if(i%3==0)
				{
					
					grayArray[i/3] = (p[i+0] + p[i+1] + p[i+2]) /3;
				}
			} 
		
		}
		//start the modifications
		setNoiseImage();
		// setNoiseImage above and both calls here read grayArray, imgWidth and imgHeight, so they
		// must stay after those are assigned.
		setLowpassImage();
		setHighpassImages();
		
		//draw the modified images
		repaint();
	}
	
	public void setMessage(String mes)
	{
		message = mes;
		// With image null, paintComponent shows the message instead of any of the images.
		image = null; //to allow a new image to be drawn
		repaint();
		
	}
	
	private void setNoiseImage()
	{
		int filteredData[] = new int[grayArray.length];
		
		noiseImg = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_BYTE_INDEXED, grayICM);
			
		int start = -128;
		int end = 128;
		int randomNumber, random0255;
		
		for(int i=0; i< grayArray.length; i++)
		{
			//random offset in [start, end)
			randomNumber = (int)((end-start) * Math.random()) + start;
			// The offset lies in -128..127; the sum is clamped to 0..255, the range of grayICM,
			// e.g. 200 + 100 = 300 becomes 255.
			random0255 = grayArray[i] + randomNumber;
			if(random0255<0)
			{
				random0255 = 0;
			}
			else if(random0255>255)
			{
				random0255=255;
			}
			
			filteredData[i] = random0255;
		}
		noiseImg.getRaster().setPixels(0, 0, imgWidth, imgHeight, filteredData );
	}
	
	private void setLowpassImage()
	{
		lowpassImg = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_BYTE_INDEXED, grayICM);
		
		int maskEdgeLength = 11;		
		int mathConst = 0;
		
		//square mask
		int maskSum = maskEdgeLength * maskEdgeLength + mathConst;
		// 11 by 11 box mean: maskSum is 121 and devHelp is 5. A uniform area of 100 gives 12100 /
		// 121 = 100.
		int devHelp = maskEdgeLength / 2; //integer division
		
		int[] newGrayArray = new int[grayArray.length];
		// The 5-pixel border is never written and stays black; an image narrower or lower than 11
		// pixels stays entirely black.
		Arrays.fill(newGrayArray, 0); //0 means black 
		
		for(int y = devHelp; y<imgHeight-devHelp; y++)
		{
			for(int x = devHelp; x<imgWidth-devHelp; x++)
			{
				// mathConst adds extra weight to the centre pixel; maskSum includes it, so the
				// weights still sum to one.
				int s = mathConst * grayArray[imgWidth * y + x];			
				for(int j = y - devHelp; j<= y + devHelp ;j++)
				{
					for(int i = x - devHelp; i<= x + devHelp ;i++)
					{
						s += grayArray[imgWidth * j + i];
					}			
				}
				s /= maskSum;
					

				newGrayArray[imgWidth*y+x] = s;
			}
		}
		lowpassImg.getRaster().setPixels(0, 0, imgWidth, imgHeight, newGrayArray );
	}
	
	private void setHighpassImages()
	{
		
		highVerticalImg = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_BYTE_INDEXED, grayICM);
		highHorizontalImg = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_BYTE_INDEXED, grayICM);
		highGradientImg = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_BYTE_INDEXED, grayICM);
		
		//first index denotes the mask case: 
		//0: high-pass as kernel for vertically filtering
		//1: high-pass as kernel for horizontally filtering
		//2: both of them

		
		int[][] newG = new int[3][grayArray.length];
		// The outer 1-pixel border stays 0 (black) in all three images.
		for(int y=1; y<imgHeight-1; y++)
		{			
			for(int x=1; x<imgWidth-1; x++)
			{
				//summation along vertical and horizontal axes
				int dA = 0, dB = 0, dC = 0, dD = 0, tmpGray;
			
				// dC and dD sum the 3-pixel left and right columns, dA and dB the top and bottom
				// rows around (x, y).
				for (int i = -1; i < 1 + 1; i++)
		        {
		        	dC += grayArray[(y + i)*imgWidth + x -1];
		        	dD += grayArray[(y + i)*imgWidth + x + 1];
		            dA += grayArray[(y -1)*imgWidth + x + i];
		            dB += grayArray[(y + 1)*imgWidth + x + i];
		        }
				
				//high filter for vertical edges		
				tmpGray = Math.abs(dC - dD);
				// The difference can reach 3 * 255 = 765, so it is clamped to the byte range of
				// grayICM.
				if(tmpGray > 255)
				{
					newG[0][y*imgWidth + x] = 255;
				}
				else
				{					
					newG[0][y*imgWidth + x] = tmpGray;
				}

				//high filter for horizontal edges
				tmpGray = Math.abs(dA - dB);
				if(tmpGray > 255)
				{
					newG[1][y*imgWidth + x] = 255;
				}
				else
				{
					newG[1][y*imgWidth + x] = tmpGray;
				}
				 
				//high pass filter for edges of every direction
				double diffGrad = 0.5 + Math.sqrt( (dC-dD) * (dC-dD) + (dA-dB) * (dA-dB) );
				// Adding 0.5 before the int cast rounds to nearest: differences of 2 and 2 give
				// 2.83 + 0.5, stored as 3.
				if(diffGrad > 255)
				{
					newG[2][y*imgWidth + x] = 255;
				}
				else
				{
					newG[2][y*imgWidth + x] = (int)diffGrad;
				}
			}
		}
		//set pixel values to the temporary pixel values
		highVerticalImg.getRaster().setPixels(0, 0, imgWidth, imgHeight, newG[0] );
		highHorizontalImg.getRaster().setPixels(0, 0, imgWidth, imgHeight, newG[1] );
		highGradientImg.getRaster().setPixels(0, 0, imgWidth, imgHeight, newG[2] );
	}

}
