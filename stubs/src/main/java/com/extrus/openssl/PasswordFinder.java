/*
 * Stand-in for the third-party Execure OpenSSL password callback: the same contract as Bouncy
 * Castle's, which does the work.
 */
package com.extrus.openssl;

public interface PasswordFinder extends org.bouncycastle.openssl.PasswordFinder {
}
