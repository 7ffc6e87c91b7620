/*
 * Checks four small core rules under Robolectric: how displayTitle strips a leading season and
 * episode prefix, that PPIDProvider keeps one id in the default preferences until personal data is
 * deleted, that PersonalDataDeletableInteractor keeps going after one deletable throws, and that a
 * Brand survives a Parcel round trip.
 */
package de.renmezo.core

import android.os.Parcel
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import de.renmezo.core.data.Brand
import de.renmezo.core.data.Video
import de.renmezo.core.data.VasId
import de.renmezo.core.data.displayTitle
import de.renmezo.core.privacy.PPIDProvider
import de.renmezo.core.privacy.PersonalDataDeletable
import de.renmezo.core.privacy.PersonalDataDeletableInteractor
import de.renmezo.core.repository.BRAND_SAT1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    /**
     * The id and channel are fixed, so the cases differ only in their title.
     */
    private fun titled(title: String?) = Video(id = VasId.vodId("1"), channelId = BRAND_SAT1.channelId, title = title)

    @Test
    fun displayTitleStripsOnlyLeadingSeasonEpisodePrefix() {
        // The prefix is stripped with Staffel and Episode in either order, and with or without a
        // space after the colon.
        assertEquals("Finale", titled("Staffel 2 Episode 5: Finale").displayTitle)
        assertEquals("Pilot", titled("Episode 1 Staffel 3:Pilot").displayTitle)
        // The same words after other text stay, and so does a prefix that uses season 0.
        assertEquals("Der Film: Staffel 2 Episode 5: X", titled("Der Film: Staffel 2 Episode 5: X").displayTitle)
        assertEquals("Staffel 0 Episode 1: Null", titled("Staffel 0 Episode 1: Null").displayTitle)
        assertNull(titled(null).displayTitle)
    }

    @Test
    fun ppidStaysUntilDeleted() {
        val context = RuntimeEnvironment.getApplication()
        val provider = PPIDProvider(context)

        val first = provider.get()
        // A new id is 32 lowercase hex characters, and a second provider on the same context reads
        // the same value, so the id is stored rather than kept in the instance.
        assertTrue(first.matches(Regex("[0-9a-f]{32}")))
        assertEquals(first, PPIDProvider(context).get())

        provider.deletePersonalData()
        assertNotEquals(first, provider.get())

        // Writes a value that is not in the 32-hex form under the "ppid" key; get must not hand it
        // out and returns another id instead.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ppid", "0").commit()
        assertNotEquals("0", provider.get())
    }

    @Test
    fun interactorSwallowsFailureAndDeletesTheRest() {
        val deleted = mutableListOf<String>()
        val failing = object : PersonalDataDeletable {
            override fun deletePersonalData() = throw IllegalStateException("boom")
        }
        val working = object : PersonalDataDeletable {
            override fun deletePersonalData() { deleted += "working" }
        }

        // The failing deletable comes first, so 'working' is recorded only if the exception is
        // caught for each item and the rest still run.
        PersonalDataDeletableInteractor(failing, working).delete()

        assertEquals(listOf("working"), deleted)
    }

    @Test
    fun brandSurvivesParcel() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(BRAND_SAT1, 0)
        // The position has to go back to 0 before the read, because writing leaves it after the
        // written data.
        parcel.setDataPosition(0)

        assertEquals(BRAND_SAT1, parcel.readParcelable<Brand>(Brand::class.java.classLoader))
    }
}
