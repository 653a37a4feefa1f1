/*
 * Lists the card readers in the background and then starts certificate loading for them.
 * doInBackground asks the card manager for its cards, looks up each terminal's slot and card type,
 * and builds a ReaderInfo per card while the root node is marked busy. done runs on the event
 * thread, adds one node per reader under the root, expands the tree and hands the readers and
 * nodes, in the same order, to a ReaderCertListWorker with the same qualified-only setting.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartOp;

public class ReaderListWorker extends SwingWorker<List<ReaderInfo>, Object> {

    private static Logger logger = Logger.getLogger(ReaderListWorker.class);

    JTree mTree;
    DefaultMutableTreeNode mRootNode;
    /**
     * Copied to the certificate worker in done, so it must be set before execute for the filter to
     * apply.
     */
    boolean mShowOnlyQualified;

    ReaderListWorker(final JTree iTree, DefaultMutableTreeNode iRootNode) {
        mTree = iTree;
        mRootNode = iRootNode;
    }

    @Override
    protected List<ReaderInfo> doInBackground() throws Exception {
        List<ReaderInfo> retReaderList = new ArrayList<ReaderInfo>();
        // The root must be an EReaderListNode; the cast comes before the try, so a wrong type
        // fails without setting the busy flag.
        EReaderListNode eReaderListNode = (EReaderListNode) mRootNode;
        eReaderListNode.setBusy(true);
        try {
            ESmartCardManager eSmartCardManager = ESmartCardManager.getInstance();
            ESmartCardManager.clear();

            logger.debug("ESmartCardManager'dan kart okuyucu listesi alınacak");
            ArrayList<EBasicSmartCard> basicSmartCards = eSmartCardManager
                    .getBasicSmartCards();
            logger.debug("ESmartCardManager'dan kart okuyucu listesi alındı.");
            for (EBasicSmartCard basicSmartCard : basicSmartCards) {
                String terminal = basicSmartCard.getTerminal();
                logger.debug(terminal + " card okuyucunun bilgileri ekleniyor.");
                Pair<Long, CardType> slotAndCardType = SmartOp
                        .getSlotAndCardType(terminal);
                // The slot number goes onto both the card and the ReaderInfo, keeping the two in
                // step for later card use.
                basicSmartCard.setSlotNo(slotAndCardType.getObject1());
                ReaderInfo readerInfo = new ReaderInfo(terminal,
                        slotAndCardType.getObject1(),
                        slotAndCardType.getObject2());
                readerInfo.setBasicSmartCard(basicSmartCard);
                retReaderList.add(readerInfo);
                logger.debug(terminal + " card okuyucunun bilgileri eklendi.");
            }
        } finally {
            // Cleared in finally so the busy mark is removed even when listing throws.
            eReaderListNode.setBusy(false);
        }

        return retReaderList;
    }

    @Override
    public void done() {
        try {
            // get rethrows any background exception as ExecutionException, which the catch below
            // handles.
            List<ReaderInfo> readers = get();
            List<DefaultMutableTreeNode> readerNodeList = new ArrayList<DefaultMutableTreeNode>();
            // With no readers, no nodes are added and no certificate worker is started.
            if (readers.isEmpty()) {
                return;
            }

            for (ReaderInfo reader : readers) {
                DefaultMutableTreeNode readerNode = new DefaultMutableTreeNode(
                        reader);
                readerNodeList.add(readerNode);
                mRootNode.add(readerNode);
            }

            TreeUtil.expandTree(mTree, true);

            ReaderCertListWorker readerCertListWorker = new ReaderCertListWorker(
                    mTree, readers, readerNodeList);
            readerCertListWorker.setmShowOnlyQualified(ismShowOnlyQualified());
            readerCertListWorker.execute();

        } catch (InterruptedException ignore) {

        } catch (ExecutionException e) {
            // Listing failed in the background and the tree stays empty, so the cause is logged
            // and shown.
            logger.error("Kart okuyucular listelenemedi", e.getCause());
            JOptionPane.showMessageDialog(null, "Kart okuyucular listelenemedi. " + e.getCause().getMessage());
        }

    }

    public boolean ismShowOnlyQualified() {
        return mShowOnlyQualified;
    }

    public void setmShowOnlyQualified(boolean iShowOnlyQualified) {
        mShowOnlyQualified = iShowOnlyQualified;
    }

}
