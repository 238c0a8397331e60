package net.landevan.pos

import android.view.LayoutInflater
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import android.content.Context
import net.landevan.pos.common.utils.DatabaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun resourcesLoadWithTheGivenIds() {
        assertEquals(2131624026, R.string.settings_name)
        assertEquals("api_url", context.getString(R.string.api_url))
        val row = LayoutInflater.from(context).inflate(R.layout.table_row, null)
        assertNotNull(row.findViewById<TextView>(R.id.key))
        assertNotNull(row.findViewById<TextView>(R.id.value))
        assertTrue(context.getColor(R.color.tableRowEven) != context.getColor(R.color.tableRowOdd))
    }

    @Test
    fun dateToIntParsesUtcAndFallsBackOnBadInput() {
        assertEquals(0L, DatabaseUtils.DateToInt("1970-01-01T00:00:00.000Z"))
        assertEquals(1234L, DatabaseUtils.DateToInt("1970-01-01T00:00:01.2345678Z"))
        val before = System.currentTimeMillis()
        assertTrue(DatabaseUtils.DateToInt("not a date") >= before)
    }
}
