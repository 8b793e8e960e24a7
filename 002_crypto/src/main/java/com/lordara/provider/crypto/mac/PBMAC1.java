/*
 * Computes a PKCS#5 PBMAC1 MAC by deriving a key from a password and passing all MAC work to a
 * second Mac instance. engineInit requires a PBEKey and a PBMAC1ParameterSpec. It then derives
 * dkLen bytes with PBKDF2 from the spec's salt and iteration count, turns them into a secret key
 * for the named MAC algorithm, and initialises the delegate with that key. Every other engine
 * method forwards to the delegate, so engineInit must run first; before that, delegationMac is
 * null.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Mac;
import com.lordara.cryptox.MacSpi;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF2;
import com.lordara.provider.crypto.spec.PBMAC1ParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;

/**
 * Implementation of PKCS#5 PBMAC1.
 */
public class PBMAC1 extends MacSpi {
    /**
     * Replaced by each engineInit; holds the derived key and all message state.
     */
    Mac delegationMac;

    /* (non-Javadoc)
     * @see com.lordara.cryptox.MacSpi#engineGetMacLength()
     */
    protected int engineGetMacLength() {
      return delegationMac.getMacLength();
    }

    /* (non-Javadoc)
     * @see com.lordara.cryptox.MacSpi#engineInit(java.security.Key, java.security.spec.AlgorithmParameterSpec)
     */
    protected void engineInit(Key key, AlgorithmParameterSpec params)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (! (key instanceof PBEKey) ) {
            throw new InvalidKeyException("PBEKey is needed");
        }

        if (! (params instanceof PBMAC1ParameterSpec) ) {
            throw new InvalidAlgorithmParameterException("PBMAC1ParameterSpec is needed");
        }

        PBMAC1ParameterSpec pbmacParam = (PBMAC1ParameterSpec) params;
        PBEParameterSpec pbeParam =
          pbmacParam.getPBEParameterSpec();
        AlgorithmParameterSpec macParam = 
          pbmacParam.getMacParameterSpec(); 
        // Number of derived key bytes, passed to PBKDF2 as its output length.
        int dkLen = pbmacParam.getDkLen();
        String macName = pbmacParam.getAlgorithm();

      try {
          // A PBKDF2 built with this constructor uses HMACwithSHA1 as its pseudo-random function;
          // only the delegate's algorithm comes from the spec.
          byte[] derivedKey = (new PBKDF2((PBEKey)key, pbeParam, dkLen))
            .process();
          KeySpec delegationKeySpec = new SecretKeySpec(
            derivedKey, macName);
          // The raw key spec passes through the factory for macName, so the delegate receives a
          // key object made by that algorithm's own factory.
          SecretKeyFactory skf = SecretKeyFactory.getInstance(macName);

          SecretKey delegationKey = skf.generateSecret(delegationKeySpec);
          delegationMac = Mac.getInstance(macName);
          // Extra MAC parameters from the spec are optional; without them, the delegate is
          // initialised with the key alone.
          if(macParam == null)
            delegationMac.init(delegationKey);
          else
            delegationMac.init(delegationKey, macParam);
      }
      catch (NoSuchAlgorithmException e) {
          // Failed algorithm lookups for the factory or the Mac and a rejected key spec all
          // surface as InvalidAlgorithmParameterException, carrying the original exception text.
          throw new InvalidAlgorithmParameterException(e.toString());
      }
      catch (InvalidKeySpecException e) {
          throw new InvalidAlgorithmParameterException(e.toString());
      }
    }

    /* (non-Javadoc)
     * @see com.lordara.cryptox.MacSpi#engineUpdate(byte)
     */
    protected void engineUpdate(byte input) {
        delegationMac.update(input);
    }

    /* (non-Javadoc)
     * @see com.lordara.cryptox.MacSpi#engineUpdate(byte[], int, int)
     */
    protected void engineUpdate(byte[] input, int offset, int len) {
        delegationMac.update(input, offset, len);
    }

    /* (non-Javadoc)
     * @see com.lordara.cryptox.MacSpi#engineDoFinal()
     */
    protected byte[] engineDoFinal() {

        // The result length equals the delegate's MAC length, the same value engineGetMacLength
        // reports.
        return delegationMac.doFinal();
    }

    /* (non-Javadoc)
     * @see com.lordara.cryptox.MacSpi#engineReset()
     */
    protected void engineReset() {
        delegationMac.reset();
    }
}
