/*
 * Shows the reader and certificate tree in a scroll pane, with a refresh button beside it. The
 * constructor builds the widgets, then creates the EReaderCertTreeManager that fills the tree and
 * sets the icon renderer. The tree is filled only when loadTree is called, either by the owner or
 * by the refresh button. Each call rebuilds the tree from scratch with the panel's current
 * qualified-only flag.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class EReaderCertTreePanel extends JPanel {

	EReaderCertTreeManager readerCertTreeManager;

	public void setShowOnlyQualifiedCerts(boolean showOnlyQualifiedCerts) {
		this.showOnlyQualifiedCerts = showOnlyQualifiedCerts;
		readerCertTreeManager.setShowOnlyQualifiedCerts(showOnlyQualifiedCerts);
	}

	boolean showOnlyQualifiedCerts = false;
	private JScrollPane scrollPane1;
    private JPanel xPnlCertTree;
    private ReaderCertListTree readerCertListTree;
    private JPanel panelCertTree;
    private JButton btnRefresh;
    public ReaderCertListTree getReaderCertListTree() {
		return readerCertListTree;
	}


	public EReaderCertTreePanel() {
    	// initComponents must run first, because initGUI hands the tree it creates to the manager.
    	initComponents();
        showOnlyQualifiedCerts = false;
 		initGUI();
    }

	public EReaderCertTreePanel(boolean pShowOnlyQualifiedCerts) {
		initComponents();
        showOnlyQualifiedCerts = pShowOnlyQualifiedCerts;
		initGUI();
	}

	void initGUI() {
		readerCertTreeManager = new EReaderCertTreeManager(readerCertListTree, showOnlyQualifiedCerts);
		readerCertListTree.setCellRenderer(new ReaderCertListTreeRenderer());
	}

	public void loadTree() {

		// The panel's flag is pushed to the manager before each load, so the value set on the
		// panel is the one used.
		readerCertTreeManager.setShowOnlyQualifiedCerts(showOnlyQualifiedCerts);
		readerCertTreeManager.loadTree();
	}

	private void btnRefreshActionPerformed(ActionEvent e) {
		loadTree();
	}
	
	private void initComponents() {
		scrollPane1 = new JScrollPane();
		xPnlCertTree = new JPanel();
		readerCertListTree = new ReaderCertListTree();
		panelCertTree = new JPanel();
		btnRefresh = new JButton();
		
		setLayout(new GridBagLayout());
		((GridBagLayout) getLayout()).columnWidths = new int[] { 0, 0 };
		((GridBagLayout) getLayout()).rowHeights = new int[] { 0, 0 };
		((GridBagLayout) getLayout()).columnWeights = new double[] { 1.0, 1.0E-4 };
		((GridBagLayout) getLayout()).rowWeights = new double[] { 1.0, 1.0E-4 };

		scrollPane1.setBorder(null);

		xPnlCertTree.setLayout(new GridBagLayout());
		((GridBagLayout) xPnlCertTree.getLayout()).columnWidths = new int[] { 0, 0, 0 };
		((GridBagLayout) xPnlCertTree.getLayout()).rowHeights = new int[] { 0, 0 };
		((GridBagLayout) xPnlCertTree.getLayout()).columnWeights = new double[] { 1.0, 0.0, 1.0E-4 };
		((GridBagLayout) xPnlCertTree.getLayout()).rowWeights = new double[] { 1.0, 1.0E-4 };
		xPnlCertTree.add(readerCertListTree, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// The strip uses the tree's background colour so it looks like part of the tree.
		panelCertTree.setBackground(UIManager.getColor("Tree.background"));
		panelCertTree.setLayout(new BorderLayout());

		btnRefresh.setIcon(new ImageIcon(getClass().getResource("/tr/gov/norverix/bilgem/esya/certselector/images/MIM_Refresh_16.png")));
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRefreshActionPerformed(e);
			}
		});
		// PAGE_END keeps the button at the bottom of the strip, which stretches to the tree's
		// height.
		panelCertTree.add(btnRefresh, BorderLayout.PAGE_END);
		xPnlCertTree.add(panelCertTree, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		scrollPane1.setViewportView(xPnlCertTree);
		add(scrollPane1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

}
