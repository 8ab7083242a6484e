import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

/**
 * The FileMenu consists of these menu items:
 * "Read": To open a dialog that lets the user choose file to load and display.
 * "Exit": To exit the application.
 *
 *	The class FileMenu is derived from JMenu.
 *	It consists of events for handling the above menu items
 *	and the main class for opening/reading the file and creating an image
 *	to perform some image filtering algorithms
 */

class FileMenu extends JMenu
{
  	/**
  	 * These strings are the action commands that actionPerformed compares to tell the two items
  	 * apart.
  	 */
  	public static final String READ_ITEM_CMD = "readFile";
  	public static final String EXIT_ITEM_CMD = "exitProgram";
  	
	JMenuItem readItem, exitItem;
  	DrawArea drawArea;
 
  	public FileMenu(DrawArea area)
  	{
  		super("File");
    	drawArea = area;       
    	setMnemonic(KeyEvent.VK_F);
    	
    	MenuActionListener listener = new MenuActionListener();

    	readItem = new JMenuItem("Read",KeyEvent.VK_R);
    	exitItem = new JMenuItem("Exit");                        

		readItem.setAccelerator(KeyStroke.getKeyStroke("control R"));
		    
		readItem.setActionCommand(READ_ITEM_CMD);
		exitItem.setActionCommand(EXIT_ITEM_CMD);

		readItem.addActionListener(listener);
		exitItem.addActionListener(listener);

		add(readItem);    
		add(exitItem);
		
  	}

	//-------------------------------------------------------------------------------------------------------
	// Inner Class with the mainFunction for handling Menu Events, opening Files and creating the image objects
	//-------------------------------------------------------------------------------------------------------
	
	class MenuActionListener implements ActionListener
	{
  		//created on first use and reused afterwards
  		JFileChooser fileChooser;

  		//arrays to store file information
  		int[] 	bitmapFileHeader = new int[14],
		        bitmapInfoHeader = new int[40],
		        bitmapColorTable,  //not using values of type "char" because it is impossible to
		        //easily convert  3 consecutive bytes to 1 integer value  of 3-bytes-length
		        bitmapData;

    //Error messages
    static final String NOT_BMP_FILE_ERROR_MSG = "File is not supported or corrupt. Choose a Windows Bitmap-File (.bmp).";
    static final String WRONG_BIT_COUNT_ERROR_MSG = "Choose a 8 or 24 bit Windows Bitmap-File (.bmp).";
  		static final String FILE_NOT_FOUND_ERROR_MSG = "The chosen file does not exist.";
  		static final String IO_ERROR_MSG = "An IOException occured when reading the file.";

    //called by Menu's JMenuItems
  		public void actionPerformed(ActionEvent ae)
		{
			String cmd = ae.getActionCommand(); //can return ("readFile") or ("exitProgram")
      
      		if(cmd.equals(READ_ITEM_CMD)) //readFile
    		{
    			// The chooser is created once and kept, so it reopens in the last visited
    			// directory.
    			if(fileChooser == null) //when using the FileChooser for the first time
      			{
      				fileChooser = new JFileChooser("."); //initialises the FileChooser and sets the path to the current directory
                    
            		//creates an anonymous Inner class which implements the FileFilter's Interface
              		//It is used to show only file-directories(e.g. c/programs) or the BMP.Files in a directory
                    fileChooser.setFileFilter(
                        new FileFilter()
                        {
                    		//checks file types while browsing in the current directory
                          	public boolean accept(File f)
                          	{
                              	String fileName = f.getAbsolutePath().toLowerCase();
                              	// Directories must be accepted as well, or the user could not
                              	// navigate into them.
                              	if(f.isDirectory() || fileName.endsWith(".bmp"))
                              	{
                              		return true; //then, the JFileChooser uses this to decide whether to display the specific file
                              	}
                              	else
                              	{
                              		return false;
                              	}
                          	}

                    		public String getDescription()
                    		{
                      			return "Windows Bitmap (*.bmp)";
                    		}
                        }
                    );
            		
            		// Removes the "All Files" choice so only this filter can be selected.
            		fileChooser.setAcceptAllFileFilterUsed(false);
    			}
    
				//opens a dialog with the given FileFilter if the user chooses a file
      			if(fileChooser.showOpenDialog(drawArea.getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION)
      			{
                	//code tracking only comes here if the user pressed the "OK" button in the FileChooser-JDialog
					File file = fileChooser.getSelectedFile();
					
					//difference between bytes and chars is needed to read images correctly
					BufferedInputStream fileInStream = null;
					try
					{
						// FileInputStream reads raw bytes; read() returns each byte as 0..255, or
						// -1 at the end of the file.
						fileInStream = new BufferedInputStream(new FileInputStream(file));
			
						//process file header
						for(int i=0; i<bitmapFileHeader.length; i++)
						{
							bitmapFileHeader[i] = fileInStream.read();
		        		}
		        		// A BMP file starts with the two letters 'B' and 'M'.
		        		char headerLetter1 = (char)bitmapFileHeader[0];
		        		char headerLetter2 = (char)bitmapFileHeader[1];
		        
		        		//if the header contains no 'B' and 'M' something's going wrong
		        		if(headerLetter1 != 'B' || headerLetter2 != 'M')
		        		{
			          		drawArea.setMessage(NOT_BMP_FILE_ERROR_MSG);
			          		return;
		        		}

                //check file size
                int fileSize = getValueOfBytes(bitmapFileHeader, 2, 5);
                // The 14-byte file header plus the 40-byte info header already take 54 bytes, so a
                // file of 54 bytes or less holds no pixels.
                if(fileSize<=54)
                {
                  drawArea.setMessage(NOT_BMP_FILE_ERROR_MSG);
                  return;
                }

                int offset = getValueOfBytes(bitmapFileHeader, 10, 13);
                // offset is where pixel data begins, which cannot lie inside the two headers.
                if(offset<54)
                {
                  drawArea.setMessage(NOT_BMP_FILE_ERROR_MSG);
                  return;
                }
                
                //The info header is of size 40 bytes
                for(int i=0; i<bitmapInfoHeader.length; i++)
                {
                  bitmapInfoHeader[i] = fileInStream.read();
		        }
                
		        getValueOfBytes(bitmapInfoHeader, 0, 3);  //DWORD biSize;//.Size of this header in bytes
		        
                // A top byte of 128 or more makes the value negative, which the size check below
                // rejects together with zero; this also rejects bitmaps with a negative height.
                int imgWidth = getValueOfBytes(bitmapInfoHeader, 4, 7);  //LONG biWidth; //.Image width in pixels
                int imgHeight = getValueOfBytes(bitmapInfoHeader, 8, 11); //LONG biHeight; //.Image height in pixels
                getValueOfBytes(bitmapInfoHeader, 12, 13); //WORD biPlanes; //.Number of colour planes
                
                int bitCount = getValueOfBytes(bitmapInfoHeader, 14, 15); //WORD biBitCount; //.Number of bits per pixel
                // Only 8-bit indexed and 24-bit true colour are converted by DrawArea.setImage.
                if(bitCount != 8 && bitCount != 24)
                {
                  drawArea.setMessage(WRONG_BIT_COUNT_ERROR_MSG);
                  return;
                }

                //the dimensions must be positive and the pixel rows must fit into the file
                long bytesPerRow = ((long)imgWidth * bitCount + 31) / 32 * 4;
                // Each row is padded to a multiple of 4 bytes: a 5-pixel row at 24 bits is (120 +
                // 31) / 32 * 4 = 16 bytes. The products are computed as long so they cannot
                // overflow, and the pixel array size must fit an int.
                if(imgWidth <= 0 || imgHeight <= 0
                   || (long)imgWidth * imgHeight * (bitCount / 8) > Integer.MAX_VALUE
                   || offset > file.length()
                   || bytesPerRow * imgHeight > file.length() - offset)
                {
                  drawArea.setMessage(NOT_BMP_FILE_ERROR_MSG);
                  return;
                }

                getValueOfBytes(bitmapInfoHeader, 16, 19); //DWORD biCompression; //.Compression methods used
                getValueOfBytes(bitmapInfoHeader, 20, 23); //DWORD biSizeImage; //.Size of bitmap in bytes
                getValueOfBytes(bitmapInfoHeader, 24, 27); //LONG biXPelsPerMeter; //..Horizontal resolution in pixels per meter
                getValueOfBytes(bitmapInfoHeader, 28, 31); //LONG biYPelsPerMeter; //..Vertical resolution in pixels per meter
                getValueOfBytes(bitmapInfoHeader, 32, 35); //DWORD biClrUsed; //.Number of colours used in the bitmap
                getValueOfBytes(bitmapInfoHeader, 36, 39); //DWORD biClrImportant; //.Number of important colours used
                
                //------------------------------------------------
                // read colour table or image data
                //------------------------------------------------
                if(bitCount == 8)
                {
                  // Space between the headers and the pixel data; each table entry takes 4 bytes
                  // (B, G, R, unused).
                  int colourTableSpace = offset - bitmapFileHeader.length - bitmapInfoHeader.length;

                  //minus one fourth of itself because of one dummy value
                  //when reading 4-value block
                  int colourTableSize = colourTableSpace/4*3;
                  // Three values are kept per 4-byte entry: 256 entries take 1024 bytes and give
                  // 768 values, in the R, G, B order setImage expects.
                  bitmapColorTable = new int[colourTableSize];

                  //read Color Table: each entry is stored as B, G, R and one unused byte
                  for(int i=0; i<bitmapColorTable.length; i++)
                  {
                    // The file stores B, G, R per entry, so the first byte goes two places ahead
                    // and the third two places back.
                    if(i%3 == 0) // =0
                    {
                      bitmapColorTable[i+2] = fileInStream.read();
                    }
                    if(i%3 == 1) // =1
                    {
                      bitmapColorTable[i] = fileInStream.read();
                    }
                    if(i%3 == 2) // =2
                    {
                      bitmapColorTable[i-2] = fileInStream.read();
                      // Reading the whole table consumes all of the table space but its last
                      // colourTableSpace%4 bytes, which are skipped after the loop.
                      fileInStream.skip(1); //last byte dummy, nothing too useful
                    }
                  }
                  fileInStream.read(new byte[colourTableSpace%4]); //skip the rest before the first pixel row

                  // Rows of 1 byte per pixel are padded to 4 bytes: a width of 5 needs 3 padding
                  // bytes; a width already a multiple of 4 gives 4, reset to 0.
                  int dummyZeroBitPerRow = 4 - (imgWidth%4); //in bytes
                  if(dummyZeroBitPerRow == 4)
                  {
		            dummyZeroBitPerRow = 0;
		          }

		          //read data and go line-by-line from left to right beginning from the picture's bottom
		          bitmapData = new int[imgWidth*imgHeight];

		          // BMP rows are stored bottom to top, so y counts down and bitmapData ends up top
		          // row first, as the raster expects.
		          for(int y = imgHeight-1; y >= 0; y--)
		          {
		            for(int x = 0; x < imgWidth; x++)
		            {
		              bitmapData[y*imgWidth + x] = fileInStream.read();
		            }
		            fileInStream.read(new byte[dummyZeroBitPerRow]); //skip the padding bytes at the end of the row
		          }
                }
        		else // bitCount == 24  meaning RGB-coded, no color table, truecolor with 3 bytes per pixel
        		{
		          //rows are padded to a multiple of 4 bytes
		          int dummyZeroBitPerRow = 4 - ( (3*imgWidth)%4 ); //in bytes
		          
                  // A 5-pixel row has 15 bytes and needs 1 padding byte; 4 means none.
                  if(dummyZeroBitPerRow == 4)
		          {
		            dummyZeroBitPerRow = 0;
		          }

                  //read the data line-by-line from left to right from the picture's bottom
		          bitmapData = new int[3*imgWidth * imgHeight];
		          
                  //bytes are stored as B, G, R and saved in R, G, B order,
		          //so  3 consecutive values represent a pixel
		          for(int y = imgHeight-1; y >= 0; y--)
		          {
		            for(int x = 0; x < 3*imgWidth; x++)
		            {
		              if(x%3 == 0) // =0
		              {
		                // Swaps B and R within each 3-byte pixel so bitmapData holds R, G, B for
		                // the TYPE_INT_RGB raster.
		                bitmapData[y*(3*imgWidth)+x+2] = fileInStream.read();
		              }
		              if(x%3 == 1) // =1
		              {
		                bitmapData[y*(3*imgWidth)+x] = fileInStream.read();
		              }
		              if(x%3 == 2) // =2
		              {
		                bitmapData[y*(3*imgWidth)+x-2] = fileInStream.read();
		              }
		            }
		            //skip the padding bytes at the end of the row
		            fileInStream.read(new byte[dummyZeroBitPerRow]);
		          }
        		}

                // bitmapColorTable is read by setImage only for 8-bit images.
                drawArea.setImage(bitmapData, bitmapColorTable, bitCount, imgWidth, imgHeight);

            }
            catch(FileNotFoundException fnfe)
            {
              	// FileNotFoundException is caught before IOException because it is a subclass; the
              	// other order does not compile.
	            drawArea.setMessage(FILE_NOT_FOUND_ERROR_MSG);
	            return;
            }
            catch(IOException ioe)
            {
				drawArea.setMessage(IO_ERROR_MSG);
				return;
			}
            finally
            {
              // Runs on every way out of the try, so a refused or failed read closes the file too.
              if(fileInStream != null)
              {
                try
                {
                	fileInStream.close();
                }
                catch(IOException ioe)
                {
                	// setMessage clears the image, so a failing close replaces the already drawn
                	// images with this message.
                  	drawArea.setMessage(IO_ERROR_MSG);
                }
              }
            }
            
      	}

    }
    else if (cmd.equals(EXIT_ITEM_CMD)) //exitProgram
    {
    	// Ends the whole JVM with status 0.
    	System.exit(0);
    }
  }


  //internal function to save values of bytes as an integer value
  //e.g.  { 1, 2 }  has the value  1 + 2*256
  private int getValueOfBytes(int[] values, int startIndex, int endIndex)
  {
    // Little-endian: the byte at startIndex is lowest, so {0, 1, 0, 0} gives 256. With a top byte
    // of 128 or more in a 4-byte field, int arithmetic wraps and the result is negative.
    int result = 0, byteFactor = 0;
    for(int i=startIndex; i<endIndex+1; i++)
    {
      result += values[i]*(int)Math.pow(2,byteFactor++*8);
    }
    return result;
  }
}
}
