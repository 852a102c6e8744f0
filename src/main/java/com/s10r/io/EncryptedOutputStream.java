package com.s10r.io;

import com.s10r.util.S10RException;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Encrypts what is written to it with a password based cipher. The stream starts with the
 * length and the encoding of the cipher's parameters (a random salt, the iteration count and,
 * where the algorithm has one, its IV), which EncryptedInputStream reads back.
 */
public class EncryptedOutputStream extends FilterOutputStream {

	private static final int SALT_LENGTH = 8;
	private static final int ITERATIONS = 10000;

	public EncryptedOutputStream(OutputStream out, String password, String provider, String algorithm) {
		super(createCipherStream(out, password, provider, algorithm));
	}

	private static OutputStream createCipherStream(OutputStream out, String password, String provider, String algorithm) {
		try {
			byte[] salt = new byte[SALT_LENGTH];
			new SecureRandom().nextBytes(salt);
			Cipher cipher = Cipher.getInstance(algorithm, provider);
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(algorithm, provider)
					.generateSecret(new PBEKeySpec(password.toCharArray())), new PBEParameterSpec(salt, ITERATIONS));
			byte[] params = cipher.getParameters().getEncoded();
			DataOutputStream header = new DataOutputStream(out);
			header.writeInt(params.length);
			header.write(params);
			return new CipherOutputStream(out, cipher);
		} catch (GeneralSecurityException e) {
			throw new S10RException(e);
		} catch (IOException e) {
			throw new S10RException(e);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}
}
