package net.landevan.pos.common

import net.landevan.pos.TestBackend
import net.landevan.pos.common.utils.CounterUtils
import net.landevan.pos.common.utils.DatabaseUtils
import net.landevan.pos.runtime.BackgroundService
import net.landevan.pos.state.BackgroundState
import net.landevan.stubs.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {
    private lateinit var state: BackgroundState
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        state = Robolectric.buildService(BackgroundService::class.java).get().backgroundState
        backend = TestBackend.start(state)
        TestBackend.createDatabase(state)
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun firstStartIsUnconfigured() {
        assertFalse(Configuration.initConfiguration(state))
        assertNull(Settings.pricingAsString(state.database))
        assertNull(state.settings.posId)
    }

    @Test
    fun aWrongCodeChangesNothing() {
        val (res, text) = Configuration.fetchConfiguration("123456", state)
        assertEquals("error", res)
        assertEquals(Configuration.NOT_FOUND, text)
        assertFalse(Configuration.initConfiguration(state))
        assertNull(Settings.pricingAsString(state.database))
    }

    @Test
    fun countersGiveConsecutiveNumbers() {
        val db = state.database
        val first = CounterUtils.GetNext(db, DatabaseUtils.CardPaymentCounter)
        assertEquals(first + 1, CounterUtils.GetNext(db, DatabaseUtils.CardPaymentCounter))
        val order = db.IncrementCounter("ORDERS")
        assertEquals(order + 1, db.IncrementCounter("ORDERS"))
        assertEquals(first + 2, CounterUtils.GetNext(db, DatabaseUtils.CardPaymentCounter))
    }
}
