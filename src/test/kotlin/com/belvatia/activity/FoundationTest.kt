/*
 * Robolectric tests of the app's basic layers. They cover repository calls as a signed-in user and
 * as a guest, the error code when no server answers, MMKV-backed preferences after reinitialising,
 * the character word database, and ImageUtils' EXIF rotation and capture configs.
 */
package com.belvatia.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.media.ExifInterface
import android.view.View
import com.belvatia.activity.data.db.CharacterWordDbUtils
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.http.repository.DictionaryRepository
import com.belvatia.activity.http.repository.ScholarRepository
import com.belvatia.activity.utils.ImageUtils
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    @Test
    fun repositoryCallReachesTheServerAsTheSignedInUser() = runBlocking {
        TestApp.useServer()
        val uid = TestApp.signIn()
        // The server grants this user a 3-day ticket, which comes back as hasTicket 2 and freeDays
        // 3.
        TestApp.server.giveDictionaryTicket(uid, 3)
        val resource = DictionaryRepository.instance.checkDictionaryCouponStatus()
        assertTrue(resource.isSuccess)
        assertEquals(2, resource.value!!.data.hasTicket)
        assertEquals(3, resource.value!!.data.freeDays)
    }

    @Test
    fun failedCallsGiveTheException() = runBlocking {
        TestApp.useServer()
        // No signIn in this test, so the call goes out as a guest.
        val guest = ScholarRepository.instance.signAndReceiveScholarship()
        assertFalse(guest.isSuccess)
        assertEquals(1002, guest.exception!!.code) // 请先登录

        // Nothing is expected to listen on port 1, so the call gets no response and the code is
        // -1.
        AppPrefStore.setDebugHost("http://127.0.0.1:1")
        val noServer = DictionaryRepository.instance.checkDictionaryCouponStatus()
        assertNull(noServer.value)
        assertEquals(-1, noServer.exception!!.code)
    }

    @Test
    fun preferencesSurviveARestart() {
        AppPrefStore.setToolCharacterBook(42)
        AppPrefStore.setDebugHost("http://127.0.0.1:9")
        // MMKV is initialised again, as on a restart, and the values must still read back.
        MMKV.initialize(RuntimeEnvironment.getApplication())
        assertEquals(42, AppPrefStore.getToolCharacterBook())
        assertEquals("http://127.0.0.1:9", AppPrefStore.getDebugHost())
    }

    @Test
    fun characterWordsAreSavedFoundAndUpdated() {
        val db = CharacterWordDbUtils.instance()
        // Nothing is stored for id 7 yet, so find returns null.
        assertNull(db.find(7))
        db.save(CharacterWord(7, "山", 70, 3, false, "shān", null))
        val word = db.find(7)!!
        assertEquals("山", word.word)
        assertEquals(3, word.sectionId)
        word.isMastered = true
        // update writes the changed flag, which a fresh find reads back.
        db.update(word)
        assertTrue(db.find(7)!!.isMastered)
    }

    /**
     * Native graphics mode lets Robolectric decode and draw real bitmaps, which the size and
     * config checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imageUtilsTurnPhotosByTheirTagAndCaptureInTheAskedQuality() {
        val context = RuntimeEnvironment.getApplication()
        val photo = File(context.cacheDir, "photo.jpg")
        // A 40×20 photo tagged ROTATE_270 comes back 20×40, so the rotation is applied to the
        // pixels.
        ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_270.toString()); saveAttributes() }
        val turned = ImageUtils.compressImageToCache(context, photo.path, "turned")
        assertEquals(listOf(20, 40), ImageUtils.getImageSize(turned.path).toList())
        // an output folder that isn't there: nothing is written
        assertFalse(ImageUtils.compressImageToCache(context, photo.path, "missing/turned").exists())

        // The view is laid out at 20×20 so it has a size to capture at 10×10.
        val view = View(context).apply { layout(0, 0, 20, 20) }
        // The boolean picks the bitmap config: true gives RGB_565 and false gives ARGB_8888.
        assertEquals(Bitmap.Config.RGB_565, ImageUtils.captureViewScaled(view, 10, 10, true).config)
        assertEquals(Bitmap.Config.ARGB_8888, ImageUtils.captureViewWithBackground(view, 10, 10, false, Color.WHITE).config)
    }
}
