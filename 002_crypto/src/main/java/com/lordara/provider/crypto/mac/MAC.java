/*
 * Computes a CBC-style block-cipher MAC. Input is gathered into blocks of blocksize bytes, each
 * block is XORed with the previous cipher output and encrypted, and the first macLength bytes of
 * the last output form the MAC. The chaining value starts as all zeros, and engineDoFinal fills
 * the last partial block with zero bytes. engineInit must run before updates because it keys the
 * cipher and creates the buffers. engineDoFinal ends with engineReset, leaving the instance ready
 * for the next message under the same key.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.MacSpi;
import com.lordara.provider.crypto.spec.MacParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * implementation of "algorithm independent" part of MAC defined in ISO 9797-1
 */
public class MAC extends MacSpi {
    private String algorithm = "DES";
    private Cipher cip;
    private int macLength;
    private Key key;
    private byte[] temp = new byte[1];
    private byte[] buffer;
    private byte[] out;
    private int pos;
    private int blocksize;
    private boolean empty = true;


    public MAC(String alg, int blocksize, int macLength) {
        try {
            algorithm = alg;
            cip = Cipher.getInstance(algorithm);
        } catch (Exception e) {
        }

        this.blocksize = blocksize;
        // The MAC cannot exceed one block; for example, MAC(alg, 8, 12) gives macLength 8.
        this.macLength = macLength > blocksize ? blocksize : macLength;
    }

    public MAC(String alg, int blocksize) {
        this(alg, blocksize, blocksize);
    }

    protected int engineGetMacLength() {
        return macLength;
    }

    protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException{
        if (params instanceof MacParameterSpec) {
            int m = ((MacParameterSpec)params).getMacLength();
            // A length outside 1 to blocksize is ignored, and the previous macLength stays.
            if(m > 0 && m <= blocksize) {
                macLength = m;
            }
        }

        this.key = key;
        setKey(key);
        buffer = new byte[blocksize];
        out = new byte[blocksize];
        pos = 0;
        empty = true;
    }

    private void setKey(Key key) throws InvalidKeyException {
        try {
            cip.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    protected void engineReset() {
        try {
            // A fresh cipher is created and keyed again from the stored key, so cipher state from
            // the previous message is not carried into the next one.
            cip = Cipher.getInstance(algorithm);
            setKey(key);
        } catch (Exception e) {
        }
        // the next MAC starts with no chaining value and an empty block
        out = new byte[blocksize];
        pos = 0;
        empty = true;
    }

    protected void engineUpdate(byte input) {
        // Reuses the one-byte temp array, so single-byte updates take the same path as array
        // updates.
        temp[0] = input;
        engineUpdate(temp, 0, 1);
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        int q = (len + pos);
        int r=0;
        int len2=0;
        // empty stays true only while every update since init or reset had zero length.
        // engineDoFinal uses it to tell an empty message from one that ended exactly on a block
        // boundary.
        empty = empty && len == 0;
        if(q < blocksize) {
            System.arraycopy(input, offset, buffer, pos, len);
            pos += len;
        } else {
            // a full block is ready: chain it with the previous output and encrypt
            System.arraycopy(input, offset, buffer, pos, (blocksize - pos));
            // Example with blocksize 8, pos 5 and len 10: 3 input bytes complete the block, which
            // is chained and encrypted, and the remaining 7 bytes recurse to land in buffer with
            // pos 7.
            byte[] tt = inputXor(buffer);
            out = cip.update(tt, 0, blocksize);
            len2 = len - (blocksize - pos);
            int consumed = blocksize - pos;
            pos = 0;
            if(len2 > 0) {
                // Each recursion level consumes at most one block, so a long input recurses once
                // per full block.
                engineUpdate(input, offset + consumed, len2);
            }
        }                
    }

    private byte[] inputXor(byte[] input) {
        byte[] aa = new byte[blocksize];
        for(int i = 0; i < blocksize; i++) {
            aa[i] = (byte) (input[i] ^ out[i]);
        }
        return aa;
    }

    protected byte[] engineDoFinal() {
        // zero padding: a message that fills its last block gets no extra block
        byte[] t = new byte[(pos == 0 && !empty) ? 0 : blocksize - pos];
        // Examples with blocksize 8: after 10 bytes, pos is 2 and 6 zero bytes complete the block.
        // After 16 bytes, a zero-length update leaves pos and out unchanged. With no input at all,
        // one full zero block is encrypted, so an empty message still yields a MAC.
        engineUpdate(t, 0, t.length);
        byte[] result = new byte[macLength];
        System.arraycopy(out, 0, result, 0, macLength);
        engineReset();
        return result;
    }
}
