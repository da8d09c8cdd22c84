/*
 * Checks that companyMgr loads the user's company after sign-in. The test waits until the data
 * store has a company name, then compares the name and id with what the server fixture holds.
 */
package app.manager

import app.room2.SignedInSdk
import app.room2.SignedInSdk.server
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.torvitec.rainbow.smartcallcontrol.MyApplication

/** The user's company is fetched after sign-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class CompanyInfoManagerTest {
    @Test
    fun theCompanyIsFetchedAfterSignIn() {
        val companyMgr = SignedInSdk.signIn().companyMgr
        // A null company name means the fetch has not landed yet.
        val company = SignedInSdk.await { companyMgr.dataStore.takeIf { it.companyName != null } }
        assertEquals("Stand-in company", company.companyName)
        assertEquals(server.companyId, company.id)
    }
}
