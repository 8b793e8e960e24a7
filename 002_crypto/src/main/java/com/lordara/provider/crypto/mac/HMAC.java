/*
 * Computes HMAC over a MessageDigest chosen by name, using a fixed 64-byte block. The inner digest
 * mdi takes the key XOR 0x36 pad and then the message. The outer digest mdo takes the key XOR 0x5c
 * pad and then the inner hash. engineInit must succeed before any update or final call; the isInit
 * flag enforces this by throwing IllegalStateException. After each engineDoFinal and engineReset,
 * both digests have already been fed their pads, so the same key serves further messages without
 * another init.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.spec.SecretKeySpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

public class HMAC extends MacSpi {
    /**
     * Static, so all instances share it, and each constructor call stores its algorithm name here.
     */
    public static String algorithm = "SHA";

    private byte[] key;
    /**
     * Key XOR pad blocks are kept after init so that reset and doFinal can prime the digests
     * again.
     */
    private byte[] ipad = new byte[64];
    private byte[] opad = new byte[64];
    private byte[] buffer;
    private MessageDigest mdi;
    private MessageDigest mdo;
    private boolean isInit = false;

    public HMAC(String alg) {
        algorithm = alg;
        try {
            mdi = MessageDigest.getInstance(alg);
            mdo = MessageDigest.getInstance(alg);
        } catch (Exception e) {
        }
        // Sized to the digest output because engineDoFinal writes the inner hash here before
        // feeding it to the outer digest; both digests use one algorithm, so the lengths match.
        buffer = new byte[mdo.getDigestLength()];
    }

    protected int engineGetMacLength() {
        return mdo.getDigestLength();
    }

    protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
        // The pads are cleared because setKey copies only key.length bytes, so a shorter key would
        // otherwise keep the tail of the previous key. The cleared bytes also act as zero padding.
        // The reset runs while isInit is false, so the digests start empty rather than primed with
        // old pads.
        isInit = false;
        for (int i = 0; i < 64; i++) {
            ipad[i] = 0;
            opad[i] = 0;
        }
        engineReset();
        if (key == null) {
            throw new InvalidKeyException("hmac key is null");
        }

        if (!((key instanceof HMACKey) || (key instanceof SecretKeySpec) || (key instanceof javax.crypto.spec.SecretKeySpec) || (key instanceof SecretKey) 
        || (key instanceof com.lordara.cryptox.SecretKey))) {  
            
            throw new InvalidKeyException("not hmac key");
        }
        this.key = key.getEncoded();
        setKey(this.key);
        isInit = true;
    }

    private void setKey(byte[] key) {
        // keys longer than the block size are hashed first
        if (key.length > 64) {
            try {
                MessageDigest md = MessageDigest.getInstance(mdi.getAlgorithm());            
                md.update(key);
                key = md.digest();                
            } catch (Exception e) {
            }
        }
        // Example: a 20-byte key gives pad bytes 0 to 19 equal to key XOR 0x36 (or 0x5c), and
        // bytes 20 to 63 equal to the constant alone. A key over 64 bytes is first reduced to the
        // digest length, for example 20 bytes with SHA-1.
        System.arraycopy(key, 0, ipad, 0, key.length);
        System.arraycopy(key, 0, opad, 0, key.length);
        for (int i = 0; i < 64; i++) {
            ipad[i] ^= (byte) 0x36;
            opad[i] ^= (byte) 0x5c;
        }
        mdi.update(ipad);
        mdo.update(opad);
    }

    protected void engineReset() {
        // the key stays: both digests start again from its pads
        mdi.reset();
        mdo.reset();
        if (isInit) {
            mdi.update(ipad);
            mdo.update(opad);
        }
    }

    protected void engineUpdate(byte input) {
        if (!isInit) {
            throw new IllegalStateException("MAC not initialized.");
        }
        // Message bytes go only to the inner digest; the outer digest gets data only in
        // engineDoFinal.
        mdi.update(input);
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        if (!isInit) {
            throw new IllegalStateException("MAC not initialized.");
        }
        mdi.update(input, offset, len);
    }

    protected byte[] engineDoFinal() {
        if (!isInit) {
            throw new IllegalStateException("MAC not initialized.");
        }
        try {
            // This call writes the inner hash into buffer and resets mdi. The mdo.digest call that
            // follows resets mdo, which is why both need their pads again afterwards.
            mdi.digest(buffer, 0, buffer.length);
            mdo.update(buffer);
            byte outterPadded[] = mdo.digest();
            // prime both digests again for the next message
            mdi.update(ipad);
            mdo.update(opad);
            return outterPadded;
        } catch (Exception e) {
            return null;
        }
    }
}
