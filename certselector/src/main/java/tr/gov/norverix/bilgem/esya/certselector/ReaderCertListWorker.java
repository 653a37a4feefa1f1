/*
 * Loads the certificates of each card reader off the Swing event thread and hangs them under that
 * reader's tree node. doInBackground opens a session on each reader's card in turn, copies its
 * signature certificates into the ReaderInfo, optionally keeping only qualified ones, and
 * publishes the reader with its node. process then runs on the event thread, adds one child node
 * per certificate, marks the reader loaded and expands the tree. The reader list and the node list
 * are paired by index, so both must have the same size and order.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import tr.gov.norverix.bilgem.esya.certviewer.viwerasn.ECertViewerCertificate;
import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;

public class ReaderCertListWorker extends SwingWorker<List<List<byte[]>>, Pair<ReaderInfo, DefaultMutableTreeNode>> {

    private static Logger logger = Logger.getLogger(ReaderCertListWorker.class);

    /**
     * Not assigned anywhere in the shown code.
     */
    DefaultMutableTreeNode mCurrentReaderNode;
    List<DefaultMutableTreeNode> mReaderNodeList;
    List<ReaderInfo> mReaderInfoList;
    /**
     * Collects every certificate node added across all process batches, so the single-certificate
     * check below counts the whole run and not one batch.
     */
    List<DefaultMutableTreeNode> certNodeList = new ArrayList<DefaultMutableTreeNode>();
    JTree mTree;

    /**
     * Must be set before execute, since doInBackground reads it while filtering.
     */
    boolean mShowOnlyQualified;

    ReaderCertListWorker(final JTree iTree, List<ReaderInfo> iReaderInfoList, List<DefaultMutableTreeNode> iReaderNodeList) {
        mReaderNodeList = iReaderNodeList;
        mReaderInfoList = iReaderInfoList;
        mTree = iTree;
    }

    public boolean ismShowOnlyQualified() {
        return mShowOnlyQualified;
    }

    public void setmShowOnlyQualified(boolean iShowOnlyQualified) {
        mShowOnlyQualified = iShowOnlyQualified;
    }

    @Override
    protected List<List<byte[]>> doInBackground() throws Exception {
        List<List<byte[]>> retList = new ArrayList<List<byte[]>>();

        // Index k picks both the ReaderInfo and its tree node, which is why the two lists must
        // line up.
        for ( int k=0; k<mReaderInfoList.size(); k++ ) {

            ReaderInfo readerInfo;

            try {
                readerInfo = mReaderInfoList.get(k);
                EBasicSmartCard basicSmartCard = readerInfo.getBasicSmartCard();
                logger.debug (readerInfo.getmReaderName() + " icin session acilacak");
                // The session is opened before reading because the certificates are read through
                // the card; a failure here jumps to the catch and that reader gets no
                // certificates.
                basicSmartCard.openSession();
                logger.debug (readerInfo.getmReaderName() + " icin session acildi");
                logger.debug (readerInfo.getmReaderName() + " sertifikalar okunacak");
                ArrayList<ECertViewerCertificate> signatureCerts = basicSmartCard.getSignatureCerts();

                logger.debug (readerInfo.getmReaderName() + " sertifikalar okundu.");

                for (ECertViewerCertificate signatureCert : signatureCerts) {

                    // With the flag off every signature certificate is kept; with it on,
                    // non-qualified ones are skipped.
                    if (mShowOnlyQualified) {
                        if (!signatureCert.isQualifiedCertificate ()) {
                            continue;
                        }
                    }
                    logger.debug ("sertifika bilgileri eklenecek");

                    CertInfo certInfo = new CertInfo(signatureCert);
                    readerInfo.addCertInfo(certInfo);

                    logger.debug (signatureCert.getSubject().toTitle() + "sertifika bilgileri eklendi");
                }

                // The reader is published only after all its certificates are in its list, so
                // process sees the complete list in one go.
                publish(new Pair<ReaderInfo, DefaultMutableTreeNode>(readerInfo, mReaderNodeList.get(k)));

            } catch (Exception e) {
                // A failure on one reader is logged and the reader is published as it is, so
                // it stops loading and the readers after it are still read.
                logger.error(mReaderInfoList.get(k).getmReaderName() + " sertifikalari okunamadi", e);
                publish(new Pair<ReaderInfo, DefaultMutableTreeNode>(mReaderInfoList.get(k), mReaderNodeList.get(k)));
            }
        }

        return retList;
    }

    @Override
    protected void process(List<Pair<ReaderInfo, DefaultMutableTreeNode>> iReaderInfoList) {

        for (int k=0; k<iReaderInfoList.size(); k++) {
            ReaderInfo readerInfo = iReaderInfoList.get(k).getObject1();
            DefaultMutableTreeNode node = iReaderInfoList.get(k).getObject2();

            List<CertInfo> certInfoList = readerInfo.getmCertInfoList();
            for (int m=0; m<certInfoList.size(); m++) {
                logger.debug ("Sertifika bilgisi agaca eklenecek");
                CertInfo certInfo = certInfoList.get(m);
                DefaultMutableTreeNode certNode = new DefaultMutableTreeNode(certInfo);
                certNodeList.add(certNode);
                node.add(certNode);

                logger.debug ("Sertifika bilgisi agaca eklendi");
            }

            // Set even when the reader has no certificates or its read failed, so loaded means
            // finished rather than successful.
            readerInfo.setLoaded(true);
            TreeUtil.expandTree(mTree, true);
        }

        // isDone is true only once doInBackground has returned, so the last batch decides: if
        // exactly one certificate node exists in total, it is selected automatically, e.g. one
        // reader with one qualified certificate.
        if (isDone() && certNodeList.size() == 1) {
            mTree.setSelectionPath(new TreePath(certNodeList.get(0).getPath()));
        }
    }
}
