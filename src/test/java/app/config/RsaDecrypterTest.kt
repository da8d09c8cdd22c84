/*
 * Checks RsaDecrypter against a fresh 2048-bit RSA key pair. setUp stores the public key as PEM
 * text in the MDM parameter PREF_PUBKEY. encrypt seals text with the private key using PKCS#1
 * padding, and decrypt must recover that text with the stored public key. Text sealed with a
 * different key pair must make decrypt throw.
 */
package app.config

import android.util.Base64
import java.security.KeyPairGenerator
import java.security.Security
import javax.crypto.Cipher
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RsaDecrypterTest {
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()

    @Before
    fun setUp() {
        // the provider that Android has built in
        Security.addProvider(BouncyCastleProvider())
        // Base64.DEFAULT ends the body with a newline, so the END line lands on its own line
        // without an added separator.
        val pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(keyPair.public.encoded, Base64.DEFAULT) + "-----END PUBLIC KEY-----"
        MyConfiguration.setMdmParameter("PREF_PUBKEY", pem)
    }

    @After
    fun reset() = MyConfiguration.mdmParameters.clear()

    private fun encrypt(text: String, key: java.security.Key): String {
        // The BC provider is named explicitly, so encryption uses the provider registered in
        // setUp.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // NO_WRAP gives one line of Base64 with no line breaks.
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    @Test
    fun decryptsWhatTheBotEncryptedWithItsPrivateKey() {
        assertEquals("#C2C 0612345678", RsaDecrypter.decrypt(encrypt("#C2C 0612345678", keyPair.private)))
    }

    @Test
    fun refusesTextEncryptedWithAnotherKey() {
        val other = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        // Any exception passes; the test does not pin down which type decrypt throws.
        assertThrows(Exception::class.java) { RsaDecrypter.decrypt(encrypt("#C2C 0612345678", other.private)) }
    }
}
