package tr.gov.norverix.bilgem.esya.certviewer;

import javax.swing.JTabbedPane;

/**
 * Tab pane that holds the certificate viewer's pages.
 */
public class ECertInfoTabPane extends JTabbedPane {
}
