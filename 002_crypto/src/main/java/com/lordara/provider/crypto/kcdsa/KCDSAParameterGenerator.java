package com.lordara.provider.crypto.kcdsa;

import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * This class generates parameters appropriate for KCDSA.
 *
 */
public class KCDSAParameterGenerator extends AlgorithmParameterGeneratorSpi
{

        /* Some constants */
        static BigInteger ONE = BigInteger.valueOf(1);
        /**
         * Generates KCDSA domain parameters p = 2Jq + 1 with prime J and q, hashing with HAS160.
         */
        static BigInteger TWO = BigInteger.valueOf(2);
        static BigInteger TEN = BigInteger.valueOf(10);

        /* sizes of p and q in bits */
        int A = 1024;
        /**
         * Defaults are a 1024-bit p and a 160-bit q.
         */
        int B = 160;

        /* generated p, q, g and j */
        BigInteger P;
        BigInteger Q;
    BigInteger G;
    BigInteger J;
        BigInteger JJ;

        /* seed for generating p and q */
        byte[] seed;
        int count;  // steps to generate p, q

        /* use this to get the k bit random value */
        SecureRandom random;

        /* underlying message digest */
        MessageDigest md = null;

        public KCDSAParameterGenerator()
        {
                try {
                        md = MessageDigest.getInstance("HAS160");
                } catch (Exception ex) {
                        throw new RuntimeException(ex.getMessage());
                }
        }

        static final byte[] MASK={
                (byte)0xff, 0x7f, 0x3f, 0x1f, 0x0f, 0x07, 0x03, 0x01};

        /**
         * Fills buf with bits pseudo-random bits: block i is Hash(s || i), with 20-byte blocks
         * filled from the end of buf. The leftover r bits take the low bytes of one extra block,
         * and the top byte is masked to r%8 bits.
         */
        private void PRNG(byte[] s, byte[] buf, int bits)
                throws DigestException
        {
                int k = bits/160;
                int r = bits%160;
                int lastBytes = (r%8 != 0 ? r/8+1 : r/8);

                for (int i=0; i<k; i++) {
                        md.update(s);
                        md.update((byte)i);
                        // The fixed size 20 assumes a 160-bit digest.
                        md.digest(buf, buf.length-20*(i+1), 20);
                }

                md.update(s);
                md.update((byte)k);
                md.digest(tblk, 0, 20);
                System.arraycopy(tblk, 20-lastBytes, buf, 0, lastBytes);
                // MASK[0] is 0xff, so when r is a multiple of 8 no bits are cleared.
                buf[0] &= MASK[r%8];
        }

    /**
     * Generates the parameters.
     *
     * @return the new AlgorithmParameters object
     */
    protected AlgorithmParameters engineGenerateParameters()
    {
            try {
                        md.reset();
                        generatePandQ();
                        generateG();
                        AlgorithmParameterSpec s = new KCDSAParameterSpec
                                (P, Q, G, J, seed, count);

                        // Fields are cleared after use so repeated calls do not reuse the previous
                        // p, q or seed.
                        P = null;
                        Q = null;
                        G = null;
                        J = null;
                        seed = null;
                        count = -1;
                        AlgorithmParameters ap = AlgorithmParameters.getInstance("KCDSA");
                        ap.init(s);
                        return ap;
        } catch (Exception ex) {
                throw new RuntimeException("Failed to generate KCDSA parameters");
        }
    }

    byte[] tblk = new byte[20];
    public void generatePandQ() throws DigestException
    {
            if (random == null)  random = new SecureRandom();

                seed = new byte[B/8];

            byte[] u_ab = new byte[(A-B)/8];
                byte[] u_b = new byte[B/8];
            byte[] seed2 = new byte[seed.length+4];
                int cIdx = seed.length;

            boolean notFound = true;
                while (notFound) {
                        random.nextBytes(seed);
                        // J gets A-B-4 random bits, with its top and bottom bits forced on so it
                        // has full length and is odd.
                        PRNG(seed, u_ab, A-B-4);
                        u_ab[0] |= 0x80;
                u_ab[u_ab.length-1] |= 0x01;
                J = new BigInteger(1, u_ab);
                if (!J.isProbablePrime(80)) continue; // go back to while phase
                        JJ = J.multiply(TWO);
                        count = 0;
                System.arraycopy(seed, 0, seed2, 0, seed.length);
                // The 4-byte counter appended to the seed starts at zero for each new J.
                seed2[cIdx] = 0;
                seed2[cIdx+1] = 0;
                seed2[cIdx+2] = 0;
                seed2[cIdx+3] = 0;


                // Up to 2^22 q candidates are tried per J; after that a new seed and J are drawn.
                while (++count <= (1 << 22)) {

                        // Big-endian increment of the 4-byte counter, carrying into the next byte
                        // on wraparound.
                        for(int j=cIdx+3; j>=cIdx; j--) {
                                if (++seed2[j] != 0) break;
                        }
                        PRNG(seed2, u_b, B);
                        u_b[0] |= 0x80;
                        u_b[u_b.length-1] |= 0x01;
                        Q = new BigInteger(1, u_b);
                        P = JJ.multiply(Q);
                        P = P.add(ONE);
                                // Reject if 2Jq + 1 overflows A bits, before the costlier
                                // primality tests.
                                if (P.bitLength() > A) continue;
                        if (!Q.isProbablePrime(80)) continue;
                        if (!P.isProbablePrime(80)) continue;
                        notFound = false;
                        break;
                }
        }
    }

        /**
         * G = g^(2J) mod p has order dividing q. A result of 1 is rejected so G generates the
         * order-q subgroup.
         */
        private BigInteger generateG()
        {
                BigInteger g = null;
                byte[] a = new byte[A/8-1];
                do {
                    random.nextBytes(a);
                    g = new BigInteger(1, a);
                    G = g.modPow(JJ, P);
                } while (G.compareTo(ONE) == 0);
                return G;
        }

    /**
     * Initializes the parameter generator.
     *
     * @param genParamSpec The parameter generation specification, must
     * be an instance of <code>KCDSAGenParameterSpec</code>, which contains the
     * size of the parameters to be generated.
         *
     * <p>Before you call into this method, you must have created a
     * <code>KCDSAGenParameterSpec</code> representing the
     * parameter generation specification.
     *
     * @param random the source of randomness
     *
     * @exception InvalidAlgorithmParameterException if given parameters
         * are inappropriate for this parameter generator
     */
    protected void engineInit(AlgorithmParameterSpec genParamSpec,
                                     SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        if (genParamSpec instanceof KCDSAGenParameterSpec) {
                A = ((KCDSAGenParameterSpec)genParamSpec).getPsize();
            B = ((KCDSAGenParameterSpec)genParamSpec).getQsize();

        } else
            throw new InvalidAlgorithmParameterException(
                  "inappropriate parameter specification");
        this.random = random;
    }

    /**
     * Initializes the parameter generator to generate parameters for
     * a KCDSA algorithm with a modulus of the specified size.
     *
     * @param size the size (number of bits) of the modulus
     * @param random the source of randomness
     */
    protected void engineInit(int size, SecureRandom random)
    {
        this.A = size;
        this.B = 160;
        this.random = random;
                // Only sizes of 1024 plus a multiple of 256 are kept; any other size falls back to
                // 1024.
                if ((this.A - 1024) % 256 != 0) this.A = 1024;
    }
}
