/*
 * Expanded cast controller screen. It binds the layout's OasisUiView to the shared cast through
 * CastingUiAdapter, held in fullscreen mode, and closes itself once nothing is playing. onDestroy
 * unregisters its listener and destroys the adapter.
 */
package de.renmezo.oasisplayer.cast

import de.renmezo.oasisplayer.R
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.renmezo.oasisplayer.oasisui.OasisUiView
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator

internal class ExpandedControlsActivity : AppCompatActivity(R.layout.activity_expanded_controls) {

    private var uiAdapter: CastingUiAdapter? = null
    private val oasisCast = OasisCast.getInstance()
    /**
     * Any state without a current item closes the activity, whichever screen is showing.
     */
    private val oasisCastListener = { state: OasisCastState ->
        if (state.nowPlaying == null) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val oasisUiView = findViewById<OasisUiView>(R.id.expandedControlsOasisUi)
        val configuration = OasisUiView.Configuration(
            hideFullscreenButton = true,
            showCloseButton = {
                finish()
            }
        )
        oasisUiView.configuration = configuration

        // A private coordinator set to fullscreen before the adapter exists, so every state the
        // adapter pushes reports fullscreen while the fullscreen button is hidden.
        val fullscreenCoordinator = FullscreenCoordinator()
        fullscreenCoordinator.setFullscreen(true)

        window.statusBarColor = Color.TRANSPARENT

        uiAdapter = CastingUiAdapter(this, oasisCast, oasisUiView, fullscreenCoordinator)
        oasisCast.addListener(oasisCastListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        oasisCast.removeListener(oasisCastListener)
        uiAdapter?.destroy()
    }

}
