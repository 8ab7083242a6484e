/*
 * Menu bar holding one File menu that loads images into the given drawing area.
 */
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class FilterMenuBar extends JMenuBar
{	
	JMenu fileMenu;
	
	public FilterMenuBar(DrawArea drawArea)
  	{   
    	//add File Menu
    	add(fileMenu = new FileMenu(drawArea));
  	}
}
