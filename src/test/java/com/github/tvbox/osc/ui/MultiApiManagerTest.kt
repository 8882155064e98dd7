/*
 * Runs the multi-repository screen against a MockWebServer that answers by path: /store gives a
 * storeHouse of three sources, /bad and /broken give malformed JSON, and any other path gives a
 * two-entry urls list. Subscriptions are added through the shared `fill` helper, and because
 * fetches finish off the main thread each check polls with `until`. The test then picks a line
 * from a row, edits and deletes rows, and finally clears everything with a long press on the add
 * button.
 */
package com.github.tvbox.osc.ui

import android.app.AlertDialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.tvbox.osc.R
import com.github.tvbox.osc.ui.activity.MultiApiManagerActivity
import com.orhanobut.hawk.Hawk
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiApiManagerTest {

    /**
     * Up to 500 rounds of idling plus a 10 ms real sleep, at least 5 s of wall time in all, before
     * failing.
     */
    private fun until(done: () -> Boolean) {
        repeat(500) { idle(); if (done()) return; Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    @Test
    fun subscriptionsLinesAndRows() = MockWebServer().use { server ->
        val lines = server.url("/lines").toString()
        // `request.path` includes the query, so "/lines?1" and "/lines?2" fall through to the urls
        // list.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(when (request.path) {
                "/store" -> """{"storeHouse":[{"sourceName":"S1","sourceUrl":"$lines"},
                    {"sourceName":"S2","sourceUrl":"ftp://x"},{"sourceName":"S3","sourceUrl":"$lines"}]}"""
                "/bad" -> """{"x":1}"""
                "/broken" -> """{"storeHouse":[1]}"""
                else -> """{"urls":[{"name":"L1","url":"u1"},{"name":"L2","url":"u2"}]}"""
            })
        }
        val screen = open(R.id.tvMultiApi, MultiApiManagerActivity::class.java)
        val rv = screen.findViewById<RecyclerView>(R.id.mGridView)
        val tvAdd = screen.findViewById<View>(R.id.tvAdd)
        tvAdd.performClick()
        // /bad has neither storeHouse nor urls and gets the format-error toast; /broken has a
        // non-object storeHouse entry and gets a toast starting 解析异常, with the dialog left open
        // for the next `fill`.
        fill("Bad", server.url("/bad").toString())
        until { toast() == "多仓接口格式错误" }
        fill("Broken", server.url("/broken").toString())
        until { toast()!!.startsWith("解析异常") }
        assertTrue(dialog().isShowing)
        // Only S1 is expected: S2's ftp URL and S3's repeat of S1's URL are left out.
        fill("Store", server.url("/store").toString())
        until { names(rv) == listOf("S1") }
        tvAdd.performClick()
        // The query makes this URL distinct from S1's while the server still returns the lines
        // list.
        fill("One", "$lines?1")
        until { names(rv) == listOf("S1", "One") }

        Hawk.put("api_url", "u2")
        row(rv, 0).performClick()
        // With api_url u2, the line dialog opens with L2 (position 1) checked.
        until { (dialog() as? AlertDialog)?.listView?.checkedItemPosition == 1 }
        assertTrue(on(rv, 0))
        (dialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        assertEquals("u1", Hawk.get<String>("api_url"))
        assertEquals("L1", toast())

        menu(rv, 1, 1)
        fill("One2", "$lines?2")
        menu(rv, 0, 0)
        assertEquals(listOf("One2"), names(rv))
        assertEquals(listOf("$lines?2"), stored("yykz_multi_api_manager_list"))

        // A long press on add clears both the rows and the stored list.
        tvAdd.performLongClick()
        idle()
        assertEquals(0, rv.childCount)
        assertEquals(listOf<String>(), stored("yykz_multi_api_manager_list"))
    }
}
