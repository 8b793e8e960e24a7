/*
 * Derives a key of dkLen bytes from a password, a salt and an iteration count in the PBKDF2
 * manner, using a Mac as the pseudo-random function. The constructors only store their inputs
 * through setters; a javax.crypto PBEParameterSpec is first converted with AutoJCE.toJCEX. process
 * does all the work: the output is split into blocks of hLen bytes, each computed independently
 * and copied in order, with the last block truncated if needed.
 */
package com.lordara.provider.crypto.pkcs5;

import com.lordara.cryptox.Mac;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.mac.HMACKey;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.PBEParameterSpec;

public class PBKDF2 extends PBKDF {
    protected Mac mac = null;

    public PBKDF2(PBEKey pbeKey, PBEParameterSpec javaPbeParameter, Mac mac, int derivedKeyLength) {
        // Converts the javax.crypto parameter spec to the cryptox one, then defers to the cryptox
        // constructor.
        this(pbeKey, (com.lordara.cryptox.spec.PBEParameterSpec)(AutoJCE.toJCEX(javaPbeParameter)), mac, derivedKeyLength);
    }

    public PBKDF2(PBEKey pbeKey, com.lordara.cryptox.spec.PBEParameterSpec pbeParameter, Mac mac, int derivedKeyLength) {
        setSalt(pbeParameter.getSalt());
        setIterationCount(pbeParameter.getIterationCount());
        setDerivedKeyLength(derivedKeyLength);
        setMac(mac);
        setPassword(pbeKey);
    }

    public PBKDF2(PBEKey pbeKey, PBEParameterSpec javaPbeParamSpec, int derivedKeyLength) throws NoSuchAlgorithmException {
        this(pbeKey, (com.lordara.cryptox.spec.PBEParameterSpec)(AutoJCE.toJCEX(javaPbeParamSpec)), derivedKeyLength);
    }

    public PBKDF2(PBEKey pbeKey, com.lordara.cryptox.spec.PBEParameterSpec pbeParamSpec, int derivedKeyLength) throws NoSuchAlgorithmException {
        setSalt(pbeParamSpec.getSalt());
        setIterationCount(pbeParamSpec.getIterationCount());
        setDerivedKeyLength(derivedKeyLength);

        // When no Mac is supplied, HMACwithSHA1 serves as the pseudo-random function.
        setMac(Mac.getInstance("HMACwithSHA1"));
        setPassword(pbeKey);
    }

    public void setMac(Mac mac) {
        this.mac = mac;
    }

    public byte[] process() {
        int hLen = mac.getMacLength();
        int l, i, c;
        // Example with hLen 20 and dkLen 32: nBlocks is 1 plus 1 for the 12 leftover octets,
        // giving 2 blocks, and the second contributes only its first 12 bytes.
        int nLastOctets = dkLen % hLen;
        int nBlocks = dkLen / hLen;
        byte[] U;

        if (nLastOctets != 0) {
            nBlocks++;
        }

        byte[] derivedKey = new byte[dkLen];
        byte[] F = new byte[hLen];
        byte[] lArray;
        HMACKey passwordKey = new HMACKey(password);

        for (l = 0; l < nBlocks; l++) {
            try {
                // Initialising again with the password key before each MAC makes every computation
                // start from the same keyed state.
                mac.init(passwordKey);
            } catch (InvalidKeyException e) {
            }

            mac.update(salt);

            // big-endian 32-bit block index, starting at 1
            lArray = new byte[4];
            // For l equal to 0, the index bytes are 00 00 00 01; for l equal to 255, they are 00
            // 00 01 00.
            lArray[3] = (byte) ((l + 1) & 0x0ff);
            lArray[2] = (byte) (((l + 1) & 0x0ff00) >> 8);
            lArray[1] = (byte) (((l + 1) & 0x0ff0000) >> 16);
            lArray[0] = (byte) (((l + 1) & 0x0ff000000) >> 24);
            // U1 is the MAC of the salt followed by the 4-byte index.
            U = mac.doFinal(lArray);

            System.arraycopy(U, 0, F, 0, hLen);

            // Each later U is the MAC of the previous U and is XORed into F. With iterationCount 1
            // this loop does not run, and F is simply U1.
            for (c = 1; c < iterationCount; c++) {
                try {
                    mac.init(passwordKey);
                } catch (InvalidKeyException e) {
                }

                U = mac.doFinal(U);

                for (i = 0; i < hLen; i++) {
                    F[i] ^= U[i];
                }
            }

            if ((l + 1) == nBlocks && nLastOctets != 0) {
                // Block l lands at offset hLen times l; only the final block of a non-multiple
                // length is cut to nLastOctets bytes.
                System.arraycopy(F, 0, derivedKey, hLen * l, nLastOctets);
            } else {
                System.arraycopy(F, 0, derivedKey, hLen * l, hLen);
            }
        }

        return derivedKey;
    }
}
