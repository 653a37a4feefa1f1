package tr.gov.norverix.bilgem.esya.certviewer;

import javax.swing.JPanel;

/**
 * Tab Pencerelerinde gosterilecek bilgiler.
 */
public class ECertViewerTablePageInfo 
{
	/**
	 * Titles.
	 */
	String title;
	
	/**
	 * The page.
	 */
	JPanel pagePanel;

	/**
	 * @return title
	 */
	public String getTitle() 
	{
		return title;
	}

	/** 
	 * @param title title
	 */
	public void setTitle(String title) 
	{
		this.title = title;
	}

	/**
	 * @return page panel
	 */
	public JPanel getPagePanel() 
	{
		return pagePanel;
	}

	/**
	 * @param pagePanel page panel 
	 */
	public void setPagePanel(JPanel pagePanel) 
	{
		this.pagePanel = pagePanel;
	}

	/**
	 * Constructor.
	 * 
	 * @param title title
	 * @param pagePanel page panel 
	 */
	public ECertViewerTablePageInfo(String title, JPanel pagePanel) 
	{
		// Both values are stored as given, with no null checks. The panel is later added to the
		// dialog, and a Swing component can belong to only one container at a time.
		this.title = title;
		this.pagePanel = pagePanel;
	}
}
