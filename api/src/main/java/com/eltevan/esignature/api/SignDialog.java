/*
 * Shows a Swing dialog where the user picks a smart-card certificate and enters a PIN, then writes
 * enveloped signatures for the given files on a background thread. The constructor builds the
 * layout and starts a one-second timer whose SignDialogTimer task clears the certificate and PIN
 * panel after about a minute of ticks. sign stops that timer while the card is in use and restarts
 * it whenever it sends the user back to fix the input. Before signing it checks the selection, the
 * PIN, the certificate expiry window and that the subject's serial-number attribute equals
 * vkString. A failed identity check or any exception goes through finish, which ends the JVM.
 */
package com.eltevan.esignature.api;

import com.eltevan.util.JLbsStringUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.gov.norverix.bilgem.esya.certselector.CertInfo;
import tr.gov.norverix.bilgem.esya.certselector.ECertTreePinPanel;
import tr.gov.norverix.bilgem.esya.certselector.ReaderInfo;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.crypto.Algorithms;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.TimestampConfig;

public class SignDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private static final Logger msLogger = LoggerFactory.getLogger(SignDialog.class.getName());

    /**
     * Public so that SignDialogTimer can clear its fields on the timer thread.
     */
    public ECertTreePinPanel mCertTreePinPanel = new ECertTreePinPanel();
    private final JButton mBttnSign = new JButton();
    private final JButton mBttnCancel = new JButton();
    /**
     * Set only by closing the window or pressing cancel; a successful signing leaves it false.
     */
    private boolean mCanceled;
    
    public static int PROCESS_TYPE_SIGN=0;
	public static int PROCESS_TYPE_UNSIGN=1;
	public static int PROCESS_TYPE_RETURN_BACK = 2;
	/**
	 * Chooses whether the sign button is added and which progress label is shown; only
	 * PROCESS_TYPE_SIGN reaches EnvelopedSigner.
	 */
	private final int processType; 
	
    public SignDialog(int processType,String[] inputFiles, String[] outputFiles, TimestampConfig tsConfig, String signerRole, String vkString) { 
    	this.processType = processType; 
    	// guiInit must run before eventInit, which attaches listeners to the buttons and starts
    	// the idle timer.
    	guiInit(inputFiles, outputFiles, tsConfig, signerRole, vkString);
        eventInit();
    }

    private void guiInit(final String[] inputFiles, final String[] outputFiles, final TimestampConfig tsConfig, final String signerRole, String vkString) {
        getContentPane().setLayout(new GridBagLayout());
	    // In any other mode the dialog shows only the certificate panel and the cancel button.
	    if(processType == PROCESS_TYPE_SIGN) {
	        mBttnSign.setText("İmzala");
	        mBttnSign.setMinimumSize(new Dimension(100, 30));
	        getContentPane().add(mBttnSign, new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 30, 5), 0, 0));
	        
	        mBttnSign.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int sonuc = JOptionPane.showConfirmDialog(null, "Tarafınızdan 5070 sayılı kanun kapsamında güvenli e-imza ile oluşturacaksınız. Emin misiniz?", "Dikkat", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (sonuc == JOptionPane.YES_OPTION) {
						// Only the task is cancelled here; sign then stops and releases the whole
						// Timer.
						dialogTimer.cancel();
				        sign(PROCESS_TYPE_SIGN,inputFiles, outputFiles, tsConfig, signerRole, vkString);
					}
				}
			});
	    }
        mBttnCancel.setText("İptal");
        mBttnCancel.setMinimumSize(new Dimension(100, 30));
        getContentPane().add(mCertTreePinPanel, new GridBagConstraints(1, 1, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        getContentPane().add(mBttnCancel, new GridBagConstraints(4, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 30, 0), 0, 0));
    }

    private void eventInit() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
            	stopTimer();
                // Window closing records the cancel but leaves disposal to the dialog's close
                // behaviour.
                mCanceled = true;
            }
        });
        mBttnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	stopTimer();
                mCanceled = true;
                dispose();
            }
        });
        
        startTimer();
    }
    
    /**
     * Timer that periodically runs the dialog's timer task.
     */
    public Timer timer;
    public SignDialogTimer dialogTimer = null;
    public boolean paused=false;
    
    /**
     * Each call builds a new Timer and task, because a cancelled java.util.Timer or TimerTask
     * cannot be scheduled again. The first tick comes after 1 s and then every 1 s, so the task's
     * count passes 60 and clears the panel about 61 s after the start.
     */
    public void startTimer()
    {
    	timer = new Timer();
    	dialogTimer = new SignDialogTimer(timer,this);
    	
    	int firstStart = 1000;
    	int period=1000;
    	timer.schedule(dialogTimer, firstStart, period);    	
    	
    	msLogger.info("Timer started ...");
    }
    /**
     * It can run when no timer exists, and it nulls both references so the next startTimer begins
     * fresh.
     */
    public void stopTimer()
    {
    	if (timer!=null)
    		timer.cancel();
    	if (dialogTimer!=null)
    		dialogTimer.cancel();
    	dialogTimer = null;
    	timer=null;    	
    	msLogger.info("Timer stoped  ...");
    }
        
    /**
     * Signs the input files in a background thread with the selected smart card certificate.
     */
	protected void sign(final int processType, final String[] inputFiles, final String[] outputFiles,TimestampConfig tsConfig,String signerRole, String vkString) {
    	
    	// Stopping first keeps the idle task from clearing the PIN while the card is being used.
    	stopTimer();
    	
    	// Runs off the Swing event thread so that the progress dialog and the card operations do
    	// not freeze the UI.
    	Thread signThread = new Thread(new Runnable() {
            public void run() {
                final CertInfo cert = getSelectedCertificate();
                if (cert == null) {
                	// Each early return restarts the timer, so the fields again clear after idle
                	// time while the dialog stays open.
                	startTimer();
                    JOptionPane.showMessageDialog(null, "Sertifika seçiniz! ", getClass().getSimpleName() + "Hata! ", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                DlgProgress dlgProgress = null;
                try {
                	
                	String pin = mCertTreePinPanel.getPin();
                    if (pin == null || pin.length()==0) {
                    	startTimer();
                        JOptionPane.showMessageDialog(null, "Pin Girilmedi! ", getClass().getSimpleName() + "Hata! ", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    Pair<ReaderInfo, CertInfo> selectionInfo = mCertTreePinPanel.getSelectionInfo();
                    ReaderInfo ri = selectionInfo.getObject1();
                    BaseSmartCard sc = ri.getBasicSmartCard().getBaseSmartCard();
                    // Login must come before getSigner; the session is closed further down only on
                    // the success path.
                    sc.login(pin);

                    // The signer is tied to the selected certificate and always uses RSA with
                    // SHA-256.
                    BaseSigner signer = sc.getSigner(cert.geteCertViewerCert().getX509Cert(), Algorithms.SIGNATURE_RSA_SHA256);
                    
                    // Sertifika Bilgileri
                    
                    ECertificate eCert = new ECertificate(cert.geteCertViewerCert().getX509Cert().getEncoded());
                	
                    // Sertifikadan vergi numarası alınıyor
                    String vkn = eCert.getSubject().getSerialNumberAttribute();
                    
                    // Sertifika geçerlilik tarihi kontrolü
                    
                    Date notAfter = eCert.getNotAfter().getTime();
                    Date now = new Date(); 
                    
    				Calendar cal = Calendar.getInstance();
    				cal.add(Calendar.MONTH, 2);
    				Date twoMonthsAfter = cal.getTime();
    				
					// Warns only while the certificate is still valid and expires within two
					// months of now. For example, an expiry in 40 days warns, while one in 90 days
					// or one already past does not; signing continues either way.
					if (now.before(notAfter) && twoMonthsAfter.after(notAfter)) {
						startTimer();
						JOptionPane.showMessageDialog(null, "Kullandığınız e-sertifikanın geçerlilik süresinin dolmasına 2 aydan az süre kalmıştır!", getClass().getSimpleName() + "Hata! ", JOptionPane.WARNING_MESSAGE);
						// signing goes on, so the timer stops again as it does for the card's use
						stopTimer();
					}
                    
                    // finish exits the JVM, so after this message or the mismatch below no signing
                    // takes place.
                    if(JLbsStringUtil.isEmpty(vkn))
            		{
                    	startTimer();
                        JOptionPane.showMessageDialog(null, "Kullandığınız e-sertifikada vergi kimlik no bulunmamaktadır!", getClass().getSimpleName() + "Hata! ", JOptionPane.ERROR_MESSAGE);
                        finish("Kullandığınız e-sertifikada vergi kimlik no bulunmamaktadır!");
            		}
                    
                    // The comparison is exact and case-sensitive against the vkString passed to
                    // the constructor.
                    if(!vkn.equals(vkString))
                    {
                        startTimer();
                        JOptionPane.showMessageDialog(null, "Kullandığınız e-sertifikadaki vergi kimlik no ile e-defter tutarsız!", getClass().getSimpleName() + "Hata! ", JOptionPane.ERROR_MESSAGE);
                        finish("Kullandığınız e-sertifikadaki vergi kimlik no ile e-defter tutarsız!");
                    }
                    
                    // The progress dialog stays up from here until threadBitir, on both the
                    // success path and the failure path.
                    dlgProgress = new DlgProgress(processType == PROCESS_TYPE_SIGN ? "İmzalanýyor..." : "İptal ediliyor", SignDialog.this);
                    dlgProgress.threadBaslat();

                    if(processType == PROCESS_TYPE_SIGN)
					{						
						EnvelopedSigner.createEnveloped(dlgProgress, eCert, signer, inputFiles, outputFiles, tsConfig,signerRole);
					}
					
                    if (sc != null)
                        sc.closeSession();

                    dlgProgress.threadBitir();
                    // On success the dialog closes without calling finish, so the process keeps
                    // running.
                    dispose();
                } catch (Exception e) {
                	e.printStackTrace();
                	msLogger.error(e.getMessage());
                    JOptionPane.showMessageDialog(null, e.getMessage() , getClass().getSimpleName() + "Hata! ", JOptionPane.ERROR_MESSAGE);
                    // Clears the entered PIN and selection before the error path restarts the
                    // timer and exits.
                    mCertTreePinPanel.clearFields();
                    
                    startTimer();
                    
                    if (dlgProgress != null)
                        dlgProgress.threadBitir();

                    finish(e.getMessage());
                }
            }
        }
        );
    	
    	signThread.start();
    }

    protected void finish(String message) {
    	try {
			// Passes false and empty Properties to finishAll; the finally block exits with status
			// 0 even when finishAll throws.
			Signer.finishAll(message,false,new Properties());
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			System.exit(0);
		}
	}
    
    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Returns the second element of the panel's selection pair; sign treats null as no certificate
     * chosen.
     */
    public CertInfo getSelectedCertificate() {
        Pair<ReaderInfo, CertInfo> selectionInfo = mCertTreePinPanel.getSelectionInfo();
        return selectionInfo.getObject2();
    }
}
