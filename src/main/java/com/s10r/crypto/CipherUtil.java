package com.s10r.crypto;

import com.s10r.util.S10RException;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;

/**
 * Lists and checks the password based (PBE) ciphers of the installed JCE providers.
 */
public class CipherUtil {

	/**
	 * The algorithm a new container is encrypted with.
	 */
	private static final String PREFERRED_ALGORITHM = "PBEWithSHA1AndDESede";

	/**
	 * Maps each provider name to its PBE cipher algorithms, both sorted. Only algorithms the
	 * provider also has a key factory for are listed, so each one can encrypt a container.
	 */
	public static Map<String, Set<String>> getPbeProviders() {
		Map<String, Set<String>> providers = new TreeMap<String, Set<String>>();
		for (Provider provider : Security.getProviders()) {
			for (Provider.Service service : provider.getServices()) {
				String algorithm = service.getAlgorithm();
				if ("Cipher".equals(service.getType()) && algorithm.toUpperCase().startsWith("PBE")
						&& provider.getService("SecretKeyFactory", algorithm) != null) {
					Set<String> algorithms = providers.get(provider.getName());
					if (algorithms == null) {
						algorithms = new TreeSet<String>();
						providers.put(provider.getName(), algorithms);
					}
					algorithms.add(algorithm);
				}
			}
		}
		return providers;
	}

	/**
	 * Throws S10RException when the provider is not installed or does not offer the algorithm.
	 */
	public static void checkProviderAlgorithm(String provider, String algorithm) {
		try {
			Cipher.getInstance(algorithm, provider);
			SecretKeyFactory.getInstance(algorithm, provider);
		} catch (GeneralSecurityException e) {
			throw new S10RException("unusable provider (" + provider + ") / algorithm (" + algorithm + ")", e);
		}
	}

	public static boolean isPreferredAlgoritm(String algorithm) {
		return PREFERRED_ALGORITHM.equals(algorithm);
	}
}
