/*
 * Builds a settings dialog that shows the values of a Properties object in text fields, password
 * fields and yes/no combo boxes, lets the user edit them, and on OK checks the entries, writes
 * them back into the same Properties object and stores it to the settings file. The constructor
 * first reads every key into locals. It passes the user, password, serial and PIN values through
 * Utility.getEncrypted. It then lays out all components by absolute bounds and seeds them from
 * those locals. Three combo boxes (time stamp, proxy, HSM) switch their dependent fields on and
 * off through listeners, and each start state is set directly from the stored property. On OK the
 * sensitive fields are encrypted with the given IFieldCrypto before saving; Cancel only sets the
 * canceled flag that isCanceled reports.
 */
package com.eltevan.esignature.api;

import com.eltevan.data.crypto.CryptoException;
import com.eltevan.data.crypto.IFieldCrypto;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Settings dialog
 *
 */
public class JLbsSettingsDialog extends JDialog {
    /**
     * Module file names offered in the module combo box; each one is both the value stored as
     * MODULE_NAME and a key into lngMap for its display text.
     */
    private static final String ACPKCS_DLL = "acpkcs.dll";

	private static final String OPENSC_PKCS11_DLL = "opensc-pkcs11.dll";

	private static final String CRYPTOKI_DLL = "cryptoki.dll";

	private static final String IIDP11_DLL = "iidp11.dll";

	private static final String ETPKCS11_DLL = "etpkcs11.dll";

	private static final String AETPKSS11_DLL = "aetpkss11.dll";

	private static final String SIECAP11_DLL = "siecap11.dll";
	
	private static final String CKNFAST_64_DLL = "cknfast-64.dll";
	
	private static final String CKNFAST_DLL = "cknfast.dll";
	
	private static final String GCLIB_DLL = "gclib.dll";

	private static final String AKISP11_DLL = "akisp11.dll";

	private static final long serialVersionUID = 1L;
	
	/**
	 * Root form panel with a null layout, so every child must get explicit bounds through
	 * setBounds or it stays zero-sized and invisible.
	 */
	private final JPanel m_contentPanel = new JPanel();
	
	/**
	 * Resource bundle
	 */
	private ResourceBundle resBundle;
	
	/**
	 * Settings properties
	 */
	private Properties properties;
	
	/**
	 * Time stamp url field
	 */
	private JTextField tsUrlField;
	
	/**
	 * Time stamp user field
	 */
	private JTextField tsUserField;
	
	/**
	 * Signer role field
	 */
	private JTextField signerRoleField;
	
	/**
	 * Output field
	 */
	private JTextField m_textField_output;
	
	/**
	 * Inputfield
	 */
	private JTextField m_textField_input;
	
	/**
	 * Proxy host textfield
	 */
	private JTextField prxHosttextField;
	
	/**
	 * Proxy port text field
	 */
	private JTextField prxPorttextField;
	
	/**
	 * Proxy user text field
	 */
	private JTextField proxyUserTextField;
	
	/**
	 * Proxy panel
	 */
	private JPanel proxyPanel;
	
	/**
	 * Time stamp panel
	 */
	private JPanel tsPanel;
	
	/**
	 * Combobox selects use proxy
	 */
	private JComboBox<ComboItem> comboBoxProxy;
	
	/**
	 * Combobox selects use time stamp
	 */
	private JComboBox<ComboItem> tsSupportCombo;
	
	/**
	 * indicates that is dialog canceled or not
	 */
	private boolean canceled;
	
	/**
	 * Slot id field
	 */
	private JTextField slotIDTextField;
	
	/**
	 * Certificate serial field
	 */
	private JTextField certSerialTextField;
	
	/**
	 * Combobox to use archive support
	 */
	private JComboBox<ComboItem> m_archComboBox;
	
	/**
	 * Combobox to use crl only support
	 */
	private JComboBox<ComboItem> m_crlOnlyComboBox;
	
	/**
	 * Combobox to use hsm operations
	 */
	private JComboBox<ComboItem> m_hsmComboBox;
	
	/**
	 * Panel hosts hsm settings
	 */
	private JPanel m_hsmPanel;
	
	/**
	 *Root element field 
	 */
	private JTextField rootElementTextField;

    /**
     * Password fields for the HSM token PIN, the time stamp password and the proxy password; OK
     * reads them with getText and encrypts their contents before storing.
     */
    private javax.swing.JPasswordField tokenPINField;
    private javax.swing.JPasswordField tsPassField;
    private javax.swing.JPasswordField proxyPassField;
    
	/**
	 * Create the dialog.
	 * @param res resource bundle
	 * @param props setting properties
	 * @param settingsLocation path of settings
	 * @param defaultFieldCrypto Crypto
	 * @param result the results
	 * @param isSettingGiven whether a settings file was given
	 */
	public JLbsSettingsDialog(final ResourceBundle res, final Properties props, final String settingsLocation, final IFieldCrypto defaultFieldCrypto, final Properties result, boolean isSettingGiven) {
		// properties is the very object the caller passed as props, so whatever OK writes changes
		// the caller's object in place.
		this.resBundle = res;
		this.properties = props;
		canceled = false;
		
		// Every label and message text comes from resBundle by numeric key; a missing key makes
		// getString throw MissingResourceException, and the dialog is then not built.
		setTitle(this.resBundle.getString("1235"));
		
		// Maps stored values to the texts shown in combo boxes: language codes, signature and
		// certificate types, the words shown for "true" and "false", and module file names. Each
		// ComboItem built below takes its text from here, so a stored value with no entry gets a
		// null text.
		final HashMap<String, String> lngMap = new HashMap<String, String>();
		lngMap.put("en", "English");
		lngMap.put("tr", "Türkçe");
		lngMap.put("enveloped", "enveloped");
		lngMap.put("enveloping", "enveloping");
		lngMap.put("e-muhur", "e-Mühür");
		lngMap.put("nes", "NES");
		lngMap.put("true", "Evet");
		lngMap.put("false", "Hayır");
		lngMap.put(AKISP11_DLL, "Akis");
		lngMap.put(GCLIB_DLL, "GemSafe/Gemalto");
		lngMap.put(CKNFAST_DLL, "Luna HSM");
		lngMap.put(CKNFAST_64_DLL, "Luna HSM (64 bits)");
		lngMap.put(SIECAP11_DLL, "Siemens");
		lngMap.put(AETPKSS11_DLL, "AET SafeSign");
		lngMap.put(ETPKCS11_DLL, "Aladdin eToken");
		lngMap.put(IIDP11_DLL, "Net iD");
		lngMap.put(CRYPTOKI_DLL, "SafeNet");
		lngMap.put(OPENSC_PKCS11_DLL, "OpenSc");
		lngMap.put(ACPKCS_DLL, "ActivCard");
		
		// Any key missing from props leaves its local null, and the matching component then keeps
		// its default item or empty text.
		String language = props.getProperty("LANGUAGE");
		String signatureType = props.getProperty("SIGNATURE_TYPE");
		String certificateType = props.getProperty("CERTIFICATE_TYPE");
		String timeStampUrl = props.getProperty("TIME_STAMP_URL");
		String timeStampUser = props.getProperty("TIME_STAMP_USER");
		// The six values time stamp user, time stamp password, proxy user, proxy password, token
		// PIN and certificate serial go through Utility.getEncrypted with the crypto and the
		// isSettingGiven flag before display; OK sends the same six through
		// defaultFieldCrypto.encrypt when saving.
		if (timeStampUser != null){
			timeStampUser = Utility.getEncrypted(timeStampUser, defaultFieldCrypto, isSettingGiven);
		}
		String timeStampPass = props.getProperty("TIME_STAMP_PASS");
		if (timeStampPass != null){
			timeStampPass = Utility.getEncrypted(timeStampPass, defaultFieldCrypto, isSettingGiven);
		}
		String signerRole = props.getProperty("SIGNER_ROLE");
		String useTimeStamp = props.getProperty("TIME_STAMP_SUPPORT");
		String useArchiveSupport = props.getProperty("ARCHIVE_SUPPORT");
		String moduleName = props.getProperty("MODULE_NAME");
		String silent = props.getProperty("SILENT");
		String inputFile = props.getProperty("INPUT_FILE");
		String outputFile = props.getProperty("OUTPUT_FILE");
		String useProxy = props.getProperty("USE_PROXY");
		String proxyUser = props.getProperty("PROXY_USER");
		String proxyPass = props.getProperty("PROXY_PASS");
		if (proxyUser != null){
			proxyUser = Utility.getEncrypted(proxyUser, defaultFieldCrypto, isSettingGiven);
		}
		if (proxyPass != null){
			proxyPass = Utility.getEncrypted(proxyPass, defaultFieldCrypto, isSettingGiven);
		}
		String proxyPort = props.getProperty("PROXY_PORT");
		String proxyHost = props.getProperty("PROXY_HOST");
		String slotId = props.getProperty("SLOT_ID");
		String tokenPin = props.getProperty("TOKEN_PIN");
		String certificateSerial = props.getProperty("CERT_SERIAL");
		if (tokenPin != null){
			tokenPin = Utility.getEncrypted(tokenPin, defaultFieldCrypto, isSettingGiven);
		}
		if (certificateSerial != null){
			certificateSerial = Utility.getEncrypted(certificateSerial, defaultFieldCrypto, isSettingGiven);
		}
		String crlOnly = props.getProperty("CRL_ONLY");
		String useHSM = props.getProperty("USE_HSM");
		String rootElement = props.getProperty("ROOT_ELEMENT");
		// The dialog is placed at (100,100) with a fixed 960 by 769 size; the content panel fills
		// the center and the button row is added to the south near the end.
		setBounds(100, 100, 960, 769);
		getContentPane().setLayout(new BorderLayout());
		m_contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(m_contentPanel, BorderLayout.CENTER);
		m_contentPanel.setLayout(null);
		
	
		
		// The blank first item is the default selection, and the OK handler refuses to save while
		// it is still selected.
		final JComboBox<ComboItem> comboBox = new JComboBox<ComboItem>();
		comboBox.addItem(new ComboItem("", ""));
		comboBox.addItem(new ComboItem(AKISP11_DLL, lngMap.get(AKISP11_DLL)));
		comboBox.addItem(new ComboItem(GCLIB_DLL, lngMap.get(GCLIB_DLL)));
		comboBox.addItem(new ComboItem(CKNFAST_DLL, lngMap.get(CKNFAST_DLL)));
		comboBox.addItem(new ComboItem(CKNFAST_64_DLL, lngMap.get(CKNFAST_64_DLL)));
		comboBox.addItem(new ComboItem(SIECAP11_DLL, lngMap.get(SIECAP11_DLL)));
		comboBox.addItem(new ComboItem(AETPKSS11_DLL, lngMap.get(AETPKSS11_DLL)));
		comboBox.addItem(new ComboItem(ETPKCS11_DLL, lngMap.get(ETPKCS11_DLL)));
		comboBox.addItem(new ComboItem(IIDP11_DLL, lngMap.get(IIDP11_DLL)));
		comboBox.addItem(new ComboItem(CRYPTOKI_DLL, lngMap.get(CRYPTOKI_DLL)));
		comboBox.addItem(new ComboItem(OPENSC_PKCS11_DLL, lngMap.get(OPENSC_PKCS11_DLL)));
		comboBox.addItem(new ComboItem(ACPKCS_DLL, lngMap.get(ACPKCS_DLL)));
		
		// Setting the item on the model rather than through JComboBox.setSelectedItem means it is
		// not checked against the listed items, and ComboItem has no equals override anyway. The
		// model simply adopts this new instance: it shows the lngMap text and getValue returns
		// moduleName, even for a name not in the list. Every other combo box below is seeded the
		// same way.
		if(moduleName!=null){
			comboBox.getModel().setSelectedItem(new ComboItem(moduleName, lngMap.get(moduleName)));
		}
		
		comboBox.setBounds(200, 212, 189, 20);
		m_contentPanel.add(comboBox);
		
		final JLabel silentLabel = new JLabel(this.resBundle.getString("1207"));
		silentLabel.setBounds(450, 107, 266, 23);
		m_contentPanel.add(silentLabel);
		
		final JComboBox<ComboItem> langCombo = new JComboBox<ComboItem>();
		langCombo.addItem(new ComboItem("tr", lngMap.get("tr")));
		langCombo.addItem(new ComboItem("en", lngMap.get("en")));
		if(language!=null){
			langCombo.getModel().setSelectedItem(new ComboItem(language, lngMap.get(language)));
		}
		
		langCombo.setBounds(726, 76, 189, 20);
		m_contentPanel.add(langCombo);
		
		final JComboBox<ComboItem> sigTypeCombo = new JComboBox<ComboItem>();
		sigTypeCombo.addItem(new ComboItem("enveloped", lngMap.get("enveloped")));
		sigTypeCombo.addItem(new ComboItem("enveloping", lngMap.get("enveloping")));
		if(signatureType!=null){
			sigTypeCombo.getModel().setSelectedItem(new ComboItem(signatureType, lngMap.get(signatureType)));
		}
		
		sigTypeCombo.setBounds(726, 212, 189, 20);
		m_contentPanel.add(sigTypeCombo);
		
		final JComboBox<ComboItem> certTypeCombo = new JComboBox<ComboItem>();
		certTypeCombo.addItem(new ComboItem("e-muhur", lngMap.get("e-muhur")));
		certTypeCombo.addItem(new ComboItem("nes", lngMap.get("nes")));
		if(certificateType!=null){
			certTypeCombo.getModel().setSelectedItem(new ComboItem(certificateType, lngMap.get(certificateType)));
		}
		
		certTypeCombo.setBounds(726, 178, 189, 20);
		m_contentPanel.add(certTypeCombo);
		
		// The time stamp fields sit in their own null-layout panel, so their bounds are measured
		// from the panel's corner at (10,324), not from the dialog.
		tsPanel = new JPanel();
		tsPanel.setBounds(10, 324, 395, 131);
		m_contentPanel.add(tsPanel);
		tsPanel.setLayout(null);
		
		final JLabel tsUrlLabel = new JLabel(this.resBundle.getString("1203"));
		tsUrlLabel.setBounds(0, 11, 168, 23);
		tsPanel.add(tsUrlLabel);
		
		final JLabel tsUserLabel = new JLabel(this.resBundle.getString("1204"));
		tsUserLabel.setBounds(0, 44, 168, 23);
		tsPanel.add(tsUserLabel);
		
		final JLabel tsPassLabel = new JLabel(this.resBundle.getString("1206"));
		tsPassLabel.setBounds(0, 79, 168, 23);
		tsPanel.add(tsPassLabel);
		
		// The proxy panel also has a null layout, and its children's bounds are measured from
		// (10,493).
		proxyPanel = new JPanel();
		proxyPanel.setBounds(10, 493, 405, 150);
		m_contentPanel.add(proxyPanel);
		proxyPanel.setLayout(null);
		
		final JLabel lblPrxUser = new JLabel(this.resBundle.getString("1221"));
		lblPrxUser.setBounds(0, 83, 168, 23);
		proxyPanel.add(lblPrxUser);
		
		final JLabel lblProxyPass = new JLabel(this.resBundle.getString("1222"));
		lblProxyPass.setBounds(0, 116, 168, 23);
		proxyPanel.add(lblProxyPass);
		
		final JLabel lblPrxPort = new JLabel(this.resBundle.getString("1220"));
		lblPrxPort.setBounds(0, 46, 168, 23);
		proxyPanel.add(lblPrxPort);
		
		final JLabel lblPrxHost = new JLabel(this.resBundle.getString("1219"));
		lblPrxHost.setBounds(0, 11, 168, 23);
		proxyPanel.add(lblPrxHost);
		
		// The combo is seeded before its listener is attached, so seeding fires no event. The
		// start state of the time stamp fields is therefore set directly from the same property
		// further down.
		tsSupportCombo = new JComboBox<ComboItem>();
		 
		
		tsSupportCombo.addItem(new ComboItem("false", lngMap.get("false")));
		tsSupportCombo.addItem(new ComboItem("true", lngMap.get("true")));
		if(useTimeStamp!=null){
			tsSupportCombo.getModel().setSelectedItem(new ComboItem(useTimeStamp, lngMap.get(useTimeStamp)));
		}
		tsSupportCombo.setBounds(200, 293, 189, 20);
		
		tsSupportCombo.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
				// Uses the selected item's value, not its text. parseBoolean is true only for
				// "true" in any case, so every other value disables all six time stamp components.
				// tsUrlField and tsPassField are assigned later in the constructor, which works
				// because they are only read when the event fires.
				boolean useTS = Boolean.parseBoolean(((ComboItem)tsSupportCombo.getSelectedItem()).getValue());
				tsUrlLabel.setEnabled(useTS);
				tsUrlField.setEnabled(useTS);	
				tsUserLabel.setEnabled(useTS);
				tsUserField.setEnabled(useTS);
				tsPassLabel.setEnabled(useTS);
                tsPassField.setEnabled(useTS);
			}
		});
		
		m_contentPanel.add(tsSupportCombo);
		
		
		prxHosttextField = new JTextField();
		prxHosttextField.setBounds(190, 12, 189, 20);
		proxyPanel.add(prxHosttextField);
		prxHosttextField.setColumns(10);
		
		prxPorttextField = new JTextField();
		prxPorttextField.setBounds(190, 47, 189, 20);
		proxyPanel.add(prxPorttextField);
		prxPorttextField.setColumns(10);
		
		proxyUserTextField = new JTextField();
		proxyUserTextField.setBounds(190, 84, 189, 20);
		proxyPanel.add(proxyUserTextField);
		proxyUserTextField.setColumns(10);
		
		proxyPassField = new JPasswordField();
		proxyPassField.setBounds(190, 117, 189, 20);
		proxyPanel.add(proxyPassField);
		
		// parseBoolean(null) is false, so with no USE_PROXY key the proxy fields start disabled,
		// in line with the combo's default "false" item.
		boolean proxyEnabled = Boolean.parseBoolean(useProxy);
		proxyUserTextField.setEnabled(proxyEnabled);
		proxyPassField.setEnabled(proxyEnabled);
		prxHosttextField.setEnabled(proxyEnabled);
		prxPorttextField.setEnabled(proxyEnabled);
		lblProxyPass.setEnabled(proxyEnabled);
		lblPrxHost.setEnabled(proxyEnabled);
		lblPrxPort.setEnabled(proxyEnabled);
		lblPrxUser.setEnabled(proxyEnabled);
		
		
		final JComboBox<ComboItem> silentComboBox = new JComboBox<ComboItem>();
		
		silentComboBox.addItem(new ComboItem("false", lngMap.get("false")));
		silentComboBox.addItem(new ComboItem("true", lngMap.get("true")));
		if(silent!=null){
			silentComboBox.getModel().setSelectedItem(new ComboItem(silent, lngMap.get(silent)));
		}
		
		silentComboBox.setBounds(726, 107, 189, 20);
		m_contentPanel.add(silentComboBox);
		
		final JLabel moduleLabel = new JLabel(this.resBundle.getString("1191"));
		moduleLabel.setBounds(10, 212, 168, 23);
		m_contentPanel.add(moduleLabel);
		
		final JLabel langLabel = new JLabel(this.resBundle.getString("1199"));
		langLabel.setBounds(450, 73, 266, 23);
		m_contentPanel.add(langLabel);
		
		final JLabel sigTypeLabel = new JLabel(this.resBundle.getString("1200"));
		sigTypeLabel.setBounds(450, 211, 266, 23);
		m_contentPanel.add(sigTypeLabel);
		
		final JLabel certTypeLabel = new JLabel(this.resBundle.getString("1201"));
		certTypeLabel.setBounds(450, 177, 266, 23);
		m_contentPanel.add(certTypeLabel);
		
		final JLabel tsSupportLabel = new JLabel(this.resBundle.getString("1202"));
		tsSupportLabel.setBounds(10, 292, 168, 23);
		m_contentPanel.add(tsSupportLabel);
		
		
		tsUserField = new JTextField();
		tsUserField.setBounds(190, 45, 189, 20);
		tsPanel.add(tsUserField);
		tsUserField.setColumns(10);
		
		
		tsUrlField = new JTextField();
		tsUrlField.setBounds(190, 12, 189, 20);
		tsPanel.add(tsUrlField);
		tsUrlField.setColumns(10);
		
		tsPassField = new javax.swing.JPasswordField();
        tsPassField.setBounds(190, 80, 189, 20);
        tsPanel.add(tsPassField);
		
		// Same start rule as the proxy panel: the time stamp fields start enabled only when
		// TIME_STAMP_SUPPORT parses as true.
		boolean tsEnabled = Boolean.parseBoolean(useTimeStamp);
		tsUrlLabel.setEnabled(tsEnabled);
		tsUrlField.setEnabled(tsEnabled);	
		tsUserLabel.setEnabled(tsEnabled);
		tsUserField.setEnabled(tsEnabled);
		tsPassLabel.setEnabled(tsEnabled);
        tsPassField.setEnabled(tsEnabled);
		
		final JLabel signerRoleLabel = new JLabel(this.resBundle.getString("1205"));
		signerRoleLabel.setBounds(10, 177, 168, 23);
		m_contentPanel.add(signerRoleLabel);
		
		
		if(timeStampUrl!=null){
			tsUrlField.setText(timeStampUrl);
		}
		
		if(timeStampUser!=null){
			tsUserField.setText(timeStampUser);
		}
		
		if(timeStampPass!=null){
			tsPassField.setText(timeStampPass);
		}
		
		
		
		signerRoleField = new JTextField();
		if(signerRole!=null){
			signerRoleField.setText(signerRole);
		}
		
		signerRoleField.setColumns(10);
		signerRoleField.setBounds(200, 178, 189, 20);
		m_contentPanel.add(signerRoleField);
		
		m_textField_output = new JTextField();
		if(outputFile!=null){
			// Input and output paths pass through Utility.ensureFilePathWithSystem both here, when
			// shown, and again when OK saves them.
			m_textField_output.setText(Utility.ensureFilePathWithSystem(outputFile));	
		}
		
		// Like the time stamp combo, this one is seeded before its listener is added, so the proxy
		// fields' start state comes from the block above, not from an event.
		comboBoxProxy = new JComboBox<JLbsSettingsDialog.ComboItem>();
		comboBoxProxy.addItem(new ComboItem("false", lngMap.get("false")));
		comboBoxProxy.addItem(new ComboItem("true", lngMap.get("true")));
		if(useProxy!=null){
			comboBoxProxy.getModel().setSelectedItem(new ComboItem(useProxy, lngMap.get(useProxy)));
		}
		comboBoxProxy.setBounds(200, 466, 189, 20);
		comboBoxProxy.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
				// This boolean useProxy shadows the constructor's String of the same name; it
				// holds only the parsed value of the current selection.
				boolean useProxy = Boolean.parseBoolean(((ComboItem)comboBoxProxy.getSelectedItem()).getValue());
				proxyUserTextField.setEnabled(useProxy);
				proxyPassField.setEnabled(useProxy);
				prxHosttextField.setEnabled(useProxy);
				prxPorttextField.setEnabled(useProxy);
				lblProxyPass.setEnabled(useProxy);
				lblPrxHost.setEnabled(useProxy);
				lblPrxPort.setEnabled(useProxy);
				lblPrxUser.setEnabled(useProxy);
			}
		});
		m_contentPanel.add(comboBoxProxy);
		
		final JLabel lblProxy = new JLabel(this.resBundle.getString("1218"));
		lblProxy.setBounds(10, 465, 168, 23);
		m_contentPanel.add(lblProxy);
	
		m_textField_output.setColumns(10);
		m_textField_output.setBounds(200, 142, 189, 20);
		m_contentPanel.add(m_textField_output);
		
		m_textField_input = new JTextField();
		if(inputFile!=null){
			m_textField_input.setText(Utility.ensureFilePathWithSystem(inputFile));
		}
		
	
		m_textField_input.setColumns(10);
		m_textField_input.setBounds(200, 107, 189, 20);
		m_contentPanel.add(m_textField_input);
		
		if(proxyHost!=null){
			prxHosttextField.setText(proxyHost);
		}
		
		if(proxyPort!=null){
			prxPorttextField.setText(proxyPort);
		}
		
		if(proxyUser!=null){
			proxyUserTextField.setText(proxyUser);
		}
		
		if(proxyPass!=null){
			proxyPassField.setText(proxyPass);
		}
		
		// Shows key 1224 only when settingsLocation is exactly "Default.properties" and otherwise
		// shows 1216. The comparison covers the full string and is case-sensitive, so a path such
		// as "conf/Default.properties" still gets 1216.
		final JLabel settingsFileLabel = new JLabel();
		settingsFileLabel.setText(this.resBundle.getString("1216"));
		if(settingsLocation.equals("Default.properties")){
			settingsFileLabel.setText(this.resBundle.getString("1224"));
		}
		settingsFileLabel.setBounds(10, 42, 819, 23);
		m_contentPanel.add(settingsFileLabel);

		
		final JLabel labelOutput = new JLabel(this.resBundle.getString("1209"));
		labelOutput.setBounds(10, 141, 168, 23);
		m_contentPanel.add(labelOutput);
		
		final JLabel labelInput = new JLabel(this.resBundle.getString("1208"));
		labelInput.setBounds(10, 106, 168, 23);
		m_contentPanel.add(labelInput);
		
		final JLabel archSupportLabel = new JLabel(this.resBundle.getString("1228"));
		archSupportLabel.setBounds(450, 244, 266, 23);
		m_contentPanel.add(archSupportLabel);

		final JLabel crlOnlyLabel = new JLabel(this.resBundle.getString("1229"));
		crlOnlyLabel.setBounds(450, 141, 266, 23);
		m_contentPanel.add(crlOnlyLabel);
	
		final JLabel useHSMLabel = new JLabel(this.resBundle.getString("1230"));
		useHSMLabel.setBounds(450, 292, 266, 23);
		m_contentPanel.add(useHSMLabel);
		
		// HSM slot, serial and PIN fields sit in a null-layout panel whose children are measured
		// from (450,324).
		m_hsmPanel = new JPanel();
		m_hsmPanel.setBounds(450, 324, 465, 131);
		m_contentPanel.add(m_hsmPanel);
		m_hsmPanel.setLayout(null);
		
		final JLabel hsmSlotIdLabel = new JLabel(this.resBundle.getString("1231"));
		hsmSlotIdLabel.setBounds(0, 11, 266, 23);
		m_hsmPanel.add(hsmSlotIdLabel);
		
		final JLabel hsmCertSerialLabel = new JLabel(this.resBundle.getString("1232"));
		hsmCertSerialLabel.setBounds(0, 44, 266, 23);
		m_hsmPanel.add(hsmCertSerialLabel);
		
		final JLabel hsmPINLabel = new JLabel(this.resBundle.getString("1233"));
		hsmPINLabel.setBounds(0, 79, 266, 23);
		m_hsmPanel.add(hsmPINLabel);
		
		// The CRL-only and archive combos have no listener; their values matter only when OK
		// copies them into properties.
		m_crlOnlyComboBox = new JComboBox<JLbsSettingsDialog.ComboItem>();
		m_crlOnlyComboBox.setBounds(726, 142, 189, 20);
		m_crlOnlyComboBox.addItem(new ComboItem("false", lngMap.get("false")));
		m_crlOnlyComboBox.addItem(new ComboItem("true", lngMap.get("true")));
		if(crlOnly!=null){
			m_crlOnlyComboBox.getModel().setSelectedItem(new ComboItem(crlOnly, lngMap.get(crlOnly)));
		}
		m_contentPanel.add(m_crlOnlyComboBox);
		
		m_archComboBox = new JComboBox<JLbsSettingsDialog.ComboItem>();
		m_archComboBox.setBounds(726, 245, 189, 20);
		m_archComboBox.addItem(new ComboItem("false", lngMap.get("false")));
		m_archComboBox.addItem(new ComboItem("true", lngMap.get("true")));
		if(useArchiveSupport!=null){
			m_archComboBox.getModel().setSelectedItem(new ComboItem(useArchiveSupport, lngMap.get(useArchiveSupport)));
		}
		m_contentPanel.add(m_archComboBox);
		
		m_hsmComboBox = new JComboBox<ComboItem>();
		m_hsmComboBox.addItem(new ComboItem("false", lngMap.get("false")));
		m_hsmComboBox.addItem(new ComboItem("true", lngMap.get("true")));
		if(useHSM!=null){
			m_hsmComboBox.getModel().setSelectedItem(new ComboItem(useHSM, lngMap.get(useHSM)));
		}
		
		// Toggles the three HSM inputs and their labels together. certSerialTextField,
		// tokenPINField and slotIDTextField are created just below, which works because they are
		// only read when the event fires.
		m_hsmComboBox.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(final ActionEvent e) {
				boolean useHSM = Boolean.parseBoolean(((ComboItem)m_hsmComboBox.getSelectedItem()).getValue());
				certSerialTextField.setEnabled(useHSM);
				tokenPINField.setEnabled(useHSM);
				slotIDTextField.setEnabled(useHSM);
				hsmCertSerialLabel.setEnabled(useHSM);
				hsmPINLabel.setEnabled(useHSM);
				hsmSlotIdLabel.setEnabled(useHSM);
				
			}
		});
		m_hsmComboBox.setBounds(726, 293, 189, 20);
		m_contentPanel.add(m_hsmComboBox);
		
		slotIDTextField = new JTextField();
		if(slotId!=null){
			slotIDTextField.setText(slotId);
		}
		slotIDTextField.setColumns(10);
		slotIDTextField.setBounds(276, 12, 189, 20);
		m_hsmPanel.add(slotIDTextField);
		
		tokenPINField = new javax.swing.JPasswordField();
        tokenPINField.setBounds(276, 80, 189, 20);
        m_hsmPanel.add(tokenPINField);
		
		certSerialTextField = new JTextField();
		if(certificateSerial!=null){
			certSerialTextField.setText(certificateSerial);
		}
		certSerialTextField.setColumns(10);
		certSerialTextField.setBounds(276, 45, 189, 20);
		m_hsmPanel.add(certSerialTextField);
		
		if(tokenPin!=null){
			tokenPINField.setText(tokenPin);
		}
		
		
		final JLabel rootElementLabel = new JLabel(this.resBundle.getString("1234"));
		rootElementLabel.setBounds(10, 248, 168, 23);
		m_contentPanel.add(rootElementLabel);
		
		// With USE_HSM missing or anything other than "true", all six HSM components start
		// disabled.
		boolean hsmEnabled = Boolean.parseBoolean(useHSM);
		hsmCertSerialLabel.setEnabled(hsmEnabled);
		certSerialTextField.setEnabled(hsmEnabled);
		hsmSlotIdLabel.setEnabled(hsmEnabled);
		slotIDTextField.setEnabled(hsmEnabled);
		hsmPINLabel.setEnabled(hsmEnabled);
		tokenPINField.setEnabled(hsmEnabled);
		
		rootElementTextField = new JTextField();
		if(rootElement!=null){
			rootElementTextField.setText(rootElement);
		}
		
		rootElementTextField.setBounds(200, 245, 189, 20);
		m_contentPanel.add(rootElementTextField);
		rootElementTextField.setColumns(10);
		
		// The OK and Cancel buttons use a right-aligned flow layout in the dialog's south area,
		// outside the absolute-layout form.
		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		final JButton okButton = new JButton(this.resBundle.getString("189"));
		okButton.addActionListener(new ActionListener() {
		
            @Override
			public void actionPerformed(final ActionEvent e) {

				// The checks run in a fixed order and stop at the first failure: input and output
				// paths, module, time stamp URL, proxy host and port, then the HSM fields. Each
				// failure shows one message and returns before anything is written or closed. For
				// example, with both paths set, a module chosen, time stamp on and an empty URL,
				// key 1223 is shown and the dialog stays open.
				if (m_textField_input.getText().equals("") || m_textField_output.getText().equals("")){
					JOptionPane.showMessageDialog(JLbsSettingsDialog.this, JLbsSettingsDialog.this.resBundle.getString("1226"));
					return;
				}
				
				if (((ComboItem)comboBox.getSelectedItem()).getValue().equals("")){
					JOptionPane.showMessageDialog(JLbsSettingsDialog.this, JLbsSettingsDialog.this.resBundle.getString("1210"));
					return;
				}
				
				// The URL is required only when the time stamp value equals "true" ignoring case;
				// the proxy and HSM checks below follow the same pattern.
				if (((ComboItem)tsSupportCombo.getSelectedItem()).getValue().equalsIgnoreCase("true") && tsUrlField.getText().equals("")){
					JOptionPane.showMessageDialog(JLbsSettingsDialog.this, JLbsSettingsDialog.this.resBundle.getString("1223"));
					return;
				}
				
				if (((ComboItem)comboBoxProxy.getSelectedItem()).getValue().equalsIgnoreCase("true") && (prxHosttextField.getText().equals("") || prxPorttextField.getText().equals(""))){
					JOptionPane.showMessageDialog(JLbsSettingsDialog.this, JLbsSettingsDialog.this.resBundle.getString("1217"));
					return;
				}
				
				// With HSM on, the certificate serial, PIN and slot id must all be non-empty; a
				// single empty field blocks saving with key 1236.
				if (((ComboItem)m_hsmComboBox.getSelectedItem()).getValue().equalsIgnoreCase("true") && (certSerialTextField.getText().equals("") || tokenPINField.getText().equals("") || slotIDTextField.getText().equals(""))){
					JOptionPane.showMessageDialog(JLbsSettingsDialog.this, JLbsSettingsDialog.this.resBundle.getString("1236"));
					return;
				}
				
				// From here on, writes go into the caller's Properties object. The object is
				// therefore already changed before the file write below, even if that write fails.
				properties.setProperty("MODULE_NAME", ((ComboItem)comboBox.getSelectedItem()).getValue());
				properties.setProperty("USE_PROXY", ((ComboItem)comboBoxProxy.getSelectedItem()).getValue());
				properties.setProperty("SILENT", ((ComboItem)silentComboBox.getSelectedItem()).getValue());
				properties.setProperty("CERTIFICATE_TYPE", ((ComboItem)certTypeCombo.getSelectedItem()).getValue());
				properties.setProperty("SIGNATURE_TYPE", ((ComboItem)sigTypeCombo.getSelectedItem()).getValue());
				properties.setProperty("LANGUAGE", ((ComboItem)langCombo.getSelectedItem()).getValue());
				properties.setProperty("ARCHIVE_SUPPORT", ((ComboItem)m_archComboBox.getSelectedItem()).getValue());
				properties.setProperty("CRL_ONLY", ((ComboItem)m_crlOnlyComboBox.getSelectedItem()).getValue());
				properties.setProperty("TIME_STAMP_SUPPORT", ((ComboItem)tsSupportCombo.getSelectedItem()).getValue());
				// The URL is stored as plain text, unlike the user and password fields that
				// follow.
				properties.setProperty("TIME_STAMP_URL", tsUrlField.getText());
				try
				{
					// Each value is encrypted even when the field is empty. If encrypt throws
					// CryptoException, key 1211 is shown and the calls after the failing one in
					// this block are skipped, so those keys keep the values they had before.
					properties.setProperty("TIME_STAMP_USER",  (String) defaultFieldCrypto.encrypt(String.class, tsUserField.getText()));
					properties.setProperty("TIME_STAMP_PASS",  (String) defaultFieldCrypto.encrypt(String.class,tsPassField.getText()));
					properties.setProperty("PROXY_USER",  (String) defaultFieldCrypto.encrypt(String.class,proxyUserTextField.getText()));
					properties.setProperty("PROXY_PASS",  (String) defaultFieldCrypto.encrypt(String.class,proxyPassField.getText()));
					properties.setProperty("CERT_SERIAL",  (String) defaultFieldCrypto.encrypt(String.class,certSerialTextField.getText()));
					properties.setProperty("TOKEN_PIN",  (String) defaultFieldCrypto.encrypt(String.class,tokenPINField.getText()));
				}
				catch (CryptoException e2) {
					JOptionPane.showMessageDialog(JLbsSettingsDialog.this, JLbsSettingsDialog.this.resBundle.getString("1211"));
				}
				
				
				
				// The remaining settings are stored as plain text; the input and output paths are
				// normalized again through ensureFilePathWithSystem.
				properties.setProperty("USE_HSM", ((ComboItem)m_hsmComboBox.getSelectedItem()).getValue());
				properties.setProperty("SIGNER_ROLE", signerRoleField.getText());
				properties.setProperty("SLOT_ID", slotIDTextField.getText());
				properties.setProperty("PROXY_HOST", prxHosttextField.getText());
				properties.setProperty("PROXY_PORT", prxPorttextField.getText());
				properties.setProperty("INPUT_FILE", Utility.ensureFilePathWithSystem(m_textField_input.getText()));
				properties.setProperty("OUTPUT_FILE", Utility.ensureFilePathWithSystem(m_textField_output.getText()));
				properties.setProperty("ROOT_ELEMENT", rootElementTextField.getText());

				OutputStream output = null;

                try {

                    // FileOutputStream creates or truncates the file at settingsLocation, and the
                    // whole property set is rewritten, not just the changed keys.
                    output = new FileOutputStream(settingsLocation);
                    // The static Signer.ms_IsSettingGiven picks the encoding, not the
                    // constructor's isSettingGiven parameter. When it is set, store goes through a
                    // Writer in ISO-8859-9, which encodes the characters as written. Otherwise
                    // store(OutputStream) writes ISO-8859-1 and escapes other characters as
                    // Unicode escapes.
                    if (Signer.ms_IsSettingGiven) {
                        Writer w = new OutputStreamWriter(output, "ISO-8859-9");
                        properties.store(w, null);
                    } else {
                        properties.store(output, null);
                    }

                } catch (IOException io) {
                    // A write failure shows key 1212, but the handler still goes on to dispose the
                    // dialog below.
                    JOptionPane.showMessageDialog(JLbsSettingsDialog.this, JLbsSettingsDialog.this.resBundle.getString("1212"));
                } finally {
                    // store flushes its output before returning, so closing the underlying stream
                    // here loses nothing from the writer. Close errors are ignored.
                    try {
                        if (output != null)
                            output.close();
                    } catch (IOException io) {
                    }
                }
				
				
				
				// Reached after every save attempt that passed the checks; canceled stays false,
				// so isCanceled reports false after OK.
				JLbsSettingsDialog.this.dispose();
				
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// As the root pane's default button, OK is triggered by Enter in any field, running the
		// same checks.
		getRootPane().setDefaultButton(okButton);
		
		final JButton cancelButton = new JButton(this.resBundle.getString("190"));
		cancelButton.addActionListener(new ActionListener() {
			
            @Override
			public void actionPerformed(final ActionEvent e) {
				// OK writes into properties only after all checks pass, and then it disposes the
				// dialog. So when Cancel runs, the object still holds what it was given, and the
				// canceled flag tells callers to ignore the settings.
				JLbsSettingsDialog.this.properties = props;
				canceled = true;
				JLbsSettingsDialog.this.dispose();
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
	}
	
	/**
	 * Gets properties
	 * @return properties
	 */
	public Properties getProperties(){
		// Returns the object passed in as props, updated in place if OK saved.
		return this.properties;
	}
	
	/**
	 * Returns true if canceled otherwise false
	 * @return true or false
	 */
	public boolean isCanceled(){
		// True only after the Cancel button; closing the window another way leaves it false.
		return this.canceled;
	}
	
	/**
	 * Pairs a stored value with its display text. toString returns the text, which is what
	 * JComboBox renders, while getValue is what the dialog saves. There is no equals or hashCode
	 * override, so two items with the same value are still distinct objects.
	 */
	public class ComboItem {
		  private String value;
		  private String text;

		  public ComboItem(String value, String text) {
		    this.value = value;
		    this.text = text;
		  }

		  public String getValue() {
		    return this.value;
		  }

		  public void setValue(String value) {
		    this.value = value;
		  }

		  public String getText() {
		    return this.text;
		  }

		  public void setText(String text) {
		    this.text = text;
		  }

		  @Override
		  public String toString() {
		    return text;
		  }
		}
}
