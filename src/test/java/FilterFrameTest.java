/*
 * Drives a real FilterFrame on the event dispatch thread and checks the fields that DrawArea holds
 * after each read. Each test gets a fresh frame from openFrame, and use pulls out its File menu
 * and draw area. read swaps the Read item's file chooser for one that approves a given file, then
 * clicks Read. bitmap builds BMP bytes in memory, so tests can compare the decoded image, the gray
 * array, the five filtered images and the error messages against worked values. closeFrame
 * disposes the frame after each test, and Exit is checked in a child JVM through main.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts the program and reads bitmaps through File > Read of a real FilterFrame; only the file
 * dialog is answered by the test.
 */
public class FilterFrameTest
{
	FilterFrame frame;
	FileMenu fileMenu;
	DrawArea drawArea;

	@Before
	public void openFrame() throws Exception
	{
		// invokeAndWait builds the frame on the event dispatch thread and returns only after the
		// fields are set, so each test body sees them.
		SwingUtilities.invokeAndWait(() -> use(new FilterFrame()));
	}

	/** Takes the File menu and the draw area that shown holds. */
	void use(FilterFrame shown)
	{
		frame = shown;
		fileMenu = (FileMenu)((FilterMenuBar)frame.getJMenuBar()).fileMenu;
		// Relies on the DrawArea being the content pane's first component, as FilterFrame adds it.
		drawArea = (DrawArea)frame.getContentPane().getComponent(0);
	}

	@After
	public void closeFrame() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/** Chooses file in the dialog and clicks File > Read. */
	void read(File file) throws Exception
	{
		FileMenu.MenuActionListener listener = (FileMenu.MenuActionListener)fileMenu.readItem.getActionListeners()[0];
		// Replacing the listener's chooser means no real dialog opens; the stub approves at once
		// and returns the given file.
		listener.fileChooser = new JFileChooser()
		{
			public int showOpenDialog(Component parent)
			{
				return APPROVE_OPTION;
			}

			public File getSelectedFile()
			{
				return file;
			}
		};
		// invokeAndWait returns only once the click's listeners have returned, so assertions can
		// follow right after read.
		SwingUtilities.invokeAndWait(() -> fileMenu.readItem.doClick());
	}

	void read(byte[] bytes) throws Exception
	{
		File file = File.createTempFile("test", ".bmp");
		file.deleteOnExit();
		Files.write(file.toPath(), bytes);
		read(file);
	}

	/**
	 * A bitmap with the 40-byte info header; pixels are given top row first, as palette indices
	 * for 8 bits and as 0xRRGGBB for 24 bits, and stored bottom row first with rows padded to 4
	 * bytes.
	 */
	static byte[] bitmap(int bitCount, int width, int height, int[] palette, int[] pixels)
	{
		// Bytes per row rounded up to a multiple of 4, e.g. width 5 at 24 bits is 15 bytes, giving
		// 18; width 13 at 8 bits gives 16.
		int rowBytes = (width * bitCount / 8 + 3) / 4 * 4;
		// 14-byte file header plus 40-byte info header, then 4 bytes per palette entry.
		int offset = 54 + 4 * palette.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('B');
		out.write('M');
		writeInt(out, offset + rowBytes * height, 4);
		writeInt(out, 0, 4);
		writeInt(out, offset, 4);
		writeInt(out, 40, 4);
		writeInt(out, width, 4);
		writeInt(out, height, 4);
		writeInt(out, 1, 2);
		writeInt(out, bitCount, 2);
		// Compression, image size, both resolutions and both colour counts are all written as
		// zero.
		for(int i=0; i<6; i++)
		{
			writeInt(out, 0, 4);
		}
		for(int colour : palette)
		{
			writeInt(out, colour, 4); //B, G, R, unused
		}
		for(int y = height-1; y >= 0; y--)
		{
			for(int x = 0; x < width; x++)
			{
				// Written little-endian, so 0xRRGGBB lands in the file as B, G, R.
				writeInt(out, pixels[y*width + x], bitCount / 8);
			}
			// For width 5 at 24 bits this writes 18 - 15 = 3 zero bytes.
			writeInt(out, 0, rowBytes - width * bitCount / 8);
		}
		return out.toByteArray();
	}

	static void writeInt(ByteArrayOutputStream out, int value, int byteCount)
	{
		for(int i=0; i<byteCount; i++)
		{
			// ByteArrayOutputStream.write keeps only the low 8 bits, so each shift emits the next
			// byte, lowest first.
			out.write(value >> 8*i);
		}
	}

	static int sample(BufferedImage img, int x, int y)
	{
		return img.getRaster().getSample(x, y, 0);
	}

	@Test
	public void readsPaletteBitmapAndFiltersItsGrayImage() throws Exception
	{
		//gray values: 20 left of x=6, 60 right of it, 20 more from y=6 down
		int[] palette = { 0x0a141e, 0x005a5a, 0x280050, 0x787800 };
		int width = 13, height = 12;
		int[] pixels = new int[width*height];
		for(int y=0; y<height; y++)
		{
			for(int x=0; x<width; x++)
			{
				// Quadrants by index: top-left 20, top-right 60, bottom-left 40, bottom-right 80,
				// e.g. (0x28 + 0x00 + 0x50) / 3 = 40.
				pixels[y*width + x] = (x < 6 ? 0 : 1) + (y < 6 ? 0 : 2);
			}
		}
		read(bitmap(8, width, height, palette, pixels));

		assertEquals(0x0a141e, drawArea.image.getRGB(0, 0) & 0xffffff);
		assertEquals(0x787800, drawArea.image.getRGB(12, 11) & 0xffffff);
		assertEquals(0x280050, drawArea.image.getRGB(0, 11) & 0xffffff);
		// grayArray is row-major with the top row first, so index 6 is row 0, column 6.
		assertEquals(60, drawArea.grayArray[6]);
		assertEquals(80, drawArea.grayArray[11*width + 12]);

		//lowpass at (5, 5): (121*20 + 11*5*40 + 5*11*20) / 121 = 47; the 5-pixel border is black
		assertEquals(47, sample(drawArea.lowpassImg, 5, 5));
		assertEquals(0, sample(drawArea.lowpassImg, 4, 5));
		// Row 7 is black because its 11-row window would reach row 12, past the last row 11.
		assertEquals(0, sample(drawArea.lowpassImg, 7, 7));

		//left and right columns at (5, 2): 3*20 and 3*60
		assertEquals(120, sample(drawArea.highVerticalImg, 5, 2));
		// At (2, 2) both neighbouring columns hold 20, so they cancel to 0.
		assertEquals(0, sample(drawArea.highVerticalImg, 2, 2));
		//rows above and below (2, 5): 3*20 and 3*40
		assertEquals(60, sample(drawArea.highHorizontalImg, 2, 5));
		assertEquals(0, sample(drawArea.highHorizontalImg, 5, 2));
		//at (5, 5) the columns differ by 120 and the rows by 60: sqrt(120^2 + 60^2) = 134.2
		assertEquals(134, sample(drawArea.highGradientImg, 5, 5));
		assertEquals(0, sample(drawArea.highGradientImg, 0, 5));

		Raster noise = drawArea.noiseImg.getRaster();
		for(int i=0; i<width*height; i++)
		{
			int gray = drawArea.grayArray[i];
			int value = noise.getSample(i % width, i / width, 0);
			// Expects the noise offset in -128..127, clipped to 0..255.
			assertTrue(value >= Math.max(0, gray - 128) && value <= Math.min(255, gray + 127));
		}
	}

	@Test
	public void readsTrueColourBitmapWithPaddedRows() throws Exception
	{
		int width = 5, height = 3;
		int[] pixels = new int[width*height];
		for(int i=0; i<pixels.length; i++)
		{
			// Every pixel differs: R = 10i, G = 3i, B = 200 - i.
			pixels[i] = (10*i << 16) + (3*i << 8) + 200 - i;
		}
		read(bitmap(24, width, height, new int[0], pixels));

		for(int i=0; i<pixels.length; i++)
		{
			assertEquals(pixels[i], drawArea.image.getRGB(i % width, i / width) & 0xffffff);
			// Gray is the integer mean of the channels, e.g. i = 14 gives (140 + 42 + 186) / 3 =
			// 122.
			assertEquals((10*i + 3*i + 200 - i) / 3, drawArea.grayArray[i]);
		}
	}

	@Test
	public void readsRowsWhosePaddingCrossesTheStreamBuffer() throws Exception
	{
		//with 1078 bytes of headers and 12-byte rows, the padding of row 592 spans byte 8192
		int[] palette = new int[256];
		for(int i=0; i<256; i++)
		{
			// R, G and B all equal i, so each index is also its gray value.
			palette[i] = i * 0x010101;
		}
		int width = 9, height = 600;
		int[] pixels = new int[width*height];
		for(int i=0; i<pixels.length; i++)
		{
			// Taking % 251 keeps values in the palette and shifts them from row to row.
			pixels[i] = i % 251;
		}
		read(bitmap(8, width, height, palette, pixels));

		for(int i=0; i<pixels.length; i++)
		{
			assertEquals(pixels[i], drawArea.grayArray[i]);
		}
	}

	@Test
	public void refusedFilesShowTheirMessageInsteadOfTheImage() throws Exception
	{
		int[] pixels = new int[4*2];
		// 4 pixels at 24 bits fill a 12-byte row with no padding, so the file is 54 + 24 = 78
		// bytes.
		byte[] good = bitmap(24, 4, 2, new int[0], pixels);

		byte[] notBmp = good.clone();
		notBmp[0] = 'X';
		byte[] bitCount16 = good.clone();
		// Byte 28 is the low byte of the bit count.
		bitCount16[28] = 16;
		byte[] sizeOfHeaderOnly = good.clone();
		// Byte 2 is the low byte of the file size; 54 claims headers only, not 78.
		sizeOfHeaderOnly[2] = 54;
		byte[] offsetBelowHeaders = good.clone();
		offsetBelowHeaders[10] = 50;
		byte[] offsetPastEnd = good.clone();
		// Byte 11 adds 256 to the pixel offset, giving 310, far beyond the 78 bytes.
		offsetPastEnd[11] = 1;
		byte[] rowsPastEnd = good.clone();
		// Byte 22 sets the height to 3, needing 36 pixel bytes where only 24 exist.
		rowsPastEnd[22] = 3;
		byte[][] files = { notBmp, bitCount16, sizeOfHeaderOnly, offsetBelowHeaders, offsetPastEnd, rowsPastEnd };
		String[] messages = {
			FileMenu.MenuActionListener.NOT_BMP_FILE_ERROR_MSG, FileMenu.MenuActionListener.WRONG_BIT_COUNT_ERROR_MSG,
			FileMenu.MenuActionListener.NOT_BMP_FILE_ERROR_MSG, FileMenu.MenuActionListener.NOT_BMP_FILE_ERROR_MSG,
			FileMenu.MenuActionListener.NOT_BMP_FILE_ERROR_MSG, FileMenu.MenuActionListener.NOT_BMP_FILE_ERROR_MSG };
		for(int i=0; i<files.length; i++)
		{
			// Reading the good file first shows that a refused file also clears an image already
			// shown.
			read(good);
			assertNotNull(drawArea.image);
			read(files[i]);
			assertNull("file " + i, drawArea.image);
			assertEquals("file " + i, messages[i], drawArea.message);
		}

		read(new File("does-not-exist.bmp"));
		assertEquals(FileMenu.MenuActionListener.FILE_NOT_FOUND_ERROR_MSG, drawArea.message);
	}

	/** Paints drawArea at its current size. */
	BufferedImage paint() throws Exception
	{
		// A TYPE_INT_RGB image starts black, so anything not painted reads as 0.
		BufferedImage shot = new BufferedImage(drawArea.getWidth(), drawArea.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() ->
		{
			Graphics g = shot.getGraphics();
			drawArea.paintComponent(g);
			g.dispose();
		});
		return shot;
	}

	@Test
	public void mainShowsFileMenuAndMessage() throws Exception
	{
		FilterFrame.main(new String[0]);
		// main only queues the frame's creation; this empty task waits until that queued work has
		// run.
		SwingUtilities.invokeAndWait(() -> {});
		FilterFrame shown = null;
		for(Frame f : Frame.getFrames())
		{
			if(f instanceof FilterFrame && f.isVisible())
			{
				shown = (FilterFrame)f;
			}
		}
		// The frame from openFrame is disposed here, and use makes closeFrame dispose the shown
		// one instead.
		frame.dispose();
		use(shown);

		assertEquals("File", fileMenu.getText());
		assertEquals("Read", fileMenu.getItem(0).getText());
		assertEquals("Exit", fileMenu.getItem(1).getText());
		assertTrue(drawArea.getWidth() > 0);
		BufferedImage shot = paint();
		boolean red = false;
		// Before any file is read, expects red message text within the first 100 columns of the
		// top text line.
		for(int x=0; x<100; x++)
		{
			for(int y=0; y<drawArea.fontHeight; y++)
			{
				red |= shot.getRGB(x, y) == Color.RED.getRGB();
			}
		}
		assertTrue(red);
	}

	@Test
	public void paintsSixImagesIntoBoxesOfTheNewSize() throws Exception
	{
		read(bitmap(24, 4, 2, new int[0], new int[8]));
		BufferedImage[] images = { drawArea.image, drawArea.noiseImg, drawArea.lowpassImg,
			drawArea.highVerticalImg, drawArea.highHorizontalImg, drawArea.highGradientImg };
		int[] colours = { 0xff0000, 0x202020, 0x505050, 0x808080, 0xb0b0b0, 0xe0e0e0 };
		for(int i=0; i<6; i++)
		{
			for(int x=0; x<4; x++)
			{
				images[i].setRGB(x, 0, colours[i]);
				images[i].setRGB(x, 1, colours[i]);
			}
		}
		// 301 by 200 makes three columns and two rows of 100-pixel boxes, leaving column 300
		// unpainted.
		SwingUtilities.invokeAndWait(() -> drawArea.setSize(301, 200));
		SwingUtilities.invokeAndWait(() -> {});

		BufferedImage shot = paint();
		for(int i=0; i<6; i++)
		{
			// E.g. i = 4 gives left 100, top 100, the middle box of the second row.
			int left = i % 3 * 100, top = i / 3 * 100;
			assertEquals(colours[i], shot.getRGB(left, top) & 0xffffff);
			assertEquals(colours[i], shot.getRGB(left + 99, top + 99) & 0xffffff);
		}
		assertEquals(0, shot.getRGB(300, 0) & 0xffffff);
	}

	@Test
	public void exitEndsProgramWithStatusZero() throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// A separate JVM, so that ending the program does not end the test run.
		Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "FilterFrameTest")
			.inheritIO().start();
		// waitFor returns false if the child is still running after 60 seconds.
		assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, child.exitValue());
	}

	/** Run by exitEndsProgramWithStatusZero in a child JVM: starts the program and clicks File > Exit. */
	public static void main(String[] args) throws Exception
	{
		FilterFrame.main(args);
		SwingUtilities.invokeAndWait(() ->
		{
			FilterFrame frame = (FilterFrame)Frame.getFrames()[0];
			((FileMenu)((FilterMenuBar)frame.getJMenuBar()).fileMenu).exitItem.doClick();
		});
		// Reached only if Exit did not end the JVM; status 3 then fails the check for 0.
		System.exit(3);
	}
}
