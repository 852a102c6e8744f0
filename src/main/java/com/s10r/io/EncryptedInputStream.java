package com.s10r.io;

import com.s10r.util.S10RException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Reads what EncryptedOutputStream wrote. The whole stream is decrypted when it is opened, so a
 * wrong password or a stream that is no encrypted container fails at once with S10RException.
 */
public class EncryptedInputStream extends FilterInputStream {

	/**
	 * Pre-0.7 files were encrypted with this provider and algorithm.
	 */
	private static final String LEGACY_PROVIDER = "SunJCE";
	private static final String LEGACY_ALGORITHM = "PBEWithMD5AndDES";

	/**
	 * Encoded cipher parameters are a few dozen bytes; a longer header means a foreign stream.
	 */
	private static final int MAX_PARAMS_LENGTH = 1024;

	public EncryptedInputStream(InputStream in, String password) {
		this(in, password, LEGACY_PROVIDER, LEGACY_ALGORITHM);
	}

	public EncryptedInputStream(InputStream in, String password, String provider, String algorithm) {
		super(decrypt(in, password, provider, algorithm));
	}

	private static InputStream decrypt(InputStream in, String password, String provider, String algorithm) {
		try {
			DataInputStream header = new DataInputStream(in);
			int paramsLength = header.readInt();
			if (paramsLength <= 0 || paramsLength > MAX_PARAMS_LENGTH) {
				throw new S10RException("not an encrypted stream (header length = " + paramsLength + ")");
			}
			byte[] encodedParams = new byte[paramsLength];
			header.readFully(encodedParams);
			AlgorithmParameters params = AlgorithmParameters.getInstance(algorithm, provider);
			params.init(encodedParams);
			Cipher cipher = Cipher.getInstance(algorithm, provider);
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(algorithm, provider)
					.generateSecret(new PBEKeySpec(password.toCharArray())), params);
			return new ByteArrayInputStream(cipher.doFinal(header.readAllBytes()));
		} catch (GeneralSecurityException e) {
			throw new S10RException(e);
		} catch (IOException e) {
			throw new S10RException(e);
		}
	}
}
