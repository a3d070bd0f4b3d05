/*
 * Covers the offer wall screen, the rewarded video and the credential updates of
 * OfferProviderManager. The @Before opens the main menu, whose profile load passes the providers'
 * credentials to the manager, and every test then works through the manager's singleton
 * controllers. Walls count as opened through the host or path of the next activity the application
 * started. Callbacks and listeners added during a test go to that same singleton.
 */
package me.ralronex.common

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.adunit.AdUnitActivity

import me.ralronex.common.TestBackend.click
import me.ralronex.common.TestBackend.openScreen
import me.ralronex.common.TestBackend.settle
import me.ralronex.common.gui.activities.MainActivity
import me.ralronex.common.gui.components.OfferwallsComponent
import me.ralronex.common.util.preferences.Preferences
import me.ralronex.common.util.preferences.UserPreferences

import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.OfferProviderManager
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import me.gld4.offerwalls.common.controllers.UnityAdsController
import me.gld4.offerwalls.common.interfaces.UnityAdsListener

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OfferwallsTest {
    /**
     * Tile ids are built from these names as "<name>_task_cl". The list order sets the order of
     * shown tiles, so titles.first() depends on it.
     */
    private val tiles = listOf("first", "second", "third", "fourth", "fifth", "sixth", "seventh", "eleventh")

    /** The main menu loads the profile, which hands the providers' credentials on. */
    private lateinit var menu: MainActivity

    @Before
    fun signInAndOpenTheMainMenu() {
        TestBackend.signIn()
        menu = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
    }

    /**
     * Host of the next activity started from the application, or null if none was started.
     */
    private fun openedWall() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data?.host

    /**
     * Fails at once through !! if the manager has no controller for the provider.
     */
    private fun controller(provider: OfferProvider) = OfferProviderManager.getInstance().getProviderController(provider)!!

    /**
     * Looks each tile up by its id name in the screen's package and keeps only the visible tiles.
     */
    private fun shownTiles(screen: Activity) = tiles.map { screen.resources.getIdentifier("${it}_task_cl", "id", screen.packageName) }
        .map { screen.findViewById<android.view.ViewGroup>(it) }
        .filter { it.visibility == View.VISIBLE }

    /**
     * The title is the tile's second child.
     */
    private fun title(tile: android.view.ViewGroup) = (tile.getChildAt(1) as TextView).text.toString()

    @Test
    fun offerWallScreenListsTheProvidersThatStartedAndATileOpensItsWall() {
        val screen = openScreen("OFFERWALLS")
        val shown = shownTiles(screen)
        val titles = shown.map(::title)

        assertEquals("Diamond tasks", titles.first())
        assertTrue("Silver tasks" in titles && "Ruby tasks" in titles)
        // inBrain has no surveys on offer, so it does not start and is not listed.
        assertFalse("Pearl tasks" in titles)

        shown.first().performClick()
        settle()
        // The first visible tile, "Diamond tasks", opens this wall.
        assertEquals("tapjoy.offerwall.example", openedWall())
    }

    @Test
    fun moreTasksTileOpensAdGemsWall() {
        shownTiles(openScreen("OFFERWALLS")).first { title(it) == "More tasks" }.performClick()
        settle()
        // The "More tasks" tile opens the ADGEM wall.
        assertEquals("adgem.offerwall.example", openedWall())
    }

    @Test
    fun rewardedVideoPlaysToItsEndAndReportsTheReward() {
        var rewarded = false
        // A listener on the UNITYADS controller flips rewarded when the ad reports that it
        // finished.
        val unity = OfferProviderManager.getInstance().getProviderController(OfferProvider.UNITYADS) as UnityAdsController
        unity.addExternalListener(object : UnityAdsListener {
            override fun onUnityAdsSuccessfullyFinish() {
                rewarded = true
            }
        })
        menu.click(R.id.video_btn)

        // Builds the ad activity from the intent the video button started. The reward is not yet
        // given at this point.
        val video = Robolectric.buildActivity(AdUnitActivity::class.java, shadowOf(menu).nextStartedActivity).setup()
        assertFalse(rewarded)
        // Advances the main looper by AdUnitActivity.VIDEO_MS, the length of the video, so it
        // plays to its end.
        ShadowLooper.idleMainLooper(AdUnitActivity.VIDEO_MS, java.util.concurrent.TimeUnit.MILLISECONDS)
        settle()

        assertTrue(video.get().isFinishing)
        assertTrue(rewarded)
        // As on a device, the finished ad's screen goes, and the next video can be offered.
        video.destroy()
    }

    @Test
    fun chooserDialogOpensTheChosenProvider() {
        val component = OfferwallsComponent()
        // The component is attached to the menu's window by hand, with the manager's started
        // providers.
        component.attach(menu, menu.window.decorView, null)
        component.setProviders(OfferProviderManager.getInstance().initedOfferProviders)
        component.showOfferWallChooseDialog()

        // The dialog's list is found by searching its content views.
        val list = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content).let { findList(it) }!!
        list.performItemClick(null, 0, 0)
        settle()

        assertEquals("tapjoy.offerwall.example", openedWall())
        // Picking the first entry opens its wall and closes the chooser.
        assertFalse(component.isShowing)
    }

    /**
     * Depth-first search that returns the first ListView found, or null.
     */
    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun aNewUsersCredentialsStartTheEnabledProvidersAgainAndNoDisabledOne() {
        // Credentials for FYBER with an empty map, for another user id, must not leave its
        // controller failed.
        OfferProviderManager.getInstance().updateCredentials(menu, mapOf("FYBER" to emptyMap()), null, "another-user", "ANOTHER")
        settle()
        assertFalse(controller(OfferProvider.FYBER).failed)

        // Ayet's SDK is already up from the first user; it tells the next one that it started.
        TestBackend.signIn()
        // A new sign-in and main menu hand out credentials again. AYET must count as initialized
        // for the new user.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        assertTrue(controller(OfferProvider.AYET).isInitialized)
    }

    @Test
    fun changedCredentialsReplaceWhatTheOldOnesGave() {
        val manager = OfferProviderManager.getInstance()
        var unityReports = 0
        // Counts video-ready reports from the UNITYADS controller only.
        val counter = object : OfferProviderBaseController.OfferCallback {
            override fun onInitDone(opc: OfferProviderBaseController, success: Boolean) {}
            override fun onOfferwallAvailable(opc: OfferProviderBaseController, available: Boolean) {}
            override fun onVideoAvailable(opc: OfferProviderBaseController, available: Boolean) {
                if (opc.offerwallKind == OfferProvider.UNITYADS) unityReports++
            }
        }
        // Under the first user's credentials, the FYBER wall is available.
        assertTrue(controller(OfferProvider.FYBER).isOfferwallAvailable)

        // New credentials for four providers, keeping the stored user id and referral code.
        manager.updateCredentials(menu, mapOf(
            "FYBER" to mapOf("appId" to "fyber-app-2"),
            "ADGEM" to mapOf("appKey" to "999"),
            "TAPRESEARCH" to mapOf("apiKey" to "tr-key", "placementId" to "tr-wall-2"),
            "UNITYADS" to mapOf("appId" to "unity-game-2")
        ), null, Preferences.userId.getString()!!, UserPreferences.userRefCode.getString()!!)
        // The old app's wall is not offered for the new one.
        assertFalse(controller(OfferProvider.FYBER).isOfferwallAvailable)
        settle()
        // Unity's SDK tells once that the video is ready.
        manager.addOfferCallback(counter)
        UnityAds.initialize(menu, "unity-game-2", false)
        settle()
        manager.removeOfferCallback(counter)

        // The key differs from AdGem's bundled config.
        assertFalse(controller(OfferProvider.ADGEM).isInitialized)
        // Exactly one ready report for the new Unity app id.
        assertEquals(1, unityReports)
        controller(OfferProvider.TAPRESEARCH).showOfferWall(menu)
        // The TAPRESEARCH wall opens with the new placementId as its path.
        assertEquals("/tr-wall-2", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data!!.path)
    }
}
