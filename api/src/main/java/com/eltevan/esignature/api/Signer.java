/*
 * Command-line entry point that checks a time-limited encrypted first argument, loads signing
 * settings, fills missing settings through a dialog, and then opens a modal signing dialog for the
 * configured files. main drives the flow. processArguments resolves resource paths and loads the
 * settings, validate and the settings dialog deal with missing keys, and getPropertiesFromSettings
 * copies values into static ms_ fields that the privileged action later reads. The methods share
 * all state through these static fields, so the order of calls in main matters. finishAll reports
 * outcomes by writing a result properties file.
 */
package com.eltevan.esignature.api;

import com.eltevan.data.crypto.DBFieldCrypto;
import com.eltevan.data.crypto.IFieldCrypto;
import com.eltevan.data.crypto.PortCrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;

import tr.gov.norverix.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.signature.config.ConfigurationException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.template.AkisTemplate;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.TimestampConfig;

public class Signer {

    /* Settings & Result Files */
    public static final String SETTINGS = "Default.properties";
    /**
     * Written by finishAll with the SYSTEM_RESULT and SYSTEM_MESSAGE keys, in the settings file's
     * directory when a settings path was given, otherwise in the working directory.
     */
    public static final String RESULTS = "System.result";

    /**
     * These file names are joined to the resource directory in processArguments, or used bare when
     * no directory is given, and contextYukle copies them all into the home folder.
     */
    public static final String CERTVAL_POL_MM = "certval-policy-malimuhur.xml";
    public static final String CERTVAL_POL = "certval-policy.xml";
    public static final String LISANS = "lisans.xml";
    public static final String XML_SIGNATURE_CONFIG = "xmlsignature-config.xml";

    /** Sertifika Deposu Dosyası */
    public static final String SERTIFIKA_DEPOSU = "SertifikaDeposu.svt";

    /* Date format and security phrase of the first argument */
    private static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
    /**
     * The decrypted first argument must contain this text, and whatever is left after removing it
     * must parse with DATE_FORMAT as a time within the last minute.
     */
    private static final String SECURITY_PHRASE = "SECURITY-PHRASE-PLACEHOLDER";

    public static final String LANGUAGE = "LANGUAGE";
    public static final String TIME_STAMP_URL = "TIME_STAMP_URL";
    public static final String TIME_STAMP_USER = "TIME_STAMP_USER";
    public static final String TIME_STAMP_PASS = "TIME_STAMP_PASS";
    public static final String TIME_STAMP_DIGEST = "TIME_STAMP_DIGEST";
    public static final String TIME_STAMP_SUPPORT = "TIME_STAMP_SUPPORT";
    public static final String ARCHIVE_SUPPORT = "ARCHIVE_SUPPORT";
    public static final String SIGNATURE_TYPE = "SIGNATURE_TYPE";
    public static final String CERTIFICATE_TYPE = "CERTIFICATE_TYPE";
    public static final String SIGNER_ROLE = "SIGNER_ROLE";
    public static final String ROOT_ELEMENT = "ROOT_ELEMENT";
    public static final String MODULE_NAME = "MODULE_NAME";
    public static final String CERT_HANDLE = "CERT_HANDLE";
    public static final String SILENT = "SILENT";
    public static final String INPUT_FILE = "INPUT_FILE";
    public static final String OUTPUT_FILE = "OUTPUT_FILE";
    public static final String USE_PROXY = "USE_PROXY";
    public static final String PROXY_USER = "PROXY_USER";
    public static final String PROXY_PASS = "PROXY_PASS";
    public static final String PROXY_HOST = "PROXY_HOST";
    public static final String PROXY_PORT = "PROXY_PORT";
    public static final String SLOT_ID = "SLOT_ID";
    public static final String TOKEN_PIN = "TOKEN_PIN";
    public static final String CERT_SERIAL = "CERT_SERIAL";
    public static final String VERIFY_ONLY = "VERIFY_ONLY";
    public static final String CRL_ONLY = "CRL_ONLY";
    public static final String USE_HSM = "USE_HSM";
    public static final String VKN_NO="VKN_NO";
    
    /**
     * Keys that must exist in interactive mode; missing ones open the settings dialog. VKN_NO is
     * in this set but not in REQUIRED_PROPS_SILENT.
     */
    private static final Set<String> REQUIRED_PROPS = new HashSet<String>(Arrays.asList(LANGUAGE,
            TIME_STAMP_SUPPORT, ARCHIVE_SUPPORT,
            SIGNATURE_TYPE, CERTIFICATE_TYPE, MODULE_NAME,
            SILENT, INPUT_FILE, OUTPUT_FILE, USE_PROXY,CRL_ONLY,USE_HSM,VKN_NO));

    /**
     * Silent mode also lists the timestamp URL, proxy host and port, and the HSM slot, PIN and
     * serial, but main only treats these as fatal when the matching feature flag is on (see
     * missingPartly).
     */
    private static final Set<String> REQUIRED_PROPS_SILENT = new HashSet<String>(Arrays.asList(LANGUAGE,
            TIME_STAMP_SUPPORT, TIME_STAMP_URL,
            ARCHIVE_SUPPORT,
            SIGNATURE_TYPE, CERTIFICATE_TYPE, MODULE_NAME,
            SILENT, INPUT_FILE, OUTPUT_FILE, USE_PROXY,
            PROXY_HOST, PROXY_PORT,CRL_ONLY,USE_HSM,
            CERT_SERIAL, TOKEN_PIN, SLOT_ID));

    private static final HashSet<String> PROXY_PROPS = new HashSet<String>(Arrays.asList(PROXY_HOST, PROXY_PORT));
    private static final HashSet<String> HSM_PROPS = new HashSet<String>(Arrays.asList(CERT_SERIAL, TOKEN_PIN, SLOT_ID));
    /** Return values */
    public static final String SYSTEM_RESULT = "SYSTEM_RESULT";
    public static final String SYSTEM_MESSAGE = "SYSTEM_MESSAGE";

    public static final String EN = "en";
    public static final String TR = "tr";

    public static final String ENVELOPED = "enveloped";
    public static final String ENVELOPING = "enveloping";

    public static final String E_MUHUR = "e-muhur";

    public static final String SHA_256 = "sha-256";
    public static final String SHA_512 = "sha-512";

    public static final String NES = "nes";

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * Raw string values filled by getPropertiesFromSettings and the get...Prop helpers, then read
     * by main and the privileged action; boolean flags stay as text and are parsed where they are
     * used.
     */
    private static String ms_silentProperty,
            ms_langProperty,
            ms_sigTypeProperty,
            ms_certTypeProperty,
            ms_tsUrlProperty,
            ms_tsUserProperty,
            ms_tsPassProperty,
            ms_tsDigestProperty,
            ms_signerRoleProperty,
            ms_rootElementProperty,
            ms_tsSupportProperty,
            ms_aSupportProperty,
            ms_moduleProperty,
            ms_certHandleProperty,
	        ms_inputProperty,
	        ms_outputProperty,
	        ms_proxyProperty,
	        ms_proxyUserProperty,
	        ms_proxyPassProperty,
	        ms_proxyPortProperty,
	        ms_proxyHostProperty,
	        ms_slotIdProperty,
	        ms_tokenPINProperty,
            ms_certSerialProperty,
	        ms_verifyOnlyProperty,
            ms_crlOnlyProperty,
            ms_useHSMProperty,
            ms_vknProperty;

    /**
     * When true, the encrypted first-argument check is skipped and testFieldCrypto prints an
     * encryption round trip.
     */
    private static boolean TEST = false;

    /**
     * Set when args[1] names a settings file; it decides where finishAll writes and is passed to
     * the dialog and to Utility.getEncrypted.
     */
    public static boolean ms_IsSettingGiven = false;

    private static String ms_settingsFile;

    public static String ms_certvalPolMMFile;

    public static String ms_certvalPolFile;

    public static String ms_lisansFile;

    public static String ms_xmlsignatureConfigFile;
	
    public static String ms_sertifikaDeposuFile;

    /**
     * Taken from args[2] with double quotes removed; null or empty means resource files are looked
     * up by bare name.
     */
    public static String ms_resourceDir = null;
    
    /**
     * The order is: validate the arguments and load settings, check required keys (silently
     * failing or asking the user), copy the settings into fields, pick the message language, load
     * the license, set the proxy, and run the signing dialog in a privileged action.
     */
    public static void main(String[] args) throws IOException {
        testFieldCrypto();
        ms_IsSettingGiven = false;
        ResourceBundle res = ResourceBundle.
                getBundle("com/eltevan/esignature/resources/ResBundle",
                Locale.getDefault());

        IFieldCrypto defaultFieldCrypto = DBFieldCrypto.getDefaultFieldCrypto();
        Properties settings = new Properties();
        Properties results = new Properties();
        String decryptedSecuyrityStr = null;

        // A null return means processArguments has already written a failure result, so main just
        // stops.
        String settingsFile = processArguments(args, res, defaultFieldCrypto, settings, results, decryptedSecuyrityStr);
        if (settingsFile == null)
            return;
        try {
            // These flags are read from the settings as loaded, before any dialog edits, and only
            // drive the missing-key checks below.
            boolean silent = getSilentProp(settings);
            boolean tsSupport = getTSSupportProp(settings);
            boolean useHSM = getUseHSMProp(settings);
            boolean useProxy = getUseProxyProp(settings);

            // validate returns null when nothing is missing, so a non-null set means at least one
            // key is absent.
            Set<String> missingSilent = validate(settings, REQUIRED_PROPS_SILENT);
            Set<String> missing = validate(settings, REQUIRED_PROPS);
            // True only when a feature is switched on but one of its own silent-mode keys is
            // absent; for example, TIME_STAMP_SUPPORT=true with no TIME_STAMP_URL key makes it
            // true, while the same gap with support off does not.
            boolean missingPartly = missingSilent != null && (
                    (tsSupport && missingSilent.contains(TIME_STAMP_URL)) ||
                    (useHSM && (
                            missingSilent.contains(CERT_SERIAL) ||
                            missingSilent.contains(SLOT_ID)    ||
                            missingSilent.contains(TOKEN_PIN)  )
                    )                                                     ||
                    (useProxy && (
                            missingSilent.contains(PROXY_HOST) ||
                            missingSilent.contains(PROXY_PORT) )
                    )
            );
            
            
            // In silent mode the run fails without a dialog if an interactive key is missing or a
            // needed feature key is missing; other silent-only gaps are tolerated and the run
            // continues.
            if (silent && (missingSilent != null || missing != null)) {
                if ((silent && missing != null) || missingPartly) {
                    finishAll(res.getString("1197"), false, results);
                    return;
                }
            } else
                if (!silent && missing != null || missingPartly) {
                    JLbsSettingsDialog settingDialog = 
                        openSettingsDialog(res, defaultFieldCrypto, settings,
                            results, settingsFile);
                    // A cancelled dialog writes a failure result under resource key 1225 and ends
                    // the run; otherwise the dialog's edited properties replace the loaded ones.
                    if(settingDialog.isCanceled()){
                        finishAll(res.getString("1225"), false, results);
                        return ;
                    }
                    settings = settingDialog.getProperties();
                }

            // This must run after the dialog so the static fields hold the edited values that the
            // privileged action reads.
            getPropertiesFromSettings(defaultFieldCrypto, settings);

            // Only the exact values en and tr switch bundles (to en_EN and tr_TR); any other value
            // keeps the default-locale bundle used so far.
            if (ms_langProperty != null && ms_langProperty.equals(EN)) {
                res = ResourceBundle.getBundle("com/eltevan/esignature/resources/ResBundle",
                    new Locale(EN, EN.toUpperCase()));
            }
            if (ms_langProperty != null && ms_langProperty.equals(TR)) {
                res = ResourceBundle.getBundle("com/eltevan/esignature/resources/ResBundle",
                    new Locale(TR, TR.toUpperCase()));
            }

            // In verify-only mode the run stops here without writing a result; the finally block
            // still exits the JVM.
            if (Boolean.parseBoolean(ms_verifyOnlyProperty)) {
                return;
            }

            if (ms_moduleProperty == null || ms_moduleProperty.equals("")) {
                finishAll(res.getString("1192"), false, results);
                return;
            }

            // The slot is parsed only when USE_HSM is true. With USE_HSM=true and SLOT_ID=2 the
            // field stays "2"; with USE_HSM=false it becomes "0". Text that is not a number throws
            // NumberFormatException, which the outer catch reports.
            boolean hsm = Boolean.parseBoolean(ms_useHSMProperty);
            int slotId = 0;
            String slot = ms_slotIdProperty;
            if (slot != null && hsm) {
                slotId = Integer.parseInt(slot);
            }
            ms_slotIdProperty = "" + slotId;

            // The license path was resolved in processArguments, so processArguments must run
            // before this; a missing file throws and is reported by the outer handler.
            LicenseUtil.setLicenseXml(new FileInputStream(new File(Utility.ensureFilePathWithSystem(ms_lisansFile))));
            
            // The JVM-wide HTTP and HTTPS proxy is set only when the flag is on and both host and
            // port are present; the proxy user and password fields are not applied here.
            if (useProxy && ms_proxyHostProperty != null && ms_proxyPortProperty != null) {
                System.setProperty("http.proxyHost", ms_proxyHostProperty);
                System.setProperty("http.proxyPort", ms_proxyPortProperty);
                System.setProperty("https.proxyHost", ms_proxyHostProperty);
                System.setProperty("https.proxyPort", ms_proxyPortProperty);
            }
            // This is read again from the possibly edited settings, unlike tsSupport above, so the
            // dialog's choice decides whether a timestamp config is built.
            final boolean useTS = getTSSupportProp(settings);
            // Any exception thrown inside run propagates out of doPrivileged to the outer catch,
            // except ConfigurationException, which is handled inside.
            AccessController.doPrivileged(new PrivilegedAction() {

                @Override
                public Object run() {
                	// The certificate store copy in the home folder is refreshed before the
                	// signing dialog needs it.
                	sertifikaDeposuYukle();
                    // Several files are passed as one '#'-separated string, so "a.xml#b.xml" gives
                    // two entries; with no '#' each array holds one entry.
                    String[] inputFiles = ms_inputProperty.split("#");
                    String[] outputFiles = ms_outputProperty.split("#");
                    TimestampConfig tsConfig = null;
                    try {
                    	 if(useTS){
                             // The match is exact and case-sensitive, so only "sha-512" selects
                             // SHA-512 and any other value, including "SHA-512", falls back to
                             // SHA-256.
                             if(ms_tsDigestProperty.equals(SHA_512)){
                                 tsConfig = new TimestampConfig(ms_tsUrlProperty,
                                        ms_tsUserProperty,
                                        ms_tsPassProperty,
                                        DigestAlg.SHA512); 
                             }else{
                                 tsConfig = new TimestampConfig(ms_tsUrlProperty,
                                        ms_tsUserProperty,
                                        ms_tsPassProperty,
                                        DigestAlg.SHA256);
                             }
                             
                    	 }
                    	 // Registers three card ATR values with the card template class before the
                    	 // signing dialog is built.
                    	 AkisTemplate.addATR("3B9F978131FE4580655443D2210831C073F6218081055B");
                    	 AkisTemplate.addATR("3B9F978131FE4580655443E4210831C073F6218081056D");
                    	 AkisTemplate.addATR("3B9F968131FE4580655443D3210831C073F6218081055B");
                    	 // tsConfig stays null when timestamp support is off.
                    	 SignDialog signDialog = new SignDialog(SignDialog.PROCESS_TYPE_SIGN,
                                                 					inputFiles,
                                                 					outputFiles,
                                                 					tsConfig,
                                                 					ms_signerRoleProperty,
                                                 					ms_vknProperty);
                         signDialog.setSize(400, 480);
                         signDialog.setLocationRelativeTo(null);
                         signDialog.setTitle("İmza Sihirbazı");
                         // Because the dialog is modal, setVisible(true) blocks until the user
                         // closes it, so the cancel check after it sees the final state.
                         signDialog.setModal(true);
                         // If the dialog was already cancelled while being built, it is never
                         // shown and no result is written.
                         if(signDialog.isCanceled()) return null;
                         signDialog.setVisible(true);
                         // User cancellation is reported as a failure result; finishAll's
                         // IOException is caught here because run cannot throw checked exceptions.
                         if(signDialog.isCanceled()){
                         	try {
								finishAll("İşlem kullanıcı tarafından iptal edildi ", false,
										results);
								return null;
							} catch (IOException e) {
								e.printStackTrace();
								return null;
							}
                         }
                         signDialog.setVisible(false);
					} catch (ConfigurationException e1) {
						// A configuration error from the timestamp setup or dialog is written as a
						// failure result with the exception's message.
						e1.printStackTrace();
						try {
							finishAll(e1.getMessage(), false, results);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
                    return null;
                }
            });
        } catch (Exception e) {
            // A numeric exception message is treated as a resource key. For example, a message of
            // "1192" becomes the localized text for 1192. A non-numeric, null or unknown-key
            // message is used as it stands. Resource 187 and the localized message are then
            // appended.
            String errorMessage;
            try {
                e.printStackTrace();
                Integer.parseInt(e.getMessage());
                errorMessage = res.getString(e.getMessage());
            } catch (NumberFormatException ex) {
                errorMessage = e.getMessage();
            } catch (MissingResourceException ex) {
                errorMessage = e.getMessage();
            }
            if (e != null)
                errorMessage = errorMessage + " " + res.getString("187") + e.getLocalizedMessage();

            e.printStackTrace();
            finishAll(errorMessage, false, results);
            return;
        } finally {
            // Runs after every path through the try, including early returns and errors, and
            // always exits with status 0, so callers must read the result file for the outcome.
            System.exit(0);
        }
    }


	/**
	 * Creates ~/.sertifikadeposu if needed and copies the store file from ms_sertifikaDeposuFile
	 * into it when no copy exists there or when the source is larger by byte length.
	 */
	private static void sertifikaDeposuYukle() {
        String sertifikaKlasor = System.getProperty("user.home") + "/.sertifikadeposu";
        // Set to "0" on every call, before any file work, including the paths that return early.
        System.setProperty( "sertifika.size", "0" );
        if (!(new File(sertifikaKlasor).exists())) {
            boolean basarili = new File(sertifikaKlasor).mkdir();
            if (!basarili) {
                JOptionPane.showMessageDialog(null, "Sertifika deposu için :" + sertifikaKlasor + " klasörü oluşturulamadı.",
                        "Hata Mesajı", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        
        try {
            // File.length returns 0 for a missing file, so a missing home copy gives size 0, and a
            // missing source is never larger than an existing copy.
            long size = new File(sertifikaKlasor + "/" + SERTIFIKA_DEPOSU).length();
            String pathname = Utility.ensureFilePathWithSystem(ms_sertifikaDeposuFile);
            File svt = new File(pathname);

            if (new File(sertifikaKlasor + "/" + SERTIFIKA_DEPOSU).exists()) {
                // For example, with a 10,000-byte home copy, a 12,000-byte source overwrites it
                // while an 8,000-byte source leaves it alone.
                if (svt.length() > size) {
                    Utility.writeBytesToFile(Utility.getBytesFromFile(pathname),
                            System.getProperty("user.home") + "/.sertifikadeposu/" + SERTIFIKA_DEPOSU);
                }
            } else {
                Utility.writeBytesToFile(Utility.getBytesFromFile(pathname),
                        System.getProperty("user.home") + "/.sertifikadeposu/" + SERTIFIKA_DEPOSU);
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Sertifika deposu oluþturulamadı.",
                    "Hata Mesajı", JOptionPane.ERROR_MESSAGE);
        }
	}

	/**
	 * Copies the five resource files from ms_resourceDir into ~/.contextdeposu and returns that
	 * folder so later paths point at the local copies; it returns null if the folder cannot be
	 * made or any copy fails.
	 */
	private static String contextYukle() {
        String contextDir = System.getProperty("user.home") + "/.contextdeposu";
        if (!(new File(contextDir).exists())) {
            boolean basarili = new File(contextDir).mkdir();
            if (!basarili) {
                JOptionPane.showMessageDialog(null, "Context deposu için :" + contextDir + " klasörü oluşturulamadı.",
                        "Hata Mesajı", JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }
        try {
        // One failed copy skips the rest and goes to the catch, so the folder may hold only some
        // of the files.
        String pathname = Utility.ensureFilePathWithSystem(ms_resourceDir);
         Utility.writeBytesToFile(Utility.getBytesFromFile(Utility.    appendPath(
                 		pathname, SERTIFIKA_DEPOSU)),
                 			System.getProperty("user.home")
                            + "/.contextdeposu/"
                            + SERTIFIKA_DEPOSU);
         Utility.writeBytesToFile(Utility.getBytesFromFile(Utility.    appendPath(
                 		pathname, CERTVAL_POL_MM)),
                 			System.getProperty("user.home")
                            + "/.contextdeposu/"
                            + CERTVAL_POL_MM);
         Utility.writeBytesToFile(Utility.getBytesFromFile(Utility.    appendPath(
                 		pathname, CERTVAL_POL)),
                 			System.getProperty("user.home")
                            + "/.contextdeposu/"
                            + CERTVAL_POL);
         Utility.writeBytesToFile(Utility.getBytesFromFile(Utility.    appendPath(
         		pathname, LISANS)),
			System.getProperty("user.home")
           + "/.contextdeposu/"
           + LISANS);
         Utility.writeBytesToFile(Utility.getBytesFromFile(Utility.    appendPath(
         		pathname, XML_SIGNATURE_CONFIG)),
			System.getProperty("user.home")
        	+ "/.contextdeposu/"
        	+ XML_SIGNATURE_CONFIG);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Context deposu oluşturulamadı.",
                    "Hata Mesajı", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return contextDir;
	}

	
	/**
	 * The dialog is modal, so this returns only after the user closes it, and the caller then
	 * reads isCanceled and getProperties from the returned dialog.
	 */
	private static JLbsSettingsDialog openSettingsDialog(ResourceBundle res,
            IFieldCrypto defaultFieldCrypto, Properties settings,
            Properties results, String settingsFile) throws IOException {
        JLbsSettingsDialog settingsDialog =
            new JLbsSettingsDialog(res,
                settings, settingsFile, defaultFieldCrypto, results, ms_IsSettingGiven);
        settingsDialog.setModal(true);
        settingsDialog.setLocationRelativeTo(null);
        settingsDialog.setVisible(true);
        return settingsDialog;
    }

    /**
     * Copies every setting into the static fields. The get...Prop helpers are called here for
     * their side effect of setting the matching flag field, and their return values are ignored.
     */
    private static void getPropertiesFromSettings(IFieldCrypto defaultFieldCrypto, 
            Properties settings) throws UnsupportedEncodingException {
        getSilentProp(settings);
        ms_langProperty = settings.getProperty(LANGUAGE);
        ms_sigTypeProperty = settings.getProperty(SIGNATURE_TYPE);
        ms_certTypeProperty = settings.getProperty(CERTIFICATE_TYPE);
        ms_tsUrlProperty = settings.getProperty(TIME_STAMP_URL);
        ms_tsUserProperty = settings.getProperty(TIME_STAMP_USER);
        ms_tsPassProperty = settings.getProperty(TIME_STAMP_PASS);
        ms_tsDigestProperty = settings.getProperty(TIME_STAMP_DIGEST);
        // An absent or empty digest falls back to sha-256 before the privileged action compares
        // it.
        if(Utility.isEmpty(ms_tsDigestProperty)){
            ms_tsDigestProperty = SHA_256;
        }
        // Each credential-like value (timestamp user and password, proxy user and password,
        // certificate serial, token PIN) that is not empty is replaced by the result of
        // Utility.getEncrypted with the current ms_IsSettingGiven; empty ones are kept as they
        // are.
        if (!Utility.isEmpty(ms_tsUserProperty))
            ms_tsUserProperty = Utility.getEncrypted(ms_tsUserProperty, defaultFieldCrypto, ms_IsSettingGiven);
        if (!Utility.isEmpty(ms_tsPassProperty))
            ms_tsPassProperty = Utility.getEncrypted(
                ms_tsPassProperty, defaultFieldCrypto,ms_IsSettingGiven);
        ms_signerRoleProperty = settings.getProperty(SIGNER_ROLE);
        ms_rootElementProperty = settings.getProperty(ROOT_ELEMENT);
        getTSSupportProp(settings);
        ms_aSupportProperty = settings.getProperty(ARCHIVE_SUPPORT);
        ms_moduleProperty = settings.getProperty(MODULE_NAME);
        ms_certHandleProperty = settings.getProperty(CERT_HANDLE);
        // The input and output strings, possibly '#'-joined lists, pass whole through
        // Utility.ensureFilePathWithSystem before being split later.
        ms_inputProperty = Utility.ensureFilePathWithSystem(settings.getProperty(INPUT_FILE));
        ms_outputProperty = Utility.ensureFilePathWithSystem(settings.getProperty(OUTPUT_FILE));
        
        getUseProxyProp(settings);
        ms_proxyUserProperty = settings.getProperty(PROXY_USER);
        ms_proxyPassProperty = settings.getProperty(PROXY_PASS);
        if (!Utility.isEmpty(ms_proxyUserProperty))
        	ms_proxyUserProperty = Utility.getEncrypted(
                ms_proxyUserProperty, defaultFieldCrypto, ms_IsSettingGiven);
        if (!Utility.isEmpty(ms_proxyPassProperty))
        	ms_proxyPassProperty = Utility.getEncrypted(
                ms_proxyPassProperty, defaultFieldCrypto, ms_IsSettingGiven);
        ms_proxyPortProperty = settings.getProperty(PROXY_PORT);
        ms_proxyHostProperty = settings.getProperty(PROXY_HOST);
        ms_slotIdProperty = settings.getProperty(SLOT_ID);
        ms_tokenPINProperty = settings.getProperty(TOKEN_PIN);
        ms_certSerialProperty = settings.getProperty(CERT_SERIAL);
        if (!Utility.isEmpty(ms_certSerialProperty))
        	ms_certSerialProperty = Utility.getEncrypted(
                ms_certSerialProperty, defaultFieldCrypto, ms_IsSettingGiven);
        if (!Utility.isEmpty(ms_tokenPINProperty))
        	ms_tokenPINProperty = Utility.getEncrypted(
                ms_tokenPINProperty, defaultFieldCrypto, ms_IsSettingGiven);
        ms_verifyOnlyProperty = settings.getProperty(VERIFY_ONLY);
        ms_crlOnlyProperty = settings.getProperty(CRL_ONLY);
        ms_vknProperty=settings.getProperty(VKN_NO);
        getUseHSMProp(settings);
    }

    /**
     * Each helper stores the raw setting in its field and returns Boolean.parseBoolean of it, so a
     * missing key or any text other than a case-insensitive "true" gives false.
     */
    private static boolean getUseProxyProp(Properties settings) {
        ms_proxyProperty = settings.getProperty(USE_PROXY);
        return Boolean.parseBoolean(ms_proxyProperty);
    }
    private static boolean getUseHSMProp(Properties settings) {
        ms_useHSMProperty = settings.getProperty(USE_HSM);
        return Boolean.parseBoolean(ms_useHSMProperty);
    }

    private static boolean getTSSupportProp(Properties settings) {
        ms_tsSupportProperty = settings.getProperty(TIME_STAMP_SUPPORT);
        return Boolean.parseBoolean(ms_tsSupportProperty);
    }

    private static boolean getSilentProp(Properties settings) {
        ms_silentProperty = settings.getProperty(SILENT);
        return Boolean.parseBoolean(ms_silentProperty);
    }

    /**
     * Argument layout: args[0] is the encrypted security string, args[1] is an optional settings
     * path, and args[2] is an optional resource directory. It returns the settings file name, or
     * null after writing a failure result.
     */
    private static String processArguments(String[] args, ResourceBundle res,
            IFieldCrypto defaultFieldCrypto, Properties settings, Properties results, 
            String decryptedSecuyrityStr) throws IOException, FileNotFoundException {
        InputStream configStream = null;
        try {
        // With TEST off, a missing or unencrypted args[0], a missing phrase, an unparsable date or
        // a stale date each write a failure result and return null.
        if (!TEST) {
            String securityStr = null;
            try {
                securityStr = args[0];
            }catch (ArrayIndexOutOfBoundsException e) {
                finishAll(res.getString("1193"), false, results);  return null;
            }
            if (Utility.isEncryptedString(securityStr)) {
                decryptedSecuyrityStr =
                    Utility.getEncryptedDelphiString(securityStr, defaultFieldCrypto);
                if (!decryptedSecuyrityStr.contains(SECURITY_PHRASE)){
                    finishAll(res.getString("196"), false, results); return null;
                }
                // Only the phrase text is removed, and the remainder must read like "25-03-2024
                // 14:05:30" in the dd-MM-yyyy HH:mm:ss pattern.
                String dateStr = decryptedSecuyrityStr.replace(SECURITY_PHRASE, "");
                SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
                Date date = null;
                try {
                    date = formatter.parse(dateStr);
                } catch (ParseException e) {
                    String message = e.getMessage();
                    finishAll(message == null ? e.getClass().getName() : message, false, results);
                    return null;
                }
                // Both bounds are strict: if now is 10:00:30, a stamp of 09:59:45 passes, while
                // 09:59:29 (too old) or 10:00:40 (in the future) fails.
                Date now = new Date();
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, -1);
                Date oneMinBefore = cal.getTime();
                if (oneMinBefore.before(date) && now.after(date)) {
                } else {
                    finishAll(res.getString("1195"), false, results);  return null;
                }
            } else {
                finishAll(res.getString("1194"), false, results); return null;
            }
        }
        try {
            // A missing third argument just leaves the resource directory null, and every resource
            // path falls back to a bare file name.
            ms_resourceDir = args[2];
        }catch (ArrayIndexOutOfBoundsException e) {
        }
   	 	if (!Utility.isEmpty(ms_resourceDir)){
   	 		ms_resourceDir = ms_resourceDir.replaceAll("\"", "");
	        // A path starting with two backslashes, such as a network share, is replaced by the
	        // local folder contextYukle fills, so later paths read the copied files.
	        if (ms_resourceDir.startsWith("\\\\")){
	        	ms_resourceDir = contextYukle();
	        }
	 		ms_certvalPolFile = Utility.ensureFilePathWithSystem(
	 				Utility.appendPath(ms_resourceDir,  CERTVAL_POL));
            ms_certvalPolMMFile = Utility.ensureFilePathWithSystem(
            		Utility.appendPath(ms_resourceDir,  CERTVAL_POL_MM));
            ms_xmlsignatureConfigFile = Utility.ensureFilePathWithSystem(
            		Utility.appendPath(ms_resourceDir,  XML_SIGNATURE_CONFIG));
            ms_lisansFile = Utility.ensureFilePathWithSystem(
            		Utility.appendPath(ms_resourceDir,  LISANS));
            ms_sertifikaDeposuFile = Utility.ensureFilePathWithSystem(
            		Utility.appendPath(ms_resourceDir,  SERTIFIKA_DEPOSU));
   	 	} else {
   	 		ms_certvalPolFile = CERTVAL_POL;
   	 		ms_certvalPolMMFile = CERTVAL_POL_MM;
   	 		ms_xmlsignatureConfigFile = XML_SIGNATURE_CONFIG;
   	 		ms_lisansFile = LISANS;
   	 		ms_sertifikaDeposuFile = SERTIFIKA_DEPOSU;  
        }
        ms_settingsFile = null;
        try{
        	// A non-empty args[1] is loaded here and the method returns at once; a missing or
        	// empty one falls through to the bundled default.
        	ms_settingsFile = args[1];
            if(!Utility.isEmpty(ms_settingsFile)){
                ms_IsSettingGiven = true;
                configStream = new FileInputStream(
                		Utility.ensureFilePathWithSystem(ms_settingsFile));
                // The settings file is read as ISO-8859-9 text, the same charset finishAll uses to
                // write results.
                Reader r = new InputStreamReader(configStream, "ISO-8859-9");
                settings.load(r);
                return ms_settingsFile;
            }
        }catch (ArrayIndexOutOfBoundsException e) {

        }
        // This is null or empty when args[1] is missing or empty. In that case the bundled
        // Default.properties is read from the classpath with the default Properties encoding.
        if (Utility.isEmpty(ms_settingsFile)) {
            // getResourceAsStream returns null when Default.properties is not on the classpath,
            // and Properties.load would then fail.
            configStream = Signer.class.getClassLoader()
                    .getResourceAsStream(SETTINGS);
            ms_settingsFile = SETTINGS;
        } else {
            configStream = new FileInputStream(ms_settingsFile);
        }
        settings.load(configStream);
        return ms_settingsFile;
        } finally {
            // The finally also runs after the early return above, so the stream opened for args[1]
            // is closed too.
            if (configStream != null)
                configStream.close();
        }
    }

    /**
     * Does nothing unless TEST is set; then it encrypts a sample value under a lock on
     * PortCrypto.class, prints it, passes it through Utility.getEncryptedString, and prints that
     * result.
     */
    private static void testFieldCrypto() {
        if (TEST) {
        String encData = null;
        try {
            IFieldCrypto defaultFieldCrypto = DBFieldCrypto.getDefaultFieldCrypto();
            synchronized (PortCrypto.class) {
                encData = (String) defaultFieldCrypto.encrypt(String.class,
                    "12345");
            }
            System.out.println(encData);
            String decrypted = Utility.getEncryptedString(encData, defaultFieldCrypto);
            System.out.println(decrypted);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    }

    /**
     * Check properties loaded from configuration file to make
     * sure that they contain all required parameters
     * @param attrMap
     * @param requiredAttrs
     * @return unavailable attributes
     */
    private static<K,V> Set<K> validate(Properties attrMap, Set<K> requiredAttrs)
    {
        // For example, settings with every interactive key except VKN_NO give {VKN_NO}. Only keys
        // actually loaded count, not Properties defaults.
        Set<K> attrs = (Set<K>) attrMap.keySet();
        if(!attrs.containsAll(requiredAttrs)){
            Set<K> missing = new HashSet<K>(requiredAttrs);
            missing.removeAll(attrs);
            return missing;
        }
        return null;
    }

    /**
     * Records the message and result flag in the given results object, so keys set earlier are
     * kept, and writes the whole set to the results file, replacing any earlier file.
     */
    public static void finishAll(String message, boolean result, Properties results) throws IOException {
        results.setProperty(SYSTEM_MESSAGE, message);
        results.setProperty(SYSTEM_RESULT, Boolean.toString(result));
        OutputStream output = null;
        try {
        	// When a settings path was given, the result goes next to that file. For example,
        	// args[1] "C:/jobs/a.properties" gives C:/jobs/System.result.
        	if(ms_IsSettingGiven){
        		File parentFile = getParentDirOfSettingsFile();
        		String resultsFile = Utility.appendPath(parentFile.getAbsolutePath(), RESULTS);
        		output = new FileOutputStream(resultsFile);
        	}else output = new FileOutputStream(RESULTS);
        	// Properties.store flushes the writer, so the bytes are written before the finally
        	// closes the stream.
        	Writer w = new OutputStreamWriter(output, "ISO-8859-9");
        	results.store(w, null);
        } finally {
            if (output != null)
                output.close();
        }
    }

    /**
     * Used by finishAll to place the results file; it creates the parent directory if it is
     * missing, so the write does not fail on an absent folder.
     */
    public static File getParentDirOfSettingsFile(){
        // absolute, so that a bare file name still has a parent directory
        File sFile = new File(ms_settingsFile).getAbsoluteFile();
        File parentFile = sFile.getParentFile();
        // The return value of mkdirs is not checked; if creating the directory fails, opening the
        // results file fails later.
        if (!parentFile.exists())
            sFile.getParentFile().mkdirs();
        return parentFile;
    }
}
