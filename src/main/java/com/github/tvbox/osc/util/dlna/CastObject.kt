package com.github.tvbox.osc.util.dlna

/**
 * What is cast to a renderer: the media URL, an id and the title shown there.
 */
sealed class CastObject(val url: String, val id: String, val name: String) {

    class CastVideo(url: String, id: String, name: String) : CastObject(url, id, name) {
        companion object {
            /**
             * Lets Java call CastVideo.newInstance(url, id, name) without going through Companion.
             */
            @JvmStatic
            fun newInstance(url: String, id: String, name: String) = CastVideo(url, id, name)
        }
    }
}
