package com.belvatia.activity

import com.belvatia.activity.data.db.CharacterWordDbUtils
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.http.repository.DictionaryRepository
import com.belvatia.activity.http.repository.ScholarRepository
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

@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    @Test
    fun repositoryCallReachesTheServerAsTheSignedInUser() = runBlocking {
        TestApp.useServer()
        val uid = TestApp.signIn()
        TestApp.server.giveDictionaryTicket(uid, 3)
        val resource = DictionaryRepository.instance.checkDictionaryCouponStatus()
        assertTrue(resource.isSuccess)
        assertEquals(2, resource.value!!.data.hasTicket)
        assertEquals(3, resource.value!!.data.freeDays)
    }

    @Test
    fun failedCallsGiveTheException() = runBlocking {
        TestApp.useServer()
        val guest = ScholarRepository.instance.signAndReceiveScholarship()
        assertFalse(guest.isSuccess)
        assertEquals(1002, guest.exception!!.code) // 请先登录

        AppPrefStore.setDebugHost("http://127.0.0.1:1")
        val noServer = DictionaryRepository.instance.checkDictionaryCouponStatus()
        assertNull(noServer.value)
        assertEquals(-1, noServer.exception!!.code)
    }

    @Test
    fun preferencesSurviveARestart() {
        AppPrefStore.setToolCharacterBook(42)
        AppPrefStore.setDebugHost("http://127.0.0.1:9")
        MMKV.initialize(RuntimeEnvironment.getApplication())
        assertEquals(42, AppPrefStore.getToolCharacterBook())
        assertEquals("http://127.0.0.1:9", AppPrefStore.getDebugHost())
    }

    @Test
    fun characterWordsAreSavedFoundAndUpdated() {
        val db = CharacterWordDbUtils.instance()
        assertNull(db.find(7))
        db.save(CharacterWord(7, "山", 70, 3, false, "shān", null))
        val word = db.find(7)!!
        assertEquals("山", word.word)
        assertEquals(3, word.sectionId)
        word.isMastered = true
        db.update(word)
        assertTrue(db.find(7)!!.isMastered)
    }
}
