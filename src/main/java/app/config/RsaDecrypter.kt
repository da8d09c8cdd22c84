/*
 * Decrypts a Base64 string with RSA PKCS#1 padding through the BC provider, keyed by the public
 * key in MyConfiguration.pubKey, and returns the plaintext decoded with the platform default
 * charset.
 */
package app.config

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RsaDecrypter {
    @Throws(Exception::class)
    fun decrypt(encrypted: String): String {
        // Removing the PEM header and footer leaves the Base64 of an X.509 SubjectPublicKeyInfo,
        // which X509EncodedKeySpec expects; Base64.DEFAULT ignores the line breaks that remain.
        val base64PublicKeyPEM = MyConfiguration.pubKey
            .replace("-----BEGIN PUBLIC KEY-----\n", "")
            .replace("-----END PUBLIC KEY-----", "")
        val encoded = Base64.decode(base64PublicKeyPEM, Base64.DEFAULT)

        val keySpec = X509EncodedKeySpec(encoded)
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC")
        cipher.init(Cipher.DECRYPT_MODE, publicKey)
        val result = String(
            cipher.doFinal(
                Base64.decode(
                    encrypted,
                    Base64.DEFAULT
                )
            )
        )
        AppLog.logDebug("Decrypt",
            "decrypt result:" + AppLog.maskDigits(result))
        return result
    }
}
