/*
 * Holds a KCDSA private key: the secret X, the public Y and the domain parameters P, Q and G. It
 * is built either from those values or from a PKCS#8 encoding. That encoding's algorithm
 * identifier must match the KCDSA OID, and its key body is a DER SEQUENCE of X then Y. getEncoded
 * rebuilds that structure while the modified flag is set and afterwards returns the cached
 * PrivateKeyInfo encoding.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class KCDSAPrivateKeyImpl implements KCDSAPrivateKey
{

    private BigInteger X;
    private BigInteger Y;
    private KCDSAParameterSpec spec;
    private PrivateKeyInfo pkinfo = new PrivateKeyInfo();
    /**
     * True means the PKCS#8 encoding must be rebuilt from X, Y and spec; getEncoded clears it
     * after a successful build.
     */
    private boolean modified = true;

    /**
     * Leaves X, Y and spec null.
     */
    public KCDSAPrivateKeyImpl()
    {
    }

    public KCDSAPrivateKeyImpl(BigInteger X, BigInteger Y,
                               BigInteger P, BigInteger Q, BigInteger G)
        throws InvalidKeyException
    {
        this.X = X;
        this.Y = Y;
        spec = new KCDSAParameterSpec(P,Q,G);
    }

    public KCDSAPrivateKeyImpl(byte[] privkey)
        throws InvalidKeyException
    {
        try {
            pkinfo = new PrivateKeyInfo(privkey);
            // Any parse or parameter error, including an OID mismatch, is rethrown as
            // InvalidKeyException carrying the original exception's text.
            if(!pkinfo.getAlgorithm().equals("1.2.410.200004.1.21"))
                throw new InvalidKeyException("this algorithm is not KCDSA");
            AlgorithmParameters ap =
                AlgorithmParameters.getInstance("KCDSA");
            ap.init(pkinfo.getParameters());
            // The spec class is resolved by name once and cached in the static field below.
            Class c = kcdsaParameterSpecClass;
            if (c == null) {
                try { c = Class.forName(
                    "com.lordara.provider.crypto.spec.KCDSAParameterSpec");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                kcdsaParameterSpecClass = c;
            }
            spec = (KCDSAParameterSpec)
                    ap.getParameterSpec(c);
            DERDecoder dec = new DERDecoder(pkinfo.getPrivateKey());

            int seq = dec.decodeSequence();
            {
                X = dec.decodeInteger();
                Y = dec.decodeInteger();
            }
            dec.endOf(seq);

            // Kept true so the first getEncoded re-encodes from the parsed values instead of
            // returning the input bytes.
            modified = true;
        } catch (Exception e) {
            throw new InvalidKeyException(e.toString());
        }
    }

    public KCDSAParams getParams()
    {
        return spec;
    }

    public BigInteger getX()
    {
        return X;
    }

    public BigInteger getY()
    {
        return Y;
    }

    public String getAlgorithm()
    {
        return "KCDSA";
    }

    public String getFormat()
    {
        return "PKCS#8";
    }

    /**
     * The parameters are encoded through this library's own provider. On any failure the stack
     * trace is printed and null is returned; modified stays true, so a later call tries again.
     */
    public byte[] getEncoded()
    {
        byte[] ret = null;
        try {
            if (!modified) {
            	return (pkinfo.getEncoded()); 
            }
            AlgorithmParameters param = AlgorithmParameters.getInstance("KCDSA", LordaraProvider.NAME);
            param.init(spec);
            pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.410.200004.1.21", param.getEncoded()));
            DEREncoder enc = new DEREncoder();

            int seq = enc.encodeSequence();
            {
                enc.encodeInteger(X);
                enc.encodeInteger(Y);
            }
            enc.endOf(seq);
            byte[] key = enc.toByteArray();
            pkinfo.setPrivateKey(key);
            ret = pkinfo.getEncoded();
            modified = false;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return ret;
    }

    /**
     * Shared by all instances and filled lazily by the byte-array constructor.
     */
    static Class kcdsaParameterSpecClass = null;
}
