/*
 * Static helpers in three groups: decrypting stored field values through an IFieldCrypto, with a
 * variant that reads a leading flag character; normalizing and joining file paths; and reading and
 * writing whole files as byte arrays.
 */
package com.eltevan.esignature.api;

import com.eltevan.data.crypto.IFieldCrypto;
import com.eltevan.data.crypto.PortCrypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tr.gov.norverix.uekae.esya.asn.util.AsnIO;

public class Utility
{
	/**
	 * Judges by length alone: any string of 44 or more characters counts as encrypted, and a null
	 * argument throws.
	 */
	public static boolean isEncryptedString(String str) {
		int size = str.length();
		if (size >= 44)
			return true;
		return false;
	}

	public static String getEncrypted(String value, IFieldCrypto defaultFieldCrypto, boolean isSettingGiven) {
		if (!isSettingGiven)
			return getEncryptedString(value, defaultFieldCrypto);
		else
			return getEncryptedDelphiString(value, defaultFieldCrypto);

	}

	/**
	 * Holding the PortCrypto class lock keeps other threads from seeing the temporarily changed
	 * static ENC_BUFFER_FIX flag, which the finally block restores.
	 */
	public static String getEncryptedDelphiString(String value, IFieldCrypto defaultFieldCrypto) {
		synchronized (PortCrypto.class) {
			boolean state = PortCrypto.ENC_BUFFER_FIX;
			try {
				// The first character is a flag: '0' turns ENC_BUFFER_FIX off and any other
				// character turns it on. An empty value throws at charAt.
				PortCrypto.ENC_BUFFER_FIX = value.charAt(0) != '0';
				value = value.substring(1);

				int size = value.length();
				// After the flag is removed, a 45-character body is cut to 44 and a 77-character
				// body to 76. For example, "1" followed by 45 characters leaves the first 44.
				if (size == 45) {
					String sValue = value;
					sValue = sValue.substring(0, 44);
					value = sValue;
				}

				if (size == 77) {
					String sValue = value;
					sValue = sValue.substring(0, 76);
					value = sValue;
				}

				String encStr = getEncryptedString(value, defaultFieldCrypto);
				// A failed decryption comes back as null and is returned here as an empty string.
				if (encStr == null)
					encStr = "";
				return encStr.trim();
			} finally {
				PortCrypto.ENC_BUFFER_FIX = state;
			}
		}
	}

	/**
	 * Returns decrypt's result cast to String and turns any exception into null.
	 */
	public static String getEncryptedString(String value, IFieldCrypto defaultFieldCrypto) {
		try {
			value = (String) defaultFieldCrypto.decrypt(String.class, value);
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Replaces every '/' and '\' with the platform separator; for example, on Windows "a/b\c"
	 * becomes "a\b\c". null is returned unchanged.
	 */
	public static String ensureFilePathWithSystem(String path)
    {
		if (path == null) return path;
        StringBuffer newF = new StringBuffer(path);
        for (int i = 0; i < newF.length(); i++)
        {
            if (newF.charAt(i) == '/' || newF.charAt(i) == '\\')
            {
                newF.setCharAt(i, File.separatorChar);
            }            
        }
        return newF.toString();
    }
	
	public static boolean isEmpty(String s) {
        if (s == null || s.length() == 0)
            return true;
        else
            return false;
    } 
	public static String getTempDirectory () {
        return System.getProperty("java.io.tmpdir");
    }
	/**
	 * For example, on Unix appendPath("/tmp", "/a.xml") gives "/tmp/" + "a.xml" = "/tmp/a.xml".
	 */
	public static String appendPath(String path, String fileName)
	{
		return ensurePath(path) + ensureFileName(fileName);
	}
	public static String ensurePath(String path)
	{
		return ensurePath(path, File.separatorChar);
	}
	/**
	 * Removes only one leading separator, so "//x" becomes "/x".
	 */
	public static String ensureFileName(String path)
	{
		if (isEmpty(path))
		{
			return path;
		}

		if (path.startsWith(File.separator))
		{
			return path.substring(1);
		}

		return path;
	}

	public static String ensurePath(String path , char separator)
	{
		String result = path != null ? path : "";
		
		// Appends the separator unless it is already the last character. For null or "",
		// lastIndexOf and length - 1 are both -1, so the result is "" with no separator.
		if (result.lastIndexOf(separator) != result.length() - 1)
		{
			result = result + separator;
		}
		
		return result;
	}
	/**
	 * Returns null for an empty path or an IOException; the stream is closed by
	 * try-with-resources.
	 */
	public static File writeToFile(String path, byte[] signedData) {
        if(isEmpty(path))
        {
            return null;
        }
        File psSignedFile = new File(path);
        try (FileOutputStream os = new FileOutputStream(psSignedFile)) {
			os.write(signedData);
	        os.flush();
			return psSignedFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
        return null;
        
    }
	/**
	 * Reads in 4 KB chunks until read returns -1 and then closes the caller's stream. available()
	 * only sizes the initial buffer.
	 */
	public static byte[] readFile(InputStream is) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream(is.available());
        byte[] bytes = new byte[4096];
        int read;
        while ((read = is.read(bytes, 0, bytes.length)) > 0)
        {
            content.write(bytes, 0, read);
        }
        is.close();
        return content.toByteArray();        
    }
	public static void writeBytesToFile(byte[] bytes, String fname) throws IOException {
		AsnIO.dosyayaz(bytes, fname);
	}
	/**
	 * Returns null rather than throwing when the file does not exist.
	 */
	public static byte[] getBytesFromFile(String fname) throws IOException {
		File f = new File(fname);
		if (!f.exists())
			return null;
		return AsnIO.dosyadanOKU(fname);
	}
	
	
}
