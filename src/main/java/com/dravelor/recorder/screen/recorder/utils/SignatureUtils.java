/*
 * Reads the app's own package info with its signatures and hashes the first signing certificate's
 * bytes with SHA-1. The 20-byte digest comes back as 40 lowercase hex characters. Any failure,
 * from the lookup to the digest, returns null.
 */
package com.dravelor.recorder.screen.recorder.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The app's signing certificate as an SHA-1 hex string.
 */
public class SignatureUtils {

    /** Null when the package manager gives no signature. */
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // Only the first signature is hashed; any further signers are ignored.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops a negative byte such as -1 from widening to a negative
                // int, so it prints as "ff", always two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
