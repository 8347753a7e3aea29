/*
 * Collects the static helpers for one licence exchange: a random nonce for the request, the app
 * checksum, response-code mapping, and SHA1withRSA verification of the signed reply. The class is
 * never instantiated and holds no state besides one shared random generator.
 */
package com.garronex.aiowidgets.core.licensing.util;

import android.content.Context;
import android.util.Base64;

import com.garronex.aiowidgets.build.SignatureHash;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;

/**
 * Licence helpers of services.AioLicensingService, only the members it calls.
 * The key and action strings of the service are hidden: decodeString and generatePublicKey are
 * stand-ins that decode nothing (project rule), so no licensing service is ever found and no reply
 * can be verified. The response-code mappings of the original are not known: classify and translate
 * are stand-ins that return the code unchanged. Nothing here lets a check pass.
 */
public final class LicenseUtils {
	/**
	 * One generator shared by every nonce request instead of a new one per call.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private LicenseUtils() {
	}

	/**
	 * Stand-in: the hidden text is not decoded; null is returned, as for text that cannot be decoded.
	 */
	public static String decodeString(final String encoded) {
		return null;
	}

	/**
	 * Stand-in: the hidden key is not decoded; null is returned, and verifySignature refuses every
	 * reply without a key.
	 */
	public static PublicKey generatePublicKey(final String encodedKey) {
		return null;
	}

	/**
	 * Nonce sent with each request; the reply must echo it.
	 */
	public static int generateNonce() {
		// Any int is possible, negatives and zero included, so no value can be reserved to mean
		// "no nonce".
		return RANDOM.nextInt();
	}

	/**
	 * Checksum of the app: the hash of its signing certificate (build.SignatureHash; -1 when it
	 * cannot be read). The service compares it with the same value HttpFetcher takes for the debug
	 * signature.
	 */
	public static int computeChecksum(final Context context) {
		return SignatureHash.getSignatureHash(context);
	}

	/**
	 * Stand-in: the original mapping is not known, so the code is returned unchanged.
	 */
	public static int translateResponseCode(final int responseCode) {
		return responseCode;
	}

	/**
	 * Stand-in: the original mapping is not known, so the code is returned unchanged.
	 */
	public static int classifyResponseCode(final int responseCode) {
		return responseCode;
	}

	/**
	 * True only if the Base64 signature is a valid SHA1withRSA signature of the data under the key;
	 * a missing key, data or signature, or any failure, gives false.
	 */
	public static boolean verifySignature(final PublicKey publicKey, final String data, final String signature) {
		// Checked first, so no Signature object is created for an incomplete reply.
		if (publicKey == null || data == null || signature == null) {
			return false;
		}
		try {
			final Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			// The verifier must see exactly the bytes that were signed, so data is encoded as
			// UTF-8 here.
			verifier.update(data.getBytes("UTF-8"));
			// Malformed Base64 makes decode throw IllegalArgumentException, which the catch below
			// turns into false.
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Any failure, such as an unsupported algorithm, a key of the wrong type or a corrupt
			// signature, counts as not verified instead of reaching the caller.
			return false;
		}
	}
}
