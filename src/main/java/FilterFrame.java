import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The main window: the File menu on top and the DrawArea, which shows the original and the five
 * filtered images, below it.
 */
public class FilterFrame extends JFrame
{
	public FilterFrame()
	{
		super("BMP Filter");
		DrawArea drawArea = new DrawArea();
		setJMenuBar(new FilterMenuBar(drawArea));
		getContentPane().add(drawArea);
		setSize(700, 500);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public static void main(String[] args)
	{
		//Swing components are created and shown on the event dispatch thread
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					new FilterFrame().setVisible(true);
				}
			}
		);
	}
}
