/*
 * Implements KCDSA signing and verification as a java.security.Signature engine over the group
 * given by P, Q and G. Each init call stores the key values. initialize then sizes the work
 * buffers to the digest length and seeds the message digest with Z, the public value Y packed into
 * 64 bytes, so message bytes from engineUpdate are hashed as Hash(Z || M). Signing computes R =
 * Hash(G^K mod P), E = (R xor H) mod Q and S = X(K − E) mod Q. Verification rebuilds Y^S·G^E mod P
 * and compares its hash with R. After each sign or verify the digest is reseeded with Z, so the
 * same object can take further messages without a new init.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.util.ArrayComparator;

import java.math.BigInteger;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;

public class KCDSA extends Signature
{

    /**
     * Accumulates Z followed by the message, and its digest becomes H; initialize and reset put Z
     * back into it.
     */
    private MessageDigest dataSeed; 
    /**
     * Scratch digest for hashing the padded W value; digest() resets it after each use, so
     * generateR and isEqual each start from an empty state.
     */
    private MessageDigest TMP_md;  

    private KCDSAParams params; 
    /**
     * Domain parameters and key values copied from the key at init time; presetX is set only by
     * the signing inits.
     */
    private BigInteger presetP;
    private BigInteger presetQ;
    private BigInteger presetG;
    private BigInteger presetX;
    private BigInteger presetY;

    /**
     * Work buffers allocated in initialize: H, R and E_byte are digestLen bytes each, and Z is the
     * 64-byte Y block.
     */
    private byte[] H;
    private byte[] E_byte;
    private byte[] R;
    private byte[] Z;

    private int digestLen;

    /**
     * signingRandom is chosen once by the first getSigningRandom call, from appRandom or a new
     * SecureRandom, and kept afterwards; appRandom is set only by the two-argument engineInitSign.
     */
    private SecureRandom signingRandom;
    private SecureRandom appRandom;
    protected String hashAlgorithm;

    final static BigInteger ZERO = BigInteger.valueOf(0);

    /**
     * Two independent digests of the same algorithm are created, and any lookup failure becomes a
     * RuntimeException. The Signature name is the hash name followed by "withKCDSA".
     */
    public KCDSA(String hashAlgorithm) throws NoSuchAlgorithmException
    {
        super(hashAlgorithm + "withKCDSA");
        this.hashAlgorithm = hashAlgorithm;

        try {
            dataSeed = MessageDigest.getInstance(hashAlgorithm);
            TMP_md = MessageDigest.getInstance(hashAlgorithm);
            digestLen = dataSeed.getDigestLength();    
        } catch (Exception e) {
            throw new RuntimeException(
                    hashAlgorithm+" is not supported");
        }
    }

    protected void engineInitSign(PrivateKey privateKey)
        throws InvalidKeyException
    {
        if (!(privateKey instanceof KCDSAPrivateKey)) {
            throw new InvalidKeyException(
                    "not a KCDSA private key: "+privateKey);
        }
        KCDSAPrivateKey kcdsaPrivateKey = (KCDSAPrivateKey)privateKey;
        // X and Y must be stored before initialize runs, because initialize builds Z from presetY.
        presetX = (kcdsaPrivateKey).getX();
        presetY = (kcdsaPrivateKey).getY();
        initialize(kcdsaPrivateKey.getParams());
    }

    protected void engineInitSign(PrivateKey privateKey, SecureRandom random)
        throws InvalidKeyException
    {
        if (!(privateKey instanceof KCDSAPrivateKey)) {
            throw new InvalidKeyException(
                    "not a KCDSA private key: "+privateKey);
        }
        KCDSAPrivateKey kcdsaPrivateKey = (KCDSAPrivateKey)privateKey;
        presetX = kcdsaPrivateKey.getX();
        presetY = kcdsaPrivateKey.getY();
        appRandom = random;
        initialize(kcdsaPrivateKey.getParams());
    }

    protected void engineInitVerify(PublicKey publicKey)
        throws InvalidKeyException
    {
        if (!(publicKey instanceof KCDSAPublicKey)) {
            throw new InvalidKeyException(
                    "not a KCDSA public key: "+publicKey);
        }
        KCDSAPublicKey kcdsaPublicKey = (KCDSAPublicKey) publicKey;
        // Verification needs only Y; presetX keeps whatever a previous signing init stored.
        presetY = kcdsaPublicKey.getY();
        initialize(kcdsaPublicKey.getParams());
    }

        /**
         * String-keyed parameters are not supported, and both this method and engineGetParameter
         * always throw.
         */
        protected void engineSetParameter(String params, Object param)
                        throws InvalidParameterException 
        {
                throw new InvalidParameterException("this method is depecated.");
        }

    protected void engineSetParameter(java.security.spec.AlgorithmParameterSpec
            params) throws InvalidAlgorithmParameterException
    {
        // Only a KCDSAParams spec is accepted; it replaces P, Q and G without touching Z or the
        // digest state.
        if (params instanceof KCDSAParams) {
            setParams((KCDSAParams)params);
        } else {
            throw new InvalidAlgorithmParameterException();
        }
    }

        protected Object engineGetParameter(String param)
                        throws InvalidParameterException 
        {
                throw new InvalidParameterException("this method is depecated.");
        }

    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    protected byte[] engineSign()
        throws SignatureException
    {
        byte[] sig = (byte[]) null;

        try {
            BigInteger K;
            BigInteger S;
    
            // H is taken once before the loop because reading the digest consumes the message.
            // Each retry draws a new K and recomputes R, E and S until S is nonzero.
            generateH();
            do {
                K = generateK();
                generateR(K);
                BigInteger E = generateE();
                S = generateS(K, E);
            } while (S.compareTo(ZERO) == 0);
    
            // Encodes the digestLen-byte R together with S.
            KCDSASignedData sd = new KCDSASignedData(R, S);
            sig = sd.getEncoded();
        } catch (Exception e) {
            throw new SignatureException(e.getMessage());
        } finally {
            // Re-seed the digest with Z so the next signature starts from Hash(Z || ...), also
            // after an exception.
            reset();
        }
        return sig;
    }

    /**
     * Runs the same computation as engineSign(), writes the encoding into outbuf at offset and
     * returns its length. An undersized buffer raises SignatureException only after the signature
     * is computed, and the digest is still reseeded.
     */
    protected int engineSign(byte[] outbuf, int offset, int len) throws
                        SignatureException
    {
        byte[] sig = (byte[]) null;

        try {
            BigInteger K;
            BigInteger S;
    
            generateH();
            do {
                K = generateK();
                generateR(K);
                BigInteger E = generateE();
                S = generateS(K, E);
            } while (S.compareTo(ZERO) == 0);
    
            KCDSASignedData sd = new KCDSASignedData(R, S);
            sig = sd.getEncoded();
            // Size is checked against the allotted len and the buffer end.
            if (sig.length > len || sig.length > outbuf.length - offset)
				throw new SignatureException("Too Short Buffer");
			System.arraycopy(sig, 0, outbuf, offset, sig.length);
        } catch (Exception e) {
            throw new SignatureException(e.getMessage());
        } finally {
            reset();
        }
        return sig.length;
    }

    /**
     * Message bytes go only into dataSeed, after the Z prefix placed there by initialize or reset.
     */
    protected void engineUpdate(byte b) throws SignatureException
    {
        try {
            dataSeed.update((byte) b);
        } catch (Exception e) {
            throw new SignatureException(e.toString());
        }
    }

    protected void engineUpdate(byte[] b, int off, int len)
        throws SignatureException
    {
        try {
            dataSeed.update(b, off, len);
        } catch (Exception e) {
            throw new SignatureException(e.toString());
        }
    }

    /**
     * Rejects an R whose length differs from the digest length, and any S outside 1..Q-1, before
     * any modular arithmetic. Every exception, including those two checks, surfaces as a
     * SignatureException with the same generic message. A hash mismatch returns false.
     */
    protected boolean engineVerify(byte[] sigBytes)
        throws SignatureException
    {
        byte[] RR = (byte[]) null;
        BigInteger SS = null;

        try {
            KCDSASignedData sd = new KCDSASignedData(sigBytes);
            RR = sd.getR();
            SS = sd.getS();
            if (RR.length != digestLen)
                throw new SignatureException("Invalid R length");

            if (SS.compareTo(presetQ) >= 0 || SS.compareTo(ZERO) <= 0)
                throw new SignatureException("Invalid S");

            // The received R is copied into the R field because generateE and isEqual both read
            // that field.
            System.arraycopy(RR, 0, R, 0, digestLen);
            generateH();
            BigInteger EE = generateE();
            BigInteger WW = generateWW(SS, EE);
            
            return isEqual(WW);
        } catch (Exception e) {
            throw new SignatureException("invalid encoding for signature");
        } finally {
            // Re-seed the digest with Z for the next verify, whether or not this one failed.
            reset();
        }
    }

    /**
     * Hashes W exactly as generateR does and compares the result with R.
     */
    private boolean isEqual(BigInteger W)
    {

	boolean result = false;
   	byte[] r;
	byte[] w = W.toByteArray();
	// toByteArray adds a leading zero sign byte when the top bit is set; dropping it makes W hash
	// as an unsigned big-endian value.
	if ((w[0] == 0) && (w[1] & (byte)(1<<7)) != 0) {
		byte[] w2 = new byte[w.length - 1];
		System.arraycopy(w, 1, w2, 0, w2.length);
		w = w2;
	}

		// Left-pads W with zero bytes to P's length in whole bytes. For a 1024-bit P, p_len is
		// 128, so a 126-byte W is hashed after two zero bytes.
		int p_len = presetP.bitLength()/8;
		int w_len = w.length;
		int i = w_len;
		for(; i < p_len ; i++){
			TMP_md.update((byte)0x00);
		}
		TMP_md.update(w);
    	r = TMP_md.digest();

        // check if the byte arrays are equal
        result = ArrayComparator.equals(r, R);

        return result;
    }

    /**
     * Draws K by rejection: fill Q.bitLength()/8 random bytes and retry while K ≥ Q. For a 160-bit
     * Q that is 20 bytes, so each draw is below 2^160 and the result lies in 0..Q-1.
     */
    private BigInteger generateK()
    {
        byte[] r = new byte[presetQ.bitLength()/8];
        BigInteger K;

        getSigningRandom();

        do {
            signingRandom.nextBytes(r);
            K = new BigInteger(1, r);
        } while (K.compareTo(presetQ) != -1);
        return K;
    }

    /**
     * Computes Y^S · G^E mod P, the value whose padded hash must equal R.
     */
    private BigInteger generateWW(BigInteger S, BigInteger E)
    {
        BigInteger YS = presetY.modPow(S, presetP);
        BigInteger GE = presetG.modPow(E, presetP);
        BigInteger YSGE = YS.multiply(GE);
        return YSGE.mod(presetP);
    }

    /**
     * Computes W = G^K mod P, strips the sign byte, left-pads W to P's byte length and writes the
     * digest directly into R.
     */
    private void generateR(BigInteger K) throws DigestException
    {
        BigInteger W = presetG.modPow(K, presetP);

	byte[] w = W.toByteArray();
	if ((w[0] == 0) && (w[1] & (byte)(1<<7)) != 0) {
		byte[] w2 = new byte[w.length - 1];
		System.arraycopy(w, 1, w2, 0, w2.length);
		w = w2;
	}	
	
        int p_len = presetP.bitLength()/8;
        int w_len = w.length;
        int i = w_len;	  
        
        for(; i < p_len ; i++){
        	TMP_md.update((byte)0x00);
        }	
        TMP_md.update(w);
        TMP_md.digest(R, 0, digestLen);
    }

    private void generateH() throws DigestException
    {
    	dataSeed.digest(H, 0, digestLen);
    }

    /**
     * E_byte holds R XOR H byte by byte; it is read as an unsigned integer and reduced mod Q.
     */
    private BigInteger generateE()
    {
        for (int i=0; i< digestLen; i++)
            E_byte[i] = (byte)((R[i]) ^ (H[i]));
        BigInteger t = new BigInteger(1, E_byte);
        return (t.mod(presetQ));
    }

    /**
     * K − E may be negative, but BigInteger.mod still returns a value in 0..Q-1.
     */
    private BigInteger generateS(BigInteger K, BigInteger E)
    {
        BigInteger KE = K.subtract(E);
        BigInteger XKE = presetX.multiply(KE);
        return (XKE.mod(presetQ));
    }

    private SecureRandom getSigningRandom()
    {
        if (signingRandom == null)
        {
            if (appRandom != null)
                signingRandom = appRandom;
            else
                signingRandom = new SecureRandom();
        }
        return signingRandom;
    }
    
    /**
     * Runs at the end of every init: allocates the buffers, packs Y into Z, seeds dataSeed with Z,
     * then loads P, Q and G.
     */
    private void initialize(KCDSAParams kcdsaparams)
    {
        H = new byte[digestLen];
        E_byte = new byte[digestLen];
        R = new byte[digestLen];
        Z = new byte[64];

	// Y -> Z
        byte[] t = presetY.toByteArray();
		// right-align Y in Z, keeping at most its last 64 bytes
		int tIdx = t.length > 64 ? t.length - 64 : 0;
		// Example: a 129-byte toByteArray (a 1024-bit Y with a sign byte) gives tIdx 65, zIdx 0,
		// zLen 64. A 20-byte array gives tIdx 0, zIdx 44, zLen 20, leaving 44 leading zeros.
		int zIdx = t.length > 64 ? 0 : 64 - t.length;
		int zLen = t.length > 64 ? 64 : t.length;
        System.arraycopy(t, tIdx, Z, zIdx, zLen);
        
        // Resetting first discards any bytes fed before a re-init.
        dataSeed.reset();
        dataSeed.update(Z);
        setParams((KCDSAParams)kcdsaparams);
    }

	/**
	 * Returns dataSeed to its state right after initialize, holding only Z.
	 */
	private void reset() {
		dataSeed.reset();
        dataSeed.update(Z);
	}

    private void setParams(KCDSAParams kcdsaParameterSpec)
    {
        presetP = kcdsaParameterSpec.getP();
        presetQ = kcdsaParameterSpec.getQ();
        presetG = kcdsaParameterSpec.getG();
    }

}
