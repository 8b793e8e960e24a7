/*
 * Holds a KCDSA public key, the value Y with domain parameters P, Q and G, and converts it to and
 * from an encoding built with PublicKeyInfo and reported as X.509 format. The key body is a single
 * DER INTEGER Y, unlike the private key's SEQUENCE. A modified flag decides whether getEncoded
 * rebuilds the structure or returns the cached encoding.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class KCDSAPublicKeyImpl implements KCDSAPublicKey
{

    private BigInteger Y;
    private KCDSAParameterSpec spec;
    private PublicKeyInfo kinfo;
    /**
     * False here, unlike the private key, so an object from the no-argument constructor encodes
     * its empty PublicKeyInfo as it stands.
     */
    private boolean modified = false; 

    public KCDSAPublicKeyImpl()
    {
        kinfo = new PublicKeyInfo();
    }

    public KCDSAPublicKeyImpl(BigInteger Y, BigInteger P, BigInteger Q, BigInteger G)
                throws InvalidKeyException
    {
        this.Y = Y;
        spec = new KCDSAParameterSpec(P,Q,G);
        kinfo = new PublicKeyInfo();
        modified = true;
    }

    public KCDSAPublicKeyImpl(byte[] pubkey)
                throws InvalidKeyException
    {
        try {
            kinfo = new PublicKeyInfo(pubkey);

            // The algorithm identifier must equal the KCDSA OID; any failure becomes an
            // InvalidKeyException carrying the cause's message.
            if(!kinfo.getAlg().equals("1.2.410.200004.1.21"))
                throw new InvalidKeyException("this algorithm is not KCDSA");

            AlgorithmParameters ap =
                AlgorithmParameters.getInstance("KCDSA");
            ap.init(kinfo.getAlgParameter());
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
    
            DERDecoder dec = new DERDecoder(kinfo.getPublicKeyAsByteArray());
            // The key body is decoded as a bare INTEGER with no enclosing SEQUENCE.
            Y = dec.decodeInteger();
            // Set so that the first getEncoded rebuilds the encoding from Y and spec.
            modified = true;
        } catch (Exception ex) {
            throw new InvalidKeyException(ex.getMessage());
        }
    }

    public KCDSAParams getParams()
    {
        return spec;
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
        return "X.509";
    }

    /**
     * Writes the algorithm OID, the parameters encoded through this library's provider and the
     * INTEGER Y into kinfo once, then serves kinfo's encoding. Errors print a stack trace and
     * return null.
     */
    public byte[] getEncoded()
    {
        byte[] ret = null;

        try {
        	if (!modified) {
            	return (kinfo.getEncoded()); 
        	}

            AlgorithmParameters param = AlgorithmParameters.getInstance("KCDSA", LordaraProvider.NAME);
            param.init(spec);
            kinfo.setAlgName("1.2.410.200004.1.21");
            kinfo.setAlgParameter(param.getEncoded());
            DEREncoder enc = new DEREncoder();
            enc.encodeInteger(Y);
            byte[] key = enc.toByteArray();
            kinfo.setPublicKey(key);
            ret = kinfo.getEncoded();
            modified = false;
        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return ret;
    }

    static Class kcdsaParameterSpecClass = null;
}
