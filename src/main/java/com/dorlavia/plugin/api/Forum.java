package com.dorlavia.plugin.api;

import com.dorlavia.plugin.common.ApiLoader;
import com.dorlavia.plugin.common.Configure;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the threads of a board: type 0 is the sticky board, any other type the thread board.
 * A null id asks for the board's listing, an id for that thread. The result is reported through
 * Plugin.sendMessage under FORUM_THREAD.
 */
public class Forum
{
    static public void thread( String id, int type )
    {
        // Any type other than 0, a negative one included, picks the thread board.
        String board = type == 0 ? Configure.FORUM_CODE_STICKY : Configure.FORUM_CODE_THREAD;

        Map<String, String> lPostMap = new HashMap<>();
        // A null value cannot be form-encoded, so the listing sends no id and signs an empty one.
        if (id != null) { lPostMap.put("id", id); }
        lPostMap.put("board", board);
        // The hash joins these values in this order, id then board, so swapping them changes the
        // signature.
        ApiLoader.requestPost(Configure.PN_API_CODE_FORUM_THREAD, Configure.PN_API_FORUM_THREAD, lPostMap, id == null ? "" : id, board);
    }
}
