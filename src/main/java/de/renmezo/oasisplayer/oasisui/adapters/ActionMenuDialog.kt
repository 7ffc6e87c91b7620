/*
 * Builds and immediately shows an expanded bottom-sheet menu whose rows depend on the current UI
 * state, including a subtitle picker. Navigation happens in place: tapping an entry with sub-items
 * pushes the visible list onto a stack and swaps in those sub-items behind a back header. That
 * header's action pops the stack and restores the previous list. Entries without sub-items just
 * run their action, and subtitle entries dismiss the sheet and report the choice through
 * MenuListener.
 */
package de.renmezo.oasisplayer.oasisui.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.nowPlaying
import de.renmezo.oasisplayer.player.Subtitle
import java.util.Stack

class ActionMenuDialog(val context: Context, val listener: MenuListener, val state: UiState) {

    /**
     * Each push happens when a submenu opens and each pop on a back tap, so the stack size equals
     * the current submenu depth.
     */
    private val backstack = Stack<List<ActionMenuItem>>()

    private val adapter: ActionMenuAdapter = ActionMenuAdapter(menuClickCallback())

    internal val bottomSheetDialog: BottomSheetDialog = BottomSheetDialog(context)

    interface MenuListener {
        fun onSubtitleSelected(subtitleSelected: Subtitle?)
    }

    /**
     * Runs from the constructor, so creating an instance shows the sheet. The list view is looked
     * up only after setContentView has inflated bottom_menu, and if it is missing the null-safe
     * calls leave the sheet empty.
     */
    init {
        bottomSheetDialog.setContentView(R.layout.bottom_menu)
        val actionList = findMenuList(bottomSheetDialog)
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        actionList?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        actionList?.adapter = adapter
        adapter.items = createMockedMenuItems()
        actionList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        bottomSheetDialog.show()
    }

    private fun menuClickCallback(): (ActionMenuItem) -> Unit = {
        when {
            !it.subItems.isNullOrEmpty() -> {
                // currentAdapter() returns this same adapter through the RecyclerView; the saved
                // list is what goUp later restores.
                backstack.push(currentAdapter().items)
                adapter.items = createSubmenu(it.title, it.subItems)
                adapter.notifyDataSetChanged()
            }
            else -> {
                it.action?.invoke()
            }
        }
    }

    private fun currentAdapter(): ActionMenuAdapter {
        return findMenuList(bottomSheetDialog)?.adapter as ActionMenuAdapter
    }

    private fun findMenuList(dialog: BottomSheetDialog) = dialog.findViewById<RecyclerView>(R.id.menuList)

    private fun createSubmenu(clicked: String, items: List<ActionMenuItem>): List<ActionMenuItem> {
        // With two subtitle tracks, the languages list holds three entries (disable first), and
        // the submenu shows four rows, with the back header at position 0 so it is bound as a
        // header.
        return submenuHeader(clicked) + items
    }

    private fun submenuHeader(clicked: String): List<ActionMenuItem> {
        return listOf(ActionMenuItem(
                title = clicked,
                icon = context.resources.getDrawable(R.drawable.ic_icons_back),
                subItems = null,
                action = { goUp() }))
    }

    private fun goUp() {
        val currentAdapter = currentAdapter()
        // Pops one level only; this is reached only from a submenu header, and every such header
        // was preceded by a push.
        currentAdapter.items = backstack.pop()
        currentAdapter.notifyDataSetChanged()
    }

    private fun createMockedMenuItems(): List<ActionMenuItem> {
        val mockedItems = mutableListOf<ActionMenuItem>()
        mockedItems.add(createMockHeader())
        mockedItems.add(mockShareItem())
        mockedItems.add(ActionMenuItem(
                title = "Subtitles",
                icon = context.resources.getDrawable(R.drawable.subtitle_button),
                subItems = createLanguagesSubmenu()))
        return mockedItems
    }

    private fun createMockHeader() = ActionMenuItem(title = "Weitere Optionen")

    private fun mockShareItem() = ActionMenuItem(
            title = "Share",
            icon = context.resources.getDrawable(R.drawable.ic_playlist),
            subItems = null,
            action = { Toast.makeText(context, "Share", Toast.LENGTH_SHORT).show() })

    /**
     * Returns null when nothing is playing or there is no subtitle list, which makes Subtitles an
     * entry with no action, so tapping it does nothing. Otherwise the track whose id equals
     * state.subtitleId gets the check mark, and the others get a transparent drawable.
     */
    private fun createLanguagesSubmenu() = state.nowPlaying?.subtitles?.map { sub ->
        val checkIcon = if (state.subtitleId == sub.id) context.resources.getDrawable(R.drawable.ic_icons_check_mark) else ColorDrawable(Color.TRANSPARENT)
        ActionMenuItem(
                title = sub.id!!,
                icon = checkIcon,
                subItems = null,
                action = {
                    bottomSheetDialog.dismiss()
                    listener.onSubtitleSelected(sub)
                })
    }?.toMutableList()?.apply {
        // The disable entry goes in at index 0 and is checked when no subtitle id is selected.
        val checkIcon = if (state.subtitleId == null) context.resources.getDrawable(R.drawable.ic_icons_check_mark) else ColorDrawable(Color.TRANSPARENT)
        add(0, ActionMenuItem(
                title = context.resources.getString(R.string.subtitles_disable),
                icon = checkIcon,
                subItems = null,
                action = {
                    bottomSheetDialog.dismiss()
                    listener.onSubtitleSelected(null)
                }))
    }?.toList()
}
