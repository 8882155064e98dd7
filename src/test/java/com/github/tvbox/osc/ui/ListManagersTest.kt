/*
 * Top-level helpers drive the app's UI under Robolectric, and every one of them acts on whatever
 * dialog or toast is newest. `idle` advances the main looper so posted work runs. `open` launches
 * HomeActivity, clicks an entry view and builds the activity that click started. `fill` types a
 * name and URL into the latest dialog and saves. `menu` works a row's action list. `listScreen`
 * runs one scripted pass over an EPG or live-source list: blank and duplicate input, selecting,
 * editing, copying and deleting rows, then trying to delete the built-in row 0.
 * `apiRowsEditAndDelete` edits and deletes ApiManagerAdapter rows seeded from Hawk.
 */
package com.github.tvbox.osc.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.tvbox.osc.R
import com.github.tvbox.osc.bean.ApiManagerBean
import com.github.tvbox.osc.ui.activity.EpgManagerActivity
import com.github.tvbox.osc.ui.activity.HomeActivity
import com.github.tvbox.osc.ui.activity.LiveManagerActivity
import com.github.tvbox.osc.ui.adapter.ApiManagerAdapter
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * `idleFor` advances the looper clock by 50 ms, so tasks posted with a short delay run too, not
 * just those already due.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
fun toast(): String? = ShadowToast.getTextOfLatestToast()
/**
 * The `!!` fails the test if no dialog has been shown yet.
 */
fun dialog() = ShadowDialog.getLatestDialog()!!
/**
 * Reads the laid-out child views in child order, so it reflects what the RecyclerView currently
 * shows rather than the adapter's data.
 */
fun names(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
/**
 * `findViewHolderForAdapterPosition` gives null for a position that is not laid out, and `!!`
 * turns that into a failure.
 */
fun row(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView
fun on(rv: RecyclerView, i: Int) = row(rv, i).findViewById<SwitchCompat>(R.id.open).isChecked
/**
 * Hawk gives null for a missing key, and the `map` call then fails.
 */
fun stored(key: String) = Hawk.get<List<ApiManagerBean>>(key).map { it.url }

/**
 * `nextStartedActivity` is the intent Robolectric recorded for the click, so the built screen
 * receives the same extras the app would pass.
 */
fun <T : Activity> open(entry: Int, cls: Class<T>): T {
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    home.findViewById<View>(entry).performClick()
    return Robolectric.buildActivity(cls, shadowOf(home).nextStartedActivity).setup().get().also { idle() }
}

/**
 * `dialog()` is looked up again for each field, but all three calls hit the same newest dialog;
 * `idle` then lets the toast and list update appear.
 */
fun fill(name: String, url: String) {
    dialog().findViewById<EditText>(R.id.etName).setText(name)
    dialog().findViewById<EditText>(R.id.etUrl).setText(url)
    dialog().findViewById<View>(R.id.tvSave).performClick()
    idle()
}

/** Picks item i of row r's menu (0 delete, confirmed; 1 edit; 2 copy). */
fun menu(rv: RecyclerView, r: Int, i: Int) {
    // This button opens the row's action list instead of deleting at once.
    row(rv, r).findViewById<View>(R.id.tvDelete).performClick()
    (dialog() as AlertDialog).listView.performItemClick(null, i, 0)
    // Delete opens a second, confirming AlertDialog, and this `dialog()` call returns that newer
    // one.
    if (i == 0) (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

@RunWith(RobolectricTestRunner::class)
class ListManagersTest {

    /**
     * `key` is the Hawk key of the stored list, `urlKey` holds the selected URL, `builtIn` is the
     * label of the fixed row 0, and `row0` is the toast expected when deleting it.
     */
    private fun listScreen(entry: Int, cls: Class<out Activity>, key: String, urlKey: String, builtIn: String, row0: String) {
        val screen = open(entry, cls)
        val rv = screen.findViewById<RecyclerView>(R.id.mGridView)
        // The blank name " " is rejected and its dialog stays open, so the next `fill` reuses that
        // dialog without clicking add again.
        for ((name, url) in listOf("A" to "http://a", "B" to "http://b", " " to "http://c")) {
            screen.findViewById<View>(R.id.tvAdd).performClick()
            fill(name, url)
        }
        assertEquals("订阅源名称或者订阅地址为空", toast())
        // The name C is new but the URL repeats A's, so the entry is refused and the dialog stays
        // up.
        fill("C", "http://a")
        assertEquals("已存在", toast())
        assertTrue(dialog().isShowing)
        assertEquals(listOf(builtIn, "A", "B"), names(rv))

        // Selecting row 1 stores A's URL and leaves only that row's switch checked.
        row(rv, 1).performClick()
        idle()
        assertEquals("http://a", Hawk.get<String>(urlKey))
        assertEquals(listOf(false, true, false), (0..2).map { on(rv, it) })

        // Edits B into B2, then copies row 2's URL to the clipboard.
        menu(rv, 2, 1)
        fill("B2", "http://b2")
        menu(rv, 2, 2)
        val clip = screen.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("http://b2", clip.getItemAt(0).text)
        // Deleting row 1 removes A; the stored list still starts with the built-in entry, whose
        // url is "".
        menu(rv, 1, 0)
        assertEquals(listOf(builtIn, "B2"), names(rv))
        assertEquals(listOf("", "http://b2"), stored(key))

        // The built-in row refuses deletion with a toast and shows no menu.
        row(rv, 0).findViewById<View>(R.id.tvDelete).performClick()
        assertEquals(row0, toast())
    }

    @Test
    fun epgList() = listScreen(R.id.tvEpg, EpgManagerActivity::class.java, "yykz_epg_manager",
        "yykz_custom_epg_url", "默认内置EPG地址", "接口内置epg地址无法删除")

    @Test
    fun liveList() = listScreen(R.id.tvLive, LiveManagerActivity::class.java, "yykz_live_manager_list",
        "yykz_custom_live_url", "默认内置直播源", "接口内置直播源无法删除")

    @Test
    fun apiRowsEditAndDelete() {
        // api_url "b" marks B as current, so B's switch is on and A's is off.
        Hawk.put("yykz_api_manager_list", arrayListOf(ApiManagerBean("A", "a"), ApiManagerBean("B", "b")))
        Hawk.put("api_url", "b")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val rv = RecyclerView(home).apply { layoutManager = LinearLayoutManager(home) }
        // The adapter is built directly from the seeded Hawk list, and the test expects its edit
        // and delete to write back to the same key.
        rv.adapter = ApiManagerAdapter().apply { setNewData(Hawk.get("yykz_api_manager_list")) }
        home.setContentView(rv)
        idle()
        assertEquals(listOf(false, true), (0..1).map { on(rv, it) })
        menu(rv, 0, 1)
        fill("A2", "a2")
        menu(rv, 1, 0)
        assertEquals(listOf("A2"), names(rv))
        assertEquals(listOf("a2"), stored("yykz_api_manager_list"))
    }
}
