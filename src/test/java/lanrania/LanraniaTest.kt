/*
 * Unit tests for small helpers in lanrania: line indenting, stream rewinding with pooled buffers,
 * JavaVersion, ResourceRemover, EmptyBase, and TlsSpecSelector, which picks ConnectionSpecs for an
 * SSLSocket in turn. `spec` builds a spec from TLS versions and optional cipher suites. `socket`
 * gives an unconnected JDK SSLSocket with the JDK's default lists, while ListSocket reports
 * exactly the lists it is given.
 */
package lanrania

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.InputStream
import java.net.UnknownServiceException
import javax.net.ssl.HandshakeCompletedListener
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * With `suites` left null the spec names no cipher suites, and the test expects it to accept the
 * socket's own.
 */
private fun spec(vararg versions: String, suites: Array<String>? = null) =
    ConnectionSpec(ConnectionSpecBuilder().tlsVersions(*versions).apply { cipherSuites = suites })

private fun socket() = SSLSocketFactory.getDefault().createSocket() as SSLSocket

/** A socket that only keeps its lists, with TLS_FALLBACK_SCSV supported (the JDK's lacks it). */
private class ListSocket(var protocols: Array<String>, var suites: Array<String>) : SSLSocket() {
    override fun getEnabledProtocols() = protocols
    override fun setEnabledProtocols(p: Array<String>) { protocols = p }
    override fun getEnabledCipherSuites() = suites
    override fun setEnabledCipherSuites(s: Array<String>) { suites = s }
    override fun getSupportedCipherSuites() = suites + "TLS_FALLBACK_SCSV"
    /**
     * Supported protocols are just the enabled ones, so a spec needing a version outside
     * `protocols` cannot fit.
     */
    override fun getSupportedProtocols() = protocols
    override fun getSession() = null
    override fun addHandshakeCompletedListener(l: HandshakeCompletedListener?) {}
    override fun removeHandshakeCompletedListener(l: HandshakeCompletedListener?) {}
    override fun startHandshake() {}
    override fun setUseClientMode(m: Boolean) {}
    override fun getUseClientMode() = true
    override fun setNeedClientAuth(n: Boolean) {}
    override fun getNeedClientAuth() = false
    override fun setWantClientAuth(w: Boolean) {}
    override fun getWantClientAuth() = false
    override fun setEnableSessionCreation(f: Boolean) {}
    override fun getEnableSessionCreation() = true
}

class LanraniaTest {
    @Test
    fun indentsEachLine() {
        val out = StringBuilder()
        // The last piece holds two lines; each line still gets two spaces, so line starts are
        // tracked across calls.
        IndentingAppendable(out).append("one\n").append("two\n").append("three\nfour\n")
        assertEquals("  one\n  two\n  three\n  four\n", out.toString())
    }

    @Test
    fun rewindsToTheStart() {
        val pool = ArrayPool()
        // `get` is expected to return the stream from its start each time, and `cleanup` to return
        // one buffer to the pool.
        val rewinder = InputStreamRewinderFactory(pool).build("hello".byteInputStream())
        repeat(2) { assertEquals("hello", String((rewinder.get() as InputStream).readBytes())) }
        rewinder.cleanup()
        assertEquals(1, pool.free.size)
    }

    @Test
    fun javaVersion() = assertEquals(Runtime.version().feature(), JavaVersion.javaVersion)

    @Test
    fun removerDropsTheIdUnderItsName() {
        // The callback records the id it gets and the pending set at that moment; the asserts
        // expect 7 removed before the call, the thread named "remove 7" during `execute`, and the
        // old name back after `run`.
        val connection = StreamConnection().apply { pendingIds.addAll(listOf(7, 8)) }
        val thread = Thread.currentThread().name
        var named = ""
        val told = mutableListOf<Pair<Int, Set<Int>>>()
        object : ResourceRemover(connection, "remove %d", arrayOf(7), 7, { told += it to connection.pendingIds.toSet() }) {
            override fun execute() = super.execute().also { named = Thread.currentThread().name }
        }.run()
        assertEquals(setOf(8), connection.pendingIds)
        assertEquals(listOf(7 to setOf(8)), told)
        assertEquals("remove 7", named)
        assertEquals(thread, Thread.currentThread().name)
    }

    @Test
    fun selectsEachCompatibleSpecInTurn() {
        val modern = spec("TLSv1.3")
        val compat = spec("TLSv1.2", "TLSv1.1")
        val selector = TlsSpecSelector(listOf(modern, compat))
        val first = socket()
        // Without fallback the first spec is chosen and TLSv1.3 is enabled; setting fallback makes
        // the next call resume after it, so a fresh socket gets compat.
        assertSame(modern, selector.selectSpec(first))
        assertArrayEquals(arrayOf("TLSv1.3"), first.enabledProtocols)
        selector.fallback = true
        val second = socket()
        assertSame(compat, selector.selectSpec(second))
        assertArrayEquals(arrayOf("TLSv1.2"), second.enabledProtocols)
    }

    @Test
    fun movesPastMisfitsAppendsScsvOnFallbackThenThrows() {
        val suite = "TLS_RSA_WITH_3DES_EDE_CBC_SHA"
        val named = spec("TLSv1.2", suites = arrayOf(suite))
        val any = spec("TLSv1.2")
        // Worked case: spec 0 needs SSLv3, which the socket lacks, so `named` fits first. Its TLS_
        // suite matches the socket's SSL_ form, TLS_OTHER is dropped, and TLS_FALLBACK_SCSV is
        // appended. `fallbackPossible` stays true while specs remain. The next call skips the
        // second SSLv3 spec and picks `any`, which leaves none, so a further call throws
        // UnknownServiceException.
        val selector = TlsSpecSelector(listOf(spec("SSLv3"), named, spec("SSLv3"), any))
        selector.fallback = true
        val first = ListSocket(arrayOf("TLSv1.2"), arrayOf("SSL_RSA_WITH_3DES_EDE_CBC_SHA", "TLS_OTHER"))
        assertSame(named, selector.selectSpec(first))
        assertTrue(selector.fallbackPossible)
        assertEquals(listOf("SSL_RSA_WITH_3DES_EDE_CBC_SHA", "TLS_FALLBACK_SCSV"), first.suites.toList())
        assertSame(any, selector.selectSpec(ListSocket(arrayOf("TLSv1.2"), arrayOf(suite))))
        assertFalse(selector.fallbackPossible)
        assertThrows(UnknownServiceException::class.java) { selector.selectSpec(socket()) }
    }

    /**
     * The class must be EmptyImpl itself, not a subclass.
     */
    @Test
    fun sharedEmptyInstance() = assertSame(EmptyImpl::class.java, EmptyBase.EMPTY.javaClass)
}
