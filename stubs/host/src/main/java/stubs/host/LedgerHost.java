/*
 * Stand-in for the ledger application, the host that starts the Signer: it makes a fresh security
 * token and starts Signer with it, a settings file and a resource folder.
 */
package stubs.host;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.eltevan.data.crypto.DBFieldCrypto;
import com.eltevan.data.crypto.PortCrypto;
import com.eltevan.esignature.api.Signer;

public class LedgerHost {

	private static final String SECURITY_PHRASE = "SECURITY-PHRASE-PLACEHOLDER";

	private LedgerHost() {
	}

	/** Arguments: the settings file and the resource folder. */
	public static void main(String[] args) throws Exception {
		String token;
		synchronized (PortCrypto.class) {
			PortCrypto.ENC_BUFFER_FIX = true;
			token = (String) DBFieldCrypto.getDefaultFieldCrypto().encrypt(String.class,
					SECURITY_PHRASE + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
			PortCrypto.ENC_BUFFER_FIX = false;
		}
		String[] signerArgs = new String[args.length + 1];
		signerArgs[0] = token;
		System.arraycopy(args, 0, signerArgs, 1, args.length);
		Signer.main(signerArgs);
	}
}
